package com.syrerio.xtela.crawler.common.models;

/**
 * Holds a URL together with its depth, referring transaction id, and the parseQualifier and
 * embedded flags. The accessors are final, so subclasses cannot change how fields are read or
 * written.
 */
public class QualifiedURL
{
	private boolean parseQualifier;
	private String url;
	private int depth;
	private int referringTransactionID;
	private boolean embedded;
	
	/**
	 * Defaults are parseQualifier true, embedded false, an empty url, depth 0 and referring id -1,
	 * the same unset id value that CrawlResult uses.
	 */
	public QualifiedURL()
	{
		parseQualifier = true;
		embedded = false;
		url = "";	
		depth = 0;
		referringTransactionID = -1;
	}

	/**
	 * @param parseQualifier
	 * @param url
	 * @param depth
	 * @param referringTransactionID
	 * @param embedded
	 */
	public QualifiedURL(boolean parseQualifier, String url, int depth, int referringTransactionID, boolean embedded)
	{
		// Values are stored as given, with no null check on url and no range check on depth.
		this.parseQualifier = parseQualifier;
		this.url = url;
		this.depth = depth;
		this.referringTransactionID = referringTransactionID;
		this.embedded = embedded;
	}

	/**
	 * @return Returns the depth.
	 */
	public final int getDepth()
	{
		return depth;
	}

	/**
	 * @return Returns the embedded.
	 */
	public final boolean getEmbedded()
	{
		return embedded;
	}

	/**
	 * @return Returns the parseQualifier.
	 */
	public final boolean getParseQualifier()
	{
		return parseQualifier;
	}

	/**
	 * @return Returns the referringTransactionID.
	 */
	public final int getReferringTransactionID()
	{
		return referringTransactionID;
	}

	/**
	 * @return Returns the url.
	 */
	public final String getUrl()
	{
		return url;
	}

	/**
	 * @param depth The depth to set.
	 */
	public final void setDepth(int depth)
	{
		this.depth = depth;
	}

	/**
	 * @param embedded The embedded to set.
	 */
	public final void setEmbedded(boolean embedded)
	{
		this.embedded = embedded;
	}

	/**
	 * @param parseQualifier The parseQualifier to set.
	 */
	public final void setParseQualifier(boolean parseQualifier)
	{
		this.parseQualifier = parseQualifier;
	}

	/**
	 * @param referringTransactionID The referringTransactionID to set.
	 */
	public final void setReferringTransactionID(int referringTransactionID)
	{
		this.referringTransactionID = referringTransactionID;
	}

	/**
	 * @param url The url to set.
	 */
	public final void setUrl(String url)
	{
		this.url = url;
	}

}
