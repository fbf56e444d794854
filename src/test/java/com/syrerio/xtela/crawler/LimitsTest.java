/*
 * Checks how startCrawl reports the ways a crawl ends. Its return is a bit mask of status flags,
 * and makeSenseOfExitCode turns that mask into flag names joined by " | ". Before each test a
 * four-page site is set up: the root links to a and b, and a links to c. Each test either sets one
 * limit, stops the crawl from a listener, or starts a crawler with no root URL. It then compares
 * the status with the recorder's result count and the site's request log.
 */
package com.syrerio.xtela.crawler;

import static org.junit.Assert.assertEquals;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.junit.Before;
import org.junit.Test;

/**
 * Limits, stopping, a crawl with no root URL, and clear().
 */
public class LimitsTest extends CrawlerTestBase
{
	@Before
	public void makeSite()
	{
		site.html("/", "<html><body><a href=\"a.html\">a</a><a href=\"b.html\">b</a></body></html>");
		site.html("/a.html", "<html><body><a href=\"c.html\">c</a></body></html>");
		site.html("/b.html", "<html><body>b</body></html>");
		site.html("/c.html", "<html><body>c</body></html>");
	}

	/**
	 * Checks both the number and its name, so a change to a flag's value or to how flags are named
	 * fails here.
	 */
	private void assertEnds(int expectedStatus, String expectedName, int status)
	{
		assertEquals(expectedStatus, status);
		assertEquals(expectedName, WebCrawler.makeSenseOfExitCode(status));
	}

	@Test
	public void nodeLimit() throws Exception
	{
		crawler.setMaxNodeLimit(2);
		assertEnds(WebCrawler.SESSION_INCOMPLETE | WebCrawler.NODE_LIMIT_EXCEEDED,
			"SESSION_INCOMPLETE | NODE_LIMIT_EXCEEDED", crawler.startCrawl());
		// With a limit of 2, exactly two results are recorded, though four pages are reachable.
		assertEquals(2, recorder.results.size());
	}

	@Test
	public void depthLimit() throws Exception
	{
		crawler.setMaxDepthLimit(2);
		assertEnds(WebCrawler.SESSION_INCOMPLETE | WebCrawler.DEPTH_LIMIT_EXCEEDED,
			"SESSION_INCOMPLETE | DEPTH_LIMIT_EXCEEDED", crawler.startCrawl());
		// c is linked only from a, one link deeper than a and b, and is never asked for with HEAD,
		// which leaves three results: the root, a and b.
		assertEquals(0, site.count("HEAD /c.html"));
		assertEquals(3, recorder.results.size());
	}

	@Test
	public void timeLimit() throws Exception
	{
		// A limit of 0 ms is still expected to end the crawl with TIME_LIMIT_EXCEEDED, so here 0
		// does not mean no limit.
		crawler.setMaxTimeLimit(0);
		assertEnds(WebCrawler.SESSION_INCOMPLETE | WebCrawler.TIME_LIMIT_EXCEEDED,
			"SESSION_INCOMPLETE | TIME_LIMIT_EXCEEDED", crawler.startCrawl());
	}

	@Test
	public void noRootURL()
	{
		// A fresh crawler with no root URL reports the problem through the status, not by
		// throwing.
		assertEnds(WebCrawler.SESSION_INCOMPLETE | WebCrawler.UNANTICIPATED_ERROR,
			"SESSION_INCOMPLETE | UNANTICIPATED_ERROR", new WebCrawler().startCrawl());
	}

	@Test
	public void stopFromAListenerThenClearAndCrawlAgain() throws Exception
	{
		PropertyChangeListener stopper = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent event)
			{
				// Stopping on the first result event leaves exactly one recorded result.
				if (event.getPropertyName().equals("CRAWLING_DATA_RESULT"))
					crawler.stopCrawl();
			}
		};
		crawler.addPropertyChangeListener(stopper);

		assertEnds(WebCrawler.SESSION_INCOMPLETE | WebCrawler.USER_INTERRUPTED,
			"SESSION_INCOMPLETE | USER_INTERRUPTED", crawler.startCrawl());
		assertEquals(1, recorder.results.size());

		// The stopper must come off first, or the second crawl would stop after one result too.
		crawler.removePropertyChangeListener(stopper);
		crawler.clear();
		// The recorder keeps results across crawls, so it is emptied before counting the four
		// results of the second crawl.
		recorder.results.clear();
		assertEnds(WebCrawler.SESSION_COMPLETE, "SESSION_COMPLETE", crawler.startCrawl());
		assertEquals(4, recorder.results.size());
	}
}
