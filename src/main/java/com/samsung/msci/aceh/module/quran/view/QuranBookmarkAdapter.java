/*
 * Declares an empty public class with no fields or methods.
 */
package com.samsung.msci.aceh.module.quran.view;

public class QuranBookmarkAdapter {
}
