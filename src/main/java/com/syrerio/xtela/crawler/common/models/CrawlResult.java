/*
 * Records one crawled resource: transaction and referring IDs, host, port, protocol and version,
 * URI, status, sizes, link and request details, flags, a modification time and a list of
 * ConstraintViolation objects. The constructor and clear set identical defaults, mostly -1 for
 * numbers and empty strings, with an empty violation list. copy reads every field from another
 * result through its getters and clones the violation list, and getClone runs clear then copy on a
 * new instance. getURLString assembles protocol, host, an optional port and URI into one string,
 * and setPort depends on the protocol already being set.
 */
package com.syrerio.xtela.crawler.common.models;

import java.io.Serializable;
import java.util.Vector;

/**
 * 
 * A model object to represent any result that is returned by a crawler.
 * Contains enough information to recreate log messages in an appropriate reader
 * or viewer class.
 */
public class CrawlResult implements Serializable
{

	private int transactionID;
	private int referringTransactionID;
	private int port;
	private int contentLength;
	private int aggregateSize;
	private int status;
	private String host;
	private String protocol;
	private String protocolVersion;
	/**
	 * Compared with ATOMIC (false) and COMPOSITE (true); new and cleared results are ATOMIC.
	 */
	private boolean type;
	private int unaggregatedResults;
	public static final boolean ATOMIC = false;
	public static final boolean COMPOSITE = true;
	private String URI;
	private String logName;
	private String authUser;
	private String referringURL;
	private String requestType;
	private int throttle;
	private boolean wasViolated;
	private Vector constraintViolations;
	/**
	 * Defaults to true, while the other two flags default to false.
	 */
	private boolean partOfDomain;
	private boolean embedded;
	private String linkType;
	private long dateModified;

	public CrawlResult()
	{
		transactionID = -1;
		referringTransactionID = -1;
		port = -1;
		contentLength = -1;
		aggregateSize = -1;
		status = -1;
		host = "";
		protocol = "";
		protocolVersion = "";
		type = ATOMIC;
		unaggregatedResults = 0;
		URI = "";
		logName = "";
		authUser = "";
		referringURL = "";
		requestType = "";
		throttle = 0;
		linkType = "";
		wasViolated = false;
		partOfDomain = true;
		embedded = false;
		dateModified = -1;
		constraintViolations = new Vector();
	}

	public void addAggregateSize(int i)
	{
		// Adds onto the stored value, whereas setAggregateSize replaces it.
		aggregateSize += i;
	}

	public void addConstraintViolation(ConstraintViolation cv)
	{
		// wasViolated is raised here and carried over by copy, and only clear lowers it;
		// setConstraintViolations does not touch it.
		constraintViolations.addElement(cv);
		wasViolated = true;
	}

	/** Reset all members */
	public void clear()
	{
		transactionID = -1;
		referringTransactionID = -1;
		port = -1;
		contentLength = -1;
		aggregateSize = -1;
		status = -1;
		host = "";
		protocol = "";
		protocolVersion = "";
		type = ATOMIC;
		unaggregatedResults = 0;
		URI = "";
		logName = "";
		authUser = "";
		referringURL = "";
		requestType = "";
		throttle = 0;
		linkType = "";
		wasViolated = false;
		partOfDomain = true;
		embedded = false;
		dateModified = -1;
		constraintViolations = new Vector();
	}

	/** Copies all members; the violation list is cloned, its elements are shared */
	public void copy(CrawlResult source)
	{
		// A null source throws NullPointerException; strings are assigned by reference.
		this.transactionID = source.getTransactionID();
		this.referringTransactionID = source.getReferringTransactionID();
		this.port = source.getPort();
		this.contentLength = source.getContentLength();
		this.aggregateSize = source.getAggregateSize();
		this.status = source.getStatus();
		this.host = source.getHost();
		this.protocol = source.getProtocol();
		this.protocolVersion = source.getProtocolVersion();
		this.unaggregatedResults = source.getUnaggregatedResults();
		this.type = source.getType();
		this.URI = source.getURI();
		this.logName = source.getLogName();
		this.authUser = source.getAuthUser();
		this.referringURL = source.getReferringURL();
		this.requestType = source.getRequestType();
		this.throttle = source.getThrottle();
		this.wasViolated = source.getWasViolated();
		this.partOfDomain = source.getPartOfDomain();
		this.embedded = source.getEmbedded();
		this.linkType = source.getLinkType();
		this.dateModified = source.getDateModified();
		// Later additions to either list stay out of the other.
		this.constraintViolations = (Vector) source.getConstraintViolations()
				.clone();
	}

	public int getAggregateSize()
	{
		return aggregateSize;
	}

