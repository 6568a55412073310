package com.samsung.msci.aceh.module.quran.utility;

/**
 * Call back to determine whether the settings has been dismissed .
 *
 */
public interface OnSettingDialogDismissListener {
	public void onSettingDismiss();
}
