/*
 * Stand-in for the maker's MonitorException (com.syrerio.xtela.availability),
 * which can't be had: a monitored task failed.
 */
package com.syrerio.xtela.availability.util;

public class MonitorException extends Exception
{
	public MonitorException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
