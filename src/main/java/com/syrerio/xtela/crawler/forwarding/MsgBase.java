package com.syrerio.xtela.crawler.forwarding;

/**
 * The MsgBase interface is used by several classes including the 
 * InfoMsg, DebugMsg and DataMsg classes.
 */
public interface MsgBase
{
    // Indicates that no specific state is attached to the message.
    public static final int NO_STATE   = 0x0000;
    // Indicates that the message came from the crawling system.
    public static final int CRAWLER_MSG = 0x0001;
    // Indicates that the message came from the parsing system.
    public static final int PARSER_MSG = 0x0002;
    // Indicates that the message came from the adapting system.
    public static final int FORWARDING_MSG = 0x0004;
    // Indicates the debug flag of the message.
    public static final int DEBUG = 0x0008;
    // Indicates the informational flag of the message.
    public static final int INFORMATIONAL = 0x0010;
    // Indicates the data flag of the message.
    public static final int DATA = 0x0020;
    // Indicates the trace flag of the message.
    public static final int TRACE = 0x0040;
    // Indicates the low flag of the message.
    public static final int LOW = 0x0040;
    // Indicates the medium flag of the message.
    public static final int MEDIUM = 0x00C0;
    // Indicates the high flag of the message.
    public static final int HIGH = 0x01C0;
    // Indicates the need for out of band information messages.
    public static final int INFO_OUT = 0x0210;
    // Indicates the need for out of band error messages.
    public static final int INFO_ERR = 0x0410;
    // Indicates the need for in band error messages.
    public static final int DEBUG_ERROR = 0x0808;
    // Indicates the need for in band exception messages.
    public static final int DEBUG_EXCEPTION = 0x1008;
    // Indicates the need for in band critical messages.
    public static final int DEBUG_CRITICAL = 0x2008;
    // Indicates that the message needs the attention of the user.
    public static final int URGENT = LOW;
    // Indicates that the message is important to the user.
    public static final int IMPORTANT = MEDIUM;
    // Indicates that the message is not of immediate importance to the user.
    public static final int UNIMPORTANT = HIGH;
    // Indicator for completion of an item.
    public static final int CWL_NODE_COMPLETION = 0x4021;
    // Indicator for constraint violations.
    public static final int CWL_CONSTRAINT_VIOLATION = 0x8021;
    // Indicator for connection problems.
    public static final int CWL_CONNECTION_PROBLEM = 0x10021;
    /**
     * Resets the fields of this message.
     */
    public void clean();
    /**
     * Indicates the msgId (priority) of this message to the objects that 
     * handle the messages.  All filters will process a message based on
     * this value.
     * @return int The message ID of this message based on where the message 
     * came from, the level of the information and the priority of the message.
     */
    public int getMsgId();
}
