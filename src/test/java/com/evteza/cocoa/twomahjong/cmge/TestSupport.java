package com.evteza.cocoa.twomahjong.cmge;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/** What reached the game (tag "twoMahjong") or a stand-in, as the log shows it. */
final class TestSupport {
	static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
