/*
 * Holds a label prefix constant and a private method that builds a Message with what code 0.
 */
package com.samsung.msci.aceh.module.hajjumrah.controller;

import android.os.Message;

public class HajjGuideController {
    public static String DEBUG_FIRST_GENERAL_MAPPER = "general mapper : ";


    private void initGuideContent(){
        Message msg = new Message();
        msg.what = 0;
    }

}
