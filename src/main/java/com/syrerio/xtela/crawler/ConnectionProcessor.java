package com.syrerio.xtela.crawler;

import com.syrerio.xtela.availability.net.HttpURLConnectionHelper;
import com.syrerio.xtela.crawler.common.ForwardingHook;
import com.syrerio.xtela.crawler.common.models.AuthRealm;
import com.syrerio.xtela.crawler.common.models.ConnectionInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The ConnectionProcessor is s class used to connect to the source of a baseURL.
 * A ConnectionProcessor first processes the baseURL into an HttpURLConnection, using authentication and 
 * proxy information made available from the creating class. When the baseURL has been fully specified regarding
 * proxy and authentication then content is accessed along with any relevant information such as content length and 
 * mime-type.
 * <p>
 * A ConnectionProcessor itself has no state beyond what is needed to create a consistent set of HTTP request headers.
 * It depends almost completely on the ConnectionInfo data class to commnunicate information back to the caller method.
 */

public class ConnectionProcessor {
	
	private ForwardingHook forwardingHook;
	private AuthRealm proxyAuthInfo;
	private AuthRealm[] authRealms;
	private String[] authHosts;
	private String userAgentID;

	/**
	 * The hook is used at once, so forwardingHook must not be null. Empty realm and host arrays
	 * keep the loops in scopeUrl safe before any setter is called.
	 */
	public ConnectionProcessor(ForwardingHook forwardingHook, String userAgentID) {
		this.forwardingHook = forwardingHook;
		this.forwardingHook.traceHook("TRACE_CTOR", "ConnectionProcessor()");
		proxyAuthInfo = new AuthRealm();
		authRealms = new AuthRealm[0];
		authHosts = new String[0];
		this.userAgentID = userAgentID;
	}

	/**
	 * Builds an HttpURLConnection with the relevant information from the ConnectionInfo
	 * structure with which it was provided. This method takes as the URL the value
	 * of the getURL method of the provided ConnectionInfo and uses the other 
	 * parts of the info structure to compose an HttpURLConnection that reflects
	 * the contained information. This method builds a connection and returns it.
	 * It does not connect to the provided URL.
	 * 
	 * @param conInfo The ConnectionInfo structure that contains the relevant information
	 * for constructing the HttpURLConnection.
	 * @throws IOException An IOException can occur if there is network problems or if
	 * the configuration information is mis-specified.
	 * @return The populated HttpURLConnection with the information specified in the ConnectionInfo.
	 */
	public HttpURLConnection buildHttpURLConnection(ConnectionInfo conInfo) throws IOException{
		forwardingHook.traceHook("TRACE_ENTRY", "HttpURLConnection ConnectionProcessor.buildHttpURLConnection(ConnectionInfo)");
		HttpURLConnection con = null;
		try {
			// A non-HTTP URL such as file: fails this cast with ClassCastException. That and
			// MalformedURLException are both rethrown below as IOException. MalformedURLException
			// is caught on its own so the bad URL can be logged.
			con = (HttpURLConnection)new URL(conInfo.getUrl()).openConnection();
			
			// if neccessary set up authentication for the proxy
			if (conInfo.isUsingProxy()){
				AuthRealm currentRealm = conInfo.getProxyRealm();
				// A null proxy realm (for example after setProxyAuthInfo(null)) means no proxy
				// credentials are added.
				if (currentRealm != null){
					HttpURLConnectionHelper.populateProxy(con, currentRealm.getUsername(), currentRealm.getPassword());
				}
			}
			
			// if neccessary set up authentication for web servers
			if (conInfo.isUsingAuthRealms()){
				AuthRealm[] authRealmList = conInfo.getRealmList();
				
				for (int i=0; i<authRealmList.length; i++){
					HttpURLConnectionHelper.populateAuth(con, authRealmList[i].getUsername(), authRealmList[i].getPassword());
				}
			}
			
			// Never let the JRE follow redirects, and disable caches so the
			// crawler always sees the current data and not a cached copy.
			con.setInstanceFollowRedirects(false);
			con.setUseCaches(false);
			// Set before the extra properties, so an extra property with the same key replaces
			// this User-agent value.
			con.setRequestProperty("User-agent", userAgentID);
			// Keys and values of the extra properties must be Strings, or the casts below throw.
			Hashtable extraProps = conInfo.getExtraProperties();
			if (extraProps != null && extraProps.size() > 0){
				Enumeration propKeys = extraProps.keys();
				while (propKeys.hasMoreElements()){
					String key = (String)propKeys.nextElement();
					String value = (String)extraProps.get(key);
					con.setRequestProperty(key, value);
				}
			}
			
			// if there is a special request method in place, use it
			if (!conInfo.getRequestMethod().equals("")){
				con.setRequestMethod(conInfo.getRequestMethod());
			}
			
		} catch (ClassCastException e){
			forwardingHook.debugHook("DEBUG_MESSAGE", "Connection was not a web connection... Bailing.");
			throw new IOException("Connection was not a web connection");
		} catch (MalformedURLException e){
			forwardingHook.debugHook("DEBUG_MESSAGE", "URL for connection was not correct... Bailing. (was: \"" + conInfo.getUrl() + "\"");
			throw new IOException("URL for connection was not correct");
		}
		forwardingHook.traceHook("TRACE_EXIT", "HttpURLConnection ConnectionProcessor.buildHttpURLConnection(ConnectionInfo)");
		return con;
	}
	
