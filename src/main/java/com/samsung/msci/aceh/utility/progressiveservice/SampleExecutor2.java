/*
 * Supplies one SampleExecutor with id 33 through getInstance. The singleton is held weakly, so
 * once no caller keeps it the collector may drop it, and the next call builds a fresh one.
 */
package com.samsung.msci.aceh.utility.progressiveservice;

import java.lang.ref.WeakReference;

class SampleExecutor2 extends SampleExecutor{

	

	private static WeakReference<WorkExecutor> singleton;
	private static SampleExecutor2 create(){
		return new SampleExecutor2(33);
	}	
	
	protected SampleExecutor2(int id) {
		super(id);
	}

	public static final WorkExecutor getInstance() {
		if (singleton != null){
			WorkExecutor we = singleton.get();
			if(we != null)
				return we;
		}
		SampleExecutor2 ts = create();
		singleton = new WeakReference<WorkExecutor>(ts);
		return ts;
	}}
