/*
 * Checks how the crawler handles connection trouble. A Stalled page holds each request on a latch
 * until tearDown releases it, so with a tiny timeout every attempt times out. A port that was
 * opened and then closed gives a root nobody listens on. In both cases the crawl still ends with
 * SESSION_COMPLETE, and the failing URL gets no CrawlResult.
 */
package com.syrerio.xtela.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;

import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Unreachable and slow URLs are retried, then given up.
 */
public class ConnectionProblemTest extends CrawlerTestBase
{
	/**
	 * Counting down once in tearDown releases every stalled handler thread at the same time.
	 */
	private CountDownLatch release = new CountDownLatch(1);

	/** A page that does not answer until the test is over. */
	private class Stalled extends TestSite.Page
	{
		Stalled()
		{
			super(200, "text/html", "<html><body>late</body></html>");
		}

		TestSite.Page answer(HttpExchange exchange)
		{
			try
			{
				// The 30-second bound keeps a handler from hanging forever if tearDown never runs.
				release.await(30, TimeUnit.SECONDS);
			}
			catch (InterruptedException ie)
			{
			}
			return this;
		}
	}

	@Override
	public void tearDown()
	{
		release.countDown();
		super.tearDown();
	}

	@Test
	public void slowPageIsRetriedThenGivenUpAndTheCrawlGoesOn() throws Exception
	{
		site.html("/", "<html><body><a href=\"slow.html\">slow</a><a href=\"ok.html\">ok</a></body></html>");
		site.page("/slow.html", new Stalled());
		site.html("/ok.html", "<html><body>ok</body></html>");
		// The timeout is set to 1 so that the stalled HEAD request runs past it.
		crawler.setConnectionTimeout(1);

		assertEquals(WebCrawler.SESSION_COMPLETE, crawler.startCrawl());

		// Six HEADs are the first try plus five retries. The crawl then moves on to ok.html.
		assertEquals("first try and five retries", 6, site.count("HEAD /slow.html"));
		assertTrue(recorder.hasEvent("CRAWLING_INFO_IMPORTANT", site.url("/slow.html")));
		// A timed-out page is reported as important information, not as a connect problem.
		assertFalse(recorder.hasEvent("CRAWLING_INFO_CONNECT_PROBLEM", "slow.html"));
		assertNull(recorder.resultFor(site.url("/slow.html")));
		assertEquals(200, recorder.resultFor(site.url("/ok.html")).getStatus());
	}

	@Test
	public void unreachableRootIsAConnectProblem() throws Exception
	{
		// Port 0 takes a free port. Closing the socket leaves that port with no listener, so
		// connecting to it fails at once.
		ServerSocket socket = new ServerSocket(0);
		String closed = "http://127.0.0.1:" + socket.getLocalPort() + "/";
		socket.close();
		crawler.setRootURL(new URL(closed));

		assertEquals(WebCrawler.SESSION_COMPLETE, crawler.startCrawl());

		assertTrue(recorder.hasEvent("CRAWLING_INFO_IMPORTANT", closed));
		assertTrue(recorder.hasEvent("CRAWLING_INFO_CONNECT_PROBLEM", closed));
		assertEquals(0, recorder.results.size());
	}
}
