/*
 * Checks which links a crawl follows: links to another host name, excluded protocols and paths,
 * extra domains taken into scope, and robots rules from robots.txt and from a robots meta tag.
 * Before each test the site serves a root that links to one page of each kind, plus a robots.txt.
 * Each test sets crawler options and crawls. It then reads the results from the recorder and, from
 * the site's log, how many requests of each method and path were made.
 */
package com.syrerio.xtela.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syrerio.xtela.crawler.common.models.CrawlResult;

import org.junit.Before;
import org.junit.Test;

/**
 * Which links are in scope, and robots exclusions.
 */
public class ScopeTest extends CrawlerTestBase
{
	/**
	 * Built before each test, because the site's port is only known once its server has bound port
	 * 0.
	 */
	private String outside;

	@Before
	public void makeSite()
	{
		// "localhost" is the same server under another host name
		outside = "http://localhost:" + site.port() + "/out.html";
		site.html("/", "<html><body><a href=\"" + outside + "\">out</a><a href=\"ftp://127.0.0.1/f.txt\">ftp</a>"
			+ "<a href=\"private/p.html\">p</a><a href=\"in.html\">in</a><a href=\"secret/s.html\">s</a>"
			+ "<a href=\"nofollow.html\">n</a></body></html>");
		site.html("/out.html", "<html><body><a href=\"beyond.html\">beyond</a></body></html>");
		site.html("/beyond.html", "<html><body>beyond</body></html>");
		site.html("/in.html", "<html><body>in</body></html>");
		site.html("/private/p.html", "<html><body>p</body></html>");
		site.html("/secret/s.html", "<html><body>s</body></html>");
		// The NOFOLLOW meta tag is the only thing that keeps behind.html, linked from nowhere
		// else, out of a crawl.
		site.html("/nofollow.html", "<html><head><meta name=\"robots\" content=\"NOFOLLOW\"></head>"
			+ "<body><a href=\"behind.html\">behind</a></body></html>");
		site.html("/behind.html", "<html><body>behind</body></html>");
		// OtherBot's rule against /in.html and the commented-out line must not apply; /secret is
		// disallowed for a group that names two agents.
		site.page("/robots.txt", new TestSite.Page(200, "text/plain",
			"# test\nUser-agent: OtherBot\nDisallow: /in.html\n\nUser-agent: SiteInvestigator/1.5\nUser-agent: *\n"
			+ "Disallow: /secret\n# Disallow: /in.html\n"));
	}

	@Test
	public void outsideHostsAreCheckedButNotParsedAndExclusionsLeaveLinksOut() throws Exception
	{
		// Links with the ftp protocol and paths under /private are left out.
		crawler.setProtocolExclusions(new String[] { "ftp" });
		crawler.setAdditionalGlobalExclusions(new String[] { "/private" });

		assertEquals(WebCrawler.SESSION_COMPLETE, crawler.startCrawl());

		// out.html is fetched with status 200 but is not part of the domain, so its link to
		// beyond.html is never followed.
		CrawlResult out = recorder.resultFor(outside);
		assertEquals(200, out.getStatus());
		assertFalse(out.getPartOfDomain());
		assertTrue(recorder.resultFor(site.url("/in.html")).getPartOfDomain());
		assertEquals(0, site.count("HEAD /beyond.html"));
		assertEquals(0, site.count("HEAD /private/p.html"));
		assertNull(recorder.resultFor("ftp://127.0.0.1/f.txt"));
		// Four results: the root, out.html, in.html and nofollow.html; robots.txt keeps secret out
		// and the meta tag keeps behind out.
		assertEquals(4, recorder.results.size());
	}

	@Test
	public void outsideHostsAreLeftOutWhenNotChecked() throws Exception
	{
		crawler.setCheckOutsideDomains(false);

		crawler.startCrawl();

		// With outside checks off, out.html gets no HEAD request, while in.html is still fetched
		// once with GET.
		assertEquals(0, site.count("HEAD /out.html"));
		assertEquals(1, site.count("GET /in.html"));
	}

	@Test
	public void additionalDomainsAreInScope() throws Exception
	{
		// With localhost in scope, out.html counts as part of the domain, so its relative link
		// resolves under localhost and is crawled.
		crawler.setAdditionalDomainInclusions(new String[] { "localhost" });

		crawler.startCrawl();

		assertTrue(recorder.resultFor(outside).getPartOfDomain());
		assertEquals(200, recorder.resultFor("http://localhost:" + site.port() + "/beyond.html").getStatus());
	}

	@Test
	public void robotsExclusionsAreObeyedUnlessTurnedOff() throws Exception
	{
		crawler.startCrawl();

		assertEquals("a rule for several agents", 0, site.count("HEAD /secret/s.html"));
		assertEquals(1, site.count("GET /nofollow.html"));
		assertEquals(0, site.count("HEAD /behind.html"));
		assertEquals("another agent's rules and commented-out ones don't apply", 1, site.count("GET /in.html"));

		// The site's request log is not reset, so counts of 1 for secret and behind come from the
		// second crawl alone; the first crawl made none.
		crawler.clear();
		crawler.setObeyRobots(false);
		crawler.startCrawl();

		assertEquals(1, site.count("GET /secret/s.html"));
		assertEquals(1, site.count("GET /behind.html"));
	}
}