	/**
	 * Case-insensitive substring test. "text/html; charset=UTF-8" matches both "text/html" and
	 * "html". A null type (no Content-Type header) or a null expected string ends in false. An
	 * empty expected string matches any non-null type.
	 */
	private boolean evalTypeMatch(String realType, String expectedString){
		boolean realIsSubsetOfExpected = false;
		
		try {
		  // we use a match of the type String so text/html matches our test expressions. We don't
		  // need to be a perfect 1:1 match per mime-type, just good enough to discern a basic type.
		  realIsSubsetOfExpected = realType.toLowerCase().indexOf(expectedString.toLowerCase()) > -1;
		} catch (RuntimeException re){}

		return realIsSubsetOfExpected;
	}
	
	public AuthRealm[] getAuthRealms(){
		return authRealms;
	}
	
	public AuthRealm getProxyAuthInfo(){
		return proxyAuthInfo;
	}

	/**
	 * Sends the request and copies the response metadata into conInfo. Redirects are not followed,
	 * so a 3xx response is recorded here rather than chased.
	 */
	private void processConnection(HttpURLConnection urlCon, ConnectionInfo conInfo) throws IOException{
		forwardingHook.traceHook("TRACE_ENTRY", "void ConnectionProcessor.processConnection(HttpURLConnection, ConnectionInfo)");
		// now establish a connection so headers can be fetched
		urlCon.connect();
		
		// now lets gather up important content information
		conInfo.setResponseCode(urlCon.getResponseCode());
		conInfo.setMimeType(urlCon.getContentType());
		conInfo.setContentLength(urlCon.getContentLength());
		conInfo.setRequestMethod(urlCon.getRequestMethod());
		conInfo.setLastModified(urlCon.getLastModified());
		
		// extract any redirection information from our HTTP response headers
		if (conInfo.getResponseCode() > 299 && conInfo.getResponseCode() < 400){
			conInfo.setRedirectLocation(urlCon.getHeaderField("location"));
		}

		// parse the first header line to get the protocol and protocol version
		String httpStatusLine = urlCon.getHeaderField(0);
		httpStatusLine = httpStatusLine.trim();
		StringTokenizer spacedStringTokens = new StringTokenizer(httpStatusLine, " ");
		if (spacedStringTokens.countTokens() > 1) {
			String currentToken = spacedStringTokens.nextToken();
			StringTokenizer slashedTokens = new StringTokenizer(currentToken, "/");
			if (slashedTokens.countTokens() == 2){
				conInfo.setProtocol(slashedTokens.nextToken());
				conInfo.setProtocolVersion(slashedTokens.nextToken());
			}
		}

		forwardingHook.traceHook("TRACE_EXIT", "void ConnectionProcessor.processConnection(HttpURLConnection, ConnectionInfo)");
	}
	
