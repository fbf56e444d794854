/*
 * Collects the links a page makes through embedded resources. For each start tag, it matches the
 * tag name case-insensitively against IMG, APPLET, BODY, HEAD, INPUT, OBJECT and SCRIPT. For each
 * linking attribute of those tags, it reports a TRACE_STEP through the forwarding hook and then
 * passes the attribute's raw value to the culling processor's queue. HEAD profile values are split
 * into several entries by headProfile; every other value is queued whole. Other tags, and other
 * attributes of the listed tags, are ignored.
 */
package com.syrerio.xtela.crawler.parsing.handlers;

import com.syrerio.xtela.core.appsupport.parser.sax.util.BaseSelectiveDocumentHandler;
import com.syrerio.xtela.crawler.common.CullingProcessor;
import com.syrerio.xtela.crawler.common.ForwardingHook;
import com.syrerio.xtela.crawler.common.RelativeResolver;
import com.syrerio.xtela.crawler.common.URLInclusionQualifier;
import com.syrerio.xtela.crawler.testing.ConstraintFilter;

import java.util.StringTokenizer;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;

/**
 * This handler class wakes up upon each new start tag to look for tags that refer to links.
 */
public class InlineSelectiveDocumentHandler extends BaseSelectiveDocumentHandler{

	/**
	 * Collaborators are kept as given, with no null checks. A null forwardingHook or
	 * cullingProcessor throws NullPointerException at the first matching attribute, not at
	 * construction.
	 */
	private CullingProcessor cullingProcessor;
	private URLInclusionQualifier urlInclusionQualifier;
	private RelativeResolver relativeResolver;
	private ConstraintFilter constraintFilter;
	private ForwardingHook forwardingHook;

	//Ctor
	public InlineSelectiveDocumentHandler(CullingProcessor cullingProcessor, URLInclusionQualifier urlInclusionQualifier, RelativeResolver relativeResolver, ConstraintFilter constraintFilter, ForwardingHook forwardingHook){

		//turn off all events notification, then turn on only what for what we need
		setNotifyEventProperty("characters",                false);
		// Only startElement stays switched on, so the base class should deliver no text, document,
		// end-tag or processing-instruction events to this handler.
		setNotifyEventProperty("startDocument",             false);
		setNotifyEventProperty("endDocument",               false);
		setNotifyEventProperty("startElement",              true);
		setNotifyEventProperty("endElement",                false);
		setNotifyEventProperty("ignorableWhitespace",       false);
		setNotifyEventProperty("processingInstruction",     false);

		this.cullingProcessor = cullingProcessor;
		this.urlInclusionQualifier = urlInclusionQualifier;
		this.relativeResolver = relativeResolver;
		this.constraintFilter = constraintFilter;
		this.forwardingHook = forwardingHook;

	}	//end ctor

	//-------------------------
	//here are the <head> tag handlers
	//-------------------------
	private void headProfile(String profileString){

		// The profile is split on single spaces only, and runs of spaces yield no empty tokens.
		// For example, "a b  c" queues "a", "b" and "c" in that order. Tabs or line breaks are not
		// separators, so "a\tb" is queued as one entry.
		StringTokenizer getDict = new StringTokenizer(profileString, " ");
		while(getDict.hasMoreTokens()){
			cullingProcessor.queue(getDict.nextToken());
		}

	}	//end headProfile()

	//-------------------------
	//here are the DocumentHandler interface (of org.xml.sax package) methods:
	//-------------------------

