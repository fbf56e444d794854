/*
 * Crawls a site served in the JVM and checks the crawler's results and the requests the site
 * records. The tests cover links found in many HTML elements, a meta refresh, a base href and a
 * redirect. They also cover embedded resources and the aggregate size of their page, the agent
 * name and extra request headers, and repeat reports of a revisited node. Each test asserts on
 * what the Recorder listener saw and on the site's ordered request log.
 */
package com.syrerio.xtela.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.Headers;
import com.syrerio.xtela.crawler.common.models.CrawlResult;

import java.net.HttpURLConnection;
import java.util.Vector;

import org.junit.Test;

/**
 * Crawling a site, embedded resources, request headers
 * and revisits.
 */
public class CrawlTest extends CrawlerTestBase
{
	/**
	 * These are every page the root reaches. The query string stays part of the expected URL.
	 */
	private static final String[] LINKED = { "/a.html", "/area.html", "/frame.html", "/iframe.html",
		"/bq.html", "/del.html", "/ins.html", "/q.html", "/CasePage.html?v=1&w=2", "/base.html", "/moved.html",
		"/target.html", "/dir/deep.html" };

	@Test
	public void crawlsEveryLinkedPageOnce() throws Exception
	{
		// The meta refresh encodes & as &amp;, and the crawler must decode it to reach
		// /CasePage.html?v=1&w=2.
		String root = "<html><head><meta http-equiv=\"refresh\" content=\"0; URL=CasePage.html?v=1&amp;w=2\"></head><body>"
			+ "<a href=\"a.html\">a</a><map name=\"m\"><area href=\"area.html\"></map>"
			+ "<iframe src=\"iframe.html\"></iframe>"
			+ "<blockquote cite=\"bq.html\">b</blockquote><del cite=\"del.html\">d</del>"
			+ "<ins cite=\"ins.html\">i</ins><q cite=\"q.html\">q</q>"
			+ "<a href=\"missing.html\">m</a><a href=\"moved.html\">r</a><a href=\"base.html\">b</a>"
			+ "<frameset><frame src=\"frame.html\"></frameset></body></html>";
		site.html("/", root);
		for (int i = 0; i < LINKED.length; i++)
			site.html(LINKED[i].replaceFirst("\\?.*", ""), "<html><body>page " + LINKED[i] + "</body></html>");
		// This replaces the page served at /moved.html with a 302 to target.html. target.html is
		// then reached only through the redirect.
		site.page("/moved.html", new TestSite.Page(302, null, "", "Location", "target.html"));
		// The base href makes the relative link deep.html resolve to /dir/deep.html.
		site.html("/base.html", "<html><head><base href=\"" + site.url("/dir/") + "\"></head>"
			+ "<body><a href=\"deep.html\">deep</a></body></html>");

		assertEquals(WebCrawler.SESSION_COMPLETE, crawler.startCrawl());

		for (int i = 0; i < LINKED.length; i++)
		{
			CrawlResult result = recorder.resultFor(site.url(LINKED[i]));
			assertNotNull("one result for " + LINKED[i], result);
			assertFalse(result.getEmbedded());
		}
		CrawlResult a = recorder.resultFor(site.url("/a.html"));
		assertEquals(200, a.getStatus());
		assertEquals("<html><body>page /a.html</body></html>".length(), a.getContentLength());
		assertEquals(site.url("/"), a.getReferringURL());
		assertEquals(1, site.count("HEAD /a.html"));
		// Each page's GET must come directly after its HEAD.
		assertEquals(site.requests.indexOf("HEAD /a.html") + 1, site.requests.indexOf("GET /a.html"));

		assertEquals(404, recorder.resultFor(site.url("/missing.html")).getStatus());
		assertEquals(302, recorder.resultFor(site.url("/moved.html")).getStatus());
		assertEquals(site.url("/moved.html"), recorder.resultFor(site.url("/target.html")).getReferringURL());
		assertEquals(site.url("/base.html"), recorder.resultFor(site.url("/dir/deep.html")).getReferringURL());
		// Asking for the lowercase path would miss, so the URL's case must be kept.
		assertEquals(0, site.count("GET /casepage.html"));
		// This counts LINKED, the root and the 404 of missing.html: 13 + 2 = 15 results.
		assertEquals(LINKED.length + 2, recorder.results.size());
	}

	@Test
	public void redirectIsReportedWhateverTheJvmDefaultAndLeavesItAlone() throws Exception
	{
		site.page("/", new TestSite.Page(302, null, "", "Location", "target.html"));
		site.html("/target.html", "<html><body>t</body></html>");
		crawler.setObeyRobots(false);
		boolean saved = HttpURLConnection.getFollowRedirects();
		// The JVM-wide default is forced on to show that the crawler still reports the 302 itself
		// and leaves the flag as it found it. The finally block restores the flag.
		HttpURLConnection.setFollowRedirects(true);
		try
		{
			crawler.startCrawl();
			assertTrue(HttpURLConnection.getFollowRedirects());
		}
		finally
		{
			HttpURLConnection.setFollowRedirects(saved);
		}

		assertEquals(302, recorder.resultFor(site.url("/")).getStatus());
		assertEquals(site.url("/"), recorder.resultFor(site.url("/target.html")).getReferringURL());
	}