	/**
	 * This method directly accesses the given URL specified by the ConnectionInfo and 
	 * provides data associated with that url into a ConnectionInfo structure
	 * @param conInfo - The URL to access along with association parameterization to give to the access
	 * @param htmData - A StringBuffer if accessed data is text of some format, such as HTML.
	 *                  If the data connection is of some binary format then this StringBuffer
	 *                  will have no value, and conInfo will provide content-length instead.
	 * @param expectedMimeType - The expected mimeType of the htmData based on the URLs extension
	 * @return true if the content was read into htmData.
	 * @throws IOException if the url cannot be interpreted into a HttpURLConnection
	 */

	public boolean processURL(ConnectionInfo conInfo, StringBuffer htmData, String expectedMimeType) throws IOException{
		forwardingHook.traceHook("TRACE_ENTRY", "ConnectionInfo ConnectionProcessor.processURL()");
		boolean gotContent = false;
		
		// build an HttpURLConnection based on the supplied connection info
		HttpURLConnection urlCon = buildHttpURLConnection(conInfo);
		urlCon.connect();
		
		conInfo.setMimeType(urlCon.getContentType());
		conInfo.setResponseCode(urlCon.getResponseCode());
		conInfo.setLastModified(urlCon.getLastModified());
		// we want to grab data only if the mime-type is already what we expect it to be
		if (evalTypeMatch(conInfo.getMimeType(), expectedMimeType) && (conInfo.getResponseCode() > 199 && conInfo.getResponseCode() < 300) ){
			if (HttpURLConnectionHelper.getContent(urlCon, htmData)){
				gotContent = true;
			} else {
				conInfo.setContentLength(urlCon.getContentLength());
			}
		} else {
			conInfo.setContentLength(urlCon.getContentLength());
		}
		
		// clean up this object
		urlCon.disconnect();
		forwardingHook.traceHook("TRACE_EXIT", "ConnectionInfo ConnectionProcessor.processURL()");
		// alert user of status of content
		return gotContent;
	}

	public ConnectionInfo scopeUrl(URL testUrl) throws IOException{
		forwardingHook.traceHook("TRACE_ENTRY", "ConnectionInfo ConnectionProcessor.scopeUrl(URL)");
		ConnectionInfo conInfo = new ConnectionInfo();
		scopeUrl(testUrl, conInfo);
		forwardingHook.traceHook("TRACE_EXIT", "ConnectionInfo ConnectionProcessor.scopeUrl(URL)");
		return conInfo;
	}
	
