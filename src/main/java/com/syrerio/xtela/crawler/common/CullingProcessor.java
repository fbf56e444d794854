/*
 * Resolves, filters and queues links found on a page, then hands out accepted URLs one at a time.
 * Raw hrefs are buffered by queue(). process() drains them through the resolver and qualifier and
 * keeps each accepted URL together with its domain flag. dequeue() moves the head of that output
 * list into cullingURL and checkDomain, which the two getters then read.
 */
package com.syrerio.xtela.crawler.common;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class CullingProcessor
{
	/**
	 * Pairs an accepted URL with the domain flag the qualifier held at the moment it accepted that
	 * URL.
	 */
	class CullingInternalQueue
	{
		private URL url;
		private boolean insideDomain;

		CullingInternalQueue(URL url, boolean insideDomain)
		{
			this.url = url;
			this.insideDomain = insideDomain;
		}

		public boolean getInsideDomain()
		{
			return (insideDomain);
		}

		public URL getURL()
		{
			return (url);
		}
	}

	private Vector inQueue;
	private Vector outQueue;
	private ForwardingHook forwardingHook;
	private TraversalHistory traversalHistory;
	private boolean checkDomain;
	private URL cullingURL;

	private CullingProcessor()
	{
	}

	public CullingProcessor(ForwardingHook forwardingHook, TraversalHistory traversalHistory)
	{
		this.inQueue = new Vector();
		this.outQueue = new Vector();
		this.forwardingHook = forwardingHook;
		this.traversalHistory = traversalHistory;
	}

	public void dequeue()
	{
		CullingInternalQueue queueObject = null;

		// On an empty output list nothing changes, so the getters keep returning the previously
		// dequeued entry, or null and false before the first one.
		if (this.outQueue.size() > 0)
		{
			queueObject = (CullingInternalQueue)this.outQueue.elementAt(0);

			this.checkDomain = queueObject.getInsideDomain();
			this.cullingURL = queueObject.getURL();
			this.outQueue.removeElementAt(0);
			queueObject = null;
		}
	}

	public URL getCullingURL()
	{
		return (this.cullingURL);
	}

	public boolean getDomainCheck()
	{
		return (this.checkDomain);
	}

	public int process(RelativeResolver resolver, URLInclusionQualifier qualifier, boolean keepStats, int referringID)
	{
		int aggregateSize = 0;

		while (this.inQueue.size() > 0)
		{
			String href = (String)this.inQueue.elementAt(0);
			this.inQueue.removeElementAt(0);

			String completeURL = resolver.resolveToString(href);
			// The resolver returns "" when resolution fails, so such hrefs are dropped here
			// without a message.
			if (!completeURL.equals(""))
			{
				try
				{
					URL url = new URL(completeURL);

					// getPartOfDomain must be read straight after qualifyURL, because the
					// qualifier keeps that flag as state that its next call may overwrite.
					if (qualifier.qualifyURL(url, referringID) == true)
						this.outQueue.addElement(new CullingInternalQueue(url, qualifier.getPartOfDomain()));
					else
					{
						// rejected URLs still count toward the aggregate size when known
						if (keepStats == true)
						{
							// getSizeOf gives -1 for URLs it does not know, and the size > 0 test
							// skips those and zero sizes; e.g. a rejected link with a recorded
							// size of 2048 adds 2048 to the total.
							int size = this.traversalHistory.getSizeOf(completeURL);

							if (size > 0)
								aggregateSize += size;
						}
					}
					url = null;
				}
				catch (MalformedURLException muException)
				{
					this.forwardingHook.debugHook(ForwardingHook.DEBUG_MESSAGE, "An invalid URL was returned by the qualifier: \"" + completeURL + "\"");
				}
			}
		}
		return (aggregateSize);
	}

	public void queue(String href)
	{
		this.inQueue.addElement(href);
	}

	public int size()
	{
		return (this.outQueue.size());
	}
}
