package com.syrerio.xtela.crawler.forwarding;

import java.io.Serializable;

/**
 * InfoMsg is meant to hold incremental messages made by the crawler
 * that are meant to inform the user of what the crawler is doing.
 */
public class InfoMsg implements Serializable,MsgBase
{
    /** Indicates that the information is of a normal or average level. */
    public static final int NORMAL = 0x01;
    /** Indicates that the information is important. */
    public static final int IMPORTANT = 0x02;
    /** Holds the message information. */
    private String message = "";
    /** Used to keep track of the type of message in the InfoMsg. */
    private int type = 0;
    /** Used to keep track of the level of message for the DataFilters. */
    private int msgId = MsgBase.INFORMATIONAL;
    /**
     * Used to set this class back to the state it was in right after it was 
     * newly instantiated.
     */
    public void clean()
    {
        // The type returns to zero, which matches neither NORMAL nor IMPORTANT.
        type = 0;
        msgId = MsgBase.INFORMATIONAL;
        message = "";
    }
    /**
     * Returns the message in this InfoMsg.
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
        // There is no setter, so this is always INFORMATIONAL (0x0010). The id used for routing is
        // passed to the filters separately.
        return msgId;
    }
    /**
     * Returns the type of the InfoMsg.
     */
    public int getType()
    {
        // Besides NORMAL and IMPORTANT, the forwarder also sets MsgBase.CWL_CONNECTION_PROBLEM
        // (0x10021) here.
        return type;
    }
    /**
     * Sets the text of this message.
     */
    public void setMessage(String theMessage)
    {
        message = theMessage;
    }
    /**
     * Sets the type of InfoMsg this is.
     */
    public void setType(int theType)
    {
        type = theType;
    }
}
