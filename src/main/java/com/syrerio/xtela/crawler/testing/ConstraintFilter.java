package com.syrerio.xtela.crawler.testing;

import com.syrerio.xtela.crawler.common.ForwardingHook;
import com.syrerio.xtela.crawler.common.TraversalHistory;
import com.syrerio.xtela.crawler.common.models.ConstraintViolation;
import com.syrerio.xtela.crawler.common.models.CrawlResult;

/**
 * The ConstraintFilter checks crawled nodes against the caller's constraints:
 * response codes, content phrases that must not or must be found, and the
 * floor and ceiling of a page's aggregate size.  Each violation is added to the
 * node's CrawlResult and sent on through the forwarding hook.
 */
public class ConstraintFilter {
	private ForwardingHook forwardingHook;
	private TraversalHistory traversalHistory;
	private int[] responseCodeTriggers;
	private int pageSizeFloorTrigger;
	private int pageSizeCeilingTrigger;
	private String[] violationContentTriggers;
	private String[] validationContentTriggers;

	public ConstraintFilter(ForwardingHook forwardingHook, TraversalHistory traversalHistory) {
		this.forwardingHook = forwardingHook;
		this.forwardingHook.traceHook("TRACE_CTOR", "ConstraintFilter(ForwardingHook, TraversalHistory)");
		this.traversalHistory = traversalHistory;
		// Floor at Integer.MIN_VALUE and ceiling at Integer.MAX_VALUE leave no int size outside
		// the range, so triggerPageSize never fires until a bound is set.
		pageSizeFloorTrigger = Integer.MIN_VALUE;
		pageSizeCeilingTrigger = Integer.MAX_VALUE;
	}

	/** Adds the violation to the result and sends it on. */
	private void report(CrawlResult result, ConstraintViolation violation) {
		result.addConstraintViolation(violation);
		forwardingHook.dataHook(violation);
	}

	/**
	 * Fills the fields every violation has; each caller then sets the one its type needs: search
	 * string, page size or response code.
	 */
	private ConstraintViolation newViolation(int type, int transactionID, String url, String referringURL) {
		ConstraintViolation violation = new ConstraintViolation();
		violation.setType(type);
		violation.setTransactionID(transactionID);
		violation.setTransactionURL(url);
		violation.setReferringURL(referringURL);
		return violation;
	}

	public void setPageSizeCeilingTrigger(int pageSizeCeilingTrigger) {
		this.pageSizeCeilingTrigger = pageSizeCeilingTrigger;
	}

	public void setPageSizeFloorTrigger(int pageSizeFloorTrigger) {
		this.pageSizeFloorTrigger = pageSizeFloorTrigger;
	}

	/** @param responseCodeTriggers the codes that are violations; null for none */
	public void setResponseCodeTriggers(int[] responseCodeTriggers) {
		this.responseCodeTriggers = responseCodeTriggers;
	}

	/** @param validationContentTriggers the phrases that must be found; null for none */
	public void setValidationContentTriggers(String[] validationContentTriggers) {
		this.validationContentTriggers = validationContentTriggers;
	}

	/** @param violationContentTriggers the phrases that must not be found; null for none */
	public void setViolationContentTriggers(String[] violationContentTriggers) {
		this.violationContentTriggers = violationContentTriggers;
	}

	/**
	 * Checks a node's content: each violation phrase found, and each validation
	 * phrase not found, is a violation.  The URLs are taken from the traversal
	 * history, as the result does not hold them yet.
	 */
	public void triggerContent(String content, int transactionID, CrawlResult result, int referringTransactionID) {
		forwardingHook.traceHook("TRACE_ENTRY", "void ConstraintFilter.triggerContent(String, int, CrawlResult, int)");
		String url = traversalHistory.getUrlOf(transactionID);
		String referringURL = traversalHistory.getUrlOf(referringTransactionID);

		// A null array means no phrases. Content is only read when a phrase exists, so null
		// content with phrases set throws NullPointerException.
		for (int i = 0; violationContentTriggers != null && i < violationContentTriggers.length; i++) {
			// A case-sensitive substring match. An empty phrase matches any content, so it always
			// gives a content violation, and as a validation phrase it never does.
			if (content.indexOf(violationContentTriggers[i]) > -1) {
				ConstraintViolation violation = newViolation(ConstraintViolation.CONTENT_VIOLATION, transactionID, url, referringURL);
				violation.setSearchString(violationContentTriggers[i]);
				// There is no break, so every matching phrase gives its own violation on the same
				// node.
				report(result, violation);
			}
		}
		for (int i = 0; validationContentTriggers != null && i < validationContentTriggers.length; i++) {
			if (content.indexOf(validationContentTriggers[i]) == -1) {
				ConstraintViolation violation = newViolation(ConstraintViolation.CONTENT_VALIDATION, transactionID, url, referringURL);
				violation.setSearchString(validationContentTriggers[i]);
				report(result, violation);
			}
		}
		forwardingHook.traceHook("TRACE_EXIT", "void ConstraintFilter.triggerContent(String, int, CrawlResult, int)");
	}

	/** Checks a complete page's aggregate size against the floor and the ceiling. */
	public void triggerPageSize(CrawlResult result) {
		forwardingHook.traceHook("TRACE_ENTRY", "void ConstraintFilter.triggerPageSize(CrawlResult)");
		// Both bounds are inclusive. With a floor of 40 and a ceiling of 2000, sizes 40 and 2000
		// pass, while 39 and 2001 are violations. A floor above the ceiling makes every size a
		// violation.
		if (result.getAggregateSize() < pageSizeFloorTrigger || result.getAggregateSize() > pageSizeCeilingTrigger) {
			ConstraintViolation violation = newViolation(ConstraintViolation.PAGE_SIZE, result.getTransactionID(), result.getURLString(), result.getReferringURL());
			violation.setPageSize(result.getAggregateSize());
			report(result, violation);
		}
		forwardingHook.traceHook("TRACE_EXIT", "void ConstraintFilter.triggerPageSize(CrawlResult)");
	}

	/** Checks a node's response code against the triggers. */
	public void triggerResponseCode(CrawlResult result) {
		forwardingHook.traceHook("TRACE_ENTRY", "void ConstraintFilter.triggerResponseCode(CrawlResult)");
		for (int i = 0; responseCodeTriggers != null && i < responseCodeTriggers.length; i++) {
			// There is no break, so a code listed twice gives two violations for one node.
			if (result.getStatus() == responseCodeTriggers[i]) {
				ConstraintViolation violation = newViolation(ConstraintViolation.RESPONSE_CODE, result.getTransactionID(), result.getURLString(), result.getReferringURL());
				violation.setResponseCode(result.getStatus());
				report(result, violation);
			}
		}
		forwardingHook.traceHook("TRACE_EXIT", "void ConstraintFilter.triggerResponseCode(CrawlResult)");
	}
}
