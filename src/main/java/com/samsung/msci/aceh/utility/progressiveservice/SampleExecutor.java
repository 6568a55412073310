package com.samsung.msci.aceh.utility.progressiveservice;

import android.os.SystemClock;

/**
 * this is abstract just to give some sample executor for user to implement
 * internaly first, after that just implement in class that actually does
 * the job.
 *
 */
abstract class SampleExecutor extends WorkExecutor{
	protected SampleExecutor(int id){
		super(id);
	}

	/**
	 * did not create any storage, means always abort should
	 * end with no problem.
	 */
	@Override
	public WorkItem abortWork(WorkItem wi) {
		// Nothing was stored, so the item is returned unchanged.
		wi.getDoneType().isAbortType();
		return wi;
	}	

	/**
	 * Integer ids only have storage if less then 955.
	 */
	private boolean hasStorage(WorkItem wi){
		// Non-Integer ids always count as having storage. For Integer ids, 954 has storage and 955
		// or more does not.
		Object o = wi.getWorkItemID();
		if(o instanceof Integer){
			int i = ((Integer)o).intValue();
			return 955 > i;
		}
		return true;
	}
	
	@Override
	protected WorkHandler.DoneType workCanBegin(WorkItem wi) {
		// Items without storage fail before any background work begins.
		return hasStorage(wi) ? super.workCanBegin(wi) : WorkHandler.DoneType.WORK_TYPE_BAD_STORAGE;
	}
	
	@Override
	protected WorkHandler.DoneType workInBackground(WorkItem wi) {
		// number of loop steps before bad storage is simulated
		int pauseCount = 93;
		// Bad storage is simulated only for process 33, the id SampleExecutor2 is built with,
		// together with item id 44.
		Integer processID = 33;		
		Integer dataID = 44;		
		
		
		double workTime = 4444; // in milisec
		long begin = SystemClock.elapsedRealtime();
		long now = begin;
		double progress;
		WorkHandler.DoneType result = WorkHandler.DoneType.WORK_TYPE_BAD_STORAGE;
	
		// Runs for about 4444 ms of elapsed time. Progress is elapsed/4444, so 2222 ms gives 0.5.
		while ((workTime > (progress = now - begin))){
			
			WorkHandler.DoneType curState = wi.getDoneType();			
			// Any non-resume state, such as pause or cancel, ends the loop and returns that state.
			if(!curState.isResumeType())
				return curState; //pause or completed
			
			// pauseCount drops on every pass. Starting at 93, the check first holds on the 94th
			// pass.
			if(curState.isResumeType()){
				//simulate bad storage.
				if((pauseCount--) <= 0 && processID.equals(getProcessID()) && dataID.equals(wi.getWorkItemID()))
					return result;
			}

			workUpdateProgress(progress/workTime); // 0 <= a <= 1
			try {
				// A short random pause. An interrupt is ignored and the loop continues.
				Thread.sleep(WorkUtility.random(3,8)); //3 to 8 millisec
			} catch (InterruptedException e) {
			}
			
			now = SystemClock.elapsedRealtime();
		}
		
		return super.workInBackground(wi);
	}

	
}
