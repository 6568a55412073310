/*
 * Queue of work items for one executor. add schedules a resume through
 * WorkController.runSynchronized. resumeExecutor picks the next resumable item and runs the
 * executor's queue runnable on a single-thread executor, which is created when needed and shut
 * down when nothing is left. workStage is the read index; the items before it are consumed and are
 * removed once it passes the end.
 */
package com.samsung.msci.aceh.utility.progressiveservice;

import com.samsung.msci.aceh.utility.progressiveservice.WorkHandler.DoneType;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class WorkList extends ArrayList<WorkItem> {
	private static final long serialVersionUID = -7615742844716052398L;
	
	private Runnable						runExecutor;
	private Runnable						runResumeExecutor;
	private ExecutorService 				executor;
	private WorkItem 						currentWork;
	private int								workStage;
	@Override
	public final boolean add(final WorkItem object) {
		final boolean 	added = super.add(object);
		
		WorkController.getInstance().runSynchronized(runResumeExecutor);
		return added;
	}
	WorkList(final WorkExecutor workExecutor, Runnable executorQueue) {
		runExecutor = executorQueue;
		runResumeExecutor = new Runnable() {
			@Override
			public void run() {
				resumeExecutor(false, workExecutor);
			}
		};
	}
	/**
	 * With newResume true, the current item is dropped and the next one is taken, and an existing
	 * thread runs the runnable again; with false, as called from add, a thread is started only if
	 * none exists.
	 */
	final void resumeExecutor(final boolean newResume, final WorkExecutor workExecutor) {
		// the executor thread is created lazily when there is work
		if (null == getWork(newResume, workExecutor)) {
			if (null != executor)
				executor.shutdown();
			executor = null;
		} else if (null == executor) {
			executor = Executors.newSingleThreadExecutor();
			executor.execute(runExecutor);
		} else if (newResume)
			executor.execute(runExecutor);
	}
	/**
	 * Searches back from the end to workStage and gives up on reaching the current item; it
	 * removes the item only at an index of at least 1 and returns whether it was removed.
	 */
	final boolean stopWorking(final WorkItem targetWork) {
		int 		i = 0;
		boolean 	removed = false;
		
		if (currentWork != targetWork) // the current work is never removed here
			if (1 <= (i = lastIndexOf(targetWork, workStage)))
				removed = true;
		if (removed)
			remove(i);
		return removed;
	}
	final WorkItem getWork(final boolean newStop, final WorkExecutor workExecutor) {
		if (newStop)
			currentWork = null;
		else if (null != currentWork) 
			return currentWork;
		// take the next resumable work, reporting aborted ones on the way
		while (!isEmptyWorkQueue()) {
			WorkItem 			iterateWork = get(workStage++);
			final DoneType 		doneType = iterateWork.getDoneType();
			
			// Resumable items become current; aborted items get abortWork and are reported to the
			// executor; other finished items are skipped.
			if (doneType.isResumeType()) {
				currentWork = iterateWork;
				break;
			} 
			if (doneType.isAbortType()) {
				iterateWork.abortWork();
				workExecutor.updateProgress(0.0D, doneType, iterateWork);
			}
		}
		return currentWork;
	}
	private final boolean isEmptyWorkQueue() {
		final boolean 	emptyList = workStage >= size();
		// dispose consumed work
		if (emptyList && workStage > 0) {
			trimWorkItems(workStage);
		}
		return emptyList;
	}
	private final void trimWorkItems(final int last) {
		removeRange(0, last);
		// Here last equals workStage, so the index returns to 0: for example, three consumed items
		// are removed and reading restarts at index 0.
		workStage = workStage - last;	// keep the index relative to the trimmed list
	}
	private final int lastIndexOf(final WorkItem targetWork	, int threshold) {
		int 		i = size();
		
		for (; --i >= threshold; )	// search back, stopping at the current work
			if (get(i) == currentWork)
				return -1;
			else if (get(i) == targetWork)
				return i;
		return -1;
	}
	/**
	 * Returns the list itself, but throws unless WorkController reports being synchronized.
	 */
	private final Object getMutex() {
		final WorkController mediator = WorkController.getInstance();
		
		if (!mediator.isSynchronized())
			throw new IllegalStateException("!isSynchronized");
		return this;
	}
}
