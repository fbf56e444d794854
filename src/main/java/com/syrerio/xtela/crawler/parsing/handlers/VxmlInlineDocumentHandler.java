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
 * VxmlInlineDocumentHandler implements URL discovery from the vxml elements: audio, dtmf, grammar,
 * script, value (recsrc)
 */
public class VxmlInlineDocumentHandler extends BaseSelectiveDocumentHandler {
  private CullingProcessor cullingProcessor;
  private URLInclusionQualifier urlInclusionQualifier;
  private RelativeResolver relativeResolver;
  private ConstraintFilter constraintFilter;
  private ForwardingHook forwardingHook;

  /**
   * Only the startElement event is notified. The resolver, qualifier and filter are stored here,
   * but every URL below is queued exactly as it appears in its attribute.
   */
  public VxmlInlineDocumentHandler(CullingProcessor cullingProcessor, URLInclusionQualifier urlInclusionQualifier,
          RelativeResolver relativeResolver, ConstraintFilter constraintFilter, ForwardingHook forwardingHook) {
      // Construct the super class
      super();
      // Set the event notifications
      setNotifyEventProperty("characters", false); // Ignore !!
      setNotifyEventProperty("startDocument", false);
      setNotifyEventProperty("endDocument", false);
      setNotifyEventProperty("startElement", true); // Notify
      setNotifyEventProperty("endElement", false);
      setNotifyEventProperty("ignorableWhitespace", false);
      setNotifyEventProperty("processingInstruction", false);
      // Accept the references to the owning application objects
      this.cullingProcessor = cullingProcessor;
      this.urlInclusionQualifier = urlInclusionQualifier;
      this.relativeResolver = relativeResolver;
      this.constraintFilter = constraintFilter;
      this.forwardingHook = forwardingHook;
  }

  /**
   * Tag and attribute names are compared ignoring case, and any element not listed here is passed
   * over with no effect. Each matching attribute is queued, so an element that repeats src queues
   * every value, duplicates included.
   */
  public void startElement(String tag, AttributeList atts) throws SAXException {

      // If the current element is "audio", find the "src" attribute
      if (tag.equalsIgnoreCase("audio"))
      {
          // Step through the attributes, found an "src"
          for (int i = 0; i < atts.getLength(); i++) {
              // Filter for the "src" attribute
              if (atts.getName(i).equalsIgnoreCase("src")) {
                  // Found it, queue it
                  forwardingHook.traceHook("TRACE_STEP", 
                          "Found <audio src=\"" + atts.getValue(i) + "\">");
                  // The value goes to the culling processor untouched, so a relative path or an
                  // empty string reaches it as is.
                  cullingProcessor.queue(atts.getValue(i));
              }
          }
      }
      // If the current element is "dtmf", find the "src" attribute
      else if (tag.equalsIgnoreCase("dtmf")) {
          // Step through the attributes, found an "src"
          for (int i = 0; i < atts.getLength(); i++) {
              // Filter for the "src" attribute
              if (atts.getName(i).equalsIgnoreCase("src")) {
                  // Found it, queue it
                  forwardingHook.traceHook("TRACE_STEP", 
                          "Found <dtmf src=\"" + atts.getValue(i) + "\">");
                  cullingProcessor.queue(atts.getValue(i));
              }
          }
      }
      // If the current element is "grammar", find the "src" attribute
      else if (tag.equalsIgnoreCase("grammar")) {
          // Step through the attributes, found an "src"
          for (int i = 0; i < atts.getLength(); i++) {
              // Filter for the "src" attribute
              if (atts.getName(i).equalsIgnoreCase("src")) {
                  // Found it, queue it
                  forwardingHook.traceHook("TRACE_STEP", 
                          "Found <grammar src=\"" + atts.getValue(i) + "\">");
                  cullingProcessor.queue(atts.getValue(i));
              }
          }
      }

      else if (tag.equalsIgnoreCase("script")) {
          // Step through the attributes, found an "src"
          for (int i = 0; i < atts.getLength(); i++) {
              // Filter for the "src" attribute
              if (atts.getName(i).equalsIgnoreCase("src")) {
                  // Found it, queue it
                  forwardingHook.traceHook("TRACE_STEP", 
                          "Found <script src=\"" + atts.getValue(i) + "\">");
                  cullingProcessor.queue(atts.getValue(i));
              }
          }
      }

      else if (tag.equalsIgnoreCase("value")) {
          // Step through the attributes, found an "recsrc"
          for (int i = 0; i < atts.getLength(); i++) {
              // Filter for the "recsrc" attribute
              if (atts.getName(i).equalsIgnoreCase("recsrc")) {
                  // Found it, queue it
                  forwardingHook.traceHook("TRACE_STEP", 
                          "Found <value recsrc=\"" + atts.getValue(i) + "\">");
                  // value is the only element here whose URL is read from recsrc rather than src.
                  // A src attribute on value is not queued.
                  cullingProcessor.queue(atts.getValue(i));
              }
          }
      }
  }
}
