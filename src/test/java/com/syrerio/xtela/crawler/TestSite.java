package com.syrerio.xtela.crawler;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A web site served in the test's JVM on 127.0.0.1: the pages the test makes,
 * 404 for the rest; every request is recorded.
 */
public class TestSite implements HttpHandler
{
	/** What a page answers; a subclass may answer per request. */
	public static class Page
	{
		int status;
		String type;
		String body;
		String[] headers;

		public Page(int status, String type, String body, String... headers)
		{
			this.status = status;
			this.type = type;
			this.body = body;
			this.headers = headers;
		}

		/** @return the page to answer this request with */
		Page answer(HttpExchange exchange) throws IOException
		{
			return this;
		}
	}

	private HttpServer server;
	private ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Keyed by the exact path. handle() uses getPath(), so a query string never affects which page
	 * answers.
	 */
	private Hashtable pages = new Hashtable();
	/** "METHOD /path" of every request, in order. */
	public final Vector<String> requests = new Vector<String>();
	/** The request headers of every request, in the same order. */
	public final Vector<Headers> requestHeaders = new Vector<Headers>();

	public TestSite() throws IOException
	{
		// Port 0 lets the system pick a free port; port() reads back the one it chose.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		// A cached pool gives each concurrent request from the crawler its own thread.
		server.setExecutor(executor);
		server.start();
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	public String url(String path)
	{
		return "http://127.0.0.1:" + port() + path;
	}

	public URL root() throws IOException
	{
		return new URL(url("/"));
	}

	public TestSite html(String path, String body)
	{
		return page(path, new Page(200, "text/html", body));
	}

	public TestSite page(String path, Page page)
	{
		pages.put(path, page);
		return this;
	}

	/** @return how many requests with this method and path were made */
	public int count(String methodAndPath)
	{
		int n = 0;
		for (int i = 0; i < requests.size(); i++)
			if (requests.elementAt(i).equals(methodAndPath))
				n++;
		return n;
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		// One lock over both adds keeps requests and requestHeaders in step, index for index.
		synchronized (this)
		{
			requests.addElement(exchange.getRequestMethod() + " " + path);
			requestHeaders.addElement(exchange.getRequestHeaders());
		}
		Page page = (Page) pages.get(path);
		// An unknown path gets 404 with no content type and an empty body.
		page = page == null ? new Page(404, null, "") : page.answer(exchange);

		if (page.type != null)
			exchange.getResponseHeaders().set("Content-type", page.type);
		// Extra headers come as name, value pairs, e.g. {"Location", "/x"}; an odd trailing name
		// is ignored.
		for (int i = 0; i + 1 < page.headers.length; i += 2)
			exchange.getResponseHeaders().add(page.headers[i], page.headers[i + 1]);

		// ISO-8859-1 gives one byte per char, so body.length matches the string's length.
		byte[] body = page.body.getBytes("ISO-8859-1");
		// With -1, HttpServer sends no body. HEAD still gets the Content-length a GET would have.
		// An empty body also uses -1, because 0 would mean a chunked body.
		if (exchange.getRequestMethod().equals("HEAD") || body.length == 0)
		{
			if (body.length > 0)
				exchange.getResponseHeaders().set("Content-length", String.valueOf(body.length));
			exchange.sendResponseHeaders(page.status, -1);
		}
		else
		{
			exchange.sendResponseHeaders(page.status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	public void stop()
	{
		// Stops at once without waiting for open exchanges, then interrupts the handler threads.
		server.stop(0);
		executor.shutdownNow();
	}
}
