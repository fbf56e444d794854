package com.syrerio.xtela.crawler.parsing;

import com.syrerio.xtela.availability.net.HttpURLConnectionHelper;
import com.syrerio.xtela.crawler.ConnectionProcessor;
import com.syrerio.xtela.crawler.common.ForwardingHook;
import com.syrerio.xtela.crawler.common.models.ConnectionInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The RobotsParser parses a robots.txt file and accesses the lists of disallowed areas.
 *
 * The robots.txt file provides a method for specifying areas of a website that webcrawlers should <B>not</B> visit.
 *
 * The robots.txt file is described as follows:
 * <blockquote>
 * <pre>
 * The "/robots.txt" file is a text file, with one or more records. Usually contains a single record looking like this:
 * 
 * User-agent: *
 * Disallow: /cgi-bin/
 * Disallow: /tmp/
 * Disallow: /~user/
 *
 * </pre>
 * 
 * In this example, three directories are excluded.
 * 
 * Note that you need a separate "Disallow" line for every URL prefix you want to exclude -- you cannot say "Disallow: /cgi-bin/ /tmp/" on a single line. Also, you may not have blank lines in a record, as they are used to delimit multiple records.
 * 
 * Note also that globbing and regular expression are not supported in either the User-agent or Disallow lines. The '*' in the User-agent field is a special value meaning "any robot". Specifically, you cannot have lines like "User-agent: *bot*", "Disallow: /tmp/*" or "Disallow: *.gif".
 * 
 * What you want to exclude depends on your server. Everything not explicitly disallowed is considered fair game to retrieve. Here follow some examples:
 * 
 * <B>To exclude all robots from the server:</B>
 * User-agent: *
 * Disallow: /
 * 
 * <B>To allow all robots complete access:</B>
 * User-agent: *
 * Disallow:
 * 
 * (or just create an empty "/robots.txt" file, or don't use one at all)
 * 
 * <B>To exclude all robots from part of the server:</B>
 * User-agent: *
 * Disallow: /cgi-bin/
 * Disallow: /tmp/
 * Disallow: /junk/
 * 
 * <B>To exclude a single robot:</B>
 * User-agent: BadBot
 * Disallow: /
 * 
 * <B>To allow a single robot:</B>
 * User-agent: WebCrawler
 * Disallow:
 * 
 * User-agent: *
 * Disallow: /
 * 
 * <B>To exclude all files except one:</B>
 * User-agent: *
 * Disallow: /~user/stuff/
 * </blockquote>
 */

public class RobotsParser {

	/**
	 * Keys of agentList are User-agent values exactly as written in the file, and lookups are
	 * case-sensitive. Each value is a Vector of Disallow prefixes.
	 */
	private String currentUserAgent;
	// the rule lists of the agents named by the current record's User-agent lines
	private Vector currentGroup;
	/**
	 * This is true when the previous field line was User-agent, so a following User-agent joins
	 * the same record instead of starting a new one.
	 */
	private boolean lastLineWasAgent;
	private Hashtable agentList;
	private ForwardingHook forwardingHook;
	private String userAgentID;

	//constructor will default to using printstreams instead of logging mechanism.
	public RobotsParser(){
		agentList = new Hashtable();
		userAgentID = "RobotsParser";
	}

	public RobotsParser(ForwardingHook forwardingHook, String userAgentID){
		this.forwardingHook = forwardingHook;
		this.userAgentID = userAgentID;
		agentList = new Hashtable();
	}


	/**
	 * After a reset the "*" entry always exists and is the current group. Disallow lines that come
	 * before any User-agent line therefore apply to "*".
	 */
	private void clear(){

		agentList.clear();
		currentUserAgent = "*"; //default is any agent
		agentList.put(currentUserAgent, new Vector());
		currentGroup = new Vector();
		currentGroup.addElement(agentList.get(currentUserAgent));
		lastLineWasAgent = false;

	}	//end clear()

	/**
	 * This replaces the rules of any earlier site. If the fetch fails, the empty result leaves
	 * only an empty "*" list, so nothing is excluded.
	 */
	public void cullExclusions(String siteURL, ConnectionProcessor connectionProcessor){

		clear();
		parse(getRobotsFile(siteURL, connectionProcessor));

	}	//end cullExclusions()

	private void debug(Throwable t, String debugMessage){

		if(forwardingHook != null){
			forwardingHook.debugHook("DEBUG_MESSAGE", debugMessage);
			forwardingHook.debugHook("DEBUG_THROWABLE", t);
		}else{
			System.err.println(debugMessage);
			t.printStackTrace(System.err);
		}

	}	//end debug()

	/**
	 * Lookup order is "agent/machine", then agent, then "*". A named agent with no Disallow lines
	 * gets an empty list and does not fall back to "*". Before any cull, the result is an empty
	 * array.
	 */
	public String[] getExclusionsForAgent(String userAgent, String userMachine){

		Vector excludedPaths;

		//if we have a user agent + name combination, then use that
		if(agentList.containsKey(userAgent + "/" + userMachine)){
			excludedPaths = (Vector)agentList.get(userAgent + "/" + userMachine);
		//else if we have just a user agent then use that
		}else if(agentList.containsKey(userAgent)){
			excludedPaths = (Vector)agentList.get(userAgent);
		//else if are  looking to exclude all user agents then do that
		}else if(agentList.containsKey("*")){
			excludedPaths = (Vector)agentList.get("*");
		//else - shouldn't get here
		}else{
			excludedPaths = new Vector();
		}

		//create our array and convert the vector into it
		String[] exclusions = new String[excludedPaths.size()];

		//fill the array
		for(int i=0; i < excludedPaths.size(); i++){
			exclusions[i] = (String)excludedPaths.elementAt(i);
		}

		return exclusions;

	}	//end getExclusionsForAgent

	private String getRobotsFile(String siteURL, ConnectionProcessor connectionProcessor){

		String getResult = "";
		ConnectionInfo connectionInfo = new ConnectionInfo();
		HttpURLConnection siteConnection = null;
		try{
			URL siteurl = new URL(siteURL);
			URL robotsURL = new URL(siteurl, "/robots.txt");
			//make sure this URL is valid
			connectionInfo.setRequestMethod("HEAD");
			connectionProcessor.scopeUrl(robotsURL, connectionInfo);
			//and fetch the remote file
			connectionInfo.setRequestMethod("GET");
			siteConnection = connectionProcessor.buildHttpURLConnection(connectionInfo);
			siteConnection.setRequestProperty("User-agent", userAgentID);
			getResult = HttpURLConnectionHelper.getContent(siteConnection);
			siteConnection.disconnect();
		}catch(MalformedURLException e){
			debug(e, "Could not create a valid URL to get robots.txt from.");
		}catch(IOException e){
			if (siteConnection != null){
				siteConnection.disconnect();
			}
			debug(e, "Could not read the robots.txt file.");
		}catch(ClassCastException e){
			debug(e, "URL specified does not point to a web server.");
		}

		return getResult;

	}	//end getRobotsFile()

	/**
	 * Blank lines never reach here, so a record ends only when a User-agent line follows another
	 * field. The same agent named in two records accumulates both sets of rules.
	 */
	private void handleLine(String linePrefix, String lineInfo){

		//if it's a disallow line, and our lineInfo is not empty, set the Vectors of the record's agents...
		if (linePrefix.equalsIgnoreCase("disallow:") && (!lineInfo.equals(""))){
			for (int i=0; i < currentGroup.size(); i++){
				((Vector)currentGroup.elementAt(i)).addElement(lineInfo);
			}
		}
		
		//if we are looking at a user agent and have set the agent specific stuff up
		if (linePrefix.equalsIgnoreCase("user-agent:")){
			currentUserAgent = lineInfo;
			if (!agentList.containsKey(currentUserAgent)){
				agentList.put(currentUserAgent, new Vector());
			}
			//consecutive User-agent lines share the record's rules
			if (!lastLineWasAgent){
				currentGroup = new Vector();
			}
			currentGroup.addElement(agentList.get(currentUserAgent));
		}
		// Any field other than User-agent, including an unknown one, ends a run of User-agent
		// lines.
		lastLineWasAgent = linePrefix.equalsIgnoreCase("user-agent:");

	}	//end handleLine()

	private void parse(String robotsFileContents){

		// Runs of line breaks form one delimiter, so CRLF endings and blank lines produce no
		// tokens.
		StringTokenizer contentTokenizer = new StringTokenizer(robotsFileContents, "\n\r\f");

		String line;
		while (contentTokenizer.hasMoreTokens()){

			//look at each line
			line = contentTokenizer.nextToken().trim();
			parseLine(line);

		}

	}	//end parse

	/**
	 * Everything after the first '#' is dropped. The field name is the first whitespace-delimited
	 * token and is compared with its colon, so "Disallow:/tmp" or "Disallow :" is not recognised.
	 */
	private void parseLine(String lineContents){

		String cleanedLine = "";
		String lineID = "", lineInfo = "";

		// Get rid of any comment portion of the current line
		StringTokenizer commentStripper = new StringTokenizer(lineContents, "#");

		// make sure this line has something in it worth looking at, and is not all comment
		if (commentStripper.hasMoreTokens() && !lineContents.startsWith("#")){
			//if so, get the comment free part
			cleanedLine = commentStripper.nextToken().trim();
		}

		// Set a tokenizer to split the current line into parts: the field name and the rest of the line
		StringTokenizer contentTokenizer = new StringTokenizer(cleanedLine, " \t");

		//find out if we have a field name
		if (contentTokenizer.hasMoreTokens()){

			lineID = contentTokenizer.nextToken();

			//find out if anything follows the field name
			if (contentTokenizer.hasMoreTokens()){
				//take the rest of the line
				lineInfo = contentTokenizer.nextToken("").trim();
			}

			handleLine(lineID, lineInfo);

		}

	}	//end parseLine

}	//end RobotsParser
