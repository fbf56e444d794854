/*
 * Defines the callback through which crawler classes report results, constraint violations, debug
 * text, throwables, info and trace output. The string constants are message-type tags passed as
 * the first argument of the text and throwable hooks.
 */
package com.syrerio.xtela.crawler.common;

import com.syrerio.xtela.crawler.common.models.ConstraintViolation;
import com.syrerio.xtela.crawler.common.models.CrawlResult;

public interface ForwardingHook
{
	public final String CRAWLING = "CRAWLING";
	public final String PARSING = "PARSING";
	public final String CONTROLLER = "CONTROLLER";
	public final String REALTIME = "REALTIME";
	public final String HISTORICAL = "HISTORICAL";
	public final String ADAPTING = "ADAPTING";
	public final String INFO = "INFO";
	public final String INFO_IMPORTANT = "INFO_IMPORTANT";
	public final String TRACE_ENTRY = "TRACE_ENTRY";
	public final String TRACE_EXIT = "TRACE_EXIT";
	public final String TRACE_VALUE = "TRACE_VALUE";
	public final String TRACE_STEP = "TRACE_STEP";
	public final String TRACE_CTOR = "TRACE_CTOR";
	public final String TRACE_INIT = "TRACE_INIT";
	public final String DEBUG_MESSAGE = "DEBUG_MESSAGE";
	public final String DEBUG_THROWABLE = "DEBUG_THROWABLE";
	public final String DATA_CONSTRAINT = "DATA_CONSTRAINT";
	public final String DATA_RESULT = "DATA_RESULT";
	public final String INFO_CONNECT_PROBLEM = "INFO_CONNECT_PROBLEM";

	/**
	 * Structured results go through the dataHook overloads, chosen by model type, while the other
	 * hooks carry a tag and a message.
	 */
	void dataHook(ConstraintViolation violationObject);

	void dataHook(CrawlResult resultObject);

	void debugHook(String messageType, String objectText);

	/**
	 * The same tag set serves both debug forms; TraversalHistory sends a DEBUG_MESSAGE line and
	 * then the DEBUG_THROWABLE itself.
	 */
	void debugHook(String messageType, Throwable debugObject);

	void infoHook(String messageType, String objectText);

	void traceHook(String messageType, String objectText);
}
