package com.syrerio.xtela.crawler.forwarding;

/**
 * DataFilter is an interface for filter classes.
 */
public interface DataFilter
{
    /**
     * Handle the DataMsg.
     * @param msgId The message id from the message.  This is provided because
     * of the large number of message handlers that may exist in a filter.
     * @param theMsg The message data itself.
     */
    public void handle(int msgId, DataMsg theMsg);
    /**
     * Handle the DebugMsg.
     * @param msgId The message id from the message.  This is provided because
     * of the large number of message handlers that may exist in a filter.
     * @param theMsg The message data itself.
     */
    public void handle(int msgId, DebugMsg theMsg);
    /**
     * Handle the InfoMsg.
     * @param msgId The message id from the message.  This is provided because
     * of the large number of message handlers that may exist in a filter.
     * @param theMsg The message data itself.
     */
    public void handle(int msgId, InfoMsg theMsg);
    /**
     * Handle the TraceMsg.
     * @param msgId The message id from the message.  This is provided because
     * of the large number of message handlers that may exist in a filter.
     * @param theMsg The message data itself.
     */
    public void handle(int msgId, TraceMsg theMsg);
    /**
     * Determines whether or not the filter will accept the message id sent in.
     * @param msgId The message id from the message.
     * @return boolean True if the id is accepted, false otherwise.
     */
    public boolean accept(int msgId);
    /**
     * Initialize the resource used by the filter, such as a socket or a file.
     * @return boolean Returns true if the resource is successfully setup,
     * false if not.
     */
    public boolean openResource();
    /**
     * Closes a resource opened in openResource().
     * @return boolean Returns true if the resource is successfully closed,
     * false if not.
     */
    public boolean closeResource();
}
