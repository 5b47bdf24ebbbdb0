/*
 * Tests the version-update flow against a local HTTP server that serves body at /update.apk,
 * honours a Range start and records every Range header. MainActivity.callVersionUpdata shows a
 * notice dialog; pressing its buttons starts or cancels a download that UpdateManager runs on
 * another thread, and downloading() detects that thread by its stack frames. The stall latch lets
 * a test freeze a fresh download part-way so it can cancel, then check whether the next attempt
 * resumes or restarts.
 */
package com.evteza.cocoa.twomahjong.cmge;

import static com.evteza.cocoa.twomahjong.cmge.TestSupport.idle;
import static com.evteza.cocoa.twomahjong.cmge.TestSupport.lastLine;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private static final int STALL_AT = 2048;
	private MainActivity activity;
	private HttpServer server;
	/**
	 * Server threads write these and the test thread reads them, so the list is copy-on-write and
	 * body and stall are volatile.
	 */
	private final List<String> ranges = new CopyOnWriteArrayList<>();
	private volatile byte[] body;
	/** While set, the server sends STALL_AT bytes of a fresh download and waits for it. */
	private volatile CountDownLatch stall;

	@Before
	public void startAppAndServer() throws Exception {
		activity = TestSupport.start();
		// the build's own resource apk: a real package with a manifest
		body = Files.readAllBytes(new File("target/resources.ap_").toPath());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/update.apk", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			// A request without Range is stored as "null", so ranges.isEmpty() means no request
			// was made at all.
			ranges.add(String.valueOf(range));
			// Non-digits are stripped, so "bytes=2048-" gives 2048 and "bytes=0-" gives 0, which
			// is answered with 200 rather than 206.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			exchange.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
			OutputStream out = exchange.getResponseBody();
			// stall is read once, so clearing it mid-request doesn't change this response; only
			// fresh downloads starting at 0 stall.
			CountDownLatch wait = stall;
			if (wait != null && from == 0) {
				out.write(body, 0, STALL_AT);
				out.flush();
				try {
					wait.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				// After the wait, the rest is sent from byte 2048, so the response still totals
				// body.length bytes.
				from = STALL_AT;
			}
			out.write(body, from, body.length - from);
			exchange.close();
		});
		server.start();
		ShadowStatFs.registerStats(activity.getApplicationInfo().dataDir, 100000, 100000, 100000);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/update.apk";
	}

	private void update(String url, int minor) {
		// Only the minor version changes between calls; tests use it to tell a repeated version
		// from a new one.
		MainActivity.callVersionUpdata(1, "发现新版本", url, 1, minor, 0, 2);
		idle();
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void press(int button) {
		latestDialog().getButton(button).performClick();
		idle();
	}

	private static boolean downloading() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				// The prefix match also counts nested and anonymous classes of UpdateManager.
				if (frame.getClassName().startsWith(UpdateManager.class.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/** Starts the download from the notice dialog and waits for its thread to end. */
	private void download() throws InterruptedException {
		press(DialogInterface.BUTTON_POSITIVE);
		TestSupport.waitFor(() -> !downloading());
		idle();
	}

	private static File updateFile(String name) {
		return new File(MainActivity.getFullDirWithFile("updateApi", name, false));
	}

	private String gameUpdate() {
		return lastLine("twoMahjong", "nativeVersionUpdataCallBack");
	}

	@Test
	public void fullDownloadInstallsAndTellsGame() throws Exception {
		update(url(), 1);
		assertEquals("发现新版本", shadowOf(latestDialog()).getMessage().toString());
		download();

		assertTrue(((TextView) latestDialog().findViewById(R.id.progressValue)).getText().toString().startsWith("已下载"));
		assertEquals("nativeVersionUpdataCallBack updateType=1", gameUpdate());
		assertArrayEquals(body, Files.readAllBytes(updateFile("UpdateDemoRelease.apk").toPath()));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void cancelAtNoticeTellsGameZeroAndDownloadsNothing() {
		update(url(), 1);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("nativeVersionUpdataCallBack updateType=0", gameUpdate());
		assertTrue(ranges.isEmpty());
	}

	@Test
	public void notEnoughSpaceShowsTipWhoseOkTellsGameZero() throws Exception {
		// One available block of 4096 bytes is less than the download, so the space tip appears,
		// and the game hears 0 only after that tip's OK.
		ShadowStatFs.registerStats(activity.getApplicationInfo().dataDir, 100000, 1, 1);
		update(url(), 1);
		download();
		assertTrue(shadowOf(latestDialog()).getMessage().toString().startsWith("存储空间不足"));
		assertNull(gameUpdate());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("nativeVersionUpdataCallBack updateType=0", gameUpdate());
	}

	@Test
	public void fileThatIsNoApkShowsPackageTipAndLeavesNoApk() throws Exception {
		// Text bytes that aren't a package fail the package check, and no finished apk is left
		// behind.
		body = "no package here".getBytes();
		update(url(), 1);
		download();
		assertEquals(activity.getString(R.string.packErrorTipTitle), shadowOf(latestDialog()).getMessage().toString());
		assertFalse(updateFile("UpdateDemoRelease.apk").exists());
	}

	@Test
	public void urlThatNothingAnswersShowsDownloadErrorTip() throws Exception {
		// Binding port 0 and then closing the socket gives a local port with nothing listening, so
		// the connection fails.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		update("http://127.0.0.1:" + closed.getLocalPort() + "/update.apk", 1);
		download();
		assertEquals(activity.getString(R.string.downErrorTip), shadowOf(latestDialog()).getMessage().toString());
	}

	/** Cancels a download half-way; returns the partial file's length. */
	private long cancelHalfWay(int minor) throws InterruptedException {
		stall = new CountDownLatch(1);
		update(url(), minor);
		press(DialogInterface.BUTTON_POSITIVE);
		File partial = updateFile("UpdateDemoRelease.tmp");
		// Waits until the stalled first 2048 bytes are on disk in the .tmp file, so that
		// cancelling lands mid-download.
		TestSupport.waitFor(() -> partial.length() >= STALL_AT);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("nativeVersionUpdataCallBack updateType=0", gameUpdate());
		// Releasing the latch lets the server thread finish, and clearing stall keeps later
		// requests from stalling.
		stall.countDown();
		stall = null;
		// The partial length is read only after the download thread ends, so it no longer grows.
		TestSupport.waitFor(() -> !downloading());
		return partial.length();
	}

	@Test
	public void newVersionAfterCancelDownloadsWholeFileAfresh() throws Exception {
		cancelHalfWay(1);
		update(url(), 2);
		download();
		// A newer minor version discards the partial file, so the request starts again from 0.
		assertEquals("bytes=0-", ranges.get(ranges.size() - 1));
		assertEquals("nativeVersionUpdataCallBack updateType=1", gameUpdate());
		assertArrayEquals(body, Files.readAllBytes(updateFile("UpdateDemoRelease.apk").toPath()));
	}

	@Test
	public void sameVersionKeepsPartialAndAsksForTheRest() throws Exception {
		long partial = cancelHalfWay(1);
		assertTrue(partial > 0 && partial < body.length);
		update(url(), 1);
		download();
		// The same version resumes: the Range start equals the partial file's length, and the
		// joined file matches body byte for byte.
		assertEquals("bytes=" + partial + "-", ranges.get(ranges.size() - 1));
		assertEquals("nativeVersionUpdataCallBack updateType=1", gameUpdate());
		assertArrayEquals(body, Files.readAllBytes(updateFile("UpdateDemoRelease.apk").toPath()));
	}
}
