/*
 * Empty abstract base type with no members and nothing to inherit.
 */
package com.samsung.msci.aceh.features.prayertime.data.utils;

public abstract class DataUtilsBase {
}
