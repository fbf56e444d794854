package com.syrerio.xtela.crawler.parsing.handlers;

import com.syrerio.xtela.core.appsupport.parser.sax.util.BaseSelectiveDocumentHandler;
import com.syrerio.xtela.crawler.common.CullingProcessor;
import com.syrerio.xtela.crawler.common.ForwardingHook;
import com.syrerio.xtela.crawler.common.RelativeResolver;
import com.syrerio.xtela.crawler.common.URLInclusionQualifier;
import com.syrerio.xtela.crawler.testing.ConstraintFilter;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;

/**
 * TraversalSelectiveDocumentHandler implements URL discovery from the html tags: A, AREA,
 * BLOCKQUOTE, DEL, FRAME, IFRAME, INS, Q, META
 */
public class TraversalSelectiveDocumentHandler
        extends BaseSelectiveDocumentHandler {

  /**
   * Every URL found in this class goes to this processor exactly as written in its attribute.
   * Nothing here resolves, qualifies or filters it, so a relative path reaches the queue still
   * relative.
   */
  private CullingProcessor cullingProcessor;
  private URLInclusionQualifier urlInclusionQualifier;
  private RelativeResolver relativeResolver;
  private ConstraintFilter constraintFilter;
  private ForwardingHook forwardingHook;
  /**
   * These hold state for one META element only. startElement fills both and resets them to empty
   * before it returns, so nothing carries over from one META to the next.
   */
  private String metaName;
  private String metaContent;

  /**
   * Constructor passing the references to the owning application objects
   * 
   * @param cullingProcessor used to queue discovered URLs for the crawler
   * @param urlInclusionQualifier specify the inclusion rules for the URLs
   * @param relativeResolver resolves relative URLs to absolute URLs
   * @param constraintFilter constraints on the URLs
   * @param forwardingHook output debug, trace and print messages
   */
  public TraversalSelectiveDocumentHandler(
      CullingProcessor cullingProcessor,
      URLInclusionQualifier urlInclusionQualifier,
      RelativeResolver relativeResolver,
      ConstraintFilter constraintFilter,
      ForwardingHook forwardingHook) {
    // Construct the super class
    super();
    // Set the event notifications
    setNotifyEventProperty("characters", false); // Ignore !!
    // Only startElement is switched on. URLs come solely from element attributes, so text, end
    // tags and document events are not needed.
    setNotifyEventProperty("startDocument", false);
    setNotifyEventProperty("endDocument", false);
    setNotifyEventProperty("startElement", true); // Notify
    setNotifyEventProperty("endElement", false);
    setNotifyEventProperty("ignorableWhitespace", false);
    setNotifyEventProperty("processingInstruction", false);
    // Transparently accept the parameters
    this.cullingProcessor = cullingProcessor;
    this.urlInclusionQualifier = urlInclusionQualifier;
    this.relativeResolver = relativeResolver;
    this.constraintFilter = constraintFilter;
    this.forwardingHook = forwardingHook;
    // Initialize the META tag handling stuff
    metaName = "";
    metaContent = "";
  }

  /**
   * Extract the correct url tokens from metaRefresh content
   * 
   * @param metaContent tag attribute for "content"
   */
  private void metaRefresh(String metaContent) {
    // Worked example: for content "5; url=next.html", nextToken("=") returns "5; url", which is
    // everything up to the first '='. With the delimiters then set to "", the rest comes back as
    // "=next.html", and substring(1).trim() gives "next.html". The last token has no delimiters,
    // so a target such as "a.jsp?x=1" stays whole.
    try {
      // Break the metaContent attributes into segments
      // - we are looking for another attribute "url"
      StringTokenizer arguments = new StringTokenizer(metaContent, ";");
      // Step through the arguments
      if (arguments.hasMoreTokens()) {
        // This is our "delay="x"" candidate
        // - it is ignored at this time, but nice to flush out the candidates
        arguments.nextToken("=");
        // The rest, after the '=', is our url=foo.html (which may hold '=' itself)
        String refreshURL = arguments.nextToken("").substring(1).trim();
        // This is reached only when the content holds an '='. Content such as "5" makes the second
        // nextToken throw. Empty content has no tokens, so the block is skipped and no message is
        // logged.
        cullingProcessor.queue(refreshURL);

      }
      // Sloppy protection against a NoSuchElementException
      // - nextToken declared to throw it normally
    }
    catch (NoSuchElementException nsee) {
    	// A refresh whose content cannot be split is dropped, and parsing of the rest of the
    	// document goes on.
    	forwardingHook.debugHook("DEBUG_MESSAGE", 
                    "Couldn't parse REFRESH for META tag... ignoring.");
    }
  }

  /**
   * Inspects the tags for the elements: A, AREA, BLOCKQUOTE, DEL, FRAME, IFRAME, INS, Q, META
   * to find URLs
   * 
   * @param tag tag name
   * @param atts list of <name, value> pairs containing tag attributes
   */
  public void startElement(String tag, AttributeList atts)
      throws SAXException {

    // If the current element is "a", find the appropriate attributes
    // - the link elements attributes, such as "href", are the prime pivot
    if (tag.equalsIgnoreCase("a"))
    {
      // Step through the attributes, found an 'href'
      for (int i = 0; i < atts.getLength(); i++) {
        // Filter for the "href" attribute
        if (atts.getName(i).equalsIgnoreCase("href")) {
          forwardingHook.traceHook("TRACE_STEP", 
                  "Found <A href=\"" + atts.getValue(i) + "\">");
          // Tag and attribute names are compared ignoring case. Every matching attribute is
          // queued, so an href that appears twice is queued twice.
          cullingProcessor.queue(atts.getValue(i));
        }
      }
    }
    //
    // <AREA> tags point to clickmap pieces
    //
    else if (tag.equalsIgnoreCase("area"))
    {
      for (int i = 0; i < atts.getLength(); i++) {
        // Filter for the "href" attribute
        if (atts.getName(i).equalsIgnoreCase("href")) {
          forwardingHook.traceHook("TRACE_STEP", 
                  "Found <AREA href=\"" + atts.getValue(i) + "\">");
          cullingProcessor.queue(atts.getValue(i));
        }
      }
    }
    //
    // <BLOCKQUOTE> tags have optional URLs
    //
    else if (tag.equalsIgnoreCase("blockquote"))
    {
      for (int i = 0; i < atts.getLength(); i++) {
        // Filter for the "cite" attribute
        if (atts.getName(i).equalsIgnoreCase("cite")) {
          forwardingHook.traceHook("TRACE_STEP", 
                  "Found <BLOCKQUOTE cite=\"" + atts.getValue(i)
                          + "\">");
          cullingProcessor.queue(atts.getValue(i));
        }
      }
    }
    //
    // <DEL> tags have optional URLs
    //
    else if (tag.equalsIgnoreCase("del"))
    {
      for (int i = 0; i < atts.getLength(); i++) {
        // Filter for the "cite" attribute
        if (atts.getName(i).equalsIgnoreCase("cite")) {
          forwardingHook.traceHook("TRACE_STEP", 
                  "Found <DEL cite=\"" + atts.getValue(i) + "\">");
          cullingProcessor.queue(atts.getValue(i));
        }
      }
    }
    //
    // <FRAME> tags have src (and optional longdesc)
    //
    else if (tag.equalsIgnoreCase("frame"))
    {
      // A FRAME that carries both src and longdesc queues two URLs, in attribute order.
      for (int i = 0; i < atts.getLength(); i++) {
        // Filter for the "src" attribute
        if (atts.getName(i).equalsIgnoreCase("src")) {
          forwardingHook.traceHook("TRACE_STEP", 
                  "Found <FRAME src=\"" + atts.getValue(i) + "\">");
          cullingProcessor.queue(atts.getValue(i));
        }
        else if (atts.getName(i).equalsIgnoreCase("longdesc")) {
          forwardingHook.traceHook("TRACE_STEP", 
                  "Found <FRAME longdesc=\"" + atts.getValue(i)
                          + "\">");
          cullingProcessor.queue(atts.getValue(i));
        }
      }
    }
    //
    // <IFRAME> has src or longdesc
    //
    else if (tag.equalsIgnoreCase("iframe"))
    {
      for (int i = 0; i < atts.getLength(); i++) {
        // Filter for the "src" attribute
        if (atts.getName(i).equalsIgnoreCase("src")) {
          forwardingHook.traceHook("TRACE_STEP", 
                  "<IFRAME> has src=\"" + atts.getValue(i)
                          + "\"");
          cullingProcessor.queue(atts.getValue(i));
        }
        // Filter for the "longdesc" attribute
        else if (atts.getName(i).equalsIgnoreCase("longdesc")) {
          forwardingHook.traceHook("TRACE_STEP", 
                  "Found <IFRAME longdesc=\"" + atts.getValue(i)
                          + "\">");
          cullingProcessor.queue(atts.getValue(i));
        }
      }
    }
    //
    // <INS> has optional cite url
    //
    else if (tag.equalsIgnoreCase("ins"))
    {
      for (int i = 0; i < atts.getLength(); i++) {
        // Filter for the "cite" attribute
        if (atts.getName(i).equalsIgnoreCase("cite")) {
          forwardingHook.traceHook("TRACE_STEP", 
                  "Found <INS cite=\"" + atts.getValue(i) + "\">");
          cullingProcessor.queue(atts.getValue(i));
        }
      }
    }
    //
    // <Q> has optional cite url
    //
    else if (tag.equalsIgnoreCase("q"))
    {
      for (int i = 0; i < atts.getLength(); i++) {
        // Filter for the "cite" attribute
        if (atts.getName(i).equalsIgnoreCase("cite")) {
          forwardingHook.traceHook("TRACE_STEP", 
                  "Found <Q cite=\"" + atts.getValue(i) + "\">");
          cullingProcessor.queue(atts.getValue(i));
        }
      }
    }
    //
    // <META> has special processing
    //
    else if (tag.equalsIgnoreCase("meta"))
    {
      // Both name and http-equiv write metaName, so whichever comes later in the attribute list
      // decides the refresh test. For example, <META http-equiv="refresh" name="x"> is not treated
      // as a refresh.
      for (int i = 0; i < atts.getLength(); i++) {
        // Filter for the "name" attribute
        if (atts.getName(i).equalsIgnoreCase("name")) {
          // Found it, save it
          metaName = atts.getValue(i);
        }
        // Filter for the "content" attribute
        else if (atts.getName(i).equalsIgnoreCase("content")) {
          // Found it, save it
          metaContent = atts.getValue(i);
        }
        // Filter for the "http-equiv" attribute
        else if (atts.getName(i).equalsIgnoreCase("http-equiv")) {
          // Found it, save it
          metaName = atts.getValue(i);
        }
      }
      // Process the <META> tag based on the http-equiv name
      if (metaName.equalsIgnoreCase("refresh")) {
        // Dump some traces - could be pretty busy !
        forwardingHook.traceHook("TRACE_STEP", 
                "Found <META http-equiv= \"" + metaName
                        + "\" content=\"" + metaContent + "\">");
        // metaContent is still empty if the tag had no content attribute, and metaRefresh then
        // queues nothing.
        metaRefresh(metaContent);
      }
      // Flush the META tag information
      metaName = "";
      // This reset keeps a name or content from this tag from pairing with values of a later META.
      metaContent = "";
    }
  }
}
