/*
 * Stand-in for the maker's Monitor (com.syrerio.xtela.availability), which can't
 * be had: runs a task's work under a time limit.
 */
package com.syrerio.xtela.availability.util;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A task whose work, its call(), is run by runMonitored() in a thread of its
 * own, for no longer than the time limit that monitor() set.
 */
public abstract class Monitor implements Callable
{
	private long timeLimit = 0;

	/**
	 * Puts a task under a time limit.
	 *
	 * @param task the task to watch
	 * @param timeLimit the time limit in milliseconds; 0 for none
	 */
	public static void monitor(Monitor task, long timeLimit)
	{
		task.timeLimit = timeLimit;
	}

	/**
	 * Runs call() once and waits for its answer.
	 *
	 * @return what call() returned
	 * @throws ThreadTimeoutException if call() ran past the time limit
	 * @throws IOException if call() failed with one
	 * @throws MonitorException if call() failed otherwise
	 */
	protected Object runMonitored() throws IOException, MonitorException
	{
		FutureTask work = new FutureTask(this);
		Thread worker = new Thread(work, getClass().getName());
		worker.setDaemon(true);
		worker.start();

		try
		{
			return timeLimit > 0 ? work.get(timeLimit, TimeUnit.MILLISECONDS) : work.get();
		}
		catch (TimeoutException te)
		{
			worker.interrupt();
			throw new ThreadTimeoutException("Task ran past its time limit of " + timeLimit + " ms");
		}
		catch (ExecutionException ee)
		{
			if (ee.getCause() instanceof IOException)
				throw (IOException) ee.getCause();
			throw new MonitorException("Task failed", ee.getCause());
		}
		catch (InterruptedException ie)
		{
			throw new MonitorException("Interrupted while waiting for the task", ie);
		}
	}
}
