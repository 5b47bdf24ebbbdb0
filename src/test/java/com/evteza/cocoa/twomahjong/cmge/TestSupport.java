/*
 * Starts MainActivity for tests and reads outcomes from Robolectric's log by tag, picking
 * key=value fields out of a line. idle and idleFor run the main looper, the latter also moving its
 * clock, and waitFor mixes real sleeps with looper passes for work done on other threads.
 */
package com.evteza.cocoa.twomahjong.cmge;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Starts the app and reads what reached the game (tag "twoMahjong") or a stand-in, as the log shows it. */
final class TestSupport {
	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static boolean logged(String tag, String text) {
		return lastLine(tag, text) != null;
	}

	/** The newest line of that tag that starts with the text, or null. */
	static String lastLine(String tag, String text) {
		List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
		for (int i = items.size() - 1; i >= 0; i--) {
			if (items.get(i).msg.startsWith(text)) {
				return items.get(i).msg;
			}
		}
		return null;
	}

	/** The value of name=... in a line that the game's stand-in logged. */
	static String field(String line, String name) {
		// For the line "nativeLoginCallBack statusCode=0 userId=100001" and the name "statusCode",
		// start lands just after "=" and end at the next space, giving "0"; a value therefore ends
		// at its first space.
		int start = line.indexOf(" " + name + "=") + name.length() + 2;
		int end = line.indexOf(' ', start);
		return line.substring(start, end < 0 ? line.length() : end);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds, for work that a background thread hands back. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up silently after 1000 rounds of 10 ms, about ten seconds, and the caller's next
		// assertion then fails.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
	}
}
