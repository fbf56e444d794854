package com.syrerio.xtela.crawler.forwarding.filters;

import com.syrerio.xtela.availability.trace.Logfile;
import com.syrerio.xtela.crawler.forwarding.DataFilter;
import com.syrerio.xtela.crawler.forwarding.DataMsg;
import com.syrerio.xtela.crawler.forwarding.DebugMsg;
import com.syrerio.xtela.crawler.forwarding.InfoMsg;
import com.syrerio.xtela.crawler.forwarding.MsgBase;
import com.syrerio.xtela.crawler.forwarding.TraceMsg;

/**
 * DataFilter primitive implementation that logs messages to a Logfile object.
 */

public class DebugFileLogger implements DataFilter{

	Logfile logfile;
	int qualifier;
	int verboseness;

	private DebugFileLogger(){

	}

	/**
	 * Sends every event source through accept() and logs at the Logfile's debug level set below.
	 */
	public DebugFileLogger(String filename){
		logfile = new Logfile(filename);
		//crawler, parser and forwarding sources
        qualifier = 7;
        verboseness = MsgBase.HIGH;
		logfile.setDbgLvl(31);
	}

	public DebugFileLogger(String filename, int qualifier){
		logfile = new Logfile(filename);
		this.qualifier = qualifier;
        verboseness = MsgBase.HIGH;
		logfile.setDbgLvl(31);
	}

	public DebugFileLogger(String filename, int qualifier, int verboseness){
		logfile = new Logfile(filename);
		this.qualifier = qualifier;
		this.verboseness = verboseness;
		logfile.setDbgLvl(31);
	}

	/**
	 * Queries whether this filter is interested in events originating in
	 * the crawler (1), parser (2) or the forwarding engine (4)
	 *
	 * @param msgId Result of boolean OR on msgID(s) representing the source of the event
	 * @return true if the filter is interested, false otherwise
	 */
	public boolean accept(int msgId){
        // An event passes if it shares any bit with the qualifier. For example, qualifier 3
        // accepts msgId 1, 2 or 5 but rejects 4, and qualifier 0 rejects everything.
        return((msgId & qualifier) != 0);
	}

	/**
	 * Closes the resources associated with this filter.
	 *
	 * @return the status of this close operation.
	 */
	public boolean closeResource(){
		return true;
	}

	/**
	 * Filters DATA messages.
	 *
	 * @param msgId Integer constant representing the message type of <code>msg</code>
	 * @param msg Object instance conveying information to the filter
	 */
	public void handle(int msgId, DataMsg msg){
		// The fixed mask 7 is checked regardless of the qualifier. Only an id with none of the
		// three source bits is reported as ambiguous.
		if((msgId & 7) != 0){
			logfile.LogNotice(msgType(msgId) + "_DATA - " + msg.getType());
		}else{
			logfile.LogError("DebugLogger: Ambiguous DATA event. (msgId=" + msgId + ")");
		}
	}

	/**
	 * Filters DEBUG messages.
	 *
	 * @param msgId Integer constant representing the message type of <code>msg</code>
	 * @param msg Object instance conveying information to the filter
	 */
	public void handle(int msgId, DebugMsg msg){
		// DEBUG text goes out at error level, unlike the other kinds, which log as notices. Types
		// other than MESSAGE and THROWABLE are dropped without output.
		if((msgId & 7) != 0){
			if(msg.getType() == DebugMsg.MESSAGE){
				logfile.LogError(msgType(msgId) + "_DEBUG - " + msg.getMessage());
			}else if(msg.getType() == DebugMsg.THROWABLE){
				if (msg.getThrowable() instanceof Exception) {
					logfile.LogException(msgType(msgId) + "_DEBUG - ",(Exception) msg.getThrowable());
				} else {
					// A Throwable that is not an Exception, such as an Error, is logged by its
					// toString() only, with no stack trace.
					logfile.LogError(msgType(msgId) + "_DEBUG - " + msg.getThrowable().toString());
			}
			}
		}else{
			logfile.LogError("DebugLogger: Ambiguous DEBUG event. (msgId=" + msgId + ")");
		}
	}

	/**
	 * Filters INFORMATIONAL messages.
	 *
	 * @param msgId Integer constant representing the message type of <code>msg</code>
	 * @param msg Object instance conveying information to the filter
	 */
	public void handle(int msgId, InfoMsg msg){
		if((msgId & 7) != 0){
			logfile.LogNotice(msgType(msgId) + "_INFORMATIONAL - " + msg.getMessage());
		}else{
			logfile.LogError("DebugLogger: Ambiguous INFORMATIONAL event. (msgId=" + msgId + ")");
		}
	}

	/**
	 * Filters TRACE messages.
	 *
	 * @param msgId Integer constant representing the message type of <code>msg</code>
	 * @param msg Object instance conveying information to the filter
	 */
	public void handle(int msgId, TraceMsg msg){
		if((msgId & 7) != 0){
			logfile.LogNotice(msgType(msgId) + "_TRACE - " + msg.getMessage());
		}else{
			logfile.LogError("DebugLogger: Ambiguous TRACE event. (msgId=" + msgId + ")");
		}
	}

	/**
	 * Later checks overwrite earlier ones, so an id with several source bits is named by the last
	 * match. For example, crawler plus forwarding gives "FORWARDING". An id with no source bit
	 * stays "UNKNOWN".
	 */
	private String msgType(int msgId){
		String msg = "UNKNOWN";

		if((msgId & MsgBase.CRAWLER_MSG) != 0){
			msg = "CRAWLER";
		}

		if((msgId & MsgBase.PARSER_MSG) != 0){
			msg = "PARSER";
		}

		if((msgId & MsgBase.FORWARDING_MSG) != 0){
			msg = "FORWARDING";
		}

		return msg;
	}

	/**
	 * Opens and thus makes available the resources needed by this filter.
	 *
	 * @return the status of this open operation.
	 */
	public boolean openResource(){
		// The Logfile is already created by the constructor, so opening and closing have nothing
		// to do and always succeed.
		return true;
	}

}
