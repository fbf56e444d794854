package com.syrerio.xtela.crawler.common;

import com.syrerio.xtela.crawler.ResultAggregator;
import com.syrerio.xtela.crawler.common.models.CrawlResult;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TraversalHistory
{
	/**
	 * Serves both as the per-URL record held in the tables and as a repeat-visit record inside
	 * another entry's vistedVector, where only url and referringID are set.
	 */
	class TransactionEntry
	{
		Integer transactionID;
		int size;
		String url;
		Vector vistedVector;
		boolean type;
		boolean partOfDomain;
		int responseCode;
		String requestType;
		int referringID;
		int aggregateSize;

		TransactionEntry()
		{
			this.size = 0;
			this.url = "";
			// -1 marks an entry that has no ID yet, and processAlreadyVistedNodes skips such
			// entries.
			this.transactionID = new Integer(-1);
			this.responseCode = 0;
			this.requestType = "";
			this.referringID = 0;
			this.aggregateSize = 0;
			this.vistedVector = new Vector();
		}

		void addVistedEntry(Object obj)
		{
			vistedVector.addElement(obj);
		}

		int getAggregateSize()
		{
			return (aggregateSize);
		}

		boolean getNodePartOfDomain()
		{
			return (partOfDomain);
		}

		boolean getNodeType()
		{
			return (type);
		}

		int getReferringID()
		{
			return (referringID);
		}

		String getRequestType()
		{
			return (requestType);
		}

		int getResponseCode()
		{
			return (responseCode);
		}

		int getSize()
		{
			return (size);
		}

		Integer getTransactionID()
		{
			return (transactionID);
		}

		String getUrl()
		{
			return (url);
		}

		void removeVistedEntry(Object obj)
		{
			vistedVector.removeElement(obj);
		}

		Vector retrieveEntry()
		{
			return (vistedVector);
		}

		void setAggregateSize(int value)
		{
			aggregateSize = value;
		}

		void setNodePartOfDomain(boolean partOfDomain)
		{
			this.partOfDomain = partOfDomain;
		}

		void setNodeType(boolean type)
		{
			this.type = type;
		}

		void setReferringID(int value)
		{
			referringID = value;
		}

		void setRequestType(String requestType)
		{
			this.requestType = requestType;
		}

		void setResponseCode(int responseCode)
		{
			this.responseCode = responseCode;
		}

		void setSize(int value)
		{
			size = value;
		}

		void setTransactionID(Integer transactionID)
		{
			this.transactionID = transactionID;
		}

		void setUrl(String url)
		{
			this.url = url;
		}
	}

	private Hashtable traversalHistoryTable;
	/**
	 * Maps Integer IDs to the same TransactionEntry objects held in traversalHistoryTable, so a
	 * change made through either table is visible through both.
	 */
	private Hashtable transactionIDLookupTable;

	private ForwardingHook forwardingHook;

	private TraversalHistory()
	{
	}

	public TraversalHistory(ForwardingHook forwardingHook)
	{
		this.traversalHistoryTable = new Hashtable();
		this.transactionIDLookupTable = new Hashtable();
		this.forwardingHook = forwardingHook;
	}

	public void dumpFrequency()
	{
		Enumeration keys = traversalHistoryTable.keys();

		while (keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			TransactionEntry entry = (TransactionEntry)traversalHistoryTable.get(key);
			int transactionID = entry.getTransactionID().intValue();
			int size = entry.getSize();
			String url = entry.getUrl();

			forwardingHook.infoHook(ForwardingHook.INFO, "[" + transactionID + "]: " + url + ", size=" + size + ")");
			key = null;
			entry = null;
		}
		keys = null;
	}

	/**
	 * Returns -1 when the URL has no entry; an entry whose aggregate size was never set returns 0.
	 */
	public int getAggregateSizeOf(String url)
	{
		int size = -1;

		if (traversalHistoryTable.containsKey(url) == true)
			size = ((TransactionEntry)traversalHistoryTable.get(url)).getAggregateSize();
		return (size);
	}

	public int getSizeOf(String url)
	{
		int size = -1;

		if (traversalHistoryTable.containsKey(url) == true)
			size = ((TransactionEntry)traversalHistoryTable.get(url)).getSize();
		return (size);
	}

	public int getTransactionIDOf(String url)
	{
		int transactionID = -1;

		if (this.traversalHistoryTable.containsKey(url) == true)
			transactionID = ((TransactionEntry)this.traversalHistoryTable.get(url)).getTransactionID().intValue();
		return (transactionID);
	}

	public String getUrlOf(int transactionID)
	{
		String rvString = "";

		Integer key = new Integer(transactionID);
		if (this.transactionIDLookupTable.containsKey(key) == true)
			rvString = ((TransactionEntry)this.transactionIDLookupTable.get(key)).getUrl();
		key = null;
		return (rvString);
	}

	/**
	 * One CrawlResult is reused for every report and its fields are overwritten each time.
	 * Referrer and URL come from the visit record, while status, sizes, method and type come from
	 * the owning entry.
	 */
	public void processAlreadyVistedNodes(CrawlResult cResult, ResultAggregator resultAggregator)
	{
		Enumeration keys = this.traversalHistoryTable.keys();

		while (keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			TransactionEntry entry = (TransactionEntry)this.traversalHistoryTable.get(key);
			int size = entry.getSize();
			int aggregateSize = entry.getAggregateSize();
			int transactionID = entry.getTransactionID().intValue();

			// only entries that have been assigned a transaction ID are reported
			if (transactionID >= 0)
			{
				// a copy is enumerated, as reported visits are removed from the entry
				Enumeration visits = ((Vector)entry.retrieveEntry().clone()).elements();

				while (visits.hasMoreElements() == true)
				{
					TransactionEntry vistedEntry = (TransactionEntry)visits.nextElement();
					String url = vistedEntry.getUrl();

					cResult.setReferringURL(this.getUrlOf(vistedEntry.getReferringID()));
					this.setCompleteURL(cResult, url);
					cResult.setRequestType(entry.getRequestType());
					cResult.setStatus(entry.getResponseCode());
					cResult.setContentLength(size);
					cResult.setAggregateSize(aggregateSize);
					cResult.setType(entry.getNodeType());
					cResult.setPartOfDomain(entry.getNodePartOfDomain());
					// A node of type false is reported at once as embedded. A node of type true is
					// reported only once the aggregator says aggregation for its ID is finished;
					// until then the visit stays on the entry and is retried on a later call.
					if (entry.getNodeType() == false)
					{
						cResult.setEmbedded(true);
						forwardingHook.dataHook(cResult);

						entry.removeVistedEntry(vistedEntry);
					}
					else
					{
						if (resultAggregator.finishedAggregation(entry.getTransactionID()) == true)
						{
							cResult.setEmbedded(false);
							forwardingHook.dataHook(cResult);

							entry.removeVistedEntry(vistedEntry);
						}
					}
					// Logged for every visit, whether or not it was reported above.
					forwardingHook.infoHook(ForwardingHook.INFO, "[ ALREADY VISTED NODES ]URL: " + vistedEntry.getUrl() + "Response Code: " + entry.getResponseCode() + "Size: " + size + "Mehtod: " + entry.getRequestType() + "Referring URL: " + this.getUrlOf(vistedEntry.getReferringID()));
				}
			}
		}
	}

	public String reformatURL(String urlString)
	{
		String rvString = urlString;

		try
		{
			URL url = new URL(urlString);
			StringBuffer urlBuffer = new StringBuffer();

			urlBuffer.append(url.getProtocol());
			urlBuffer.append("://");
			urlBuffer.append(url.getAuthority() == null ? url.getHost() : url.getAuthority());
			urlBuffer.append(url.getFile());
			rvString = urlBuffer.toString();
			urlBuffer = null;
		}
		catch (MalformedURLException murlException)
		{
			rvString = urlString;
		}
		return (rvString);
	}

	/**
	 * The ID is mapped to a URL through getUrlOf, and an unknown ID gives "", so the result is
	 * false unless "" itself was recorded.
	 */
	public boolean setAggregateSizeOf(int transactionID, int size)
	{
		boolean success = false;
		String url = this.getUrlOf(transactionID);

		if (this.traversalHistoryTable.containsKey(url) == true)
		{
			TransactionEntry entry = (TransactionEntry)traversalHistoryTable.get(url);

			entry.setAggregateSize(size);
			success = true;
			entry = null;
		}
		return (success);
	}

	public boolean setAggregateSizeOf(String url, int size)
	{
		boolean success = false;

		if (this.traversalHistoryTable.containsKey(url) == true)
		{
			TransactionEntry entry = (TransactionEntry)traversalHistoryTable.get(url);

			entry.setAggregateSize(size);
			success = true;
			entry = null;
		}
		return (success);
	}

	/**
	 * getPort yields -1 when the URL names no port. If parsing fails, only the URI is set, so
	 * protocol, host and port stay as the reused CrawlResult last had them.
	 */
	private void setCompleteURL(CrawlResult cResult, String url)
	{
		try
		{
			URL parsedURL = new URL(url);

			cResult.setProtocol(parsedURL.getProtocol());
			cResult.setHost(parsedURL.getHost());
			cResult.setPort(parsedURL.getPort());
			cResult.setURI(parsedURL.getFile());
			parsedURL = null;
		}
		catch (MalformedURLException muex)
		{
			cResult.setURI(url);
			forwardingHook.debugHook(ForwardingHook.DEBUG_MESSAGE, "URL Problem with:" + url);
			forwardingHook.debugHook(ForwardingHook.DEBUG_THROWABLE, muex);
		}
	}

	/**
	 * Normalizes the URL first, unlike setSizeOf and setAggregateSizeOf(String), which need the
	 * key already in normalized form. Giving a URL a second ID leaves its old ID in the lookup
	 * table, still pointing at the same entry.
	 */
	public boolean setIDOf(String url, int transactionID)
	{
		boolean success = false;
		Integer key = new Integer(transactionID);

		url = this.reformatURL(url);
		if (this.traversalHistoryTable.containsKey(url) == true)
		{
			TransactionEntry entry = (TransactionEntry)traversalHistoryTable.get(url);

			entry.setTransactionID(key);
			transactionIDLookupTable.put(key, entry);
			success = true;
			entry = null;
		}
		key = null;
		return (success);
	}

	public boolean setSizeOf(String url, int size)
	{
		boolean success = false;

		if (this.traversalHistoryTable.containsKey(url) == true)
		{
			TransactionEntry entry = (TransactionEntry)traversalHistoryTable.get(url);

			entry.setSize(size);
			success = true;
			entry = null;
		}
		return (success);
	}

	/**
	 * Also normalizes the URL before the lookup; returns false if the URL was never recorded.
	 */
	public boolean setVistedNodeInfo(String url, boolean type, boolean partOfDomain, int responseCode, String requestType)
	{
		boolean success = false;

		url = this.reformatURL(url);
		if (this.traversalHistoryTable.containsKey(url) == true)
		{
			TransactionEntry entry = (TransactionEntry)traversalHistoryTable.get(url);

			entry.setNodeType(type);
			entry.setNodePartOfDomain(partOfDomain);
			entry.setResponseCode(responseCode);
			entry.setRequestType(requestType);
			success = true;
			entry = null;
		}
		return (success);
	}

	/**
	 * Returns true if the URL was already recorded. On first sight it creates an entry with ID -1;
	 * on a repeat it appends a visit record that carries this referrer.
	 */
	public boolean urlCollision(String url, int referringID)
	{
		boolean collision = this.traversalHistoryTable.containsKey(url);

		if (collision == true)
		{
			// a repeat visit: record the visit, with its own referrer, on the entry
			TransactionEntry entry = (TransactionEntry)this.traversalHistoryTable.get(url);
			TransactionEntry visit = new TransactionEntry();

			visit.setUrl(url);
			visit.setReferringID(referringID);
			entry.addVistedEntry(visit);
			entry = null;
		}
		else
		{
			TransactionEntry entry = new TransactionEntry();

			entry.setUrl(url);
			traversalHistoryTable.put(url, entry);
			entry = null;
		}
		return (collision);
	}
}
