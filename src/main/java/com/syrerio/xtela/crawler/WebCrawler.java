package com.syrerio.xtela.crawler;

import com.syrerio.xtela.availability.util.Monitor;
import com.syrerio.xtela.availability.util.MonitorException;
import com.syrerio.xtela.availability.util.ThreadTimeoutException;
import com.syrerio.xtela.core.appsupport.parser.sax.HTMLParser;
import com.syrerio.xtela.core.appsupport.parser.sax.util.DocumentEventMulticaster;
import com.syrerio.xtela.core.appsupport.parser.sax.util.ErrorEventMulticaster;
import com.syrerio.xtela.crawler.common.CullingProcessor;
import com.syrerio.xtela.crawler.common.ForwardingHook;
import com.syrerio.xtela.crawler.common.RelativeResolver;
import com.syrerio.xtela.crawler.common.ThrottleConst;
import com.syrerio.xtela.crawler.common.TraversalHistory;
import com.syrerio.xtela.crawler.common.URLInclusionQualifier;
import com.syrerio.xtela.crawler.common.models.AuthRealm;
import com.syrerio.xtela.crawler.common.models.ConnectionInfo;
import com.syrerio.xtela.crawler.common.models.ConstraintViolation;
import com.syrerio.xtela.crawler.common.models.CrawlResult;
import com.syrerio.xtela.crawler.common.models.QualifiedURL;
import com.syrerio.xtela.crawler.parsing.RobotsParser;
import com.syrerio.xtela.crawler.parsing.handlers.DirectiveSelectiveDocumentHandler;
import com.syrerio.xtela.crawler.parsing.handlers.InlineSelectiveDocumentHandler;
import com.syrerio.xtela.crawler.parsing.handlers.TraversalSelectiveDocumentHandler;
import com.syrerio.xtela.crawler.parsing.handlers.VxmlInlineDocumentHandler;
import com.syrerio.xtela.crawler.parsing.handlers.VxmlTraversalDocumentHandler;
import com.syrerio.xtela.crawler.testing.ConstraintFilter;
import com.syrerio.xtela.crawler.util.HuntingForGetsMonitor;
import com.syrerio.xtela.crawler.util.HuntingForHeadsMonitor;
import com.syrerio.xtela.crawler.util.URLStackQueue;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

/**
 * This is the top-level class of com.syrerio.xtela.crawler.  It controls the
 * overall operation of the crawl.
 */
public class WebCrawler
{
	private URL rootURL;

	private String proxyUsername;
	private String proxyPassword;
	
	private String[] contentValidationConstraints;
	private String[] contentViolationConstraints;
	private int[] responseCodeConstraints;

	private AuthRealm[] authRealms;
	
	// Various limits
	private int maxDepthLimit;
	private int maxNodeLimit;
	private int minPageSize;
	private int maxPageSize;
	/**
	 * Milliseconds. setMaxTimeLimit and getMaxTimeLimit convert from and to seconds.
	 */
	private long maxTimeLimit;
	private int nodesQueued;
	private int nodesVisited;
	private int currentDepth;
	private long currentTime;
	private int throttle;

	private String[] domainAliases;

	private URLStackQueue urlStackQueue;
	private CullingProcessor compositeCuller;
	private CullingProcessor atomicCuller;

	private URLInclusionQualifier urlInclusionQualifier;
	private TraversalHistory traversalHistory;
	private RelativeResolver relativeResolver;

	/**
	 * Set true by startCrawl and back to false only by clear(). While it is true, the guarded
	 * setters silently ignore their arguments.
	 */
	private boolean immutable;
	private CrawlResult crawlResult;
	private ConstraintViolation constraintViolation;

	private PropertyChangeSupport propertyChangeSupport;
	private Parser parser;
	private DocumentEventMulticaster documentEventMulticaster;
	private ErrorEventMulticaster errorEventMulticaster;
	private CrawlerForwardingHookImpl crawlForwardingHook;
	private CrawlerForwardingHookImpl parseForwardingHook;
	private ConstraintFilter constraintFilter;
	private ConnectionProcessor connectionProcessor;

	/**
	 * Holds SESSION_INCOMPLETE | NO_ERROR (0x0101) until a stop or the end of the crawl changes
	 * it.
	 */
	private volatile int exitStatus;
	private boolean shouldTrace;
	private volatile boolean shouldRun;

	private long timeToSleep;

	private boolean obeyRobots;	
	private boolean obeyVistedNodes;	

	private Hashtable extraHttpRequestProps;

	/**
	 * Milliseconds internally; the public getter and setter work in seconds.
	 */
	private long connectionTimeout;

	public static final String CRAWLER_NAME = "SiteInvestigator";
	public static final String CRAWLER_VERSION = "1.5";
	private String agentName = CRAWLER_NAME + '/' + CRAWLER_VERSION;
	private static final String HTML_MIME_TYPE = "text/html";
	private static final String VXML_MIME_TYPE = "application/x-vxml";
	private String mimeTypeToCheck;
	private boolean vxmlCrawling;


	////////////////////////////////////////////////////////////////////////////
	// Exit status bits
	////////////////////////////////////////////////////////////////////////////
	public static final short SESSION_COMPLETE           = 0x0000;
	/**
	 * Bits are ORed into one status. SESSION_COMPLETE is zero, so it can only be the whole value
	 * and never a flag to test with &.
	 */
	public static final short SESSION_INCOMPLETE         = 0x0001;
	public static final short DEPTH_LIMIT_EXCEEDED		= 0x0002;
	public static final short NODE_LIMIT_EXCEEDED		 = 0x0004;
	public static final short TIME_LIMIT_EXCEEDED		= 0x0008;
	public static final short USER_INTERRUPTED           = 0x0010;
	public static final short UNANTICIPATED_ERROR		= 0x0020;
	public static final short NO_ERROR				 = 0x0100;

	////////////////////////////////////////////////////////////////////////////
	private class CrawlerForwardingHookImpl implements ForwardingHook
	{

		private String dataType;
		private String lastDebugMessage;
		private Throwable lastDebugThrowable;
		private String lastTraceMessage;
		private String lastInfoMessage;

		//----------------------------------------------------------------------
		CrawlerForwardingHookImpl(String systemName)
		{
			// With "CRAWLING" this gives the prefix "CRAWLING_", so events arrive under names such
			// as "CRAWLING_DATA_RESULT", or "CRAWLING_" followed by the tag.
			dataType = new StringBuffer( String.valueOf(systemName) ).append( "_" ).toString();

		}

		//----------------------------------------------------------------------
		public void dataHook(ConstraintViolation violation)
		{
			// The current throttle is stamped on the violation before listeners see it.
			violation.setThrottle(throttle);
			firePropertyChange(
				new StringBuffer( dataType ).append(
					"DATA_CONSTRAINT" ).toString(),
				constraintViolation,
				violation);
			// The event carries the previous violation as its old value. Copying afterwards makes
			// the held instance match the latest one for the next event.
			constraintViolation.copy(violation);
		}

		//----------------------------------------------------------------------
		public void dataHook(CrawlResult result)
		{
			result.setThrottle(throttle);
			firePropertyChange(
				new StringBuffer( dataType ).append(
					"DATA_RESULT" ).toString(),
				crawlResult,
				result);
			crawlResult.copy(result);
		}

		//----------------------------------------------------------------------
		public void debugHook(String tag, String debugLine)
		{
			// The last message is kept as the old value. PropertyChangeSupport drops events whose
			// old and new values are equal and non-null, so a message identical to the one before
			// it is not delivered.
			firePropertyChange(
				new StringBuffer(dataType).append(tag).toString(),
				lastDebugMessage,
				debugLine);
			lastDebugMessage = debugLine;
		}

		//----------------------------------------------------------------------
		public void debugHook(String tag, Throwable throwable)
		{
			firePropertyChange(
				new StringBuffer(dataType).append(tag).toString(),
				lastDebugThrowable,
				throwable);
			lastDebugThrowable = throwable;
		}

		//----------------------------------------------------------------------
		public void infoHook(String tag, String infoLine)
		{
			firePropertyChange(
				new StringBuffer(dataType).append(tag).toString(),
				lastInfoMessage,
				infoLine);
			lastInfoMessage = infoLine;
		}

