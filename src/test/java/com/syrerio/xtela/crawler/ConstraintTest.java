/*
 * Configures one constraint of each kind and checks that each linked page gives exactly one
 * violation of the expected type. Each violation must carry the root as its referrer, and the
 * page's result must be marked as violated. The root itself contains the required phrase and stays
 * within the size bounds, so it must not be violated.
 */
package com.syrerio.xtela.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrerio.xtela.crawler.common.models.ConstraintViolation;

import java.util.Vector;

import org.junit.Test;

/**
 * Each kind of constraint gives its violation for the right page.
 */
public class ConstraintTest extends CrawlerTestBase
{
	private static final String COPYRIGHT = "Copyright 2004 Syrerio";

	/** @return the one violation of the type for the page, checked for its URLs */
	private ConstraintViolation violation(String path, int type)
	{
		// Looks up the violations of one type for a page. It asserts there is exactly one, that
		// its referrer is the root, and that the result's violated flag is set.
		Vector found = recorder.violationsFor(site.url(path), type);
		assertEquals(path + " violations of type " + type, 1, found.size());
		ConstraintViolation violation = (ConstraintViolation) found.elementAt(0);
		assertEquals(site.url("/"), violation.getReferringURL());
		assertTrue(recorder.resultFor(site.url(path)).getWasViolated());
		return violation;
	}

	@Test
	public void eachConstraintGivesItsViolation() throws Exception
	{
		site.html("/", "<html><body>" + COPYRIGHT + "<a href=\"bad.html\">1</a><a href=\"nocopy.html\">2</a>"
			+ "<a href=\"missing.html\">3</a><a href=\"big.html\">4</a><a href=\"small.html\">5</a></body></html>");
		site.html("/bad.html", "<html><body>" + COPYRIGHT + " FORBIDDEN words</body></html>");
		site.html("/nocopy.html", "<html><body>no notice here, but long enough</body></html>");
		// This page has 12 + 22 + 3000 + 14 characters, which is over the 2000 ceiling.
		String big = "<html><body>" + COPYRIGHT + "x".repeat(3000) + "</body></html>";
		site.html("/big.html", big);
		site.html("/small.html", COPYRIGHT);
		crawler.setResponseCodeConstraints(new int[] { 404 });
		crawler.setContentViolationConstraints(new String[] { "FORBIDDEN" });
		crawler.setContentValidationConstraints(new String[] { "Copyright" });
		crawler.setMinPageSize(40);
		crawler.setMaxPageSize(2000);

		assertEquals(WebCrawler.SESSION_COMPLETE, crawler.startCrawl());

		assertEquals("FORBIDDEN", violation("/bad.html", ConstraintViolation.CONTENT_VIOLATION).getSearchString());
		assertEquals("Copyright", violation("/nocopy.html", ConstraintViolation.CONTENT_VALIDATION).getSearchString());
		assertEquals(404, violation("/missing.html", ConstraintViolation.RESPONSE_CODE).getResponseCode());
		assertEquals(big.length(), violation("/big.html", ConstraintViolation.PAGE_SIZE).getPageSize());
		assertEquals(COPYRIGHT.length(), violation("/small.html", ConstraintViolation.PAGE_SIZE).getPageSize());
		// There are five in total, so missing.html, which the site does not serve and which
		// answers 404, adds no content or size violation beyond its response code.
		assertEquals(5, recorder.violations.size());
		assertFalse(recorder.resultFor(site.url("/")).getWasViolated());
	}
}
