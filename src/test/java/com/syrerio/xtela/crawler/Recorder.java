package com.syrerio.xtela.crawler;

import com.syrerio.xtela.crawler.common.models.ConstraintViolation;
import com.syrerio.xtela.crawler.common.models.CrawlResult;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/**
 * A caller's listener: keeps a copy of every CrawlResult and ConstraintViolation,
 * and "EVENT_NAME: text" of every other event.
 */
public class Recorder implements PropertyChangeListener
{
	/**
	 * propertyChange is synchronized, so entries added from several threads go in whole. The
	 * helpers below read without that lock, so call them once startCrawl has returned.
	 */
	public final Vector results = new Vector();
	public final Vector violations = new Vector();
	public final Vector events = new Vector();

	public synchronized void propertyChange(PropertyChangeEvent event)
	{
		Object value = event.getNewValue();
		// Keeps what getClone() returns, not the object that was fired.
		if (value instanceof CrawlResult)
			results.addElement(((CrawlResult) value).getClone());
		else if (value instanceof ConstraintViolation)
			violations.addElement(((ConstraintViolation) value).getClone());
		else
			events.addElement(event.getPropertyName() + ": " + value);
	}

	/** @return every result for the URL */
	public Vector resultsFor(String url)
	{
		Vector found = new Vector();
		for (int i = 0; i < results.size(); i++)
			if (((CrawlResult) results.elementAt(i)).getURLString().equals(url))
				found.addElement(results.elementAt(i));
		return found;
	}

	/** @return the one result for the URL, or null */
	public CrawlResult resultFor(String url)
	{
		Vector found = resultsFor(url);
		// Null both for no result and for more than one; use resultsFor to tell these apart.
		return found.size() == 1 ? (CrawlResult) found.elementAt(0) : null;
	}

	/** @return the violations of the type for the URL */
	public Vector violationsFor(String url, int type)
	{
		Vector found = new Vector();
		for (int i = 0; i < violations.size(); i++)
		{
			ConstraintViolation violation = (ConstraintViolation) violations.elementAt(i);
			if (violation.getTransactionURL().equals(url) && violation.getType() == type)
				found.addElement(violation);
		}
		return found;
	}

	/** @return true if an event of that name holds the text */
	public boolean hasEvent(String name, String text)
	{
		for (int i = 0; i < events.size(); i++)
		{
			String event = (String) events.elementAt(i);
			// The name must be followed by ": ", so "ERROR" does not match "ERROR_X: ...". The
			// text is searched in the whole entry, name included.
			if (event.startsWith(name + ": ") && event.indexOf(text) > -1)
				return true;
		}
		return false;
	}
}
