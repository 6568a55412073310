/*
 * Base for a queue-driven worker identified by a process ID. The WorkList runs the runnable below
 * for each item. It skips items already aborted and calls workInBackground only when workCanBegin
 * answers JUST_STARTED. It turns a RuntimeException into BAD_LIBRARY and then calls workCompleted.
 * Start, progress and completion reports go through WorkController.runSynchronized to the progress
 * listener of the list's current item, and completion asks the list to resume this executor.
 * Equality and hashing use only the process ID.
 */
package com.samsung.msci.aceh.utility.progressiveservice;

import android.util.Log;

import com.samsung.msci.aceh.utility.progressiveservice.WorkHandler.DoneType;

/**
 * WorkExecutor runs queued work items in the background and reports their progress.
 * 
 */
public abstract class WorkExecutor
{
	protected static int PROCESS_ID_UNKNOWN;
	protected static int PROCESS_ID_QURAN_DOWNLOAD = 11;
	protected static int PROCESS_ID_QURAN_UNZIP = 12;
	protected static int PROCESS_ID_HAJI_DOWNLOAD = 21;
	protected static int PROCESS_ID_HAJI_UNZIP = 22;
	protected static int PROCESS_ID_HAJI_FILLDB = 23;

	/**
	 * The base version always throws ClassCastException, so a subclass provides its own static
	 * factory.
	 */
	public static WorkExecutor getInstance()
	{
		throw new ClassCastException("subclass must override this factory method");
	}
	private final Object processID;
	final WorkList workItems = new WorkList(this, new Runnable()
	{
		@Override public void run()
		{
			final WorkItem workItem = getWork();
			// An item aborted before it starts keeps its done type and goes straight to
			// workCompleted.
			DoneType doneType = workItem.getDoneType();
			try
			{
				if (!doneType.isAbortType() && WorkHandler.DoneType.WORK_TYPE_JUST_STARTED == (doneType = workCanBegin(workItem)))
				{
					doneType = workInBackground(workItem);
				}
			} catch (final RuntimeException exception)
			{
				Log.d("yudo.e", "RuntimeException", exception);
				doneType = WorkHandler.DoneType.WORK_TYPE_BAD_LIBRARY;
			}
			workCompleted(workItem, doneType);
		}

	});

	/**
	 * The worker thread writes this and the reused runnables read it when they run. A report
	 * therefore carries the latest value, not the value at posting time.
	 */
	private WorkHandler.WorkResult currentProgress = new WorkHandler.WorkResult();

	protected WorkExecutor(final Object processID)
	{
		this.processID = processID;
	}

	/**
	 * Class-based, process-specific, equivalence.
	 * 
	 * @param value the object to compare
	 * @return true if value resolves to this object
	 */
	@Override
	public boolean equals(final Object value)
	{
		return value instanceof WorkExecutor
				&& ((WorkExecutor) value).getProcessID().equals(getProcessID());
	}

	/**
	 * Process hash code.
	 * 
	 * @return the process-specific hash code for this object
	 */
	@Override
	public int hashCode()
	{
		return getProcessID().hashCode();
	}

	final void addWorkQueue(final WorkItem taskToBeExecuted)
	{
		workItems.add(taskToBeExecuted);
	}

	private final WorkItem getWork()
	{
		return workItems.getWork(false, this);
	}

	protected WorkItem abortWork(final WorkItem item)
	{
		throw new ClassCastException("subclass must override this factory method");
	}

	/**
	 * Completion is reported only when the list confirms that it stopped this item.
	 */
	protected void stopWorking(final DoneType doneType, final WorkItem item)
	{
		if (this.workItems.stopWorking(item))
		{
			updateProgress(1.0f, doneType, item);
		}
	}

	/**
	 * Subclasses return this through super after their own work succeeds.
	 */
	protected DoneType workInBackground(final WorkItem item)
	{
		return DoneType.WORK_TYPE_DONE_STAGE;
	}

	private Runnable runWorkCanBegin;
	/**
	 * The start-report runnable is created once and reused. It reports progress 0 for the list's
	 * current item, not for the argument.
	 */
	protected DoneType workCanBegin(final WorkItem item)
	{
		final DoneType doneType = DoneType.WORK_TYPE_JUST_STARTED;
		if (this.runWorkCanBegin == null)
		{
			this.runWorkCanBegin = new Runnable()
			{
				@Override public void run()
				{
					updateProgress(0.0, doneType, getWork());
				}
			};
		}
		WorkController.getInstance().runSynchronized(runWorkCanBegin);
		return doneType;
	}

	private Runnable runWorkCompleted;
	/**
	 * For abort types, cleanup first runs through abortWork. A RuntimeException from cleanup is
	 * only logged, so the completion report and the queue resume still happen.
	 */
	protected final void workCompleted(final WorkItem item, final DoneType doneType)
	{
		currentProgress.doneType = doneType;
		if (doneType.isAbortType())
		{
			try
			{
				abortWork(item).abortWork();
			} catch (final RuntimeException exception)
			{
				Log.d("yudo.e", "RuntimeException", exception);
			}
		}
		if (runWorkCompleted == null)
		{
			runWorkCompleted = new Runnable()
			{
				@Override public void run()
				{
					updateProgress(1.0f, currentProgress.doneType, getWork());
					workItems.resumeExecutor(true, WorkExecutor.this);
				}
			};
		}
		WorkController.getInstance().runSynchronized(runWorkCompleted);
	}

	private Runnable runWorkUpdateProgress;
	protected final void workUpdateProgress(final double progress)
	{
		currentProgress.progress = progress;
		if (runWorkUpdateProgress == null)
		{
			runWorkUpdateProgress = new Runnable()
			{
				@Override public void run()
				{
					updateProgress(currentProgress.progress, DoneType.WORK_TYPE_IN_PROGRESS, getWork());
				}
			};
		}
		WorkController.getInstance().runSynchronized(runWorkUpdateProgress);
	}

	final void updateProgress(final double progress, final DoneType doneType, final WorkItem item)
	{
		// The first value is fixed at 0.0f, and the last two are WorkHandler.UNKNOWN.
		item.getProgressListener().progress(
			0.0f, progress, doneType, getProcessID(), WorkHandler.UNKNOWN, WorkHandler.UNKNOWN
			);
	}

	public final Object getProcessID()
	{
		return this.processID;
	}
}