	public void startElement(String name, AttributeList atts) throws SAXException{
		// Each branch returns once its attributes are scanned, so a tag is handled by at most one
		// branch. Attribute values are queued as written, so relative references reach the queue
		// unresolved by this method.
		if(name.equalsIgnoreCase("img")){

		 	// All matching attributes are queued, in attribute order. An IMG with both src and
		 	// longdesc therefore queues two entries, each preceded by its own trace.
		 	for(int i=0; i<atts.getLength(); i++){

		 		if(atts.getName(i).equalsIgnoreCase("src")){

		 			forwardingHook.traceHook("TRACE_STEP", "Found <IMG src=\"" + atts.getValue(i) + "\">");

		 			cullingProcessor.queue(atts.getValue(i));

		 		}else if(atts.getName(i).equalsIgnoreCase("longdesc")){

		 			forwardingHook.traceHook("TRACE_STEP", "Found <IMG longdesc=\"" + atts.getValue(i) + "\">");

		 			cullingProcessor.queue(atts.getValue(i));

		 		}else if(atts.getName(i).equalsIgnoreCase("usemap")){

					forwardingHook.traceHook("TRACE_STEP", "Found <IMG usemap=\"" + atts.getValue(i) + "\">");

		 			cullingProcessor.queue(atts.getValue(i));

		 		}   //end if

		 	}   //end for

		 	return;

		}else if(name.equalsIgnoreCase("applet")){

			for(int i=0; i<atts.getLength(); i++){

				if(atts.getName(i).equalsIgnoreCase("codebase")){

		 			forwardingHook.traceHook("TRACE_STEP", "Found <APPLET codebase=\"" + atts.getValue(i) + "\">");

		 			cullingProcessor.queue(atts.getValue(i));

		 		}else if(atts.getName(i).equalsIgnoreCase("code")){

		 			forwardingHook.traceHook("TRACE_STEP", "Found <APPLET code=\"" + atts.getValue(i) + "\">");

		 			cullingProcessor.queue(atts.getValue(i));

		 		}

				// Since an attribute has one name, this separate test behaves like another else-if
				// branch. An archive value is queued as one string, even when it lists several
				// archives.
				if(atts.getName(i).equalsIgnoreCase("archive")){

					forwardingHook.traceHook("TRACE_STEP", "Found <APPLET archive=\"" + atts.getValue(i) + "\">");

					cullingProcessor.queue(atts.getValue(i));

				}	//end if

			}	//end for loop

			return;

		}else if(name.equalsIgnoreCase("body")){

			for(int i=0; i<atts.getLength(); i++){

				if(atts.getName(i).equalsIgnoreCase("background")){

		 			forwardingHook.traceHook("TRACE_STEP", "Found <BODY background=\"" + atts.getValue(i) + "\">");

		 			cullingProcessor.queue(atts.getValue(i));

		 		}   //end if

			}   //end for loop

			return;

		}else if(name.equalsIgnoreCase("head")){

			// A HEAD without a profile attribute queues nothing; its value is handed to
			// headProfile for splitting.
			for(int i=0; i<atts.getLength(); i++){

				if(atts.getName(i).equalsIgnoreCase("profile")){

					forwardingHook.traceHook("TRACE_STEP", "Found <HEAD profile=\"" + atts.getValue(i) + "\">");

		 			headProfile(atts.getValue(i));
				}

			}

			return;

		}else if(name.equalsIgnoreCase("input")){

			for(int i=0; i<atts.getLength(); i++){

				if(atts.getName(i).equalsIgnoreCase("src")){

					forwardingHook.traceHook("TRACE_STEP", "Found <INPUT src=\"" + atts.getValue(i) + "\">");

					cullingProcessor.queue(atts.getValue(i));

				}else if(atts.getName(i).equalsIgnoreCase("usemap")){

					forwardingHook.traceHook("TRACE_STEP", "Found <INPUT usemap=\"" + atts.getValue(i) + "\">");

					cullingProcessor.queue(atts.getValue(i));

				}	//end if/else


			}	//end for loop

			return;

		}else if(name.equalsIgnoreCase("object")){

			// Up to six OBJECT attributes are queued per tag, one per matching name, in the order
			// they appear.
			for(int i=0; i<atts.getLength(); i++){

				if(atts.getName(i).equalsIgnoreCase("archive")){

					forwardingHook.traceHook("TRACE_STEP", "Found <OBJECT archive=\"" + atts.getValue(i) + "\">");

					cullingProcessor.queue(atts.getValue(i));

				}else if(atts.getName(i).equalsIgnoreCase("classid")){

					forwardingHook.traceHook("TRACE_STEP", "Found <OBJECT classid=\"" + atts.getValue(i) + "\">");

					cullingProcessor.queue(atts.getValue(i));

				}else if(atts.getName(i).equalsIgnoreCase("codebase")){

					forwardingHook.traceHook("TRACE_STEP", "Found <OBJECT codebase=\"" + atts.getValue(i) + "\">");

					cullingProcessor.queue(atts.getValue(i));

				}else if(atts.getName(i).equalsIgnoreCase("data")){

					forwardingHook.traceHook("TRACE_STEP", "Found <OBJECT data=\"" + atts.getValue(i) + "\">");

					cullingProcessor.queue(atts.getValue(i));

				}else if(atts.getName(i).equalsIgnoreCase("type")){

					forwardingHook.traceHook("TRACE_STEP", "Found <OBJECT type=\"" + atts.getValue(i) + "\">");

					cullingProcessor.queue(atts.getValue(i));

				}else if(atts.getName(i).equalsIgnoreCase("usemap")){

					forwardingHook.traceHook("TRACE_STEP", "Found <OBJECT usemap=\"" + atts.getValue(i) + "\">");

					cullingProcessor.queue(atts.getValue(i));


				}	//end if/else chain


			}	//end for loop

			return;

		}else if(name.equalsIgnoreCase("script")){

			// Only the src of a SCRIPT is queued; inline script text is not seen here, because
			// character events are switched off.
			for(int i=0; i<atts.getLength(); i++){

				if(atts.getName(i).equalsIgnoreCase("src")){

					forwardingHook.traceHook("TRACE_STEP", "Found <SCRIPT src=\"" + atts.getValue(i) + "\">");

					cullingProcessor.queue(atts.getValue(i));

				}   //end if


			}	//end for loop

			return;

		}	//end if/else if ... chain

	}  //end startElement()

}   //end InlineSelectiveDocumentHandler
