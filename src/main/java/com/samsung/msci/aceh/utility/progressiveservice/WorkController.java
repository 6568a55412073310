package com.samsung.msci.aceh.utility.progressiveservice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The maps are touched on the synchronizer thread. Public methods post their command there, and
 * the underscored methods do the work directly.
 */
final class WorkController {

	private static WeakReference<WorkController> singleton;

	private WeakReference<Context> context = new WeakReference<Context>(null);
	/**
	 * All three maps are keyed by work group id.
	 */
	private HashMap<Object, Messenger> listeners = new HashMap<Object, Messenger>();
	private HashMap<Object, WorkHandler.WorkResult> previousResult = new HashMap<Object, WorkHandler.WorkResult>();
	private HashMap<Object, WorkGroup> activeWork = new HashMap<Object, WorkGroup>();

	private WorkController() {
		synchronizer = new WorkSychronizer(this);
	}

	/**
	 * cancels the work group with the given id.
	 * 
	 * @param id
	 */
	final public void cancelWork(Object id) {
		// From another thread the cancel is queued. On the synchronizer thread it runs at once.
		Handler handler = getSynchronizer(false);
		if (handler != null)
			handler.sendMessage(handler.obtainMessage(WorkSychronizer.What.CANCEL_WORK.ordinal(), id));
		else
			_cancelWork(id);
	}

	/**
	 * used in WorkSychronizer.
	 */
	final void _cancelWork(Object id) {
		// An unknown or already completed id is ignored.
		WorkGroup wg = activeWork.get(id);
		if (wg != null)
			wg.stopWorking(WorkHandler.DoneType.WORK_TYPE_USER_CANCEL);
	}

	/**
	 * add work, and start working if work in the group is new. If the group
	 * is already active the work is ignored.
	 * 
	 * @param workItemMap
	 */
	final public void addWork(Map<?, ?> workItemMap) {
		Handler handler = getSynchronizer(false);
		if (handler != null)
			handler.sendMessage(handler.obtainMessage(WorkSychronizer.What.ADD_WORK.ordinal(), workItemMap));
		else
			_addWork(workItemMap);
	}

	/**
	 * this will only be called and executed inside synchronizer.
	 */
	final void _addWork(Map<?, ?> workItemMap) {
		// While a group with this id is active, the new map is ignored. Otherwise the stored
		// result is reset before the group is created.
		Object id = WorkGroup.parseGroupID(workItemMap);
		WorkGroup wg = activeWork.get(id);
		if (wg == null) {
			getPreviousResult(id).init();
			wg = new WorkGroup(workItemMap);
			activeWork.put(id, wg);
			wg.setController(this);
		}
	}

	/**
	 * set the listener for the work. can be null if no listener. this just make
	 * the listener active and make it receive report immediately. if progress
	 * is already running, listener will directly move to receive progress.
	 * 
	 * @param msg
	 */
	final public void setListener(Message msg) {
		Handler handler = getSynchronizer(false);
		if (handler != null)
			handler.sendMessage(handler.obtainMessage(WorkSychronizer.What.SET_LISTENER.ordinal(), msg));
		else
			_setListener(msg);
	}

	/**
	 * this will only be called and executed inside synchronizer.
	 */
	final void _setListener(Message msg) {
		// msg.obj is the group id and must not be null. A null replyTo only removes the current
		// listener.
		Object id = msg.obj;
		Messenger replyTo = msg.replyTo;
		Messenger existing = listeners.get(id);
		// same messenger instance means the listener is already registered
		if (replyTo == existing) {
			Log.d("yudo.e", id.toString() + " listener already active");
		} else {
			// The replaced listener receives monitorStoped before it is dropped.
			if (existing != null) {
				listeners.remove(id);
				// send last message and finish
				
				sendReport(WorkHandler.What.monitorStoped, id, existing, null);
			}

			// The new listener is kept only if the monitorStarted report reaches it, and that
			// report carries the group's latest result.
			if (replyTo != null && sendReport(WorkHandler.What.monitorStarted, id, replyTo, null))
				listeners.put(id, replyTo);
		}
	}

	/**
	 * for each of group to hold only the latest result of the work.
	 * 
	 * @param id
	 * @return
	 */
	private final WorkHandler.WorkResult getPreviousResult(Object id) {
		// Created empty on first access, so callers never get null.
		WorkHandler.WorkResult curres = previousResult.get(id);
		if (curres == null)
			previousResult.put(id, curres = new WorkHandler.WorkResult());
		return curres;
	}

	/**
	 * send result to message, listener if any will get the result according to
	 * the work id.
	 * 
	 * @param what
	 * @param id
	 * @param listener
	 * @param workResult
	 * @return true if the report was delivered to a listener.
	 */
	final boolean sendReport(WorkHandler.What what, Object id, Messenger listener, WorkHandler.WorkResult workResult) {
		// With no listener given, the one registered for id is used. On RemoteException only a
		// registered listener is removed, never one passed in.
		boolean empty = listener == null ? true : false;
		if (empty)
			listener = listeners.get(id);
		if (listener != null) {
			if (workResult == null){
				workResult = getPreviousResult(id);
			}
		
			
			try {
				listener.send(workResult.createMessage(what.ordinal()));
			} catch (RemoteException e) {
				listener = null;
				if (empty)
					listeners.remove(id);
				e.printStackTrace();
			}
			
			
		}
		return listener != null;
	}

