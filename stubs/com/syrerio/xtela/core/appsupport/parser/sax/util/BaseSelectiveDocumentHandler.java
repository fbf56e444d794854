/*
 * Stand-in for the maker's BaseSelectiveDocumentHandler (com.syrerio.xtela.core.appsupport),
 * which can't be had: a DocumentHandler that does nothing unless overridden and
 * remembers which events it wants to be told of.
 */
package com.syrerio.xtela.core.appsupport.parser.sax.util;

import java.util.Hashtable;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Base of the selective document handlers: each SAX event is handed to it by a
 * DocumentEventMulticaster only when it asked for that event.
 */
public class BaseSelectiveDocumentHandler implements DocumentHandler
{
	private Hashtable notifyEvents = new Hashtable();

	/**
	 * Sets whether this handler wants to be told of an event.
	 *
	 * @param eventName the DocumentHandler method name, e.g. "startElement"
	 * @param notify true to be told of it
	 */
	public void setNotifyEventProperty(String eventName, boolean notify)
	{
		notifyEvents.put(eventName, Boolean.valueOf(notify));
	}

	/**
	 * @param eventName the DocumentHandler method name
	 * @return true if this handler wants to be told of the event
	 */
	public boolean getNotifyEventProperty(String eventName)
	{
		return Boolean.TRUE.equals(notifyEvents.get(eventName));
	}

	public void setDocumentLocator(Locator locator)
	{
	}

	public void startDocument() throws SAXException
	{
	}

	public void endDocument() throws SAXException
	{
	}

	public void startElement(String name, AttributeList atts) throws SAXException
	{
	}

	public void endElement(String name) throws SAXException
	{
	}

	public void characters(char[] ch, int start, int length) throws SAXException
	{
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
	{
	}

	public void processingInstruction(String target, String data) throws SAXException
	{
	}
}
