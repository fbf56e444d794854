/*
 * Checks basic authentication against the in-JVM test site. A Protected page serves its body only
 * when the request carries the exact expected credentials header. Otherwise it answers a 401 or
 * 407 challenge naming a realm. The first test checks that credentials go only to the challenged
 * realm on the crawled host. The second points the JVM's HTTP proxy at the test site itself and
 * checks that the proxy credentials are sent.
 */
package com.syrerio.xtela.crawler;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.syrerio.xtela.crawler.common.models.AuthRealm;
import com.syrerio.xtela.crawler.common.models.CrawlResult;

import java.util.Base64;

import org.junit.Test;

/**
 * Basic authentication for a realm, and proxy credentials.
 */
public class AuthTest extends CrawlerTestBase
{
	/**
	 * Builds the header value, for example "Basic " followed by the Base64 of "u:p" for user u and
	 * password p. getBytes uses the platform charset, which is the same as ASCII for these ASCII
	 * credentials.
	 */
	private static String basic(String user, String password)
	{
		return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes());
	}

	/** A page that answers 401 (or 407) unless the request carries the credentials. */
	private static class Protected extends TestSite.Page
	{
		private String header;
		private String expected;
		private TestSite.Page challenge;

		Protected(String body, boolean proxy, String realm, String user, String password)
		{
			super(200, "text/html", body);
			header = proxy ? "Proxy-Authorization" : "Authorization";
			expected = basic(user, password);
			// The challenge is built once per page, with 407 and Proxy-Authenticate in proxy mode,
			// or 401 and WWW-Authenticate otherwise.
			challenge = new TestSite.Page(proxy ? 407 : 401, null, "",
				proxy ? "Proxy-Authenticate" : "WWW-Authenticate", "Basic realm=\"" + realm + "\"");
		}

		TestSite.Page answer(HttpExchange exchange)
		{
			// A request without the header gives null, which never equals the expected value, so
			// it receives the challenge.
			return expected.equals(exchange.getRequestHeaders().getFirst(header)) ? this : challenge;
		}
	}

	private static AuthRealm realm(String name, String user, String password)
	{
		AuthRealm realm = new AuthRealm();
		realm.setRealmName(name);
		realm.setUsername(user);
		realm.setPassword(password);
		return realm;
	}

	@Test
	public void credentialsOfTheChallengedRealmAreSent() throws Exception
	{
		String outside = "http://localhost:" + site.port() + "/members.html";
		site.html("/", "<html><body><a href=\"members.html\">m</a><a href=\"staff.html\">s</a><a href=\"" + outside
			+ "\">o</a><a href=\"bare.html\">b</a><a href=\"scheme.html\">s</a></body></html>");
		site.page("/members.html", new Protected("<html><body>members</body></html>", false, "Members", "alice", "secret"));
		site.page("/staff.html", new Protected("<html><body>staff</body></html>", false, "Staff", "carol", "pw"));
		site.page("/bare.html", new TestSite.Page(401, null, ""));
		site.page("/scheme.html", new TestSite.Page(401, null, "", "WWW-Authenticate", "Basic"));
		// Only the "Members" realm matches a challenge. The first realm belongs to no page, so a
		// crawler that sent it would fail the members assertions.
		crawler.setAuthRealms(new AuthRealm[] { realm("Other", "bob", "x"), realm("Members", "alice", "secret") });

		crawler.startCrawl();

		CrawlResult members = recorder.resultFor(site.url("/members.html"));
		assertEquals(200, members.getStatus());
		assertEquals("alice", members.getAuthUser());
		assertEquals("<html><body>members</body></html>".length(), members.getContentLength());
		// Exactly one GET of the page shows that the credentials went with that GET, with no
		// unauthenticated GET before it.
		assertEquals(1, site.count("GET /members.html"));
		CrawlResult staff = recorder.resultFor(site.url("/staff.html"));
		assertEquals("no credentials for that realm", 401, staff.getStatus());
		assertEquals("", staff.getAuthUser());
		// The link names the same server by the name localhost, and the assertion expects no
		// credentials to be sent to it.
		assertEquals("no credentials for another host", 401, recorder.resultFor(outside).getStatus());
		assertEquals("no challenge", 401, recorder.resultFor(site.url("/bare.html")).getStatus());
		// Both a 401 without a challenge and a challenge with no realm name stay 401, because no
		// realm can be matched.
		assertEquals("a challenge with no realm", 401, recorder.resultFor(site.url("/scheme.html")).getStatus());
	}

	@Test
	public void proxyCredentialsAreSentOnA407() throws Exception
	{
		// The test site is also the proxy: every request goes through it.
		site.page("/", new Protected("<html><body><a href=\"a.html\">a</a></body></html>", true, "proxy", "puser", "ppass"));
		site.page("/a.html", new Protected("<html><body>a</body></html>", true, "proxy", "puser", "ppass"));
		crawler.setProxyUsername("puser");
		crawler.setProxyPassword("ppass");
		// These JVM-wide properties are saved and restored in the finally block, so the proxy
		// settings cannot leak into later tests.
		String[] keys = { "http.proxyHost", "http.proxyPort", "http.nonProxyHosts" };
		String[] saved = new String[keys.length];
		for (int i = 0; i < keys.length; i++)
			saved[i] = System.getProperty(keys[i]);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.port()));
		// only an empty list lets requests to 127.0.0.1 go through the proxy
		System.setProperty("http.nonProxyHosts", "");
		try
		{
			crawler.startCrawl();
		}
		finally
		{
			for (int i = 0; i < keys.length; i++)
				if (saved[i] == null)
					System.clearProperty(keys[i]);
				else
					System.setProperty(keys[i], saved[i]);
		}

		assertEquals(200, recorder.resultFor(site.url("/")).getStatus());
		assertEquals(200, recorder.resultFor(site.url("/a.html")).getStatus());
		// The last GET of a.html is taken because an earlier request may have been challenged.
		// That last GET must carry the proxy credentials.
		int index = site.requests.lastIndexOf("GET /a.html");
		assertEquals(basic("puser", "ppass"), site.requestHeaders.elementAt(index).getFirst("Proxy-Authorization"));
	}
}
