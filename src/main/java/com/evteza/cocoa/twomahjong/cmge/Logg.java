/*
 * Wraps android.util.Log under one fixed tag and prefixes each message with "java," and the
 * caller's name, so d("Foo", "x") logs "java,Foo-->x". A single static flag gates all three
 * levels. It starts true, and only setDebug changes it.
 */
package com.evteza.cocoa.twomahjong.cmge;

import android.util.Log;

public class Logg {
    private static final String TAG = "cocos2d-x debug info";
    /**
     * This flag is independent of BuildConfig.DEBUG.
     */
    private static boolean IsDebug = true;
    
    public static void e(String clsName, String msg) {
        if (IsDebug) {
            Log.e(TAG, "java," + clsName + "-->" + msg);
        }
    }
    
    public static void d(String clsName, String msg) {
        if (IsDebug) {
            Log.d(TAG, "java," + clsName + "-->" + msg);
        }
    }
    
    public static void v(String clsName, String msg) {
        if (IsDebug) {
            Log.v(TAG, "java," + clsName + "-->" + msg);
        }
    }
    
    public static void setDebug(boolean isDebug) {
        IsDebug = isDebug;
    }
}
