package com.syrerio.xtela.crawler.forwarding;

import com.syrerio.xtela.crawler.common.models.ConstraintViolation;
import com.syrerio.xtela.crawler.common.models.CrawlResult;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * DataForwarder can have filters added to it.  It implements PropertyChangeListener
 * so it can be registered with a PropertyChangeSupport object.
 */
public class DataForwarder implements PropertyChangeListener
{
    /**
     * Every filter ever added, in order, including ones whose openResource() later fails.
     * theFilters holds only the opened ones and stays null until the first startForwarding().
     */
    private Vector theFiltersVector = new Vector();
    private DataFilter[] theFilters;
    // When true the class can accept data filters.
    private boolean canAdd = true;
    // True between startForwarding() and stopForwarding().
    private volatile boolean canForward = false;
    /**
     * Allows a DataFilter to be added to the DataForwarder for filtering.
     * Filters cannot be added after the start method has been called.
     * @param theFilter The DataFilter to be added.
     * @return boolean true if the DataFilter can be added to the DataForwarder,
     * false if not.
     */
    public synchronized boolean addFilter(DataFilter theFilter)
    {
        // Between startForwarding() and stopForwarding() the filter is dropped and false is
        // returned. The same filter may be added more than once, and each copy is then opened and
        // called.
        if (canAdd == true)
            theFiltersVector.addElement(theFilter);
        return canAdd;
    }
    /**
     * Hands a DataMsg to every opened DataFilter that accepts the message id.
     * @param msgId The message id from the message.
     * @param theMsg The DataMsg message to be handled.
     */
    public void filterMsg(int msgId, DataMsg theMsg)
    {
        // This method is not synchronized and reads the array built by startForwarding(), so it
        // must not run before the first start. Filters are called in the order they were added,
        // and only those whose accept() is true see the message.
        for (int index=0;index<theFilters.length;index++)
        {
            if (theFilters[index].accept(msgId))
                theFilters[index].handle(msgId,theMsg);
        }
    }
    /**
     * Hands a DebugMsg to every opened DataFilter that accepts the message id.
     * @param msgId The message id from the message.
     * @param theMsg The DebugMsg message to be handled.
     */
    public void filterMsg(int msgId, DebugMsg theMsg)
    {
        for (int index=0;index<theFilters.length;index++)
        {
            if (theFilters[index].accept(msgId))
                theFilters[index].handle(msgId,theMsg);
        }
    }
    /**
     * Hands an InfoMsg to every opened DataFilter that accepts the message id.
     * @param msgId The message id from the message.
     * @param theMsg The InfoMsg message to be handled.
     */
    public void filterMsg(int msgId, InfoMsg theMsg)
    {
        for (int index=0;index<theFilters.length;index++)
        {
            if (theFilters[index].accept(msgId))
                theFilters[index].handle(msgId,theMsg);
        }
    }
    /**
     * Hands a TraceMsg to every opened DataFilter that accepts the message id.
     * @param msgId The message id from the message.
     * @param theMsg The TraceMsg message to be handled.
     */
    public void filterMsg(int msgId, TraceMsg theMsg)
    {
        for (int index=0;index<theFilters.length;index++)
        {
            if (theFilters[index].accept(msgId))
                theFilters[index].handle(msgId,theMsg);
        }
    }
    /**
     * Wraps a connection problem description in an InfoMsg.
     */
    private InfoMsg manufactureConnectProblem(String problem)
    {
        InfoMsg theMsg = new InfoMsg();
        theMsg.setMessage(problem);
        theMsg.setType(MsgBase.CWL_CONNECTION_PROBLEM);
        return theMsg;
    }
    /**
     * Wraps a ConstraintViolation in a DataMsg.
     */
    private DataMsg manufactureConstraintViolation(ConstraintViolation theCV)
    {
        DataMsg theMsg = new DataMsg();
        theMsg.setType(DataMsg.VIOLATION);
        theMsg.setConstraintViolation(theCV);
        return theMsg;
    }
    /**
     * Wraps a CrawlResult in a DataMsg.
     */
    private DataMsg manufactureCrawlResult(CrawlResult theCR)
    {
        DataMsg theMsg = new DataMsg();
        theMsg.setType(DataMsg.RESULT);
        theMsg.setCrawlResult(theCR);
        return theMsg;
    }
    /**
     * Wraps a debug string in a DebugMsg.
     */
    private DebugMsg manufactureDebug(String theDebugString)
    {
        DebugMsg theMsg = new DebugMsg();
        theMsg.setMessage(theDebugString);
        theMsg.setType(DebugMsg.MESSAGE);
        return theMsg;
    }
    /**
     * Wraps a Throwable in a DebugMsg.
     */
    private DebugMsg manufactureDebug(Throwable theThrowable)
    {
        DebugMsg theMsg = new DebugMsg();
        theMsg.setThrowable(theThrowable);
        theMsg.setType(DebugMsg.THROWABLE);
        return theMsg;
    }
    /**
     * Wraps a piece of text in a normal InfoMsg.
     */
    private InfoMsg manufactureInfo(String theInfo)
    {
        InfoMsg theMsg = new InfoMsg();
        theMsg.setMessage(theInfo);
        theMsg.setType(InfoMsg.NORMAL);
        return theMsg;
    }
    /**
     * Wraps a piece of text in an important InfoMsg.
     */
    private InfoMsg manufactureInfoImportant(String theInfo)
    {
        InfoMsg theMsg = new InfoMsg();
        theMsg.setMessage(theInfo);
        theMsg.setType(InfoMsg.IMPORTANT);
        return theMsg;
    }
    /**
     * Wraps a piece of text in a TraceMsg of the given type.
     */
    private TraceMsg manufactureTrace(String theTrace, int theType)
    {
        TraceMsg theMsg = new TraceMsg();
        theMsg.setMessage(theTrace);
        theMsg.setType(theType);
        return theMsg;
    }
    /**
     * Implements PropertyChangeListener so that DataForwarder can be added as
     * a PropertyChangeListener.  The property name is split into a system
     * prefix and an event name, turned into a message and sent to the filters.
     */
    public void propertyChange(PropertyChangeEvent theEvent)
    {
        // Nothing is forwarded outside startForwarding() and stopForwarding().
        if (!canForward)
            return;
        // The name is split at the first underscore, so "PARSING_TRACE_STEP" gives the system
        // "PARSING" and the event "TRACE_STEP".
        String theEventName = theEvent.getPropertyName();
        // An empty name makes nextToken() throw, so the system stays "".
        String theParent = "";
        // An unknown system leaves the state at NO_STATE, so the event is still sent, carrying
        // only its level flag.
        int theState=MsgBase.NO_STATE;
        try
        {
            StringTokenizer theTokenizer = new StringTokenizer(theEventName,"_");
            theParent = theTokenizer.nextToken();
        }
        catch (NoSuchElementException NSEE)
        {               
        }
        // Skips the prefix and its underscore. A name with no underscore, such as "INFO", is left
        // whole and is also read as the system name.
        if (theEventName.length() > theParent.length())
            theEventName = theEventName.substring(theParent.length() + 1);
        if (theParent.equals("CRAWLING"))
            theState = MsgBase.CRAWLER_MSG;
        else if (theParent.equals("PARSING"))
            theState = MsgBase.PARSER_MSG;
        else if (theParent.equals("ADAPTING"))
            theState = MsgBase.FORWARDING_MSG;
        else // Unknown System
        {
            // Processing continues after this, so an unknown system can produce two messages: this
            // one and the event itself.
            filterMsg(MsgBase.FORWARDING_MSG | MsgBase.INFORMATIONAL,manufactureInfo("Homeless SI EVENT!! system=" + theParent));
        }
        // The new value is cast to the type the event implies, and a mismatch throws
        // ClassCastException. For example "CRAWLING_INFO" is sent with id 0x0001|0x0010 = 0x0011.
        // TRACE_ENTRY and TRACE_EXIT both become ENTRYEXIT. The DATA_* and INFO_CONNECT_PROBLEM
        // events use fixed ids and ignore the system.
        if (theEventName.equals("INFO"))
            filterMsg(theState | MsgBase.INFORMATIONAL,manufactureInfo((String) theEvent.getNewValue()));
        else if (theEventName.equals("INFO_IMPORTANT"))
            filterMsg(theState | MsgBase.INFORMATIONAL,manufactureInfoImportant((String) theEvent.getNewValue()));
        else if (theEventName.equals("TRACE_ENTRY"))
            filterMsg(theState | MsgBase.TRACE,manufactureTrace((String) theEvent.getNewValue(),TraceMsg.ENTRYEXIT));
        else if (theEventName.equals("TRACE_EXIT"))
            filterMsg(theState | MsgBase.TRACE,manufactureTrace((String) theEvent.getNewValue(),TraceMsg.ENTRYEXIT));
        else if (theEventName.equals("TRACE_VALUE"))
            filterMsg(theState | MsgBase.TRACE,manufactureTrace((String) theEvent.getNewValue(),TraceMsg.STATE));
        else if (theEventName.equals("TRACE_STEP"))
            filterMsg(theState | MsgBase.TRACE,manufactureTrace((String) theEvent.getNewValue(),TraceMsg.STEP));
        else if (theEventName.equals("TRACE_CTOR"))
            filterMsg(theState | MsgBase.TRACE,manufactureTrace((String) theEvent.getNewValue(),TraceMsg.CTOR));
        else if (theEventName.equals("TRACE_INIT"))
            filterMsg(theState | MsgBase.TRACE,manufactureTrace((String) theEvent.getNewValue(),TraceMsg.INITIALIZE));
        else if (theEventName.equals("DEBUG_MESSAGE"))
            filterMsg(theState | MsgBase.DEBUG,manufactureDebug((String) theEvent.getNewValue()));
        else if (theEventName.equals("DEBUG_THROWABLE"))
            filterMsg(theState | MsgBase.DEBUG,manufactureDebug((Throwable) theEvent.getNewValue()));
        else if (theEventName.equals("DATA_RESULT"))
            filterMsg(MsgBase.CWL_NODE_COMPLETION,manufactureCrawlResult((CrawlResult) theEvent.getNewValue()));
        else if (theEventName.equals("DATA_CONSTRAINT"))
            filterMsg(MsgBase.CWL_CONSTRAINT_VIOLATION,manufactureConstraintViolation((ConstraintViolation) theEvent.getNewValue()));
        else if (theEventName.equals("INFO_CONNECT_PROBLEM"))
            filterMsg(MsgBase.CWL_CONNECTION_PROBLEM,manufactureConnectProblem((String) theEvent.getNewValue()));
        else // Unknown event
            filterMsg(MsgBase.FORWARDING_MSG | MsgBase.INFORMATIONAL,manufactureInfo("Unknown crawler EVENT!! system=" + theParent + ", event=" + theEventName));
    }
    /**
     * Allows a the DataForwarder to cycle through the filters vector and remove
     * the DataFilter specified if found.
     * @param theFilter The DataFilter to be removed from the vector.
     */
    public synchronized void removeFilter(DataFilter theFilter)
    {
        // Walks backwards so removeElementAt() does not skip the element that shifts into the
        // freed slot. Every equal copy is removed. A null argument throws, because equals is
        // called on it. The running set in theFilters is unaffected until the next start.
        for (int index=theFiltersVector.size()-1;index>=0;index--)
        {
            if (theFilter.equals(theFiltersVector.elementAt(index)))
                theFiltersVector.removeElementAt(index);
        }
    }
    /**
     * Cycle through all of the set filters and open them (getting all of their 
     * resources ready for use.)  If a filter is successfully opened, add it
     * to the array of filters that is used to make filtering calls.
     */
    public synchronized void startForwarding()
    {
        // After calling start, no more filters can be added.
        canAdd = false;
        // newSize counts only filters that opened. A filter whose openResource() returns false is
        // left out and never closed.
        int newSize = 0;
        DataFilter theFilterArray[] = new DataFilter[theFiltersVector.size()];
        for (int index=0;index<theFiltersVector.size();index++)
        {
            DataFilter theFilter = (DataFilter) theFiltersVector.elementAt(index);
            if (theFilter.openResource())
                theFilterArray[newSize++] = theFilter;
        }
        // Trims the array to the opened filters so the filterMsg loops meet no null slots.
        theFilters = new DataFilter[newSize];
        for (int index=0; index<theFilters.length; index++)
            theFilters[index] = theFilterArray[index];
        // Set last: the volatile write publishes the finished theFilters array to propertyChange()
        // on other threads.
        canForward = true;
    }
    /**
     * Step through all of the opened filters and close their resources.
     */
    public synchronized void stopForwarding()
    {
        // Cleared first so propertyChange() stops forwarding before resources close. This needs a
        // prior startForwarding(), and closeResource() results are ignored.
        canForward = false;
        for (int index=0;index<theFilters.length;index++)
            theFilters[index].closeResource();
        // After calling stop, filters can yet again be added.
        canAdd = true;
    }
}
