/*
 * Stand-in for the maker's HTMLParser (com.syrerio.xtela.core.appsupport),
 * which can't be had: a SAX 1 parser for HTML that need not be well-formed.
 * The parsing is handed on to TagSoup.
 */
package com.syrerio.xtela.core.appsupport.parser.sax;

import org.xml.sax.helpers.XMLReaderAdapter;

/**
 * SAX 1 parser of real-world HTML (and VoiceXML), backed by TagSoup.
 */
public class HTMLParser extends XMLReaderAdapter
{
	public HTMLParser()
	{
		super(new org.ccil.cowan.tagsoup.Parser());
	}
}