		//----------------------------------------------------------------------
		public void traceHook(String tag, String traceLine)
		{
			// Trace events are neither built nor fired unless shouldTrace is true, and it starts
			// false.
			if (shouldTrace)
			{
				firePropertyChange(
					new StringBuffer(dataType).append(tag).toString(),
					lastTraceMessage,
					traceLine);
				lastTraceMessage = traceLine;
			}
		}	
	}




	public WebCrawler()
	{
		// Immutability will be false by default,
		// but setting it to false doesn't hurt
		immutable = false;

		shouldRun = true;
		// 0x0001 | 0x0100 = 0x0101 (257). startCrawl turns exactly this value into
		// SESSION_COMPLETE when no stop occurred.
		exitStatus = SESSION_INCOMPLETE | NO_ERROR;

		// No domain aliases at this point
		domainAliases = new String[0];

		// Classifying Hooks
		crawlForwardingHook = new CrawlerForwardingHookImpl("CRAWLING");
		parseForwardingHook = new CrawlerForwardingHookImpl("PARSING");

		propertyChangeSupport = new PropertyChangeSupport(this);

		traversalHistory = new TraversalHistory(crawlForwardingHook);

		urlStackQueue = new URLStackQueue();

		compositeCuller = new CullingProcessor(crawlForwardingHook, traversalHistory);
		atomicCuller = new CullingProcessor(crawlForwardingHook,traversalHistory);

		relativeResolver = new RelativeResolver(crawlForwardingHook);

		urlInclusionQualifier = new URLInclusionQualifier(traversalHistory, crawlForwardingHook);

		crawlResult = new CrawlResult();
		constraintViolation = new ConstraintViolation();

		constraintFilter = new ConstraintFilter(crawlForwardingHook,traversalHistory);

		// No Nodes visited and/or added yet
		nodesVisited = 0;
		nodesQueued = 0;

		currentDepth = 0;
		currentTime = 0;

		// 00001111
		throttle = 15;

		// Set the maximum crawler limits to be
		// "effectively" unlimited (big numbers).
		maxDepthLimit = Integer.MAX_VALUE;
		// With these ceilings the limit checks in startCrawl never trip unless a setter lowers
		// them.
		maxNodeLimit = Integer.MAX_VALUE;
		maxTimeLimit = Long.MAX_VALUE;

		minPageSize = Integer.MIN_VALUE;
		maxPageSize = Integer.MAX_VALUE;

		// Thread sleep timing
		timeToSleep = 1250;

		// By default, no traceHook info
		shouldTrace = false;
		obeyRobots = true;
		obeyVistedNodes = false;

		vxmlCrawling = false;
		mimeTypeToCheck = HTML_MIME_TYPE;

		extraHttpRequestProps = new Hashtable();
		// Seconds; stored as 30000 ms.
		setConnectionTimeout(30);
		
		proxyUsername = "";
		proxyPassword = "";
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Use to set a custom header to the outgoing crawler request.  Only one header per
	 * <i>key</i> can be included - if the same key is submitted twice, the old
	 * key-value pair is superceded by the new one.  A <code>null</code> value
	 * removes the key.
	 * 
	 * <BR><BR>
	 * @param key The key of the property.
	 * @param value The actual value of the property.
	 */
	public void addExtraHttpRequestProperty(String key, String value)
	{
		// Null keys are ignored, and nothing changes once startCrawl has locked the crawler.
		if (!immutable && key != null)
		{
			if (value != null)
			{
				extraHttpRequestProps.put(key, value);
			}
			else
			{
				extraHttpRequestProps.remove(key);
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Add a property change listener on this crawler instance.
	 * Anytime an informational, debug, trace, or a data hook event is thrown, an
	 * event is created.  This listener listens passively for these events.
	 * 
	 * <BR><BR>
	 * @param propertyChangeListener The property change listener to add.
	 * @see #removePropertyChangeListener(PropertyChangeListener)
	 */ 
	public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener)
	{
		propertyChangeSupport.addPropertyChangeListener(propertyChangeListener);
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Dumps all non-persistent WebCrawler properties back to their defaults, thus cleaning the crawler
	 * for another crawl with the previously-set information.
	 */
	public void clear()
	{
		// Recreates the history, queue, cullers, resolver, qualifier and filter. Anything set
		// through urlInclusionQualifier, such as global and protocol exclusions, is lost and must
		// be set again. Root URL, limits, constraints, agent name, proxy credentials, realms and
		// throttle are kept.
		immutable = false;
		shouldRun = true;
		obeyVistedNodes = false;
		obeyRobots = true;
		exitStatus = SESSION_INCOMPLETE | NO_ERROR;
		domainAliases = new String[0];

		traversalHistory = new TraversalHistory(crawlForwardingHook);
		urlStackQueue = new URLStackQueue();

		compositeCuller = new CullingProcessor(crawlForwardingHook, traversalHistory);
		atomicCuller = new CullingProcessor(crawlForwardingHook,traversalHistory);

		relativeResolver = new RelativeResolver(crawlForwardingHook);
		urlInclusionQualifier = new URLInclusionQualifier(traversalHistory, crawlForwardingHook);
		crawlResult = new CrawlResult();
		constraintFilter = new ConstraintFilter(crawlForwardingHook,traversalHistory);

		// Extra request headers are dropped, unlike the root URL and the limits.
		extraHttpRequestProps = new Hashtable();
		
		nodesVisited = 0;
		nodesQueued = 0;
		currentDepth = 0;
		currentTime = 0;
		vxmlCrawling = false;
		mimeTypeToCheck = HTML_MIME_TYPE;

		// Back to 30 seconds. This works because immutable was reset first; a locked crawler would
		// ignore it.
		setConnectionTimeout(30);
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Utility method to include HTTP redirect locations from monitoring
	 */
	private void cullRedirects(String locationHeader, CullingProcessor compositeCuller)
	{
		// Null or empty Location headers are skipped.
		if (locationHeader != null && ! locationHeader.equals(""))
		{
			compositeCuller.queue(locationHeader);
		}
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Utility method to evaluate all type comparisons
	 */
	private boolean evalTypeMatch(String remoteType, String type2check)
	{
		boolean result = false;

		crawlForwardingHook.traceHook("TRACE_ENTRY" ,
				new StringBuffer("boolean WebCrawler.evalTypeMatch(String, String) with ").append(result).toString());	
		crawlForwardingHook.traceHook("TRACE_VALUE" ,
				new StringBuffer("Content-type=").append(remoteType).append(", MIME-Type=").append(type2check).toString());	

		try {
			// A case-insensitive substring match, so "text/html; charset=UTF-8" matches
			// "text/html". A null content type throws inside the try and gives false.
			result = remoteType.toLowerCase().indexOf(type2check.toLowerCase()) > -1;
		} catch (RuntimeException re) {
			crawlForwardingHook.debugHook("DEBUG_MESSAGE",
				"Unanticipated exception in dealing with evalTypeMatch!");
			crawlForwardingHook.debugHook("DEBUG_THROWABLE",re);	
		}

		crawlForwardingHook.traceHook("TRACE_EXIT" ,
				new StringBuffer("boolean WebCrawler.evalTypeMatch(String, String) with ").append(result).toString());	
		return result;
	}
	
	////////////////////////////////////////////////////////////////////////////
	/**
	 * Used to dispatch property change events by other members of this class.
	 * 
	 * <BR><BR>
	 * @param eventName Name of the event fired.
	 * @param oldData The old data before the update.
	 * @param newData The new data being submitted to replace it.
	 */
	private void firePropertyChange(
		String eventName,
		Object oldData,
		Object newData)
	{
		propertyChangeSupport.firePropertyChange(eventName, oldData, newData);
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Provides the string that the WebCrawler broadcasts in the HTTP.  The default
	 * agent name is "SiteInvestigator/1.5".
	 * 
	 * <BR><BR>
	 * @return the HTTP agent string broadcast when opening connections
	 */
	public String getAgentName()
	{
		return agentName;
	}

	////////////////////////////////////////////////////////////////////////////
	public AuthRealm[] getAuthRealms() {
		return authRealms;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns the time to time out an <i>idle</i> transmission with the target server.
	 * 
	 * <BR><BR>
	 * @return The timeout length (in seconds) for transaction attempts.
	 */
	public int getConnectionTimeout()
	{
		return (int) (connectionTimeout / 1000);
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns an array containing constraints the crawler mandates
	 * <U>are</U> in WebCrawler pages.
	 * 
	 * <BR><BR>
	 * @return The validation constraints.  <code>null</code> if no validation
	 * constraints have yet been set.
	 * @see #getContentViolationConstraints()
	 */
	public String[] getContentValidationConstraints()
	{
		return contentValidationConstraints;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns an array containing constraints the crawler mandates
	 * are <u>not</U> in WebCrawler pages.
	 * 
	 * <BR><BR>
	 * @return The violation constraints.  <code>null</code> if no violation
	 * constraints have yet been set.
	 * @see #getContentValidationConstraints()
	 */
	public String[] getContentViolationConstraints()
	{
		return contentViolationConstraints;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Gets the current depth the crawler is queued to check.  Changes constantly
	 * through out crawl.
	 * 
	 * <BR><BR>
	 * @return as above
	 */
	public int getCurrentDepth()
	{
		return currentDepth;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Gets the length of time that has been spent since the start of the crawl.
	 * 
	 * <BR><BR>
	 * @return The elapsed time (in seconds) since the crawl session began.
	 */
	public int getCurrentTime()
	{
		// Whole seconds, truncated: 1999 ms reads as 1. currentTime changes only at the top of
		// each loop pass.
		return (int) (currentTime / 1000);
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns the Hashtable which contains all extra properties submitted with the
	 * HTTP request for the target resource.
	 * 
	 * <BR><BR>
	 * @return the extra properties.
	 */
	public Hashtable getExtraHttpRequestProperties()
	{
		return extraHttpRequestProps;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Gets the maximum depth the crawler will search.
	 * 
	 * <BR><BR>
	 * @return The maximum number of tree crawling levels that the WebCrawler
	 * will venture before stoping.  <code>Integer.MAX_VALUE</code> when
	 * no limits have been set.
	 * @see #setMaxDepthLimit(int)
	 */
	public int getMaxDepthLimit()
	{
		return maxDepthLimit;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns the maximum number of nodes to be checked before the WebCrawler
	 * stops itself.
	 * 
	 * <BR><BR>
	 * @return The maximum number of pages to be visited by the WebCrawler.
	 * <code>Integer.MAX_VALUE</code> when there was no node limit set.
	 * @see #setMaxNodeLimit(int)
	 */
	public int getMaxNodeLimit()
	{
		return maxNodeLimit;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Gets the maximum page size to report/process.
	 * 
	 * <BR><BR>
	 * @return The size (number of bytes) that WebCrawler will try to include.
	 * <code>Integer.MAX_VALUE</code> when no ceiling was set.
	 * @see #setMaxPageSize(int)
	 */
	public int getMaxPageSize()
	{
		return maxPageSize;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Gets the maximum length of time to take in the crawling session before
	 * terminating the crawl.
	 * 
	 * <BR><BR>
	 * @return The length of time (in seconds) that may pass between the
	 * initialization of the crawl session and its completion before the
	 * WebCrawler terminates the session.
	 */
	public int getMaxTimeLimit()
	{
		return (int) (maxTimeLimit / 1000);
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Gets the minimum page size the crawler will accept/report/process.
	 * 
	 * <BR><BR>
	 * @return The size (number of bytes) that WebCrawler will try to include.
	 * <code>Integer.MIN_VALUE</code> when no floor was set.
	 * @see #setMinPageSize(int)
	 */
	public int getMinPageSize()
	{
		return minPageSize;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns the current number of nodes visited.
	 * 
	 * @return Number of nodes that have been checked.
	 */
	public int getNodesVisited() {
		return nodesVisited;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns if this Crawl agent is robot abiding by robot.txt rules.
	 * 
	 * @return Returns true if obeying exclusion rules.
	 * @see #setObeyRobots(boolean)
	 */
	public boolean getObeyRobots()
	{
		return obeyRobots;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns if this Crawl agent is bypassing pages it has already been to.
	 * 
	 * @return Returns true if Site Investigator will bypass already traversed nodes
	 * @see #setObeyVistedNodes(boolean)
	 */
	public boolean getObeyVistedNodes()
	{
		return obeyVistedNodes;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns the password of WebCrawler's authorized proxy user.
	 * 
	 * <BR><BR>
	 * @return The password used for WebCrawler's proxy connections.
	 * @see #getProxyUsername()
	 * @see #setProxyPassword(String)
	 */
	public String getProxyPassword()
	{
		return proxyPassword;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns the Proxy user name with authorization for WebCrawler.
	 * 
	 * <BR><BR>
	 * @return The user name used for WebCrawler's proxy connections.
	 * @see #getProxyPassword()
	 * @see #setProxyUsername(String)
	 */
	public String getProxyUsername()
	{
		return proxyUsername;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns an array containing the response codes that WebCrawler looks
	 * for in data content.
	 * 
	 * <BR><BR>
	 * @return Response code constraints.  <code>null</code> if no response code
	 * constraints have previously been set.
	 */
	public int[] getResponseCodeConstraints()
	{
		return responseCodeConstraints;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns the root URL for this Web Crawler Session.
	 * 
	 * <BR><BR>
	 * @return The default URL this WebCrawler was set up with...
	 */
	public URL getRootURL()
	{
		return rootURL;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns the crawler's current throttle setting.
	 * 
	 * <BR><BR>
	 * @return The throttle bit mask set for WebCrawler.
	 * @see #setThrottle(short)
	 */
	public int getThrottle()
	{
		return throttle;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns if this crawler is set to crawl VXML sites.
	 * 
	 * @return true if it is, false if it is <b>NOT</B>
	 * @see #setVxmlCrawl(boolean)
	 */
	public boolean getVxmlCrawl() {
		return vxmlCrawling;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns a string equivalent of a critical exit code
	 * 
	 * @param exitCode Exit code to examine
	 * @return A string explaining the status reported by the code
	 */
	public static String makeSenseOfExitCode(int exitCode) {
		// The reasons are tested in the order depth, node, time, user, error, NO_ERROR. For
		// example, 0x0005 gives "SESSION_INCOMPLETE | NODE_LIMIT_EXCEEDED" and 0x0101 (257) gives
		// "SESSION_INCOMPLETE | NO_ERROR".
		String result = "";

		if (exitCode == SESSION_COMPLETE) {
			result = "SESSION_COMPLETE";
		} else if ((exitCode & SESSION_INCOMPLETE) == SESSION_INCOMPLETE) {
			String prefix = "SESSION_INCOMPLETE | ";

			// Only the first matching reason is reported
			if ((exitCode & DEPTH_LIMIT_EXCEEDED) == DEPTH_LIMIT_EXCEEDED) {
				result = prefix + "DEPTH_LIMIT_EXCEEDED";
			} else if ((exitCode & NODE_LIMIT_EXCEEDED) == NODE_LIMIT_EXCEEDED) {
				result = prefix + "NODE_LIMIT_EXCEEDED";
			} else if ((exitCode & TIME_LIMIT_EXCEEDED) == TIME_LIMIT_EXCEEDED) {
				result = prefix + "TIME_LIMIT_EXCEEDED";
			} else if ((exitCode & USER_INTERRUPTED) == USER_INTERRUPTED) {
				result = prefix + "USER_INTERRUPTED";
			} else if ((exitCode & UNANTICIPATED_ERROR) == UNANTICIPATED_ERROR) {
				result = prefix + "UNANTICIPATED_ERROR";
			} else if ((exitCode & NO_ERROR) == NO_ERROR) {
				result = prefix + "NO_ERROR";
			} else {
				result = prefix + "UNKNOWN";
			}
		} else {
			// Any nonzero code without the SESSION_INCOMPLETE bit, such as 0x0100 alone, reads
			// "UNKNOWN".
			result = "UNKNOWN";
		}

		return result;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Use this method to remove a property change listener from using this
	 * crawler instance.
	 * 
	 * <BR><BR>
	 * @param propertyChangeListener The property change listener to remove
	 * from this Crawler instance.
	 * @see #addPropertyChangeListener(PropertyChangeListener)
	 */
	public void removePropertyChangeListener(
		PropertyChangeListener propertyChangeListener)
	{
		propertyChangeSupport.removePropertyChangeListener(propertyChangeListener);
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Utility method to give memory management a slight, slight nudge.
	 */
	private void requestMemCleanup()
	{
		crawlForwardingHook.traceHook("TRACE_ENTRY",
				"Entered: void WebCrawler.requestMemCleanup()");	

		// timeToSleep/1000 is integer division, so the default of 1250 ms is logged as 1 second.
		crawlForwardingHook.traceHook("TRACE_STEP",
			new StringBuffer("Trying to clean up objects, sleeping for ").append(timeToSleep/1000).append(" second(s)...").toString());
		
		// Runs every 101 dequeues and pauses the crawl for timeToSleep ms each time. An interrupt
		// only cuts the pause short.
		urlStackQueue.cleanup();
		System.runFinalization();
		System.gc();

		try {Thread.sleep(timeToSleep);
		} catch (InterruptedException ie) {}

		crawlForwardingHook.traceHook("TRACE_EXIT",
				"void WebCrawler.requestMemCleanup()");	
	}
	
	////////////////////////////////////////////////////////////////////////////
	/**
	 * Sets the list of additional domains that will be used by the
	 * crawler to determine if certain pages that lie outside the original site
	 * scope are nonetheless within scope.
	 * <p>
	 * Note: The hostname of <code>rootURL</code> is <i>always</i> implied
	 * in the domains which will be recognized by the WebCrawler
	 * (and subsequently any hostnames in this given array). The hostname of
	 * <code>rootURL</code> need not be specified.
	 * </p>
	 * 
	 * <BR><BR>
	 * @param addinDomainNames A string array listing the additional domains
	 * to be included.
	 */
	public void setAdditionalDomainInclusions(String[] addinDomainNames)
	{
		// Not guarded by immutable, but read only by setupGlobalExclusions when a crawl starts.
		// The aliases are used as given, while the root host is lowercased.
		domainAliases = addinDomainNames;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Adds to the list of global exclusions that will be used by the
	 * crawler on top of any robot exclusions used.
	 * 
	 * <BR><BR>
	 * @param exclusions A string array listing all additional exclusions.
	 */
	public void setAdditionalGlobalExclusions(String[] exclusions)
	{
		// Not guarded by immutable. Robots exclusions join the same qualifier list when startCrawl
		// runs.
		urlInclusionQualifier.addGlobalDisqualifierList(exclusions);
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Sets the value of the string that WebCrawler broadcasts in the HTTP.
	 * 
	 * <BR><BR>
	 * @param agentName Sets the HTTP identity broadcast as WebCrawler establishes
	 * connections.
	 * @see #getAgentName()
	 */
	public void setAgentName(String agentName)
	{
		if (!immutable)
		{
			this.agentName = agentName;
		}
	}

	////////////////////////////////////////////////////////////////////////////
	public void setAuthRealms(AuthRealm[] authRealms) {
		if (!immutable)
		{
			this.authRealms = authRealms;
		}
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Set it to true to have all URLs out of the host's domain queued as
	 * nodes to check (which can lead to very long crawl routines).
	 * 
	 * <BR><BR>
	 * @param verifyOutsideDomains <code>true</code> if Site Investigator should check
	 * and include all appearing documents, irrespective of location,
	 * <code>false</code> if only sites considered <i>within</i> the original
	 * hostname should be checked.
	 */
	public void setCheckOutsideDomains(boolean verifyOutsideDomains)
	{
		if (!immutable)
		{
			urlInclusionQualifier.setObeyOutsideDomains(verifyOutsideDomains);
		}
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Sets the length of time to allow <i>idle</i> transmission with the target server.
	 * 
	 * <BR><BR>
	 * @param connectionTimeout The timeout length (in seconds) for transaction attempts.
	 */
	public void setConnectionTimeout(int connectionTimeout)
	{
		if (!immutable)
		{
			// The long multiply avoids int overflow; 3,000,000 s gives 3,000,000,000 ms, beyond
			// Integer.MAX_VALUE.
			this.connectionTimeout = connectionTimeout * 1000L;
		}
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Sets the content phrases that must be included in the content of a
	 * traversed document for it not to be categorized as a constraint
	 * violation.
	 * 
	 * <BR><BR>
	 * @param contentValidationConstraints String array containing phrases that
	 * must be found in the traversed object.  By default, no content
	 * validation checks are made.
	 */
	public void setContentValidationConstraints(String[] contentValidationConstraints)
	{
		if (!immutable)
		{
			this.contentValidationConstraints = contentValidationConstraints;
		}
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Sets the content phrases that must <u>not</u> be inside of the content of
	 * a traversed document.  When found inside, such content results in
	 * constraint <i>violations</i>.
	 * 
	 * <BR><BR>
	 * @param contentViolationConstraints String array containing phrases that
	 * must not be found in the traversed object.  By default, no content
	 * violation checks are made.
	 */
	public void setContentViolationConstraints(String[] contentViolationConstraints)
	{
		if (!immutable)
		{
			this.contentViolationConstraints = contentViolationConstraints;
		}
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Sets the limit for depth checking as increased by WebCrawler.
	 * <i>Warning: Setting a maximum depth that is extremely large or without
	 * upper bounds can cause a <b>very</b> lengthy interrogation process.</i>
	 * 
	 * <BR><BR>
	 * @param maxDepthLimitArg The depth limit (maximum level of recursion)
	 * to be traversed.  By default, <code>Integer.MAX_VALUE</code> is used.
	 * @see #getMaxDepthLimit()
	 */
	public void setMaxDepthLimit(int maxDepthLimitArg)
	{
		if (!immutable)
		{
			maxDepthLimit = maxDepthLimitArg;
		}
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Sets the limit of the number of nodes to be checked by this WebCrawler
	 * instance.
	 * 
	 * <BR><BR>
	 * @param maxNodeLimitArg The maximum number of pages to be visited by the
	 * WebCrawler.  By default, maxNodeLimit is set to
	 * <code>Integer.MAX_VALUE</code>.
	 * @see #getMaxNodeLimit()
	 */
	public void setMaxNodeLimit(int maxNodeLimitArg)
	{
		if (!immutable)
		{
			maxNodeLimit = maxNodeLimitArg;
		}
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Sets the maximum page size to report/process.
	 * 
	 * <BR><BR>
	 * @param maxPageSizeArg The upper size bound that the crawler will try to
	 * analyze.
	 * @see #getMaxPageSize()
	 */
	public void setMaxPageSize(int maxPageSizeArg)
	{
		if (!immutable)
		{
			maxPageSize = maxPageSizeArg;
		}
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Sets the limit on the length of time that can be spent in the 
	 * crawling session.  If the time limit is exceeded, the crawler 
	 * terminates the session with the time limit exceeded exit code.
	 * 
	 * <BR><BR>
	 * @param timeLimit The maximum length of time (in seconds) that can elapse 
	 * between the initialization of the crawl session and the termination of 
	 * that session.
	 * @see #getMaxTimeLimit()
	 */
	public void setMaxTimeLimit(int timeLimit)
	{
		if (!immutable)
		{
			// Multiplying by 1000L keeps large limits from overflowing int before they are stored
			// as milliseconds.
			maxTimeLimit = (timeLimit * 1000L);
		}
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Sets the minimum page size to use in reporting.
	 * 
	 * <BR><BR>
	 * @param minPageSizeArg The lower size bound that the crawler will try to
	 * include and analyze. By default, <code>Integer.MIN_VALUE</code> is
	 * used.
	 * @see #getMinPageSize()
	 */
	public void setMinPageSize(int minPageSizeArg)
	{
		if (!immutable)
		{
			minPageSize = minPageSizeArg;
		}
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Sets whether or not this WebCrawler agent obeys host robot.txt exclusions.
	 * Default is true.
	 * 
	 * @param obeyRobots <b>true</b> to honor host exclusions.
	 * @see #getObeyRobots()
	 */
	public void setObeyRobots(boolean obeyRobots)
	{
		if (!immutable)
		{
			this.obeyRobots = obeyRobots;
		}
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Sets whether or not this WebCrawler agent keeps track of visited nodes
	 * and reports results for pages it has already been to.  Default is false.
	 * 
	 * @param obeyVistedNodes <b>true</b> to track already visited nodes.
	 * @see #getObeyVistedNodes()
	 */
	public void setObeyVistedNodes(boolean obeyVistedNodes)
	{
		if (!immutable)
		{
			this.obeyVistedNodes = obeyVistedNodes;
		}
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Sets the list of protocol names that is used to remove any 
	 * "out-of-protocol-scope" links from being considered for interrogation.
	 * 
	 * <BR><BR>
	 * @param protocolExclArrayArg The array of protocol names to exclude.
	 */
	public void setProtocolExclusions(String[] protocolExclArrayArg)
	{
		// Not guarded by immutable; the list is lost when clear() replaces the qualifier.
		urlInclusionQualifier.setProtocolExclusionsList(protocolExclArrayArg);
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Sets the password to use for WebCrawler's authorized proxy user.
	 * 
	 * <BR><BR>
	 * @param proxyPwordArg The Password for the WebCrawler's proxy connections.
	 * By default, the empty string is used.
	 * @see #getProxyPassword()
	 * @see #setProxyUsername(String)
	 */
	public void setProxyPassword(String proxyPwordArg)
	{
		if (!immutable)
		{
			proxyPassword = proxyPwordArg;
		}
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Sets the proxy user name with authorization for WebCrawler. By default,
	 * the empty string is used as a username.
	 * 
	 * <BR><BR>
	 * @param proxyUserArg The proxy user name used for WebCrawler's proxy
	 * connections.  
	 * @see #getProxyUsername()
	 * @see #setProxyPassword(String)
	 */
	public void setProxyUsername(String proxyUserArg)
	{
		if (!immutable)
		{
			proxyUsername = proxyUserArg;
		}
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Sets the response codes WebCrawler checks against.
	 * 
	 * <BR><BR>
	 * @param responseCodeConstraintsArg An array of response codes that
	 * should trigger constraints when encountered.
	 * @see #getResponseCodeConstraints()
	 */	
	public void setResponseCodeConstraints(int[] responseCodeConstraintsArg)
	{
		if (!immutable)
		{
			responseCodeConstraints = responseCodeConstraintsArg;
		}
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Sets the URL that WebCrawler uses to begin a crawling session.
	 * 
	 * <BR><BR>
	 * @param rootURLArg the initial node to start indexing from.
	 * @see #getRootURL()
	 */
	public void setRootURL(URL rootURLArg)
	{
		if (!immutable)
		{
			rootURL = rootURLArg;
		}
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Sets a throttle bit mask that enables or disables certain checks.
	 * The default value is <b>1111</b> (15).
	 * <br>
	 * <b>0100</b> (4) - Skip fetching content whose mime-type does not match<br>
	 * <b>1000</b> (8) - Fetch the content of successful (2xx) responses<br>
	 * 
	 * <BR><BR>
	 * @param newThrottle A number representing a control parameter that
	 * allows for customization of the WebCrawler.  
	 * @see #getThrottle()
	 */
	public void setThrottle(short newThrottle)
	{
		// No immutable check, so the throttle can change mid-crawl. It is read again for every
		// page and every data event.
		throttle = newThrottle;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Invoke this method to notify this WebCrawler agent to crawl using
	 * VoiceXML mime-type specific checks.
	 * 
	 * @param vxmlCrawlingArg <b>true</b> if it is suppose to crawl using VoiceXML mime-type check, <b>false</b> if
	 * it is suppose to crawl with HTML check (default).
	 */
	public void setVxmlCrawl(boolean vxmlCrawlingArg) {
		if (!immutable)
		{
			vxmlCrawling = vxmlCrawlingArg;
		}
	}
	
	////////////////////////////////////////////////////////////////////////////
	/**
	 * Passes the proxy credentials and the authentication realms to the
	 * connection processor.
	 */
	private void setupConnectionProcessor()
	{
		// Proxy credentials travel as a realm named "PROXY", kept apart from the site realms set
		// next.
		AuthRealm pseudoRealm = new AuthRealm();
		pseudoRealm.setRealmName("PROXY");
		pseudoRealm.setUsername(proxyUsername);
		pseudoRealm.setPassword(proxyPassword);
		connectionProcessor.setProxyAuthInfo(pseudoRealm);
		
		connectionProcessor.setAuthRealms(authRealms);
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Sets the triggers for the crawler to look for in the content.
	 */
	private void setupConstraintFilter()
	{
		crawlForwardingHook.traceHook("TRACE_ENTRY",
			"void WebCrawler.setupConstraintFilter()");	

		constraintFilter.setResponseCodeTriggers(responseCodeConstraints);

		constraintFilter.setPageSizeFloorTrigger(minPageSize);
		constraintFilter.setPageSizeCeilingTrigger(maxPageSize);

		constraintFilter.setViolationContentTriggers(contentViolationConstraints);
		constraintFilter.setValidationContentTriggers(contentValidationConstraints);

		crawlForwardingHook.traceHook("TRACE_EXIT",
			"void WebCrawler.setupConstraintFilter()");	
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Sets the in-scope domains, the only hosts sent the credentials of the
	 * auth realms, and, if robots are obeyed, adds the robots.txt exclusions
	 * of the root host.
	 */
	private void setupGlobalExclusions()
	{
		crawlForwardingHook.traceHook("TRACE_ENTRY",
			"void WebCrawler.setupGlobalExclusions()");	

		RobotsParser robotsParser = new RobotsParser(parseForwardingHook,agentName);

		// hostNames has one slot more than domainAliases. Slot 0 holds the root host in lower
		// case, and the aliases follow exactly as given. Two aliases give three entries.
		String[] hostNames  = new String[domainAliases.length + 1];
		hostNames[0] = rootURL.getHost().toLowerCase();

		if (domainAliases.length > 0)
			System.arraycopy(domainAliases,0,hostNames,1,domainAliases.length);
			
		urlInclusionQualifier.setDomainsList(hostNames);
		// The same host list sets both the crawl scope and the hosts that are sent realm
		// credentials.
		connectionProcessor.setAuthHosts(hostNames);

		if (obeyRobots)
		{
			// Only the root host's robots.txt is read; alias hosts get no robots exclusions.
			robotsParser.cullExclusions(rootURL.toString(),connectionProcessor);
			urlInclusionQualifier.addGlobalDisqualifierList(robotsParser.getExclusionsForAgent(
				agentName, ""));
		}

		crawlForwardingHook.traceHook("TRACE_EXIT",
			"void WebCrawler.setupGlobalExclusions()");	
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Handles the parse initialization between the document handlers and the
	 * parser.
	 */
	private void setupParser()
	{
		crawlForwardingHook.traceHook("TRACE_ENTRY",
			"void WebCrawler.setupParser()");	

		crawlForwardingHook.infoHook("INFO", "Now attempting to set up parsers and associated handlers.");
		
		// The result only chooses which message is logged; parsing goes ahead either way.
		boolean compiledClasses = Compiler.compileClasses("com.syrerio.xtela.core.appsupport.parser.sax.HTMLParser");
		
		// Log the status of the JIT compiler
		if (compiledClasses) {
			crawlForwardingHook.infoHook("INFO",
				"Attempt to compile parser and handler classes was successful.(JIT VM installed)");
		} else {
			crawlForwardingHook.infoHook("INFO",
				"Attempt to compile parser and handler classes failed. (JIT VM either not installed or disabled.)");
		}
		
		// A new parser and handler set are built on every startCrawl. The handlers are therefore
		// bound to the cullers, qualifier and filter current at this start.
		parser = new HTMLParser();

		documentEventMulticaster = new DocumentEventMulticaster(parser);
		parser.setDocumentHandler(documentEventMulticaster);

		// Handle VoiceXML
		if (vxmlCrawling) 
		{
			// VoiceXML crawling uses only the two Vxml handlers. The directive handler, and the
			// obeyRobots flag passed to it, are used only for HTML.
			documentEventMulticaster.addHandler(
					new VxmlTraversalDocumentHandler(
						compositeCuller,urlInclusionQualifier,relativeResolver,constraintFilter,
						crawlForwardingHook));
				
			documentEventMulticaster.addHandler(
					new VxmlInlineDocumentHandler(atomicCuller,urlInclusionQualifier,relativeResolver,
						constraintFilter,crawlForwardingHook));

		} else {
			
			
			// First handler added is the deep traversal doc handler
			documentEventMulticaster.addHandler(
				new TraversalSelectiveDocumentHandler(
					compositeCuller,urlInclusionQualifier,relativeResolver,constraintFilter,
					crawlForwardingHook));

			// Next handler added is the flat loop doc handler.
			documentEventMulticaster.addHandler(
				new InlineSelectiveDocumentHandler(atomicCuller,urlInclusionQualifier,relativeResolver,
					constraintFilter,crawlForwardingHook));

			documentEventMulticaster.addHandler(
				new DirectiveSelectiveDocumentHandler(atomicCuller,urlInclusionQualifier,relativeResolver,
					constraintFilter,crawlForwardingHook,obeyRobots));
		}

		crawlForwardingHook.traceHook("TRACE_EXIT",
			"void WebCrawler.setupParser()");	
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Runs the crawl session starting from the root URL.
	 * 
	 * @return the exit status of the session
	 */
	public int startCrawl()
	{
		// Locks the guarded setters for the rest of the session. It then sets up parser,
		// connection, scope and filters and works through urlStackQueue. The loop ends when the
		// queue empties or when a limit or stopCrawl() sets shouldRun to false. The return value
		// is a bit set; for example, a node-limit stop gives 0x0001 | 0x0004 = 5.
		crawlForwardingHook.traceHook("TRACE_ENTRY",
			"int startCrawl()");	

		// Lock out changes
		immutable = true;

		// Basic flow control items
		int failedRetryAttempts = 0;
		long beginMillis = System.currentTimeMillis();
		int currentTID = 0;
		int referringTID = 0;

		// Counts cycles between memory cleanups
		int counter = 0;
		// Stays true until one URL gets through the try block without throwing.
		// INFO_CONNECT_PROBLEM is sent only for failures before any success, such as an
		// unreachable root.
		boolean firstAttempt = true;

		crawlForwardingHook.infoHook("INFO", "Beginning web interrogation. All changes locked out.");

		// One CrawlResult is reused for every page and cleared at the top of each pass.
		CrawlResult reusableCR = new CrawlResult();

		ResultAggregator resultAggregator = new ResultAggregator(crawlForwardingHook,constraintFilter);
		
		connectionProcessor = new ConnectionProcessor(crawlForwardingHook,agentName);
		
		ConnectionInfo connectionInfo = new ConnectionInfo();
		connectionInfo.setExtraProperties(extraHttpRequestProps);
		
		// No Root URL? Error time.
		if (rootURL == null) {

			// immutable is already true at this point, so the guarded setters stay locked after
			// this early return until clear() runs.
			crawlForwardingHook.infoHook("INFO_IMPORTANT", "WebCrawler was not fed a proper Root URL");

			exitStatus = SESSION_INCOMPLETE | UNANTICIPATED_ERROR;

			crawlForwardingHook.infoHook("INFO",
				new StringBuffer("WebCrawler exited with status code ").append(exitStatus).toString());

			crawlForwardingHook.traceHook("TRACE_EXIT",
				new StringBuffer("int WebCrawler.startCrawl() with ").append(exitStatus).toString());
			return exitStatus;
		}

		// Set MIME type based on VoiceXML
		if (vxmlCrawling) 
		{
			// mimeTypeToCheck is derived here at every start, since setVxmlCrawl only changes the
			// flag.
			mimeTypeToCheck = VXML_MIME_TYPE;
		} else {
			mimeTypeToCheck = HTML_MIME_TYPE;
		}

		// Setup
		setupParser();
		// The proxy credentials and realms must be on connectionProcessor before
		// setupGlobalExclusions, which fetches robots.txt through it.
		setupConnectionProcessor();
		setupGlobalExclusions();
		setupConstraintFilter();
		
		//Initiate the correlation history.
		if (!traversalHistory.urlCollision(
			traversalHistory.reformatURL(rootURL.toString()),
			currentTID))
		{
			// If urlCollision reports the root as already seen, nothing is queued. The loop then
			// never runs and the status ends as SESSION_COMPLETE.
			nodesQueued++;
			// The root is queued with the parse qualifier on, at depth 0, with referring ID 0, and
			// not embedded.
			urlStackQueue.queue(new QualifiedURL(true,rootURL.toString(),0,currentTID,false));
			traversalHistory.setIDOf(rootURL.toString(),0);
		}

		// shouldRun is volatile, so a stopCrawl() from another thread is seen at the next test.
		// The page in progress still finishes.
		while (shouldRun && urlStackQueue.size() > 0) {
			
			currentTime = System.currentTimeMillis() - beginMillis;

			// counter reaches 101 on the 101st pass. A cleanup, with its pause of timeToSleep ms,
			// runs once every 101 dequeues, and the counter then starts again at 0.
			if (++counter > 100) {
				counter = 0;
				requestMemCleanup();
			}

			QualifiedURL qualifiedURL = urlStackQueue.dequeue();
			currentDepth = qualifiedURL.getDepth();
			referringTID = qualifiedURL.getReferringTransactionID();

			// The ID is recorded before the URL is parsed. A malformed URL skips to the next pass
			// without advancing currentTID, so the next URL gets the same ID.
			traversalHistory.setIDOf(qualifiedURL.getUrl(),currentTID);
			URL weburl;
			try {
				weburl = new URL(qualifiedURL.getUrl());
			} catch (MalformedURLException e) {
				// Keep going.
				crawlForwardingHook.debugHook("DEBUG_MESSAGE",
					new StringBuffer("URL Problem with:").append(qualifiedURL.getUrl()).toString());
				crawlForwardingHook.debugHook("DEBUG_THROWABLE", e);
				
				// Start loop over.
				continue;
			}

			// Limits are tested after dequeuing, so the URL that trips a limit is dropped along
			// with the rest. nodesVisited grows only on a successful GET, so HEAD-only, skipped
			// and failed URLs do not count toward maxNodeLimit.
			if (nodesVisited >= maxNodeLimit) {
				stopCrawl(SESSION_INCOMPLETE | NODE_LIMIT_EXCEEDED);
				break;
			}

			// The root sits at depth 0 and the test is >=. A limit of 3 lets depths 0, 1 and 2
			// through, and a limit of 0 stops before the root is fetched.
			if (currentDepth >= maxDepthLimit) {
				stopCrawl(SESSION_INCOMPLETE | DEPTH_LIMIT_EXCEEDED);
				break;
			}

			// Both values are milliseconds. currentTime is taken at the top of the pass, so a slow
			// final fetch can run past the limit before the next check.
			if (currentTime > maxTimeLimit) {
				stopCrawl(SESSION_INCOMPLETE | TIME_LIMIT_EXCEEDED);
				break;
			}

			crawlForwardingHook.infoHook("INFO",
				new StringBuffer("Now interrogating: \"").append(qualifiedURL.getUrl()).append("\"").toString());
			crawlForwardingHook.traceHook("TRACE_STEP",
				new StringBuffer("PROCESSING: transactionID=").append(currentTID).append(" depth=").append(currentDepth).append(
					" url=\"").append(qualifiedURL.getUrl()).append("\"").toString());

			relativeResolver.setBaseURL(qualifiedURL.getUrl());

			// Inside the loop, don't use return, simply use the continue...
			try {
				
				// Both objects are reused for every page, so they are cleared first. The extra
				// request headers are then attached again after the clear.
				connectionInfo.clear();
				connectionInfo.setExtraProperties(extraHttpRequestProps);
				reusableCR.clear();

				urlInclusionQualifier.resetLocalDisqualifiers();

				// Send HEAD request to shorten download time
				connectionInfo.setRequestMethod("HEAD");
				HuntingForHeadsMonitor headRequest = new HuntingForHeadsMonitor(
					weburl,connectionInfo,connectionProcessor,crawlForwardingHook);

				// connectionTimeout is passed in milliseconds, 30000 by default.
				Monitor.monitor(headRequest,connectionTimeout);
				headRequest.requestInterrogation();


				// Skip the content when the MIME type doesn't match what we are looking for
				// (i.e. only HTML pages, etc.)
				if ( ! evalTypeMatch(connectionInfo.getMimeType(),mimeTypeToCheck) && (throttle & ThrottleConst.HANDLE_NONPARSABLE) == ThrottleConst.HANDLE_NONPARSABLE) {

					// Reached only when the HEAD content type does not contain mimeTypeToCheck and
					// the nonparsable bit is set. With that bit clear, a non-matching type falls
					// through to the status test below and may still be fetched.
					reusableCR.setType(false);
					reusableCR.setContentLength(connectionInfo.getContentLength());
					reusableCR.setAggregateSize(connectionInfo.getContentLength());

				} else if ((throttle & ThrottleConst.HANDLE_PARSABLE) == ThrottleConst.HANDLE_PARSABLE && connectionInfo.getResponseCode() > 199 && connectionInfo.getResponseCode() < 300 
						|| connectionInfo.getResponseCode() >= 400 && connectionInfo.getResponseCode() != 407
								&& connectionInfo.getResponseCode() != 401) {

					// The else-if reads as (parsable bit set and status 200 to 299) or (status 400
					// or above, except 401 and 407), because && binds tighter than ||. Error pages
					// other than 401 and 407 are therefore fetched whatever the throttle holds.
					// 1xx, 3xx, 401 and 407 responses get no GET, and neither do 2xx ones with the
					// parsable bit clear; they keep the type and sizes left by reusableCR.clear().
					StringBuffer content = new StringBuffer();

					connectionInfo.setRequestMethod("GET");
					
					HuntingForGetsMonitor getRequest = new HuntingForGetsMonitor(
						connectionInfo,connectionProcessor,content,mimeTypeToCheck,crawlForwardingHook);

					Monitor.monitor(getRequest,connectionTimeout);

					if (getRequest.requestInterrogation()) {
					   
						// Only parse pages that qualify for link extraction
						if (qualifiedURL.getParseQualifier()) {
							// The parse reads the content already held in memory, so it makes no
							// further request.
							InputSource source = new InputSource();
							source.setCharacterStream(new StringReader(content.toString()));
							try {
								// A SAXException ends parsing of this page only. Links culled
								// before it stay in the cullers and are processed below.
								parser.parse(source);
							} catch (SAXException saxex) {
								// the links culled so far are kept, and the node is finished
								parseForwardingHook.debugHook("DEBUG_MESSAGE","Problem encountered in parse loop.");
								parseForwardingHook.debugHook("DEBUG_THROWABLE",saxex);
							}
						}

						reusableCR.setType(true);
						// These sizes are character counts of the fetched text, not byte counts.
						reusableCR.setAggregateSize(content.toString().length());
						reusableCR.setContentLength(content.toString().length());

						constraintFilter.triggerContent(content.toString(),currentTID,reusableCR,referringTID);

						nodesVisited++;
					} else {
						
						// Reached when the GET reports failure; the size then comes from the HEAD
						// response headers.
						reusableCR.setType(false);
						reusableCR.setContentLength(connectionInfo.getContentLength());
						reusableCR.setAggregateSize(connectionInfo.getContentLength());
					}
				}

				reusableCR.setReferringTransactionID(referringTID);
				reusableCR.setHost(weburl.getHost());
				// Records the last method used: HEAD when no GET followed, otherwise GET.
				reusableCR.setRequestType(connectionInfo.getRequestMethod());
				reusableCR.setURI(weburl.getFile());
				reusableCR.setProtocol(weburl.getProtocol());
				reusableCR.setPort(weburl.getPort());
				reusableCR.setProtocolVersion(connectionInfo.getProtocolVersion());
				reusableCR.setTransactionID(currentTID);
				// For the root, referringTID is 0, which is also the root's own ID, so its
				// referring URL is itself.
				reusableCR.setReferringURL(traversalHistory.getUrlOf(referringTID));

				reusableCR.setStatus(connectionInfo.getResponseCode());
				reusableCR.setPartOfDomain(qualifiedURL.getParseQualifier());
				reusableCR.setEmbedded(qualifiedURL.getEmbedded());
				reusableCR.setDateModified(connectionInfo.getLastModified());

				if (evalTypeMatch(connectionInfo.getMimeType(),"image/"))
					reusableCR.setLinkType("img");

				// The history gets the content length here. The aggregate size is stored
				// separately, after embedded resources are added.
				traversalHistory.setSizeOf(qualifiedURL.getUrl(),reusableCR.getContentLength());

				if (connectionInfo.isUsingAuthRealms()) {
					// Only want the username of the latest realm and not the entire list.
					AuthRealm realms[] = connectionInfo.getRealmList();
					// Only the last realm in the list supplies the reported user name.
					reusableCR.setAuthUser(realms[realms.length - 1].getUsername());
				}
				
				// Trigger the Constraint Monitor to send up a flag for CR if it the response codes we want.
				constraintFilter.triggerResponseCode(reusableCR);

				// Follow redirect locations of in-scope pages
				if (connectionInfo.getResponseCode() > 299 && connectionInfo.getResponseCode() < 400  && qualifiedURL.getParseQualifier()) {
					// Only redirects from pages with the parse qualifier are followed. The
					// Location header goes through compositeCuller, so it faces the same scope and
					// exclusion checks and lands one level deeper.
					cullRedirects(connectionInfo.getRedirectLocation(),compositeCuller);
				}

				// Check every culled URL against scopes and global exclusions.
				compositeCuller.process(relativeResolver, urlInclusionQualifier,false,currentTID);
				// atomicCuller.process returns a size that is added to this page's own size. The
				// aggregate recorded below covers the page plus its embedded resources.
				reusableCR.addAggregateSize(atomicCuller.process(relativeResolver, urlInclusionQualifier,true,currentTID));

				traversalHistory.setAggregateSizeOf(qualifiedURL.getUrl(),reusableCR.getAggregateSize());

				// Queue traversal links one level deeper
				while (compositeCuller.size() > 0) {
					// nodesQueued counts only the root and traversal links; embedded resources
					// pushed below are not counted.
					nodesQueued++;
					// constructor (enabled,url,depth,referringTID,embedded)
					compositeCuller.dequeue();
					
					// Traversal links go one level deeper and take the domain check as their parse
					// qualifier, so only pages judged in scope are parsed for more links.
					urlStackQueue.queue(
						new QualifiedURL(
							compositeCuller.getDomainCheck(),
							compositeCuller.getCullingURL().toString(),
							currentDepth + 1,
							currentTID,false));					
				}
				
				int numberOfAtomicLinks = 0;

				while (atomicCuller.size() > 0) {
					// Embedded resources keep the current depth, never carry a parse qualifier and
					// are marked embedded. They are fetched but never parsed, and they never take
					// the crawl deeper.
					atomicCuller.dequeue();
					
					// push embedded resources onto the stack at the same depth
					urlStackQueue.push(
						new QualifiedURL(
							false,
							atomicCuller.getCullingURL().toString(),
							currentDepth,
							currentTID,true));

					numberOfAtomicLinks++;
				}

				// The number of embedded resources pushed for this page.
				reusableCR.setUnaggregatedResults(numberOfAtomicLinks);

				// reusableCR is cleared again below and on the next pass, so the aggregator is
				// handed getClone() rather than the shared instance.
				resultAggregator.aggregate(reusableCR.getClone(),traversalHistory);
			
				if (obeyVistedNodes) {
					
					traversalHistory.setVistedNodeInfo(qualifiedURL.getUrl(),reusableCR.getType(),reusableCR.getPartOfDomain(),reusableCR.getStatus(),reusableCR.getRequestType());
					// Once its info is stored, reusableCR serves as the scratch result for
					// replaying already-visited nodes.
					reusableCR.clear();
					traversalHistory.processAlreadyVistedNodes(reusableCR,resultAggregator);
				}

				// Next transaction ID
				currentTID++;
				
				failedRetryAttempts = 0;
				firstAttempt = false;

			} catch (ThreadTimeoutException ie) {
				// Try to repush any stalled nodes
				if (failedRetryAttempts < 5) {

					crawlForwardingHook.debugHook("DEBUG_MESSAGE",
							new StringBuffer("WARNING: Connection failure, attempting to retry: ").append(weburl.toString()).toString());
										
					// The same QualifiedURL goes back through push, and currentTID is not
					// advanced, so the retry reuses this transaction ID. failedRetryAttempts is
					// shared by all URLs and is reset only by a success or a give-up. One URL
					// therefore gets at most six tries in a row: five retries while the count runs
					// from 0 to 4, then the give-up branch.
					urlStackQueue.push(qualifiedURL);
					failedRetryAttempts++;
				} else {
					// Resetting here gives the next URL a full retry budget. The URL itself is
					// dropped and never counted in nodesVisited.
					failedRetryAttempts = 0;
					crawlForwardingHook.debugHook("DEBUG_MESSAGE",
							new StringBuffer("CRITICAL: Connection failure,  giving up on: \"").append(weburl.toString()).append("\"").toString());
					crawlForwardingHook.debugHook("DEBUG_THROWABLE",ie);

					// Notify user in one location.
					crawlForwardingHook.infoHook("INFO_IMPORTANT", 
							new StringBuffer("The Site Investigator has encountered a critical to connection problem while attempting to access the following URL: \"").append(
									weburl.toString()).append("\"").toString());

					// Notify for logging
					if (firstAttempt)
							crawlForwardingHook.infoHook("INFO_CONNECT_PROBLEM", 
									new StringBuffer("The Site Investigator has encountered a critical connection problem while attempting to access the following URL: \"").append(
											weburl.toString()).append("\"").toString());
				}

			} catch (MonitorException mex) {
				// Try to repush any stalled nodes
				if (failedRetryAttempts < 5) {
					crawlForwardingHook.debugHook("DEBUG_MESSAGE",
						new StringBuffer("WARNING: Connection failure, attempting to retry: ").append(weburl.toString()).toString());

					urlStackQueue.push(qualifiedURL);
					failedRetryAttempts++;
				} else {
					failedRetryAttempts = 0;
					crawlForwardingHook.debugHook("DEBUG_MESSAGE",
						new StringBuffer("CRITICAL: Connection failure,  giving up on: \"").append(weburl.toString()).append("\"").toString());
					crawlForwardingHook.debugHook("DEBUG_THROWABLE",mex);

					// Notify user in one location.
					crawlForwardingHook.infoHook("INFO_IMPORTANT", 
							new StringBuffer("The Site Investigator has encountered a critical to connection problem while attempting to access the following URL: \"").append(
									weburl.toString()).append("\"").toString());

					// Notify for logging
					if (firstAttempt)
						crawlForwardingHook.infoHook("INFO_CONNECT_PROBLEM", 
								new StringBuffer("The Site Investigator has encountered a critical connection problem while attempting to access the following URL: \"").append(
										weburl.toString()).append("\"").toString());
				}
			} catch (IOException ioex) {
				// Try to repush any stalled nodes
				if (failedRetryAttempts < 5) {
					crawlForwardingHook.debugHook("DEBUG_MESSAGE",
						new StringBuffer("WARNING: Connection failure, attempting to retry: ").append(weburl.toString()).toString());
	
					urlStackQueue.push(qualifiedURL);
					failedRetryAttempts++;
				} else {
					failedRetryAttempts = 0;
					crawlForwardingHook.debugHook("DEBUG_MESSAGE",
						new StringBuffer("CRITICAL: Connection failure,  giving up on: \"").append(weburl.toString()).append("\"").toString());
					crawlForwardingHook.debugHook("DEBUG_THROWABLE",ioex);

					// Notify user in one location.
					crawlForwardingHook.infoHook("INFO_IMPORTANT", 
							new StringBuffer("The Site Investigator has encountered a critical to connection problem while attempting to access the following URL: \"").append(
									weburl.toString()).append("\"").toString());

					// Notify for logging
					if (firstAttempt)
						crawlForwardingHook.infoHook("INFO_CONNECT_PROBLEM", 
								new StringBuffer("The Site Investigator has encountered a critical connection problem while attempting to access the following URL: \"").append(
										weburl.toString()).append("\"").toString());
				}
			} catch (Exception ex) {

				// Try to repush any stalled nodes
				if (failedRetryAttempts < 5) {
					crawlForwardingHook.debugHook("DEBUG_MESSAGE",
						new StringBuffer("WARNING: Unanticipated Exception, attempting to retry: ").append(weburl.toString()).toString());

					crawlForwardingHook.debugHook("DEBUG_THROWABLE", ex);
					
					urlStackQueue.push(qualifiedURL);
					failedRetryAttempts++;
				} else {
					failedRetryAttempts = 0;
					crawlForwardingHook.debugHook("DEBUG_MESSAGE",
						new StringBuffer("CRITICAL: Unanticipated Exception,  giving up on: \"").append(weburl.toString()).append("\"").toString());
					crawlForwardingHook.debugHook("DEBUG_THROWABLE",ex);

					// Notify user in one location.
					crawlForwardingHook.infoHook("INFO_IMPORTANT", 
							new StringBuffer("The Site Investigator has encountered an unanticipated critical failure while attempting to access the following URL: \"").append(
									weburl.toString()).append("\"").toString());

					// Notify for logging
					if (firstAttempt)
						crawlForwardingHook.infoHook("INFO_CONNECT_PROBLEM", 
								new StringBuffer("The Site Investigator has encountered a critical connection problem while attempting to access the following URL: \"").append(
										weburl.toString()).append("\"").toString());
				}
			} catch (Error ex) {
				// An Error is not retried and does not touch failedRetryAttempts. The URL is
				// dropped and the loop goes on with the next one.
				crawlForwardingHook.debugHook("DEBUG_MESSAGE",
						new StringBuffer("CRITICAL: Unanticipated Error (!!),  giving up on: \"").append(weburl.toString()).append("\"").toString());
				crawlForwardingHook.debugHook("DEBUG_THROWABLE",ex);

				// Notify user in one location.
				crawlForwardingHook.infoHook("INFO_IMPORTANT", 
						new StringBuffer("The Site Investigator has encountered an unanticipated critical failure while attempting to access the following URL: \"").append(
								weburl.toString()).append("\"").toString());
			}
		}

		// We're done. Flush any results still waiting in the aggregator.
		if (resultAggregator.size() > 0) {
			crawlForwardingHook.debugHook("DEBUG_MESSAGE",
				"WARNING: Result Aggregator did not finish processing... Now purging remainder of results.");
			// Runs whether the loop ended by emptying the queue or by a stop.
			resultAggregator.purge();
		}

		// No stop was requested, so the session completed.
		if (exitStatus == (SESSION_INCOMPLETE | NO_ERROR)) {
			// exitStatus still equal to 0x0101 (257) means stopCrawl never ran, so it becomes
			// SESSION_COMPLETE (0). Any stop reason, including a user stop, is kept.
			exitStatus = SESSION_COMPLETE;
		}

		crawlForwardingHook.infoHook("INFO_IMPORTANT", 
				new StringBuffer("The Site Investigator has finished with the following  termination status: ").append(makeSenseOfExitCode(exitStatus)).toString());

		// Clean out the stack
		while (urlStackQueue.size() > 0) {
			// URLs left over after a stop are discarded without being reported.
			urlStackQueue.pop();
		}

		crawlForwardingHook.traceHook("TRACE_EXIT",
			new StringBuffer("int WebCrawler.startCrawl() with ").append(exitStatus).toString());
			
		return exitStatus;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Requests that the running crawl stop.
	 */
	public void stopCrawl()
	{
		// Overwrites any status already set, including a limit reason.
		crawlForwardingHook.traceHook("TRACE_ENTRY",
			"void WebCrawler.stopCrawl()");	

			// Allow override of current exit status.
		stopCrawl(SESSION_INCOMPLETE | USER_INTERRUPTED);
		crawlForwardingHook.infoHook("INFO_IMPORTANT", "A request was issued to STOP the task.");

		crawlForwardingHook.traceHook("TRACE_EXIT",
			"void WebCrawler.stopCrawl()");	
		
	}

	////////////////////////////////////////////////////////////////////////////
	private void stopCrawl(int exitAnswer)
	{
		crawlForwardingHook.traceHook("TRACE_ENTRY",
			"void WebCrawler.stopCrawl(int)");	

		// The loop sees this at its next test. A later stopCrawl call overwrites the status set by
		// an earlier one.
		shouldRun = false;
		exitStatus = exitAnswer;

		crawlForwardingHook.traceHook("TRACE_EXIT",
			"void WebCrawler.stopCrawl(int)");	

	}
}
