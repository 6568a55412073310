package com.samsung.msci.aceh.utility.progressiveservice;

import android.os.AsyncTask;
import android.os.Message;
import android.os.Messenger;

import java.util.LinkedHashMap;

/**
 * After a delay, registers a listener for group id 11 and adds demo work for it.
 */
class WorkDemoSample extends AsyncTask<Object, Object, Object> {
	private static WorkDemoSample demo;
	@Override
	protected Object doInBackground(Object... arg0) {
		//wait a while before notifing demo to work.
		try {
			// Waits about 10 seconds. An interrupt ends the wait early.
			Thread.sleep(9999);
		} catch (InterruptedException e) {
		}
		return null;
	}

	private void doTheDemo() {
		final Integer id = 11; //should not change
		
		LinkedHashMap demoWork = WorkUtility.createDemoWork(id);
		WorkController worker = WorkController.getInstance();
		
		
		// Passing a null replyTo first removes any listener already registered for id 11.
		Message msg = Message.obtain(null, 0, id);
		msg.replyTo = null;
		worker.setListener(msg);
		
		msg.replyTo = new Messenger(new WorkHandler());
		worker.setListener(msg);
		
		// The listener is registered before the work is added, so it receives every report.
		worker.addWork(demoWork);
	}

	@Override
	protected void onPostExecute(Object result) {
		doTheDemo();
		// Clearing this lets demo() start another run.
		demo = null;
	}


	/**
	 * starts the demo after a delay, unless one is already pending.
	 * @return the name of this class
	 */
	public static String demo() {
		// Only one demo is pending at a time. The class name is returned either way.
		boolean demoing = demo != null;
		if (!demoing) {
			demo = new WorkDemoSample();
			demo.execute(new Object[] { null });
		}
		return WorkDemoSample.class.getName();
	}
	
	
	
}
