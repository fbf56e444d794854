/*
 * Stand-in for the maker's ThreadTimeoutException (com.syrerio.xtela.availability),
 * which can't be had: a monitored task ran past its time limit.
 */
package com.syrerio.xtela.availability.util;

public class ThreadTimeoutException extends MonitorException
{
	public ThreadTimeoutException(String message)
	{
		super(message, null);
	}
}