	/**
	 * Probes the URL with HEAD requests until no usable challenge is left. Each 401 or 407 adds
	 * credentials to conInfo and retries. The loop stops on any other status, on a non-basic
	 * scheme, or when the same challenge arrives twice in a row.
	 */
	public void scopeUrl(URL testUrl, ConnectionInfo conInfo) throws IOException{
		forwardingHook.traceHook("TRACE_ENTRY", "ConnectionInfo ConnectionProcessor.scopeUrl(URL)");
		boolean processing = true;

		// setting this to HEAD means we won't grab body information -- so in this case we are only scoping out requirements for the connection
		conInfo.setRequestMethod("HEAD");
		// The empty initial request never equals a parsed one, since parsing always sets a
		// non-empty type. So the first challenge is always acted on.
		AuthenticationRequest oldAuthHeaders = new AuthenticationRequest();
		AuthenticationRequest newAuthHeaders = new AuthenticationRequest();

		// populate the conInfo structure's url
		conInfo.setUrl(testUrl.toExternalForm());
		
		// process the URL to identify any proxy or authentication information required for them
		while (processing){
			// A fresh connection on every pass, so the credentials added in the previous pass are
			// applied to it.
			HttpURLConnection urlCon = buildHttpURLConnection(conInfo);
			processConnection(urlCon, conInfo);
			
			// Check if we need to authenticate against the proxy or host site
			if ((conInfo.getResponseCode() == 407) || (conInfo.getResponseCode() == 401)){
				// If we're told to authenticate against the proxy...
				if (conInfo.getResponseCode() == 407){
					newAuthHeaders.populateAuthenticationRequest("proxy-authenticate", urlCon.getHeaderField("proxy-authenticate"));
					// verify that we are not just cycling through the list of challenges and that our scheme is basic
					if (!newAuthHeaders.equals(oldAuthHeaders) && newAuthHeaders.getScheme().equals("basic")){
						// Uses whatever setProxyAuthInfo supplied; by default this is the empty
						// realm built in the constructor.
						conInfo.setProxyRealm(proxyAuthInfo);
						// populateAuthenticationRequest adds to its values table and never clears
						// it. Each new challenge therefore needs a new object.
						oldAuthHeaders = newAuthHeaders;
						newAuthHeaders = new AuthenticationRequest();
					} else {
						processing = false;
					}
				// Or we're told to authenticate against the web server...
				} else if (conInfo.getResponseCode() == 401){
					newAuthHeaders.populateAuthenticationRequest("www-authenticate", urlCon.getHeaderField("www-authenticate"));
					// verify that we are not just cycling through the list of challenges and that our scheme is basic
					if (!newAuthHeaders.equals(oldAuthHeaders) && newAuthHeaders.getScheme().equals("basic")){
						// iterate through our list of authorization realms and populate the baseURL's realm list with authentication data for
						// realms that the web server requested (aka the realms that were contained in the web-authenticate header message)
						String realmType = (String)newAuthHeaders.getValues().get("realm");
						// only the hosts of the crawl are sent the credentials of a realm
						boolean authHost = false;
						// authHosts must not be null here and must hold lower-case names, since
						// only the request host is lower-cased.
						for (int i=0; i<authHosts.length; i++){
							authHost |= testUrl.getHost().toLowerCase().equals(authHosts[i]);
						}
						for (int i=0; i<authRealms.length; i++){
							// Realm names are compared case-sensitively, and only for hosts listed
							// in authHosts.
							if (authHost && authRealms[i].getRealmName().equals(realmType)){
								conInfo.addRealmToList(authRealms[i]);
							}
						}
						oldAuthHeaders = newAuthHeaders;
						newAuthHeaders = new AuthenticationRequest();
					} else {
						processing = false;
					}					
				}
			} else {
				processing = false;
				urlCon.disconnect();
			}
			urlCon.disconnect();
		}
		forwardingHook.traceHook("TRACE_EXIT", "ConnectionInfo ConnectionProcessor.scopeUrl(URL)");
	}

	public void setAuthRealms(AuthRealm[] authRealms){
		if (authRealms != null){
			this.authRealms = authRealms;
		} else {
			this.authRealms = new AuthRealm[0];
		}
	}
	
	/**
	 * Sets the hosts that may be sent the credentials of the auth realms.
	 * @param authHosts the lower case host names of the crawl
	 */
	public void setAuthHosts(String[] authHosts){
		// Unlike setAuthRealms, null is stored as given.
		this.authHosts = authHosts;
	}

	public void setProxyAuthInfo(AuthRealm proxyAuthInfo){
		this.proxyAuthInfo = proxyAuthInfo;
	}
	
	/**
	 * One parsed challenge header. type is the header name, scheme is lower-cased, and values maps
	 * lower-cased parameter names to their values.
	 */
	private class AuthenticationRequest {
		private String type = "";
		private String scheme = "";
		private Hashtable values = new Hashtable();
	
		public AuthenticationRequest(){}
			