	@Test
	public void embeddedResourcesComeRightAfterTheirPageAndAddToItsSize() throws Exception
	{
		site.html("/", "<html><head profile=\"prof.txt\"></head><body background=\"bg.gif\">"
			+ "<img src=\"img.gif\"><script src=\"s.js\"></script><applet code=\"Applet.class\"></applet>"
			+ "<object data=\"obj.bin\"></object><input type=\"image\" src=\"btn.gif\">"
			+ "<a href=\"second.html\">2</a></body></html>");
		site.html("/second.html", "<html><body><img src=\"img.gif\"></body></html>");
		String[] embedded = { "/prof.txt", "/bg.gif", "/img.gif", "/s.js", "/Applet.class", "/obj.bin", "/btn.gif" };
		int embeddedSize = 0;
		for (int i = 0; i < embedded.length; i++)
		{
			// Each resource's size is 100 times its position, from 100 up to 700, which gives
			// embeddedSize = 2800.
			site.page(embedded[i], new TestSite.Page(200, "application/octet-stream", "x".repeat(100 * (i + 1))));
			embeddedSize += 100 * (i + 1);
		}

		assertEquals(WebCrawler.SESSION_COMPLETE, crawler.startCrawl());

		int pageGet = site.requests.indexOf("GET /");
		for (int i = 0; i < embedded.length; i++)
		{
			CrawlResult result = recorder.resultFor(site.url(embedded[i]));
			assertTrue(embedded[i], result.getEmbedded());
			assertEquals(100 * (i + 1), result.getContentLength());
			assertEquals(site.url("/"), result.getReferringURL());
			int head = site.requests.indexOf("HEAD " + embedded[i]);
			// Each resource's HEAD must fall within the seven requests that follow the page's GET.
			assertTrue(embedded[i] + " requested right after its page", head > pageGet && head <= pageGet + embedded.length);
		}
		CrawlResult page = recorder.resultFor(site.url("/"));
		// The page's aggregate size is its own length plus the 2800 bytes of its resources.
		assertEquals(page.getContentLength() + embeddedSize, page.getAggregateSize());
		CrawlResult second = recorder.resultFor(site.url("/second.html"));
		assertEquals(site.url("/"), second.getReferringURL());
		// img.gif is the 300-byte entry. It is fetched once but counted in both pages' aggregate
		// sizes.
		assertEquals("shared image counts in both pages", second.getContentLength() + 300, second.getAggregateSize());
		assertEquals(1, site.count("HEAD /img.gif"));
	}

	@Test
	public void agentNameAndExtraHeadersGoWithEveryPageRequest() throws Exception
	{
		site.html("/", "<html><body><a href=\"a.html\">a</a><img src=\"i.gif\"></body></html>");
		site.html("/a.html", "<html><body>a</body></html>");
		crawler.setAgentName("TestBot/2.0");
		crawler.addExtraHttpRequestProperty("X-Crawl-Test", "yes");

		crawler.startCrawl();

		int pageRequests = 0;
		for (int i = 0; i < site.requests.size(); i++)
		{
			Headers headers = site.requestHeaders.elementAt(i);
			// The agent name goes with every request, including robots.txt. The extra header is
			// checked only on the other requests.
			assertEquals(site.requests.elementAt(i), "TestBot/2.0", headers.getFirst("User-agent"));
			if (!site.requests.elementAt(i).endsWith("/robots.txt"))
			{
				assertEquals(site.requests.elementAt(i), "yes", headers.getFirst("X-Crawl-Test"));
				pageRequests++;
			}
		}
		// i.gif is not served by the site, so this count also fixes how many requests that missing
		// image costs.
		assertEquals(5, pageRequests);
	}

	@Test
	public void revisitedNodeIsReportedAgainOnlyWhenAsked() throws Exception
	{
		String mail = "<a href=\"mailto:someone@example.invalid\">m</a>";
		site.html("/", "<html><body><a href=\"a.html\">a</a><a href=\"b.html\">b</a>" + mail
			+ "<a href=\"d.html\">d</a></body></html>");
		site.html("/a.html", "<html><body><a href=\"c.html\">c</a>" + mail + "</body></html>");
		site.html("/b.html", "<html><body><a href=\"c.html\">c</a></body></html>");
		site.html("/d.html", "<html><body><a href=\"c.html\">c</a></body></html>");
		site.html("/c.html", "<html><body>c</body></html>");

		crawler.startCrawl();
		assertEquals(1, recorder.resultsFor(site.url("/c.html")).size());

		// clear resets the crawler's state so c.html is visited afresh. The recorder is emptied
		// separately.
		crawler.clear();
		recorder.results.clear();
		crawler.setObeyVistedNodes(true);
		crawler.startCrawl();

		Vector c = recorder.resultsFor(site.url("/c.html"));
		// With repeat reporting on, c.html is reported once per referrer, in crawl order a, b, d.
		assertEquals("each repeat visit is reported", 3, c.size());
		assertEquals(site.url("/a.html"), ((CrawlResult) c.elementAt(0)).getReferringURL());
		assertEquals(site.url("/b.html"), ((CrawlResult) c.elementAt(1)).getReferringURL());
		assertEquals("each with its own referrer", site.url("/d.html"), ((CrawlResult) c.elementAt(2)).getReferringURL());
		assertEquals(200, ((CrawlResult) c.elementAt(1)).getStatus());
		// the mailto node fails, and is reported again from a.html under the first commit's key, with no "null"
		assertEquals(1, recorder.resultsFor("mailto:////someone@example.invalid").size());
	}
}
