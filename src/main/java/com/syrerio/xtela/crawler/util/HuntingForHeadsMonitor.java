package com.syrerio.xtela.crawler.util;

import com.syrerio.xtela.availability.util.Monitor;
import com.syrerio.xtela.availability.util.MonitorException;
import com.syrerio.xtela.crawler.ConnectionProcessor;
import com.syrerio.xtela.crawler.common.ForwardingHook;
import com.syrerio.xtela.crawler.common.models.ConnectionInfo;

import java.io.IOException;
import java.net.URL;

/**
 * Makes the HEAD request of a URL under the time limit that Monitor.monitor() set,
 * filling the ConnectionInfo with what the server answered.
 */
public class HuntingForHeadsMonitor extends Monitor {
	private URL url;
	private ConnectionInfo connectionInfo;
	private ConnectionProcessor connectionProcessor;
	private ForwardingHook forwardingHook;

	public HuntingForHeadsMonitor(URL url, ConnectionInfo connectionInfo, ConnectionProcessor connectionProcessor, ForwardingHook forwardingHook) {
		this.forwardingHook = forwardingHook;
		this.forwardingHook.traceHook("TRACE_CTOR", "HuntingForHeadsMonitor(URL, ConnectionInfo, ConnectionProcessor, ForwardingHook)");
		this.url = url;
		this.connectionInfo = connectionInfo;
		this.connectionProcessor = connectionProcessor;
	}

	/** The monitored work: the HEAD request. */
	public Object call() throws IOException {
		// The answer is left in connectionInfo rather than returned, so the caller reads
		// connectionInfo once requestInterrogation returns.
		connectionProcessor.scopeUrl(url, connectionInfo);
		// call() must return an Object, and this request has no value of its own to give back.
		return null;
	}

	/**
	 * Makes the HEAD request.
	 * @throws IOException if the request failed
	 * @throws MonitorException if it ran past the time limit or failed otherwise
	 */
	public void requestInterrogation() throws IOException, MonitorException {
		forwardingHook.traceHook("TRACE_ENTRY", "void HuntingForHeadsMonitor.requestInterrogation()");
		// The return value is ignored; a failure or timeout shows only as the exceptions thrown.
		runMonitored();
		forwardingHook.traceHook("TRACE_EXIT", "void HuntingForHeadsMonitor.requestInterrogation()");
	}
}
