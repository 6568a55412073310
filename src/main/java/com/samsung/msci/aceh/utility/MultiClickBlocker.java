package com.samsung.msci.aceh.utility;

public class MultiClickBlocker {
    /**
     * Shared by every caller in the process, so a click anywhere counts against clicks everywhere;
     * -1 means no click accepted yet.
     */
    public static long lastClick = -1;

    /**
     * Check whether suspected multi-click or not.
     * @return true if suspected multi-click else false.
     */
    public static boolean isDoubleClicked(){
        long nowClick = System.currentTimeMillis();

        if(lastClick == -1){ //if first click in life cycle, not suspected.
            lastClick = nowClick;
            return false;
        }
        else {
            if(nowClick - lastClick >= 10000) { //if the interval between current click and last click >= 10s, not suspected.
                lastClick = nowClick;
                return false;
            }
            // A rejected click leaves lastClick unchanged, so the 10 s window counts from the last
            // accepted click: clicks at 0 s, 6 s and 11 s let only the first and third through.
            return true;
        }
    }
}