		/**
		 * Equal only when type, scheme and every parameter name and value match exactly.
		 */
		public boolean equals(AuthenticationRequest check){
			boolean same = true;
			Hashtable checkValues = check.getValues();
			
			// first check all general parameters
			same = ((this.type.equals(check.getType())) & (this.scheme.equals(check.getScheme()))) & (checkValues.size() == (values.size())); 
			
			Enumeration valueKeys = values.keys();
			while (same && valueKeys.hasMoreElements()){
				Object key = valueKeys.nextElement();
				
				// basically there are 2 conditions required to determine if our authentication headers are equal. First
				// the check-against object must have a value for the corresponding key in our values set. And then the values
				// of each object must be equal.
				if (!(checkValues.containsKey(key) && ((String)values.get(key)).equals(checkValues.get(key)))){
					same = false;
				}
			}
			
			return same;
		}
		
		public String getScheme(){
			return scheme;
		}
		
		public String getType(){
			return type;
		}
		public Hashtable getValues(){
			return values;
		}

		// this parser interprets the server header information by brute force character-by-character analysis
		private void parseValuesFromData(String data, Hashtable valueTable){
			StringBuffer currentValue = new StringBuffer();
			String currentKey = "";
			String currentEntry = "";
			
			boolean inQuotes = false;
			int dataLength = data.length();
			
			for (int i=0; i<dataLength; i++){
				char currentChar = data.charAt(i);

				// first we deal with the special characters that separate our keys and values
				// handle the come through when the character quoting is toggled
				if (currentChar == '"'){
					// we take no action when the open quote occurs, this just starts the value
					// the close quote means we've reached the end of the entry, so save it
					if (inQuotes){
						valueTable.put(currentKey, currentValue.toString());
						currentValue = new StringBuffer();
					}
					
					inQuotes = !inQuotes;
				// next, if it's a space or comma we might need to add it to the current value
				} else if ((currentChar == ' ') || (currentChar == ',')) {
					// we only add it to the current value if we're in quotes
					if (inQuotes){
						currentValue.append(currentChar);
					// otherwise it ends an unquoted value, so save it
					} else if (!currentKey.equals("") && currentValue.length() > 0){
						valueTable.put(currentKey, currentValue.toString());
						currentKey = "";
						currentValue = new StringBuffer();
					}
				// a single '=' means that we are preparing to switch from the key to the value
				} else if (currentChar == '='){
					if (inQuotes){
						currentValue.append(currentChar);
					} else {
						// switch from key parsing to value parsing
						currentKey = currentValue.toString().toLowerCase();
						currentValue = new StringBuffer();
					}
				// otherwise the character is appended on to whatever we're on
				} else {
					currentValue.append(currentChar);
				}
			}
			// an unquoted value may end the data
			if (!inQuotes && !currentKey.equals("") && currentValue.length() > 0){
				valueTable.put(currentKey, currentValue.toString());
			}
		}
				
		public void populateAuthenticationRequest(String type, String header){
			this.type = type;
			// a challenge may be missing, or hold only the scheme
			StringTokenizer tokens = new StringTokenizer(header == null ? "" : header.trim(), " ", false);
			if (tokens.hasMoreTokens()){
				scheme = tokens.nextToken().toLowerCase();
			}

			// fetch the rest of the string tokens, they will have in them all the parameters
			if (tokens.hasMoreTokens()){
				// Switching the delimiters to "" returns the whole rest of the header, including
				// its spaces.
				String data = tokens.nextToken("").trim();
				parseValuesFromData(data, values);
			}
		}
		/**
		 * Every value is written quoted, however it arrived. Parameters appear in Hashtable
		 * enumeration order, which is unspecified.
		 */
		public String toString(){
			StringBuffer buf = new StringBuffer();
			Enumeration valueKeys = values.keys();
			
			// first print the description
			buf.append(type);
			buf.append(": ");
			buf.append(scheme);
			while (valueKeys.hasMoreElements()){
				Object key = valueKeys.nextElement();
				buf.append(" ");
				buf.append(key);
				buf.append("=");

				// the parameter value is always quoted
				buf.append("\"");
				buf.append(values.get(key));
				buf.append("\"");
			}
			
			return buf.toString();
		}
	}
}
