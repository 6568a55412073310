/*
 * Tracks one group of work items built from a definition map. Every item reports through one
 * lazily created listener, which adds up the group's progress, merges done types, stops the group
 * on an abort and forwards each update to the controller's group listener. When the group has a
 * description, a status-bar notification shows the percentage, and it is cancelled once every item
 * has reported a final state. Work starts only when setController attaches a controller, because
 * the listener calls back into that controller.
 */
package com.samsung.msci.aceh.utility.progressiveservice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.Builder;

import com.samsung.msci.aceh.utility.progressiveservice.WorkHandler.DoneType;
import com.samsung.msci.aceh.utility.progressiveservice.WorkHandler.ProgressAdapter;
import com.samsung.msci.aceh.utility.progressiveservice.WorkHandler.WorkResult;

import java.util.List;
import java.util.Map;

final class WorkGroup {
	private WorkItem[]									items;
	private final String								description;
	private WorkController 								controller;
	private WorkResult									groupResult = new WorkResult();
	/**
	 * Counts items that reported a non-resumable state, aborts included; reaching items.length
	 * means the group is complete.
	 */
	private int 										itemCompletedCount;
	private int 										itemAbortedCount;
	/**
	 * Counter shared by all groups; createNotifyID advances it so that each group's notification
	 * gets a different id.
	 */
	private static int 									notifyID;
	private ProgressAdapter 							itemProgressListener;
	
