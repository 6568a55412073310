/*
 * Rejects calls to requestClick made less than 300 ms after the last accepted one, using a shared
 * static timestamp; e.g. accepted at 1000, 1299 refused, 1300 accepted.
 */
package com.samsung.msci.aceh.module.quran.utility;

public class MultiClickBlocker {

    public static long lastClick = -1;

    public static boolean requestClick()
    {
        long now = System.currentTimeMillis();
        if(lastClick == -1){
            lastClick = now;
            return true;
        }
        if( (now - lastClick)< 300){
            return false;
        }
         lastClick = now;
        return true;
    }
}
