package com.syrerio.xtela.crawler.forwarding;

import java.io.Serializable;

/**
 * TraceMsg is meant to hold incremental messages made by the crawler
 * while it embarks on related tasks.  It is used when the user wants to see
 * what the crawler was doing step by step.
 */
public class TraceMsg implements Serializable,MsgBase
{
    // Used to indicate that the TraceMsg is a trace of entry and exit points.
    public static final int ENTRYEXIT = 0x01;
    // Used to indicate that the TraceMsg is a trace of throw points.
    public static final int THROWEXIT = 0x02;
    // Used to indicate that something is being constructed.
    public static final int CTOR = 0x04;
    // Used to indicate that something is being initialized.
    public static final int INITIALIZE = 0x08;
    // Used to indicate that something is being tracked.
    public static final int STEP = 0x10;
    // Used to indicate the state of the messages attached thread.
    public static final int STATE = 0x20;
    // Used to hold the message.
    private String message = "";
    // Used to keep track of the type of message in the TraceMsg.
    private int type = 0;
    // Used to keep track of the level of message for the DataFilters.
    private int msgId = MsgBase.TRACE;
    /**
     * Resets the type and msgId of this message.
     */
    public void clean()
    {
        // Unlike the other messages' clean(), the message text is kept. Call setMessage() to
        // replace it.
        type = 0;
        msgId = MsgBase.TRACE;
    }
    /**
     * Returns the message in this TraceMsg.
     */
    public String getMessage()
    {
        return message;
    }
    /**
     * Indicates the msgId (priority) of this message for the DataFilter
     * objects to sort through and possibly ignore.
     */
    public int getMsgId()
    {
        // There is no setter, so this is always TRACE (0x0040).
        return msgId;
    }
    /** Returns the type of this tracing information. */
    public int getType()
    {
        // The forwarder sets ENTRYEXIT for both entry and exit events, so the two cannot be told
        // apart here. STATE comes from TRACE_VALUE events.
        return type;
    }
    /**
     * Sets the message for this tracing information.
     */
    public void setMessage(String theMessage)
    {
        message = theMessage;
    }
    /** Sets the type of tracing information this is. */
    public void setType(int theType)
    {
        // The constants are separate bits, but the forwarder always sets exactly one of them.
        type = theType;
    }
}
