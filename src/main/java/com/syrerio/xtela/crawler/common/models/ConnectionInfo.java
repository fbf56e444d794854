package com.syrerio.xtela.crawler.common.models;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 
 * This is a wrapper class for all the information needed to make an HTTP
 * connection.
 */
public class ConnectionInfo
{
	private String mimeType;
	private String url;
	private String requestMethod;
	private Vector realmList;
	private AuthRealm proxyRealm;
	private int contentLength;
	private int responseCode;
	private boolean usingAuthRealms;
	private boolean usingProxy;
	private String protocol;
	private String protocolVersion;
	private String redirectLocation;
	private long lastModified;
	private Hashtable extraProperties;

	/**
	 * A value of -1 in contentLength, responseCode and lastModified means the value is not yet
	 * known. clear() must reset exactly these same defaults.
	 */
	public ConnectionInfo()
	{
		mimeType = "";
		url = "";
		requestMethod = "";
		protocol = "HTTP";
		protocolVersion = "1.1";
		redirectLocation = "";
		realmList = new Vector();
		proxyRealm = new AuthRealm();
		usingAuthRealms = false;
		usingProxy = false;
		contentLength = -1;
		responseCode = -1;
		lastModified = -1;
		extraProperties = new Hashtable();
	}

	/**
	 * Use to add an extra property value to a property name. If the name is
	 * null, nothing happens. If the value is null, the key is removed from the
	 * hashtable, otherwise the pair is added to it.
	 * 
	 * @param name Key name
	 * @param value Key value
	 */
	public synchronized void addExtraProperty(String name, String value)
	{
		// A null name is ignored rather than passed on, because Hashtable rejects null keys and
		// values.
		if (name != null)
		{
			if (value != null)
				extraProperties.put(name, value);
			else
				extraProperties.remove(name);
		}
	}

	public synchronized void addRealmToList(AuthRealm realm)
	{
		realmList.addElement(realm);
		// Adding any realm turns authentication on. Only clear() turns it off again.
		usingAuthRealms = true;
	}

	public void clear()
	{
		mimeType = "";
		url = "";
		requestMethod = "";
		protocol = "HTTP";
		protocolVersion = "1.1";
		redirectLocation = "";
		realmList = new Vector();
		// The existing proxy realm is cleared in place, not replaced. A reference taken earlier
		// from getProxyRealm() therefore sees empty strings afterwards.
		proxyRealm.clear();
		usingAuthRealms = false;
		usingProxy = false;
		contentLength = -1;
		responseCode = -1;
		lastModified = -1;
		extraProperties = new Hashtable();
	}

	public void copy(ConnectionInfo info)
	{
		// Resets first so that flags left over from an earlier request do not survive the copy.
		clear();
		setMimeType(info.getMimeType());
		setRealmList(info.getRealmList());
		// This must come after setRealmList, which always sets the flag to true, even for an empty
		// list.
		usingAuthRealms = info.isUsingAuthRealms();
		proxyRealm.copy(info.getProxyRealm());
		setUrl(info.getUrl());
		setRequestMethod(info.getRequestMethod());
		setResponseCode(info.getResponseCode());
		setProtocol(info.getProtocol());
		setProtocolVersion(info.getProtocolVersion());
		setContentLength(info.getContentLength());
		setRedirectLocation(info.getRedirectLocation());
		setLastModified(info.getLastModified());
		// After clear(), this is the only way usingProxy becomes true. The realm values were
		// already copied above.
		if (info.isUsingProxy())
			setProxyRealm(info.getProxyRealm());
		if (info.isUsingAuthRealms())
			setRealmList(info.getRealmList());
		// getExtraProperties returns a fresh table, so the two objects do not share one.
		extraProperties = info.getExtraProperties();
	}

	public int getContentLength()
	{
		return contentLength;
	}

	/**
	 * Used to get the extra properties used in the http connection as key,
	 * value pairs. The hashtable key and fields are both of type String
	 * 
	 * @return The lookup table for extra keys
	 */
	public synchronized Hashtable getExtraProperties()
	{
		// clone the table and create a copy for returning safely
		Hashtable retTemp = new Hashtable();
		Enumeration tempEnum = extraProperties.keys();
		while (tempEnum.hasMoreElements())
		{
			Object name = tempEnum.nextElement();
			Object value = extraProperties.get(name);
			retTemp.put(name, value);
		}

		return retTemp;
	}

	public long getLastModified()
	{
		return lastModified;
	}

	public String getMimeType()
	{
		return mimeType;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public String getProtocolVersion()
	{
		return protocolVersion;
	}

	public AuthRealm getProxyRealm()
	{
		return proxyRealm;
	}

	/**
	 * Returns a new array on each call. The AuthRealm elements themselves are shared, not cloned.
	 */
	public synchronized AuthRealm[] getRealmList()
	{
		AuthRealm[] realms = new AuthRealm[realmList.size()];

		for (int c = 0; c < realmList.size(); c++)
		{
			realms[c] = (AuthRealm) realmList.elementAt(c);
		}

		return realms;
	}

	public String getRedirectLocation()
	{
		return redirectLocation;
	}

	public String getRequestMethod()
	{
		return requestMethod;
	}

	public int getResponseCode()
	{
		return responseCode;
	}

	public String getUrl()
	{
		return url;
	}

	public boolean isUsingAuthRealms()
	{
		return usingAuthRealms;
	}

	public boolean isUsingProxy()
	{
		return usingProxy;
	}

	public void setContentLength(int contentLength)
	{
		this.contentLength = contentLength;
	}

	/**
	 * Allows you to set the hashtable key/field pairing using a pre constructed
	 * hashtable.
	 * 
	 * @param table The pairs to copy into the extra properties
	 */
	public synchronized void setExtraProperties(Hashtable table)
	{
		extraProperties = new Hashtable();
		Enumeration tempEnum = table.keys();

		while (tempEnum.hasMoreElements())
		{
			Object name = tempEnum.nextElement();
			Object value = table.get(name);
			extraProperties.put(name, value);
		}
	}

	public void setLastModified(long lastModified)
	{
		this.lastModified = lastModified;
	}

	public void setMimeType(String mimeType)
	{
		this.mimeType = mimeType;
	}

	public void setProtocol(String str)
	{
		protocol = str;
	}

	public void setProtocolVersion(String str)
	{
		protocolVersion = str;
	}

	public void setProxyRealm(AuthRealm realm)
	{
		// Copies the values into this object's own realm, so later changes to the argument are not
		// seen here.
		this.proxyRealm.copy(realm);
		usingProxy = true;
	}

	public synchronized void setRealmList(AuthRealm[] realms)
	{
		realmList = new Vector();

		for (int c = 0; c < realms.length; c++)
			realmList.addElement(realms[c]);

		// Set even when the array is empty. A null array throws.
		usingAuthRealms = true;
	}

	public void setRedirectLocation(String str)
	{
		redirectLocation = str;
	}

	public void setRequestMethod(String str)
	{
		requestMethod = str;
	}

	public void setResponseCode(int resp)
	{
		responseCode = resp;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

}
