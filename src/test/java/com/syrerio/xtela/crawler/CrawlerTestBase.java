package com.syrerio.xtela.crawler;

import org.junit.After;
import org.junit.Before;

/**
 * A site served in the JVM, and a crawler of it with a recorder as its listener.
 */
public abstract class CrawlerTestBase
{
	protected TestSite site;
	protected WebCrawler crawler;
	protected Recorder recorder;

	@Before
	public void setUp() throws Exception
	{
		site = new TestSite();
		crawler = new WebCrawler();
		// Every test crawls the site's root unless it sets another root URL.
		crawler.setRootURL(site.root());
		recorder = new Recorder();
		crawler.addPropertyChangeListener(recorder);
	}

	@After
	public void tearDown()
	{
		// Stopped after each test, so no server outlives its test.
		site.stop();
	}
}
