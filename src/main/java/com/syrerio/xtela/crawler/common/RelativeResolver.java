/*
 * Turns hrefs into absolute URL text against a base URL set beforehand. On failure it returns ""
 * and reports the failure through the debug hook.
 */
package com.syrerio.xtela.crawler.common;

import java.net.MalformedURLException;
import java.net.URL;

public class RelativeResolver
{
	private URL baseURL;
	private ForwardingHook forwardingHook;

	private RelativeResolver()
	{
	}

	public RelativeResolver(ForwardingHook forwardingHook)
	{
		this.forwardingHook = forwardingHook;
	}

	public String resolveToString(String href)
	{
		String completeURL = "";

		try
		{
			// With no base set, java.net.URL parses the href alone, so only absolute hrefs succeed
			// and relative ones yield "".
			completeURL = new URL(this.baseURL, href).toString();
		}
		catch (MalformedURLException muException)
		{
			this.forwardingHook.debugHook(ForwardingHook.DEBUG_MESSAGE, "RELATIVE RESOLVE FAILED -- base=\"" + String.valueOf(this.baseURL) + "\", relative=\"" + href + "\"");
		}
		return (completeURL);
	}

	public void setBaseURL(String baseURL)
	{
		try
		{
			// A malformed base leaves the previous base in place.
			this.baseURL = new URL(baseURL);
		}
		catch (MalformedURLException murlException)
		{
			this.forwardingHook.debugHook(ForwardingHook.DEBUG_MESSAGE, "RELATIVE RESOLVE FAILED -- base=\"" + baseURL + "\"");
		}
	}
}
