/*
 * Checks that DataForwarder passes crawler events to its filters only between startForwarding and
 * stopForwarding. The same site is crawled three times: before forwarding starts, while it runs
 * and after it stops. Only the middle crawl may appear in the log. A second DebugFileLogger, built
 * with 0, must accept nothing, so its file must never be created.
 */
package com.syrerio.xtela.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrerio.xtela.crawler.forwarding.DataForwarder;
import com.syrerio.xtela.crawler.forwarding.filters.DebugFileLogger;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Events forwarded through DataForwarder to DebugFileLogger's log file.
 */
public class ForwardingTest extends CrawlerTestBase
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Counts the log's lines that contain the text.
	 */
	private static int countLines(String log, String text)
	{
		int n = 0;
		for (String line : log.split("\n"))
			if (line.indexOf(text) > -1)
				n++;
		return n;
	}

	@Test
	public void acceptedMessagesReachTheLogFile() throws Exception
	{
		site.html("/", "<html><body><a href=\"a.html\">a</a><a href=\"gone.html\">gone</a></body></html>");
		site.html("/a.html", "<html><body>a</body></html>");
		crawler.setResponseCodeConstraints(new int[] { 404 });
		File log = new File(folder.getRoot(), "crawl.log");
		File ignored = new File(folder.getRoot(), "ignored.log");
		DataForwarder forwarder = new DataForwarder();
		forwarder.addFilter(new DebugFileLogger(log.getPath()));
		forwarder.addFilter(new DebugFileLogger(ignored.getPath(), 0));
		// events before startForwarding and after stopForwarding are not forwarded
		WebCrawler early = new WebCrawler();
		early.setRootURL(site.root());
		early.addPropertyChangeListener(forwarder);
		// This crawl runs before forwarding starts, so none of its events may reach the log.
		early.startCrawl();
		forwarder.startForwarding();
		crawler.addPropertyChangeListener(forwarder);

		crawler.startCrawl();
		forwarder.stopForwarding();
		crawler.clear();
		// After clear, this third crawl repeats the middle one with forwarding stopped. If its
		// events were written, every count below would double.
		crawler.startCrawl();

		String text = new String(Files.readAllBytes(log.toPath()));
		// The three results are for the root, a.html and the 404 of gone.html. gone.html also
		// gives the single violation.
		assertEquals("a DataMsg RESULT per node", 3, countLines(text, "CRAWLER_DATA - 1"));
		assertEquals("a DataMsg VIOLATION", 1, countLines(text, "CRAWLER_DATA - 2"));
		assertEquals(1, countLines(text, "CRAWLER_INFORMATIONAL - Beginning web interrogation."));
		// The site serves no robots.txt, so the failure to read it is logged once, for the middle
		// crawl only.
		assertEquals(1, countLines(text, "PARSER_DEBUG - Could not read the robots.txt file."));
		assertEquals(1, countLines(text, "PARSER_DEBUG - java.io.FileNotFoundException"));
		assertTrue(text.indexOf("termination status: SESSION_COMPLETE") > -1);
		assertFalse("a filter that accepts nothing writes nothing", ignored.exists());
	}
}
