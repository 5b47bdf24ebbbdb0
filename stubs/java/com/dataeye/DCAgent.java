/*
 * Stand-in for the DataEye analytics SDK's DCAgent: the analytics service can't be had here, so
 * each call is logged with tag "DataEye".
 */
package com.dataeye;

import android.content.Context;
import android.util.Log;

public class DCAgent {
	public static void onResume(Context context) {
		Log.d("DataEye", "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d("DataEye", "onPause " + context.getClass().getSimpleName());
	}
}