	WorkGroup(final Map<?, ?> source) {
		setGroupID(parseGroupID(source));
		description = parseDescription(source.get(WorkHandler.KEY_GROUP_DESCRIPTION));
		initItem((List<Map<?, ?>>) source.get(WorkHandler.KEY_GROUP_ITEMS));
		
	}
	private final String parseDescription(final Object source) {
		return (null != source) ? (String) source : null;
	}
	public static final Object parseGroupID(final Map<?, ?> source) {
		return source.get(WorkHandler.KEY_GROUP_ID);
	}
	private final Object setGroupID(Object value) {
		return groupResult.id = value;
	}
	final Object getGroupID() {
		return groupResult.id;
	}
	private final double setProgress(double value) {
		return groupResult.progress = value;
	}
	final double getProgress() {
		return groupResult.progress;
	}
	final DoneType getDoneType() {
		return groupResult.doneType;
	}
	final DoneType setDoneType(final DoneType value) {
		// Merge rule: DONE_ALL is always stored. Any other value replaces the current type only
		// while the current type is DONE_ITEM or resumable, or when a network abort is overridden
		// by a non-local abort. Otherwise the current type is kept and returned; for example,
		// current USER_CANCEL with value IN_PROGRESS returns USER_CANCEL.
		final boolean 	assignStageCompleted = (DoneType.WORK_TYPE_DONE_ALL == value);
		if (!assignStageCompleted) {
			final DoneType 	currentStageCompleted = getDoneType();
			final boolean 	newStageCompleted = DoneType.WORK_TYPE_DONE_ITEM == currentStageCompleted || currentStageCompleted.isResumeType();
			final boolean 	priorityAbort = currentStageCompleted.isLocalAbort() && !value.isLocalAbort() && value.isAbortType();
			if (priorityAbort || newStageCompleted)
				groupResult.doneType = value;
			else
				return currentStageCompleted;
		} else
			groupResult.doneType = value;
		return value;
	}
	/**
	 * Items can report back synchronously while this loop starts them (for example BAD_LIBRARY),
	 * so the counters and progress must be zeroed first.
	 */
	private final void startWorking() {
		itemCompletedCount = 0;
		itemAbortedCount = 0;
		setProgress(0);
		for (WorkItem item : items)
			item.startWorking();
	}
	final void stopWorking(final DoneType value) {
		if (value.isAbortType()) {
			// Acts only when the group is not yet aborted or is only locally aborted, so a network
			// abort can be upgraded, but a later abort never replaces an earlier non-local one.
			final boolean 	doStopping = !getDoneType().isAbortType() || getDoneType().isLocalAbort();
			if (doStopping) {
				setDoneType(value);
				switch (value) {
					case WORK_TYPE_BAD_NETWORK:	// local abort leaves the items as they are
						break;
					default:
						for (int i = items.length; --i >= 0;) {
							items[i].stopWorking(value);
						}
						break;
				}
			}
		}
	}
	/**
	 * Builds the items from last to first, all sharing the group's item listener, then normalizes
	 * their weights toward 0.993. When normalizeWeight returns false, the array's values are
	 * written back to the items.
	 */
	private final WorkGroup initItem(final List<Map<?, ?>> source) {
		final int 		listSize = source.size();
		final double[] 	weights = new double[listSize];
		
		// make the item instance
		items = new WorkItem[listSize];
		for (int i = listSize; --i >= 0;) {
			final Map<?, ?> sourceItem = source.get(i);
			items[i] = new WorkItem(sourceItem, getItemProgressListener());
			weights[i] = items[i].getWeight();
		}
		// normalize the weight
		if (!WorkUtility.normalizeWeight(weights, 0.993))
			for (int i = source.size(); --i >= 0;)
				items[i].setWeight(weights[i]);
		return this;
	}
	/**
	 * Only a call made while no controller is stored sets it and starts the items; once a
	 * controller is set, later calls do nothing.
	 */
	final void setController(final WorkController value) {
		if (null == controller) {
			controller = value;
			startWorking();
		}
	}
	public WorkController getController() {
		return controller;
	}
	/**
	 * Created once per group; the notification builder, manager and id live in this anonymous
	 * class, so each group keeps its own.
	 */
	private final ProgressAdapter getItemProgressListener() {
		if (null == itemProgressListener)
			itemProgressListener = new ProgressAdapter() {
				@Override
				public void progress (final double value, final double weight, final DoneType doneType, final Object progressStage, final Object workID, final Object groupID) {
					// Evaluated before the report is handled: any non-resumable report counts one
					// item as finished, so in a three-item group the third final report sets
					// completed.
					final boolean 		completed = doneType.isResumeType() ? false : items.length == ++itemCompletedCount;
					
					if (doneType.isAbortType()) {
						itemAbortedCount++;
						stopWorking(doneType);
					} else 
						updateProgress(value, doneType, progressStage, workID);
					// completion is reported after the item's own update
					if (completed) {
						final DoneType	justType = DoneType.WORK_TYPE_DONE_ALL;
						// After any abort the reported type is the merged one the group holds;
						// otherwise it is DONE_ALL. What setDoneType returns is what gets
						// reported.
						final DoneType 	endType = (itemAbortedCount > 0) ? getDoneType() : justType;
						
						controller.getGroupProgressListener().completed(setDoneType(endType), getProgress(), workID, getGroupID());
						cancelNotification();
					}
				}
				
				private final void updateProgress(final double value, final DoneType doneType, final Object progressStage, final Object workID) {
					setDoneType(doneType);
					// The group total grows by whatever WorkUtility.trim returns for this item
					// delta and the current total; the listener receives both that amount and the
					// new total.
					final double weight	= WorkUtility.trim(value, getProgress()); 
					controller.getGroupProgressListener().progress(weight, groupResult.progress += weight, doneType, progressStage, workID, getGroupID());
					if (null != description)	// notification only for groups with a description
						updateNotification(getProgress());
				}

				private int		notifyID;
				private void cancelNotification() {
					final Context context = getController().getContext();
					
					getNotifyManager(context).cancel(getNotifyID());
				}
				private void updateNotification(final double progress) {
					final Context context = getController().getContext();
					final Builder notifyBuilder = getNotifyBuilder(context);
					// Progress is a fraction, so 0.456 becomes 46 for both the text and the bar.
					final int percent = (int)Math.round(progress * 100);
					
					notifyBuilder.setContentText(String.valueOf(percent)+ "%");
					notifyBuilder.setProgress(100, percent, /*indeterminate*/false);
					getNotifyManager(context).notify(getNotifyID(), notifyBuilder.build());
				}
				private Builder			notifyBuilder;
				private Builder getNotifyBuilder(final Context context) {
					if (null == notifyBuilder) {
						// Built once per group; on Android 8.0 and later, a low-importance channel
						// is registered before the builder uses its id.
						final PendingIntent intent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
						final String channelId = "progressive_service";
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
							getNotifyManager(context).createNotificationChannel(new NotificationChannel(channelId, "Progress", NotificationManager.IMPORTANCE_LOW));
						notifyBuilder = new NotificationCompat.Builder(context, channelId)
							.setContentTitle(description)
							.setContentText("0%")
							.setContentIntent(intent)
							.setSmallIcon(android.R.drawable.stat_sys_download);
					}
					return notifyBuilder;
				}
				private NotificationManager	notifyManager;
				private NotificationManager getNotifyManager(final Context context) {
					if (null == notifyManager)
						notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					return notifyManager;
				}
				// This field shadows the static counter and starts at 0; the loop repeats only
				// while the result is 0. Starting from a counter of 0, the first group gets 1 and
				// the next gets 2.
				private int getNotifyID() {
					while (0 == 					notifyID)
						notifyID = 				createNotifyID();
					return notifyID;
				}
			};
			return itemProgressListener;
	}
	private int createNotifyID() {
		return notifyID++ % (1024 * 1024 * 1024) + 1;
	}
	@Override
	public final String toString() {
		return description + " - " + groupResult.toString();
	}
}
