/*
 * Stand-in for the maker's Logfile (com.syrerio.xtela.availability), which can't
 * be had: appends a line per message to a file.
 */
package com.syrerio.xtela.availability.trace;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class Logfile
{
	private static final int ERROR = 1;
	private static final int EXCEPTION = 2;
	private static final int NOTICE = 4;

	private String filename;
	private int dbgLvl = ERROR | EXCEPTION | NOTICE;

	public Logfile(String filename)
	{
		this.filename = filename;
	}

	/** Sets the levels written, a mask of ERROR (1), EXCEPTION (2) and NOTICE (4). */
	public void setDbgLvl(int dbgLvl)
	{
		this.dbgLvl = dbgLvl;
	}

	private synchronized void write(int level, String label, String text)
	{
		if ((dbgLvl & level) == 0)
			return;
		try (FileWriter out = new FileWriter(filename, true))
		{
			out.write(new StringBuffer().append(new Date()).append(" [").append(label).append("] ")
				.append(text).append(System.lineSeparator()).toString());
		}
		catch (IOException ioe)
		{
			System.err.println("Logfile: could not write to " + filename + ": " + ioe);
		}
	}

	public void LogNotice(String text)
	{
		write(NOTICE, "NOTICE", text);
	}

	public void LogError(String text)
	{
		write(ERROR, "ERROR", text);
	}

	public void LogException(String text, Exception exception)
	{
		StringWriter trace = new StringWriter();
		exception.printStackTrace(new PrintWriter(trace));
		write(EXCEPTION, "EXCEPTION", text + trace);
	}
}
