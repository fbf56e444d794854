/*
 * Crawls the site at the URL given as the first argument and prints a line per crawled node and
 * per constraint violation. A DataForwarder with a DebugFileLogger writes the forwarded messages
 * to crawl.log. Both listeners are registered on the same crawler. Forwarding is started before
 * the crawl and stopped after startCrawl returns, so that only this crawl's events reach the log.
 */
import com.syrerio.xtela.crawler.WebCrawler;
import com.syrerio.xtela.crawler.common.models.ConstraintViolation;
import com.syrerio.xtela.crawler.common.models.CrawlResult;
import com.syrerio.xtela.crawler.forwarding.DataForwarder;
import com.syrerio.xtela.crawler.forwarding.filters.DebugFileLogger;

import java.net.URL;

/**
 * Crawls the site at the URL given as argument, prints a line per node and per
 * constraint violation, and logs the forwarded messages to crawl.log.
 */
public class CrawlSite
{
	public static void main(String[] args) throws Exception
	{
		WebCrawler crawler = new WebCrawler();
		// With no argument this throws ArrayIndexOutOfBoundsException, and a malformed URL throws
		// MalformedURLException, before anything is set up.
		crawler.setRootURL(new URL(args[0]));

		DataForwarder forwarder = new DataForwarder();
		forwarder.addFilter(new DebugFileLogger("crawl.log"));
		forwarder.startForwarding();
		crawler.addPropertyChangeListener(forwarder);

		// Events whose new value is neither a CrawlResult nor a ConstraintViolation are ignored by
		// this printer.
		crawler.addPropertyChangeListener(event -> {
			if (event.getNewValue() instanceof CrawlResult)
			{
				CrawlResult result = (CrawlResult) event.getNewValue();
				System.out.println(result.getStatus() + " " + result.getURLString() + " length=" + result.getContentLength()
					+ " aggregate=" + result.getAggregateSize() + " from " + result.getReferringURL());
			}
			else if (event.getNewValue() instanceof ConstraintViolation)
			{
				ConstraintViolation violation = (ConstraintViolation) event.getNewValue();
				System.out.println("VIOLATION type=" + violation.getType() + " " + violation.getTransactionURL());
			}
		});

		int exitStatus = crawler.startCrawl();
		forwarder.stopForwarding();
		// The exit status returned by startCrawl is turned into readable text.
		System.out.println(WebCrawler.makeSenseOfExitCode(exitStatus));
	}
}
