/*
 * Declares two button callbacks, each receiving a tag string.
 */
package com.samsung.msci.aceh.module.quran.utility;

public interface AlertDialogCallback {

    void positiveBtnPressed(String tag);

    void negativeBtnPressed(String tag);
}
