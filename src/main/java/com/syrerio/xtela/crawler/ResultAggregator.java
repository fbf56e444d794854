package com.syrerio.xtela.crawler;

import com.syrerio.xtela.crawler.common.ForwardingHook;
import com.syrerio.xtela.crawler.common.TraversalHistory;
import com.syrerio.xtela.crawler.common.models.CrawlResult;
import com.syrerio.xtela.crawler.testing.ConstraintFilter;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds each referred-to result until every result referring to it has been counted. It is then
 * passed to dataHook once, with its aggregate size.
 */
public class ResultAggregator {
	private ForwardingHook forwardingHook;
	ConstraintFilter constraintFilter;
	private Hashtable resultStore;

	public ResultAggregator(ForwardingHook forwardingHook, ConstraintFilter constraintFilter) {
		this.forwardingHook = forwardingHook;
		this.forwardingHook.traceHook("TRACE_CTOR", "ResultAggregator(ForwardingHook, ConstraintFilter)");
		this.constraintFilter = constraintFilter;
		resultStore = new Hashtable();
	}
	
	public synchronized void aggregate(CrawlResult result, TraversalHistory traversalHistory){
		forwardingHook.traceHook("TRACE_ENTRY", "aggregate(CrawlResult)");
		// A true type means a result that others refer to by its transaction id. One whose counter
		// is already at or below zero fires at once and is never stored.
		if (result.getType()) {
			// the top level document has new information
			if (!firedCompositeResult(result)){
				// if it hasn't been fired, populate our store
				resultStore.put(new Integer(result.getTransactionID()), result);
			}
		} else {
			Integer referringId = new Integer(result.getReferringTransactionID());
			// A result whose referrer is not stored (already fired, purged or never seen) is still
			// forwarded. Its size is then not added anywhere.
			if (resultStore.containsKey(referringId)){
				// if we've got our referring document in our possession, aggregate size information into it
				CrawlResult referringResult = (CrawlResult)resultStore.get(referringId);
				referringResult.addAggregateSize(result.getContentLength());
				// one less result under review by the aggregation process
				referringResult.setUnaggregatedResults(referringResult.getUnaggregatedResults() - 1);
				
				// update the traversal history object with metrics
				traversalHistory.setAggregateSizeOf(referringId.intValue(), referringResult.getAggregateSize());
				
				// Removal right after firing ensures a stored result is sent only once.
				if (firedCompositeResult(referringResult)){
					// note the fact that we've received the shared result, remove that crawl result from any further considerations
					resultStore.remove(referringId);
				}
			}
			forwardingHook.dataHook(result);
		}
		forwardingHook.traceHook("TRACE_EXIT", "aggregate(CrawlResult)");
	}
	
	/**
	 * Also true for ids that were never stored.
	 */
	public boolean finishedAggregation(Integer transactionId){
		boolean finished = true;
		
		if (resultStore.containsKey(transactionId)){
			finished = false;
		}
		
		return finished;
	}
	
	private boolean firedCompositeResult(CrawlResult result){
		boolean compositeResult;
		
		// The page-size constraint is checked before the result is handed on.
		if (result.getUnaggregatedResults() <= 0){
			// no more unfinished traversals reference this result, so it is complete and can be sent along
			constraintFilter.triggerPageSize(result);
			forwardingHook.dataHook(result);
			compositeResult = true;
		} else {
			compositeResult = false;
		}
		
		return compositeResult;
	}
	
	/**
	 * Sends every pending result even though its counter is still above zero. triggerPageSize is
	 * not called for them.
	 */
	public synchronized void purge(){
		Enumeration storedKeys = resultStore.keys();
		while (storedKeys.hasMoreElements()){
			Integer crawlResultTransactionId = (Integer)storedKeys.nextElement();
			CrawlResult result = (CrawlResult)resultStore.get(crawlResultTransactionId);
			
			forwardingHook.dataHook(result);
		}
		// the purged results are sent, so none is pending any more
		resultStore.clear();
	}
	
	public int size(){
		return resultStore.size();
	}
}
