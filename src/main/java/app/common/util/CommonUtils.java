package app.common.util;

import com.samsung.msci.aceh.utility.MultiClickBlocker;

/**
 * Screen-level helpers.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /** A screen shown again starts with no click remembered, so its first tap is not blocked. */
    public static void refresh() {
        MultiClickBlocker.lastClick = -1;
    }
}
