/*
 * Stand-in for the maker's DocumentEventMulticaster (com.syrerio.xtela.core.appsupport),
 * which can't be had: hands each SAX event on to every added handler that asked for it.
 */
package com.syrerio.xtela.core.appsupport.parser.sax.util;

import java.util.Enumeration;
import java.util.Vector;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.Locator;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

/**
 * Set as the document handler of a parser, it hands the parser's events on to
 * the added handlers, in the order they were added.
 */
public class DocumentEventMulticaster implements DocumentHandler
{
	private Vector handlers = new Vector();

	/**
	 * @param parser the parser whose events are handed on
	 */
	public DocumentEventMulticaster(Parser parser)
	{
	}

	public void addHandler(BaseSelectiveDocumentHandler handler)
	{
		handlers.addElement(handler);
	}

	/**
	 * @return the added handlers that asked to be told of the event
	 */
	private Enumeration handlersFor(String eventName)
	{
		Vector wanting = new Vector();

		for (int i = 0; i < handlers.size(); i++)
		{
			BaseSelectiveDocumentHandler handler = (BaseSelectiveDocumentHandler) handlers.elementAt(i);
			if (handler.getNotifyEventProperty(eventName))
				wanting.addElement(handler);
		}
		return wanting.elements();
	}

	public void setDocumentLocator(Locator locator)
	{
		for (int i = 0; i < handlers.size(); i++)
			((DocumentHandler) handlers.elementAt(i)).setDocumentLocator(locator);
	}

	public void startDocument() throws SAXException
	{
		Enumeration wanting = handlersFor("startDocument");
		while (wanting.hasMoreElements())
			((DocumentHandler) wanting.nextElement()).startDocument();
	}

	public void endDocument() throws SAXException
	{
		Enumeration wanting = handlersFor("endDocument");
		while (wanting.hasMoreElements())
			((DocumentHandler) wanting.nextElement()).endDocument();
	}

	public void startElement(String name, AttributeList atts) throws SAXException
	{
		Enumeration wanting = handlersFor("startElement");
		while (wanting.hasMoreElements())
			((DocumentHandler) wanting.nextElement()).startElement(name, atts);
	}

	public void endElement(String name) throws SAXException
	{
		Enumeration wanting = handlersFor("endElement");
		while (wanting.hasMoreElements())
			((DocumentHandler) wanting.nextElement()).endElement(name);
	}

	public void characters(char[] ch, int start, int length) throws SAXException
	{
		Enumeration wanting = handlersFor("characters");
		while (wanting.hasMoreElements())
			((DocumentHandler) wanting.nextElement()).characters(ch, start, length);
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
	{
		Enumeration wanting = handlersFor("ignorableWhitespace");
		while (wanting.hasMoreElements())
			((DocumentHandler) wanting.nextElement()).ignorableWhitespace(ch, start, length);
	}

	public void processingInstruction(String target, String data) throws SAXException
	{
		Enumeration wanting = handlersFor("processingInstruction");
		while (wanting.hasMoreElements())
			((DocumentHandler) wanting.nextElement()).processingInstruction(target, data);
	}
}
