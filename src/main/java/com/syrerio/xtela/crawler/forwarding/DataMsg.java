package com.syrerio.xtela.crawler.forwarding;

import com.syrerio.xtela.crawler.common.models.ConstraintViolation;
import com.syrerio.xtela.crawler.common.models.CrawlResult;

import java.io.Serializable;

/**
 * DataMsg is meant to hold messages about 'things' that happened while the
 * crawler was actually doing its 'crawling'.
 */
public class DataMsg implements Serializable,MsgBase
{
    /** Indicates that the message is a result of a crawl on a node. */
    public static final int RESULT = 0x01;
    /** Indicates that the information is a constraint violation. */
    public static final int VIOLATION = 0x02;
    /** Used to keep track of the type of message in the DataMsg. */
    private int type = 0;
    /** Used to keep track of the level of the message for the DataFilters. */
    private int msgId = MsgBase.DATA;
    /** The results of a crawl on a node. */
    private CrawlResult crawlResult = new CrawlResult();
    /** The information on a constraint violation. */
    private ConstraintViolation constraintViolation = new ConstraintViolation();
    /**
     * Resets the type and msgId and replaces the crawl result and constraint
     * violation with empty ones.
     */
    public void clean()
    {
        // New objects are made rather than cleared, so objects handed out earlier by the getters
        // keep their contents.
        type = 0;
        constraintViolation = new ConstraintViolation();
        crawlResult = new CrawlResult();
        msgId = MsgBase.DATA;
    }
    /**
     * Returns the ConstraintViolation included in this message.
     */
    public ConstraintViolation getConstraintViolation()
    {
        // This returns the held object itself, so changes to it change this message.
        return constraintViolation;
    }
    /**
     * Returns the CrawlResult included in this message.
     */
    public CrawlResult getCrawlResult()
    {
        return crawlResult;
    }
    /**
     * Indicates the msgId (priority) of this message for the DataFilter
     * objects to sort through and possibly ignore.
     */
    public int getMsgId()
    {
        // There is no setter, so this is always DATA (0x0020). The forwarder passes ids such as
        // CWL_NODE_COMPLETION (0x4021) separately.
        return msgId;
    }
    /** Returns the type of the DataMsg. */
    public int getType()
    {
        return type;
    }
    /** Copies the given ConstraintViolation into this message. */
    public void setConstraintViolation(ConstraintViolation violation)
    {
        // The held object is kept and copy() is called on it, so the argument itself is never
        // stored.
        constraintViolation.copy(violation);
    }
    /** Copies the given CrawlResult into this message. */
    public void setCrawlResult(CrawlResult result)
    {
        crawlResult.copy(result);
    }
    /** Sets the type of DataMsg this is. */
    public void setType(int theType)
    {
        type = theType;
    }
}
