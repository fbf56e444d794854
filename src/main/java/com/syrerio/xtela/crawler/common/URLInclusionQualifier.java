/*
 * Decides whether a discovered URL is to be crawled. It checks, in order, for a repeat visit
 * through TraversalHistory, for domain membership, for excluded protocols and for path-prefix
 * disqualifiers. Each call also registers the URL in the history, so a second call with the same
 * URL is rejected. The domain result is left in insideCurrentDomain for getPartOfDomain to read.
 */
package com.syrerio.xtela.crawler.common;

import java.net.URL;

public class URLInclusionQualifier
{
	private String[] domainsList;
	private String[] globalDisqualifiers;
	private String[] localDisqualifiers;
	private String[] protocolList;
	private TraversalHistory traversalHistory;

	private ForwardingHook forwardingHook;

	private boolean shouldCheckDomains;
	private boolean shouldPerformExclusions;
	private boolean insideCurrentDomain;
	private boolean obeyOutsideDomains;

	private URLInclusionQualifier()
	{
	}

	public URLInclusionQualifier(TraversalHistory traversalHistory, ForwardingHook forwardingHook)
	{
		this.traversalHistory = traversalHistory;
		this.forwardingHook = forwardingHook;
		this.domainsList = new String[0];
		this.globalDisqualifiers = new String[0];
		this.localDisqualifiers = new String[0];
		this.protocolList = new String[0];
		this.shouldCheckDomains = true;
		this.shouldPerformExclusions = true;
		this.obeyOutsideDomains = true;
	}

	/**
	 * Appends to the existing global list with the old entries first; e.g. 2 existing and 3 new
	 * give a 5-element array.
	 */
	public void addGlobalDisqualifierList(String[] disqualifiers)
	{
		String[] tmpDisqualifiers = new String[disqualifiers.length + this.globalDisqualifiers.length];

		System.arraycopy(this.globalDisqualifiers, 0, tmpDisqualifiers, 0, this.globalDisqualifiers.length);
		System.arraycopy(disqualifiers, 0, tmpDisqualifiers, this.globalDisqualifiers.length, disqualifiers.length);
		this.globalDisqualifiers = null;
		this.globalDisqualifiers = tmpDisqualifiers;
		tmpDisqualifiers = null;
	}

	/**
	 * The match is a case-sensitive prefix test on the path, and every entry is checked; e.g.
	 * "/cgi-bin" excludes "/cgi-bin/run?x" but not "/CGI-BIN/run".
	 */
	private boolean checkExclusions(String urlString)
	{
		boolean shouldInclude = true;

		// a path is excluded when it starts with any global or local disqualifier
		for (int i = 0; i < this.globalDisqualifiers.length; i++)
		{
			if (urlString.length() >= this.globalDisqualifiers[i].length())
			{
				String tmpURLString = urlString.substring(0, this.globalDisqualifiers[i].length());
				if (tmpURLString.equals(this.globalDisqualifiers[i]) == true)
					shouldInclude = false;
			}
		}

		for (int i = 0; i < this.localDisqualifiers.length; i++)
		{
			if (urlString.length() >= this.localDisqualifiers[i].length())
			{
				String tmpURLString = urlString.substring(0, this.localDisqualifiers[i].length());
				if (tmpURLString.equals(this.localDisqualifiers[i]) == true)
					shouldInclude = false;
			}
		}
		return (shouldInclude);
	}

	public boolean getPartOfDomain()
	{
		return (insideCurrentDomain);
	}

	public boolean qualifyURL(URL url, int referringID)
	{
		boolean shouldCrawlURL = true;

		StringBuffer buffer = new StringBuffer();
		buffer.append(url.getProtocol());
		buffer.append("://");
		buffer.append(url.getAuthority() == null ? url.getHost() : url.getAuthority());
		buffer.append(url.getFile());
		String key = buffer.toString();
		buffer = null;
		// The URL is registered here even if later checks reject it, so it counts as a collision
		// the next time it appears.
		shouldCrawlURL = !this.traversalHistory.urlCollision(key, referringID);
		if (shouldCrawlURL == true && this.shouldCheckDomains == true)
		{
			this.insideCurrentDomain = false;

			for (int i = 0; i < this.domainsList.length; i++)
				this.insideCurrentDomain |= url.getHost().toLowerCase().equals(this.domainsList[i]);
		}
		// When domain checks are off, insideCurrentDomain keeps whatever setPartOfDomain or an
		// earlier call left in it.
		if (shouldCrawlURL == true)
		{
			if (this.insideCurrentDomain == false && this.obeyOutsideDomains == false)
				shouldCrawlURL = false;
		}
		// Any match rejects the URL; e.g. a list holding "mailto" rejects mailto links. Entries
		// must be lowercase to match.
		for (int i = 0; i < this.protocolList.length && shouldCrawlURL == true; i++)
			shouldCrawlURL = shouldCrawlURL & !url.getProtocol().toLowerCase().equals(this.protocolList[i]);
		if (shouldCrawlURL == true && this.shouldPerformExclusions == true)
			shouldCrawlURL = shouldCrawlURL & this.checkExclusions(url.getFile());
		return (shouldCrawlURL);
	}

	/**
	 * Only the local list is cleared; global disqualifiers stay in force.
	 */
	public void resetLocalDisqualifiers()
	{
		if (this.localDisqualifiers.length > 0)
		{
			this.localDisqualifiers = null;
			this.localDisqualifiers = new String[0];
		}
	}

	public void setCollisionTable(TraversalHistory traversalHistory)
	{
		this.traversalHistory = traversalHistory;
	}

	/**
	 * The array is stored as given, so later changes to it by the caller affect the domain
	 * matching.
	 */
	public void setDomainsList(String[] domainsList)
	{
		this.domainsList = domainsList;
	}

	public void setGlobalDisqualifierList(String[] disqualifiers)
	{
		this.globalDisqualifiers = disqualifiers;
	}

	public void setLocalDisqualifierList(String[] disqualifiers)
	{
		this.localDisqualifiers = disqualifiers;
	}

	public void setObeyOutsideDomains(boolean obey)
	{
		this.obeyOutsideDomains = obey;
	}

	public void setPartOfDomain(boolean isPartOfDomain)
	{
		this.insideCurrentDomain = isPartOfDomain;
	}

	public void setProtocolExclusionsList(String[] protocolList)
	{
		this.protocolList = protocolList;
	}
}
