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
 * This handler class wakes up upon each new start tag to look for 
 * interesting tags such as BASE or META
 */
public class DirectiveSelectiveDocumentHandler extends BaseSelectiveDocumentHandler {

	private CullingProcessor cullingProcessor;
	private URLInclusionQualifier urlInclusionQualifier;
	private RelativeResolver relativeResolver;
	private ConstraintFilter constraintFilter;
	private ForwardingHook forwardingHook;
	private boolean obeyRobots;

	//META Tag members
	private String metaName;
	private String metaContent;


	//Ctor
	public DirectiveSelectiveDocumentHandler(CullingProcessor cullingProcessor, URLInclusionQualifier urlInclusionQualifier, RelativeResolver relativeResolver, ConstraintFilter constraintFilter, ForwardingHook forwardingHook, boolean obeyRobots){

		//turn off all events notification, then turn on only what for what we need
		setNotifyEventProperty("characters",                false);
		setNotifyEventProperty("startDocument",             false);
		setNotifyEventProperty("endDocument",               false);
		// startElement is the only SAX event this handler receives.
		setNotifyEventProperty("startElement",              true);
		setNotifyEventProperty("endElement",                false);
		setNotifyEventProperty("ignorableWhitespace",       false);
		setNotifyEventProperty("processingInstruction",     false);

		this.cullingProcessor = cullingProcessor;
		this.urlInclusionQualifier = urlInclusionQualifier;
		this.relativeResolver = relativeResolver;
		this.constraintFilter = constraintFilter;
		this.forwardingHook = forwardingHook;
		this.obeyRobots = obeyRobots;
		metaName = "";
		metaContent = "";

	}	//end ctor

	//-------------------------
	//here are the meta tag handlers
	//-------------------------
	private void metaRobots(String content){

		//content will either be a comma separated list or the word
		//none (meaning none of the actions are allowed)
		if(obeyRobots){

			// The match is on substrings of the lowercased content, so "nonexistent" also triggers
			// it. Other directives such as noindex are ignored, and nothing happens when
			// obeyRobots is false.
			String[] dummyAction = new String[1];

			if((content.indexOf("nofollow") > -1) || (content.indexOf("none") > -1)){
				// A single "/" prefix is handed over as the page's only local disqualifier.
				dummyAction[0] = "/";
				urlInclusionQualifier.setLocalDisqualifierList(dummyAction);
			}

		}

	}	//end metaRobots()

	//-------------------------
	//here are the DocumentHandler interface (of org.xml.sax package) methods:
	//-------------------------

	public void startElement(String name, AttributeList atts) throws SAXException{
		// Tag and attribute names are compared ignoring case, and elements other than BASE and
		// META are ignored. Every href on BASE resets the base URL in attribute order, so the last
		// one wins.
		if(name.equalsIgnoreCase("base")){

		 	for(int i=0; i<atts.getLength(); i++){

		 		if(atts.getName(i).equalsIgnoreCase("href")){

		 			forwardingHook.traceHook("TRACE_STEP", "Found <BASE href=\"" + atts.getValue(i) + "\">");

		 			relativeResolver.setBaseURL(atts.getValue(i));

		 		}   //end if

		 	}   //end for

		 	return;

		}else if(name.equalsIgnoreCase("meta")){

			// Both name and http-equiv write metaName, so whichever comes later in the attribute
			// order decides.
			for(int i=0; i<atts.getLength(); i++){

				if(atts.getName(i).equalsIgnoreCase("name")){
					metaName = atts.getValue(i);
				}else if(atts.getName(i).equalsIgnoreCase("content")){
					metaContent = atts.getValue(i);
				}else if(atts.getName(i).equalsIgnoreCase("http-equiv")){
					metaName = atts.getValue(i);
				}

			}	//end for loop

			//check out the name
			if(metaName.equalsIgnoreCase("robots")){

				forwardingHook.traceHook("TRACE_STEP", "Found <META name= \"" + metaName + "\" content=\""  + metaContent + "\">");

				// If content is missing, metaContent is "" and nothing is excluded.
				metaRobots(metaContent.toLowerCase());

			}

			// The fields are reset after each META tag so one tag's values cannot carry over to
			// the next.
			metaName = "";
			metaContent = "";

			return;

		}	//end if/else if

	}  //end startElement()

}   //end DirectiveSelectiveDocumentHandler