	/**
	 * reports progress updates and completion of the work groups to their
	 * listeners.
	 */
	private WorkHandler.ProgressAdapter groupProgressListener;

	/**
	 * listener for selected Executor (worker) or its progress.
	 * 
	 * @return return the same instance of group listener
	 */
	final WorkHandler.ProgressAdapter getGroupProgressListener() {
		// One adapter is shared by every group.
		if (groupProgressListener == null)
			groupProgressListener = new WorkHandler.ProgressAdapter() {
				@Override
				final public void progress(double stepDone, double workDone, WorkHandler.DoneType state, Object processID, Object workItemID, Object id) {
					// Each update overwrites the group's stored result before it is sent.
					sendReport(WorkHandler.What.processUpdated, workDone, state, workItemID, id);
				}

				@Override
				final public void completed(WorkHandler.DoneType type, double workCount, Object workItemID, Object id) {
					// Removing first lets a later addWork with the same id start a new group. The
					// final result is dropped only once delivered, so a listener attaching later
					// still receives it.
					activeWork.remove(id); // completed means done, remove
											// will prevent mismatch multiple
											// running thread
					if (sendReport(WorkHandler.What.processCompleted, workCount, type, workItemID, id))
						previousResult.remove(id); //send ok - removed
				}

				final private void logProgress(double stepDone, double workDone, WorkHandler.DoneType state, Object processID,
						Object workItemID, Object id) {
					Log.d("yudo.e", "progresssss " + id + " - " + workItemID + " - " + processID +" - "+ 
							Math.round(workDone*100000)+ " << "+Math.round(stepDone*100000)+" - " +state);
				}

				final private boolean sendReport(WorkHandler.What what, double workCount, WorkHandler.DoneType type, Object workItemID, Object id) {
					return WorkController.this.sendReport(what, id, null, getPreviousResult(id).set(type, workItemID, workCount));
				}

				final private void logCompleted(WorkHandler.DoneType type, double workCount, Object workItemID) {
					Log.d("yudo.e", "completeddddd " + workItemID + " - " + type + " - " + workCount);
				}

			};
		return groupProgressListener;
	}

	final Context getContext() {
		return context.get();
	}

	/**
	 * prerequisite, should set context immediately before accessing anything.
	 */
	final WorkController setContext(Context context) {

		// Held weakly, so getContext returns null once the context is collected.
		this.context = new WeakReference<Context>(context);
		return this;
	}

	/**
	 * normal singleton with GC single stage.
	 * 
	 * @return
	 */
	final public static WorkController getInstance() {
		// Held weakly: if no one holds the controller it can be collected, and a new one starts
		// with empty maps and a new synchronizer.
		if (singleton != null) {
			WorkController ts = singleton.get();
			if (ts != null)
				return ts;
		}
		WorkController ts = new WorkController();
		singleton = new WeakReference<WorkController>(ts);
		return ts;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// synchronization compo.
	// ////////////////////////////////////////////////////////////////////////////////////////////

	private WorkSychronizer synchronizer;

	/**
	 * 
	 * @param inThread
	 *            no wait will get handler if other thread, if in thread
	 *            definitly handler is null.
	 * 
	 * @return if the current thread is in same thread as the thread of
	 *         synchronizer then getSynchronizer returns NULL to indicate same
	 *         thread. no handler needed.
	 */
	private Handler getSynchronizer(boolean inThread) {

		WorkSychronizer wsThread = synchronizer;
		// With inThread true the handler is always returned. Otherwise null means the caller is
		// already on the synchronizer thread.
		if (!inThread && Thread.currentThread() == wsThread.getLooper().getThread())
			wsThread = null;
		return wsThread;
	}

	/**
	 * post the command to synchronizer if current thread is not same with
	 * synchronizer thread. same thread means no need for sync. so no queue
	 * needed to keep parallel integrity.
	 * 
	 * @param command
	 *            command to run
	 */
	final void runSynchronized(Runnable command) {
		// A posted command runs later, while a same-thread command runs before this method
		// returns.
		Handler handler = getSynchronizer(false);
		if (handler != null)
			handler.post(command);
		else
			command.run();
	}

	/**
	 * for assert to check if the method should be called from synchronizer.
	 * 
	 * @return true if this thread is same as worker synchronizer thread.
	 */
	final boolean isSynchronized() {
		boolean result = false;
		// Off the synchronizer thread, a stack trace is logged to show the caller.
		if (getSynchronizer(false) == null)
			result = true;
		if (!result)
			Log.d("yudo.e", "wrong thred", new Throwable());
		return result;
	}
}
