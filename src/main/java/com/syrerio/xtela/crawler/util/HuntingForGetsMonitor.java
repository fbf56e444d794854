package com.syrerio.xtela.crawler.util;

import com.syrerio.xtela.availability.util.Monitor;
import com.syrerio.xtela.availability.util.MonitorException;
import com.syrerio.xtela.crawler.ConnectionProcessor;
import com.syrerio.xtela.crawler.common.ForwardingHook;
import com.syrerio.xtela.crawler.common.models.ConnectionInfo;

import java.io.IOException;

/**
 * Makes the GET request of the URL in a ConnectionInfo under the time limit that
 * Monitor.monitor() set, reading the content of the expected MIME type.
 */
public class HuntingForGetsMonitor extends Monitor {
	private ConnectionInfo connectionInfo;
	private ConnectionProcessor connectionProcessor;
	/**
	 * The reference is kept, not copied, so the buffer passed to processURL is the caller's own.
	 */
	private StringBuffer content;
	private String mimeType;
	private ForwardingHook forwardingHook;

	public HuntingForGetsMonitor(ConnectionInfo connectionInfo, ConnectionProcessor connectionProcessor, StringBuffer content, String mimeType, ForwardingHook forwardingHook) {
		this.forwardingHook = forwardingHook;
		this.forwardingHook.traceHook("TRACE_CTOR", "HuntingForGetsMonitor(ConnectionInfo, ConnectionProcessor, StringBuffer, String, ForwardingHook)");
		this.connectionInfo = connectionInfo;
		this.connectionProcessor = connectionProcessor;
		this.content = content;
		this.mimeType = mimeType;
	}

	/** The monitored work: the GET request. */
	public Object call() throws IOException {
		// Boxed because call() returns Object; requestInterrogation unboxes it again.
		return Boolean.valueOf(connectionProcessor.processURL(connectionInfo, content, mimeType));
	}

	/**
	 * Makes the GET request.
	 * @return true if the content was read
	 * @throws IOException if the request failed
	 * @throws MonitorException if it ran past the time limit or failed otherwise
	 */
	public boolean requestInterrogation() throws IOException, MonitorException {
		forwardingHook.traceHook("TRACE_ENTRY", "boolean HuntingForGetsMonitor.requestInterrogation()");
		// The cast expects the Boolean that call() returns. Anything else throws
		// ClassCastException, and a null throws NullPointerException on unboxing.
		boolean gotContent = ((Boolean)runMonitored()).booleanValue();
		forwardingHook.traceHook("TRACE_EXIT", "boolean HuntingForGetsMonitor.requestInterrogation() with " + gotContent);
		return gotContent;
	}
}
