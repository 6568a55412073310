/*
 * Supplies one SampleExecutor with id 55 through getInstance. The singleton is held weakly, so
 * once no caller keeps it the collector may drop it, and the next call builds a fresh one.
 */
package com.samsung.msci.aceh.utility.progressiveservice;

import java.lang.ref.WeakReference;

class SampleExecutor3 extends SampleExecutor{

	

	private static WeakReference<WorkExecutor> singleton;

	private static SampleExecutor3 create(){
		return new SampleExecutor3(55);
	}	
	
	protected SampleExecutor3(int id) {
		super(id);
	}

	public static final WorkExecutor getInstance() {
		if (singleton != null){
			WorkExecutor we = singleton.get();
			if(we != null)
				return we;
		}
		SampleExecutor3 ts = create();
		singleton = new WeakReference<WorkExecutor>(ts);
		return ts;
	}}
