package com.syrerio.xtela.crawler.parsing.handlers;

import com.syrerio.xtela.core.appsupport.parser.sax.util.BaseSelectiveDocumentHandler;
import com.syrerio.xtela.crawler.common.CullingProcessor;
import com.syrerio.xtela.crawler.common.ForwardingHook;
import com.syrerio.xtela.crawler.common.RelativeResolver;
import com.syrerio.xtela.crawler.common.URLInclusionQualifier;
import com.syrerio.xtela.crawler.testing.ConstraintFilter;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;

/**
 * VxmlTraversalDocumentHandler implements URL discovery from the vxml elements: choice, goto, link,
 * submit, subdialog (next, fetchaudio, and src of subdialog)
 */
public class VxmlTraversalDocumentHandler extends BaseSelectiveDocumentHandler {
	private CullingProcessor cullingProcessor;
	private ForwardingHook forwardingHook;

	/**
	 * Of the five arguments, only the culling processor and the forwarding hook are stored.
	 */
	public VxmlTraversalDocumentHandler(CullingProcessor cullingProcessor, URLInclusionQualifier urlInclusionQualifier,
			RelativeResolver relativeResolver, ConstraintFilter constraintFilter, ForwardingHook forwardingHook) {
		// Construct the super class
		super();
		// Set the event notifications
		setNotifyEventProperty("characters", false); // Ignore !!
		setNotifyEventProperty("startDocument", false);
		setNotifyEventProperty("endDocument", false);
		// startElement is the only event handled, because every URL in this handler comes from
		// element attributes.
		setNotifyEventProperty("startElement", true); // Notify
		setNotifyEventProperty("endElement", false);
		setNotifyEventProperty("ignorableWhitespace", false);
		setNotifyEventProperty("processingInstruction", false);
		// Accept the references to the owning application objects
		this.cullingProcessor = cullingProcessor;
		this.forwardingHook = forwardingHook;
	}

	/**
	 * Each element here queues both next and fetchaudio, so one choice, goto, link or submit can
	 * add two URLs, and a subdialog up to three. Names are compared ignoring case. Other elements
	 * are skipped, and values are queued exactly as written.
	 */
	public void startElement(String tag, AttributeList atts) throws SAXException {

		// If the current element is "choice", find the "next" and "fetchaudio" attributes
		if (tag.equalsIgnoreCase("choice"))
		{
			// Step through the attributes
			for (int i = 0; i < atts.getLength(); i++) {
				// Filter for the "next" attribute
				if (atts.getName(i).equalsIgnoreCase("next")) {
					// Found it, queue it
					forwardingHook.traceHook("TRACE_STEP", 
                        "Found <choice next=\"" + atts.getValue(i) + "\">");
					cullingProcessor.queue(atts.getValue(i));
				} else if (atts.getName(i).equalsIgnoreCase("fetchaudio")) {
					forwardingHook.traceHook("TRACE_STEP", 
                            "Found <choice fetchaudio=\"" + atts.getValue(i) + "\">");
					// fetchaudio goes into the same queue as the navigation targets, so the audio
					// named there is crawled alongside the documents.
					cullingProcessor.queue(atts.getValue(i));
				}
			}
		}

		else if (tag.equalsIgnoreCase("goto"))
		{
			// Step through the attributes
			for (int i = 0; i < atts.getLength(); i++) {
				// Filter for the "next" attribute
				if (atts.getName(i).equalsIgnoreCase("next")) {
					// Found it, queue it
					forwardingHook.traceHook("TRACE_STEP", 
                            "Found <goto next=\"" + atts.getValue(i) + "\">");
					cullingProcessor.queue(atts.getValue(i));
				} else if (atts.getName(i).equalsIgnoreCase("fetchaudio")) {
					forwardingHook.traceHook("TRACE_STEP", 
                            "Found <goto fetchaudio=\"" + atts.getValue(i) + "\">");
					cullingProcessor.queue(atts.getValue(i));
				}
			}
		}

		else if (tag.equalsIgnoreCase("link"))
		{
			// Step through the attributes
			for (int i = 0; i < atts.getLength(); i++) {
				// Filter for the "next" attribute
				if (atts.getName(i).equalsIgnoreCase("next")) {
					// Found it, queue it
					forwardingHook.traceHook("TRACE_STEP", 
                            "Found <link next=\"" + atts.getValue(i) + "\">");
					cullingProcessor.queue(atts.getValue(i));
				} else if (atts.getName(i).equalsIgnoreCase("fetchaudio")) {
					forwardingHook.traceHook("TRACE_STEP", 
                            "Found <link fetchaudio=\"" + atts.getValue(i) + "\">");
					cullingProcessor.queue(atts.getValue(i));
				}
			}
		}

		else if (tag.equalsIgnoreCase("submit"))
		{
			// Step through the attributes
			for (int i = 0; i < atts.getLength(); i++) {
				// Filter for the "next" attribute
				if (atts.getName(i).equalsIgnoreCase("next")) {
					// Found it, queue it
					forwardingHook.traceHook("TRACE_STEP", 
                            "Found <submit next=\"" + atts.getValue(i) + "\">");
					cullingProcessor.queue(atts.getValue(i));
				} else if (atts.getName(i).equalsIgnoreCase("fetchaudio")) {
					forwardingHook.traceHook("TRACE_STEP", 
                            "Found <submit fetchaudio=\"" + atts.getValue(i) + "\">");
					cullingProcessor.queue(atts.getValue(i));
				}
			}
		}

		else if (tag.equalsIgnoreCase("subdialog"))
		{
			// Step through the attributes
			for (int i = 0; i < atts.getLength(); i++) {
				// Filter for the "next" attribute
				if (atts.getName(i).equalsIgnoreCase("next")) {
					// Found it, queue it
					forwardingHook.traceHook("TRACE_STEP", 
                            "Found <subdialog next=\"" + atts.getValue(i) + "\">");
					cullingProcessor.queue(atts.getValue(i));
				} else if (atts.getName(i).equalsIgnoreCase("src")) {
					// a subdialog names its target document in "src"
					forwardingHook.traceHook("TRACE_STEP", 
                            "Found <subdialog src=\"" + atts.getValue(i) + "\">");
					// A subdialog names its target in src as well as next, which makes it the one
					// element here that is checked for src.
					cullingProcessor.queue(atts.getValue(i));
				} else if (atts.getName(i).equalsIgnoreCase("fetchaudio")) {
					forwardingHook.traceHook("TRACE_STEP", 
                            "Found <subdialog fetchaudio=\"" + atts.getValue(i) + "\">");
					cullingProcessor.queue(atts.getValue(i));
				}
			}
		}

	}
}
