/*
 * One unit of work carried out by a sequence of named workers, each holding a normalized share of
 * the item. startWorking resets the item, and resumeWork queues it on the executor for the current
 * worker. That executor reports through getProgressListener; when a worker finishes, its share is
 * added to progressCompleted, workStage advances and the next worker is queued. Every update is
 * scaled by the item's weight and sent as a delta to the group listener, which finally receives
 * DONE_ITEM or an abort.
 */
package com.samsung.msci.aceh.utility.progressiveservice;

import android.content.Context;

import com.samsung.msci.aceh.utility.progressiveservice.WorkHandler.DoneType;

import java.util.List;
import java.util.Map;

public final class WorkItem {
	private Map<Object, Object>					param;
	private String[]							workers;
	double[]									weights;
	private double 								weight;
	private WorkHandler.ProgressAdapter 		executorProgressListener;
	private WorkHandler.ProgressAdapter 		groupProgressListener;
	WorkExecutor 								currentWorker;
	double 										progressCompleted; // sum of the weights of finished workers
	private WorkHandler.WorkResult				itemResult = new WorkHandler.WorkResult();
	int 										workStage;
	/**
	 * The weight, workers and worker-weight entries are required; if any is missing, construction
	 * fails with a NullPointerException.
	 */
	WorkItem(final Map<?, ?> source, final WorkHandler.ProgressAdapter progressListener) throws NullPointerException {
		setWorkItemID(source.get(WorkHandler.KEY_ITEM_ID));
		setWeight(((Number) source.get(WorkHandler.KEY_ITEM_WEIGHT)).doubleValue());
		setParam((Map<Object, Object>) source.get(WorkHandler.KEY_ITEM_PARAM));
		groupProgressListener = progressListener;
		initWorker(source);
	}
	private final Object setWorkItemID(Object value) {
		return itemResult.id = value;
	}
	public final Object getWorkItemID() {
		return itemResult.id;
	}
	public final Context getContext() {
		return WorkController.getInstance().getContext();
	}
	public final Map<Object, Object> getParam() {
		return param;
	}
	private final void setParam(final Map<Object, Object> value) {
		param = value;
	}
	final double setWeight(double value) {
		return weight = value;
	}
	final double getWeight() {
		return weight;
	}
	private final double setWeightedProgress(double value) {
		return itemResult.progress = value;
	}
	private final double getWeightedProgress() {
		return itemResult.progress;
	}
	final DoneType getDoneType() {
		return itemResult.doneType;
	}
	private final DoneType setDoneType(DoneType value) {
		// DONE_ITEM is always stored. Other values replace the state only while it is resumable,
		// so after DONE_ITEM or an abort, later reports are ignored and the kept type is returned.
		final boolean 	assignStageCompleted = DoneType.WORK_TYPE_DONE_ITEM == value;
		if (!assignStageCompleted) {
			final DoneType 	currentStageCompleted = getDoneType();
			final boolean 	newStageCompleted = currentStageCompleted.isResumeType();
			
			if (newStageCompleted)
				itemResult.doneType = value;
			else
				value = currentStageCompleted;
		} else
			itemResult.doneType = value;
		return value;
	}
	private final void initWorker(final Map<?, ?> source) {
		// init worker names
	    final List<String>	workerList = (List<String>) source.get(WorkHandler.KEY_ITEM_WORKERS);
	    workers = new String[workerList.size()];
	    workers = workerList.toArray(workers);
	    
	    // init workers weight
	    final List<Number> 	workerWeight = (List<Number>) source.get(WorkHandler.KEY_ITEM_WORKERS_WEIGHT);
	    // Each worker needs exactly one weight; the weights are then normalized against 1.0.
	    if (workerWeight.size() != workers.length)
	    	throw new IllegalStateException("weights array size mismatch");
	    else {
	    	weights = WorkUtility.list2double(workerWeight);
	    	WorkUtility.normalizeWeight(weights, 1.0D);
	    }
	}
	final void resumeWork() {
		// Once all workers are done the item reports DONE_ITEM; an unknown worker name reports
		// BAD_LIBRARY; if a worker is already assigned, nothing happens.
		if (!hasMoreWorker())
			updateProgress(0.0D, DoneType.WORK_TYPE_DONE_ITEM, WorkHandler.UNKNOWN);
		else if (null == currentWorker) {
			final WorkExecutor 	firstWorker = WorkUtility.getExecutor(workers[workStage]);
			
			if (null != firstWorker) {
				currentWorker = firstWorker;
				firstWorker.addWorkQueue(this);
			} else
				updateProgress(0.0D, DoneType.WORK_TYPE_BAD_LIBRARY, WorkHandler.UNKNOWN);
		}
	}
	final WorkItem startWorking() {
		workStage = 					0;
		currentWorker = 				null;
		progressCompleted = 			0.0D;
		
		// reset the item's progress
		setWeightedProgress(0.0D);
		resumeWork();
		return this;
	}
	final void stopWorking(final DoneType reason) {
		setDoneType(reason);
		if (null != currentWorker) {
			currentWorker.stopWorking(reason, this);
		}
	}
	final void abortWork() {
		// Calls abortWork on the executors of the workers that already finished, last first.
		for (int i = workStage; --i >= 0;)	// iterate each completed worker if any
			WorkUtility.getExecutor(workers[i]).abortWork(this);
	}
	private final boolean hasMoreWorker() {
		return workStage < workers.length;
	}
	final void updateProgress(final double value, final DoneType doneType, final Object updateID) {
		final boolean	error = doneType.isAbortType();
		final double 	groupDelta;
		final boolean	delta;
		if (!error) {
			// value normalization against item's work
			final double valueCoefficient = 0.0D != value ? weights[workStage] * value : value;
			final double itemProgressCompleted = progressCompleted + valueCoefficient;
			final double weightedProgress = itemProgressCompleted * getWeight();
			
			if (delta = (0.0D != (groupDelta = weightedProgress - getWeightedProgress())))
				setWeightedProgress(weightedProgress);	
		} else {
			groupDelta = 0.0D;	// abort adds no progress
			delta = true;
		}
		if (delta || DoneType.WORK_TYPE_IN_PROGRESS != doneType) {	/*reason: skip in-progress updates that changed nothing*/
			setDoneType(doneType);
			// Only the delta is passed; the group adds it to its own total.
			groupProgressListener.progress(groupDelta, 0.0D, doneType, updateID, getWorkItemID(), WorkHandler.UNKNOWN);
		}
	}
	final WorkHandler.ProgressAdapter getProgressListener() {
		if (null == executorProgressListener) {
			executorProgressListener = new WorkHandler.ProgressAdapter() {
				@Override
				public void progress(final double unusedDelta, final double value, final DoneType doneType, final Object updateID, Object unusedRequester, Object unusedGroup) {
					switch (doneType) {
					case WORK_TYPE_JUST_STARTED:
					case WORK_TYPE_IN_PROGRESS:
						break;
					default:
						// For any other non-abort type, the worker's whole share joins
						// progressCompleted, and the zero value then reports exactly that total
						// before the next worker is queued.
						if (!doneType.isAbortType()) {
							// worker finished: move on to the next one
							currentWorker = null;
							progressCompleted += weights[workStage++];
							updateProgress(0.0D, doneType, updateID);
							resumeWork();
							return;
						}
						break;
					}
					updateProgress(value, doneType, updateID);
				}
			};	
		}
		return executorProgressListener;
	}
	@Override
	public final String toString() {
		return itemResult.toString();
	}
}
