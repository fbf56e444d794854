package com.syrerio.xtela.crawler.forwarding;

import java.io.Serializable;

/**
 * DebugMsg is meant to hold incremental messages made by the crawler 
 * while it embarks on related tasks and encounters (hopefully) programmers
 * oops statements.
 */
public class DebugMsg implements Serializable,MsgBase
{
    /** Used to indicate that the message is a Throwable object. */
    public static final int THROWABLE = 1;
    /** Used to indicate that the message is just a string. */
    public static final int MESSAGE = 2;
    /** Used to keep track of the type of message in the DebugMsg. */
    private int type = 0;
    /** Used to keep track of the level of message for the DataFilters. */
    private int msgId = MsgBase.DEBUG;
    /** String message if that is what was sent in the message. */
    private String message = "";
    /** Throwable message if that is what was sent in the message. */
    private Throwable throwable;
    /**
     * Used to set this class back to the state it was in right after it was 
     * newly instantiated.
     */
    public void clean()
    {
        // Clearing the Throwable drops the reference to it.
        type = 0;
        msgId = MsgBase.DEBUG;
        message = "";
        throwable = null;
    }
    /**
     * Returns the message in this DebugMsg.
     */
    public String getMessage()
    {
        // This stays "" for THROWABLE messages, since only setMessage() changes it.
        return message;
    }
    /**
     * Indicates the msgId (priority) of this message for the DataFilter
     * objects to sort through and possibly ignore.
     */
    public int getMsgId()
    {
        // There is no setter, so this is always DEBUG (0x0008).
        return msgId;
    }
    /** Returns this throwable that may have been sent in the message. */
    public Throwable getThrowable()
    {
        // This is null until setThrowable() is called. A MESSAGE type message has none.
        return throwable;
    }
    /**
     * Returns the type of the DebugMsg.
     */
    public int getType()
    {
        // Zero means no type has been set yet. Otherwise it is THROWABLE or MESSAGE.
        return type;
    }
    /**
     * Sets the String Message for this debug information that is passed in
     * with the message.
     */
    public void setMessage(String theMessage)
    {
        message = theMessage;
    }
    /**
     * Sets the Throwable for this debug information that is passed in with
     * this message.
     */
    public void setThrowable(Throwable t)
    {
        throwable = t;
    }
    /** Sets the type of Debug message this is. */
    public void setType(int theType)
    {
        type = theType;
    }
}
