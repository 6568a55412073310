/*
 * A Handler that decodes progress messages and logs them, together with the service's shared
 * vocabulary: Object keys for group and item definition maps, What message codes, the ordered
 * DoneType states, the empty ProgressAdapter callback base, and WorkResult, which packs a result
 * into a Message and back. parseResponse reuses one WorkResult, so each parse overwrites the
 * previous result.
 */
package com.samsung.msci.aceh.utility.progressiveservice;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class WorkHandler extends Handler {
	// key for library related parameter for group definition
	public static Object 			KEY_GROUP_ID = 		23;
	public static Object 			KEY_GROUP_ITEMS = 	24;
	public static Object 			KEY_GROUP_DESCRIPTION = 25;
	// key for library related parameter for item definition
	public static Object 			KEY_ITEM_ID = 		12;
	public static Object 			KEY_ITEM_WEIGHT = 	13;
	public static Object 			KEY_ITEM_WORKERS = 	14;
	public static Object 			KEY_ITEM_WORKERS_WEIGHT = 15;
	public static Object 			KEY_ITEM_PARAM = 	16;
	public static Integer 			UNKNOWN = 0;

	/**
	 * Accepts a base only above the number of What constants (six): 6 throws and 7 is returned, so
	 * codes counted from base stay clear of What ordinals 0 to 5.
	 */
	static public final int assertNameSpaceCollision(final int base) {
        if (base <= What.values().length)
            throw new IllegalStateException("please use bigger base");
        return base;
    }
	
	/**
	 * The ordinals double as Message.what values; parseHeader indexes values() with msg.what.
	 */
	public static enum What {
		monitorStarted,
        monitorStoped,
		monitorReplace,
		processReplace,
		processUpdated, 
		processCompleted, 
	}
	
	public static enum DoneType {
		// the order is important: types before WORK_TYPE_DONE_ITEM are resumable,
		// types after WORK_TYPE_DONE_ALL are aborts
		WORK_TYPE_NOT_STARTED,
		WORK_TYPE_JUST_STARTED,
		WORK_TYPE_IN_PROGRESS,
		WORK_TYPE_DONE_STAGE,
		WORK_TYPE_DONE_ITEM,
		WORK_TYPE_DONE_ALL,
		WORK_TYPE_USER_CANCEL, /*abortable*/
		WORK_TYPE_BAD_LIBRARY, /*abortable*/
		WORK_TYPE_BAD_STORAGE, /*abortable*/
		WORK_TYPE_BAD_CONTENT, /*abortable*/
		WORK_TYPE_BAD_NETWORK, /*abortable*/
		WORK_TYPE_BAD_SERVER, /*abortable*/
		WORK_TYPE_BAD_PASSWORD, /*abortable*/
		;
		/**
		 * True for NOT_STARTED through DONE_STAGE.
		 */
		public final boolean isResumeType() {
			return ordinal() < WORK_TYPE_DONE_ITEM.ordinal();
		}
		/**
		 * True for USER_CANCEL through BAD_PASSWORD.
		 */
		public final boolean isAbortType() {
			return ordinal() > WORK_TYPE_DONE_ALL.ordinal();
		}
		public final boolean isLocalAbort() {
			switch (this) {
			case WORK_TYPE_BAD_NETWORK:
				return true;
			default:
				return false;
			}
		}
		/**
		 * Busy means JUST_STARTED or IN_PROGRESS; every other type counts as not busy.
		 */
		public final boolean isBusyType() {
			return isResumeType() ? 
				(WORK_TYPE_JUST_STARTED == this) || (WORK_TYPE_IN_PROGRESS == this) :
				false; // ignore other type for busy 
		}
	}
	
	/**
	 * Every method is empty, so subclasses override only the callbacks they use.
	 */
	static class ProgressAdapter {
		void progress(final double value, final double weight, final DoneType doneType, final Object progressStage, final Object workID, final Object groupID) {
		}
		void completed(final DoneType doneType, final double progress, final Object progressStage, final Object groupID) {
		}
		void installed(final DoneType doneType, final double progress, final Object groupID) {
		}
	}

	public static final class WorkResult {
		public double	progress = 0.0d;
		public Object	id =  UNKNOWN;
		public DoneType doneType = DoneType.WORK_TYPE_NOT_STARTED;
		
		final void init() {
			set(DoneType.WORK_TYPE_NOT_STARTED, WorkHandler.UNKNOWN, 0.0D);
		}
		final WorkResult set(final DoneType newType, final Object newID, final double newProgress) {
			doneType = newType;
			progress = newProgress;
			id = newID;
			return this;
		}
		@Override
		public final String toString() {
			return id + " - " + progress + " - " + doneType;
		}
		public final WorkResult parseMsg(final Message msg) {
			doneType = DoneType.values()[msg.arg2];
			progress = int2double(msg.arg1);
			id = msg.obj;
			return this;
		}
		/**
		 * Progress goes into arg1 as fixed point, the done type's ordinal into arg2 and the id
		 * into obj; parseMsg reverses all three.
		 */
		static final Message createMessage(final int whatResut, final DoneType newType, final Object newID, final double newProgress) {
			return Message.obtain(null
				, whatResut 
				, double2int(newProgress)
				, Integer.valueOf(newType.ordinal())
				, newID
			);
		}
		final Message createMessage(final int whatResut) {
			return createMessage(whatResut, doneType, id, progress);
		}
		final void sendMsg(final Handler to, final int whatResut) {
			to.sendMessage(createMessage(whatResut));
		}
		
		/**
		 * This is 2^30: progress 0.5 becomes 536870912 and 1.0 becomes 1073741824, so progress
		 * values up to about 2.0 fit in an int.
		 */
		static final double divider = 1024 * 1024 * 1024;
		// progress is carried in a message int argument as a fixed-point value
		private static final int double2int(final double value) {
			return (int) Math.round(value * divider);
		}
		private static final double int2double(double value) {
			return value / divider;
		}
	}
	
	private final WorkResult 	parsedResult = new WorkResult();
	
	private final String parseHeader(final Message msg) {
		// A what outside the What ordinals throws ArrayIndexOutOfBoundsException; the replace
		// codes fall to the default and give a null header.
		switch (What.values()[msg.what]) {
		case monitorStoped:
			return "monitoring stop ";
		case monitorStarted:
			return "monitoring ";
		case processCompleted:
			return "completed ";
		case processUpdated:
			return "progress ";
		default:
			return null;
		}
	}
	@Override
	public void handleMessage(final Message msg) {
		final String 		header = parseHeader(msg);
		final WorkResult 	result = parseResponse(msg);
		Log.d("jdoe.e",  header + result.id + " - " + result.doneType + " - " + result.progress);
	}
	
	public final WorkResult parseResponse(final Message msg) {
		return parsedResult.parseMsg(msg);
	}
}
