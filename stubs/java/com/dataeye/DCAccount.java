/*
 * Stand-in for the DataEye analytics SDK's DCAccount: it keeps the current account and level
 * and logs each call with tag "DataEye".
 */
package com.dataeye;

import android.util.Log;

public class DCAccount {
	private static String accountId;
	private static int level;

	public static void login(String id) {
		accountId = id;
		Log.d("DataEye", "login " + accountId);
	}

	public static void logout() {
		Log.d("DataEye", "logout " + accountId);
		accountId = null;
	}

	public static void setLevel(int newLevel) {
		level = newLevel;
		Log.d("DataEye", "setLevel " + level + " account " + accountId);
	}
}
