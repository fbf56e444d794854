/*
 * Stand-in for the maker's HttpURLConnectionHelper (com.syrerio.xtela.availability),
 * which can't be had: Basic credentials and reading the response body.
 */
package com.syrerio.xtela.availability.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Base64;

public class HttpURLConnectionHelper
{
	private static String basic(String user, String password)
	{
		return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes());
	}

	/** Sets the Basic Authorization request header. */
	public static void populateAuth(HttpURLConnection con, String user, String password)
	{
		con.setRequestProperty("Authorization", basic(user, password));
	}

	/** Sets the Basic Proxy-Authorization request header. */
	public static void populateProxy(HttpURLConnection con, String user, String password)
	{
		con.setRequestProperty("Proxy-Authorization", basic(user, password));
	}

	/**
	 * Reads the response body, one char per byte (ISO-8859-1).
	 *
	 * @return the body
	 * @throws IOException if it can't be read, e.g. on a 404
	 */
	public static String getContent(HttpURLConnection con) throws IOException
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = con.getInputStream();

		try
		{
			in.transferTo(body);
		}
		finally
		{
			in.close();
		}
		return body.toString("ISO-8859-1");
	}

	/**
	 * Appends the response body to the buffer.
	 *
	 * @return false if the body could not be read
	 */
	public static boolean getContent(HttpURLConnection con, StringBuffer content)
	{
		try
		{
			content.append(getContent(con));
			return true;
		}
		catch (IOException ioe)
		{
			return false;
		}
	}
}
