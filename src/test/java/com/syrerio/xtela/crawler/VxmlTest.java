/*
 * Checks a VoiceXML crawl, turned on with setVxmlCrawl. The targets of link, goto, submit,
 * subdialog (next and src) and choice are crawled as pages that are not embedded. The sources of
 * grammar, audio, dtmf, recsrc and script are recorded as embedded resources. It also checks the
 * referrer of a page two links deep, and that the root's aggregate size adds the embedded bodies
 * to the root's own length.
 */
package com.syrerio.xtela.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrerio.xtela.crawler.common.models.CrawlResult;

import org.junit.Test;

/**
 * A VoiceXML crawl.
 */
public class VxmlTest extends CrawlerTestBase
{
	private static final String VXML = "application/x-vxml";

	@Test
	public void vxmlPagesAreParsedForTheirLinksAndResources() throws Exception
	{
		site.page("/", new TestSite.Page(200, VXML, "<?xml version=\"1.0\"?><vxml version=\"2.0\">"
			+ "<link next=\"linked.vxml\"><grammar src=\"g.grxml\"/></link>"
			+ "<form><block><audio src=\"a.wav\"/><goto next=\"next.vxml\"/></block>"
			+ "<field name=\"f\"><dtmf src=\"d.grxml\"/><filled><submit next=\"sub.vxml\"/></filled></field>"
			+ "<subdialog name=\"s\" next=\"dialog.vxml\"/><subdialog name=\"t\" src=\"srcdialog.vxml\"/><record name=\"r\"><value expr=\"r\" recsrc=\"rec.wav\"/></record>"
			+ "</form><menu><choice next=\"choice.vxml\"/></menu><script src=\"s.js\"/></vxml>"));
		// Each traversed target gets a minimal page with an empty form.
		String[] traversed = { "/linked.vxml", "/next.vxml", "/sub.vxml", "/dialog.vxml", "/srcdialog.vxml", "/choice.vxml" };
		for (int i = 0; i < traversed.length; i++)
			site.page(traversed[i], new TestSite.Page(200, VXML, "<vxml version=\"2.0\"><form/></vxml>"));
		// Put after the loop, this replaces the plain next.vxml page so that it links one step
		// further, to deeper.vxml.
		site.page("/next.vxml", new TestSite.Page(200, VXML, "<vxml version=\"2.0\"><form><block>"
			+ "<goto next=\"deeper.vxml\"/></block></form></vxml>"));
		site.page("/deeper.vxml", new TestSite.Page(200, VXML, "<vxml version=\"2.0\"/>"));
		// All five sources, grammars and script included, are served as the same 8-byte "RIFF...."
		// body.
		String[] embedded = { "/g.grxml", "/a.wav", "/d.grxml", "/rec.wav", "/s.js" };
		for (int i = 0; i < embedded.length; i++)
			site.page(embedded[i], new TestSite.Page(200, "audio/x-wav", "RIFF...."));
		crawler.setVxmlCrawl(true);

		assertEquals(WebCrawler.SESSION_COMPLETE, crawler.startCrawl());

		for (int i = 0; i < traversed.length; i++)
		{
			// resultFor gives null unless the URL has exactly one result, so this also checks that
			// each page is recorded only once.
			CrawlResult result = recorder.resultFor(site.url(traversed[i]));
			assertEquals(traversed[i], 200, result.getStatus());
			assertFalse(result.getEmbedded());
		}
		for (int i = 0; i < embedded.length; i++)
			assertTrue(embedded[i], recorder.resultFor(site.url(embedded[i])).getEmbedded());
		// The referrer is the page that linked deeper.vxml, not the root.
		assertEquals(site.url("/next.vxml"), recorder.resultFor(site.url("/deeper.vxml")).getReferringURL());
		CrawlResult root = recorder.resultFor(site.url("/"));
		// For example, five 8-byte bodies add 40 to the root's own content length.
		assertEquals(root.getContentLength() + 5 * "RIFF....".length(), root.getAggregateSize());
	}
}
