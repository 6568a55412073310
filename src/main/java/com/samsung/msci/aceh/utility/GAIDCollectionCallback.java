/*
 * Receives the collected advertising id, or an empty string on failure.
 */
package com.samsung.msci.aceh.utility;

public interface GAIDCollectionCallback {

	public void onSuccessCollectGAID(String gaid);
	
}