	public String getAuthUser()
	{
		return authUser;
	}

	/** Get a copy of the entire object */
	public CrawlResult getClone()
	{
		CrawlResult tempCR = new CrawlResult();
		// Sets the same values the constructor just did; copy then overwrites every field anyway.
		tempCR.clear();
		tempCR.copy(this);
		return tempCR;
	}

	public Vector getConstraintViolations()
	{
		// Returns the live list, so a caller that adds to it changes this result without setting
		// wasViolated.
		return constraintViolations;
	}

	public int getContentLength()
	{
		return contentLength;
	}

	public long getDateModified()
	{
		return dateModified;
	}

	public boolean getEmbedded()
	{
		return embedded;
	}

	public String getHost()
	{
		return host;
	}

	public String getLinkType()
	{
		return linkType;
	}

	public String getLogName()
	{
		return logName;
	}

	public boolean getPartOfDomain()
	{
		return partOfDomain;
	}

	public int getPort()
	{
		return port;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public String getProtocolVersion()
	{
		return protocolVersion;
	}

	public int getReferringTransactionID()
	{
		return referringTransactionID;
	}

	public String getReferringURL()
	{
		return referringURL;
	}

	public String getRequestType()
	{
		return requestType;
	}

	public int getStatus()
	{
		return status;
	}

	public int getThrottle()
	{
		return throttle;
	}

	public int getTransactionID()
	{
		return transactionID;
	}

	public boolean getType()
	{
		return type;
	}

	public String getURI()
	{
		return URI;
	}

	/** Creates the absolute url for this resource */
	public String getURLString()
	{
		// A null protocol makes this constructor throw NullPointerException.
		StringBuffer buf = new StringBuffer(protocol);

		// append the host
		buf.append("://").append(host);

		// append the port if necessary, and always for http on 443 or https on 80
		if (port != 80 && port != 443 && port != -1
				|| port == 443 && "http".equals(protocol) || port == 80 && "https".equals(protocol))
		{
			// For protocol "http", host "h" and port 8080 this adds ":8080". Ports 80, 443 and -1
			// are left out unless the protocol is the opposite scheme, compared case-sensitively,
			// so "HTTP" on 443 gives no port.
			buf.append(":").append(port);
		}

		// append the path
		buf.append(URI);
		return buf.toString();
	}

	public int getUnaggregatedResults()
	{
		return unaggregatedResults;
	}

	public boolean getWasViolated()
	{
		return wasViolated;
	}

	/** Does nothing; violations are never removed. */
	public void removeConstraintViolation(ConstraintViolation cv)
	{

	}

	public void setAggregateSize(int i)
	{
		aggregateSize = i;
	}

	public void setAuthUser(String str)
	{
		authUser = str;
	}

	public void setConstraintViolations(Vector v)
	{
		// Stores the caller's vector itself, so later changes through either reference affect this
		// result; wasViolated is not updated.
		constraintViolations = v;
	}

	public void setContentLength(int i)
	{
		contentLength = i;
	}

	public void setDateModified(long date)
	{
		dateModified = date;
	}

	public void setEmbedded(boolean b)
	{
		embedded = b;
	}

	public void setHost(String str)
	{
		host = str;
	}

	public void setLinkType(String str)
	{
		linkType = str;
	}

	public void setLogName(String str)
	{
		logName = str;
	}

	public void setPartOfDomain(boolean b)
	{
		partOfDomain = b;
	}

	public void setPort(int i)
	{
		// Maps -1 to a default port based on the current protocol, so setProtocol must be called
		// first. With protocol "https" in any case, -1 becomes 443; otherwise it becomes 80,
		// including for the empty default protocol. A null protocol throws NullPointerException
		// here.
		if (i == -1)
		{
			if (this.getProtocol().equalsIgnoreCase("https"))
				this.port = 443;
			else
				this.port = 80;
		} else
			this.port = i;
	}

	public void setProtocol(String str)
	{
		protocol = str;
	}

	public void setProtocolVersion(String str)
	{
		protocolVersion = str;
	}

	public void setReferringTransactionID(int i)
	{
		referringTransactionID = i;
	}

	public void setReferringURL(String str)
	{
		referringURL = str;
	}

	public void setRequestType(String str)
	{
		requestType = str;
	}

	public void setStatus(int i)
	{
		status = i;
	}

	public void setThrottle(int i)
	{
		throttle = i;
	}

	public void setTransactionID(int i)
	{
		transactionID = i;
	}

	public void setType(boolean b)
	{
		type = b;
	}

	public void setURI(String str)
	{
		URI = str;
	}

	public void setUnaggregatedResults(int i)
	{
		unaggregatedResults = i;
	}

}
