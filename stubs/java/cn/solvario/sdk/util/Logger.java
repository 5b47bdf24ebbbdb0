/*
 * Stand-in for the Solvario SDK: its debug log, tag "Solvario".
 */
package cn.solvario.sdk.util;

import android.util.Log;

public class Logger {
	private static final String TAG = "Solvario";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(int msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
