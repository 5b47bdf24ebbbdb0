/*
 * Drives the login flow the way the game does: MainActivity.CallLogin opens the SDK's login page,
 * and a LoginDialog countdown sits on top of it. Tests fill the account (id 100) and password (id
 * 102) fields, press the submit view (id 10007), move the looper clock for the three-second trial
 * and auto-login timers, and read the result from the last nativeLoginCallBack line. In what these
 * tests expect, status 0 means success, -1 failure and -2 cancel.
 */
package com.evteza.cocoa.twomahjong.cmge;

import static com.evteza.cocoa.twomahjong.cmge.TestSupport.field;
import static com.evteza.cocoa.twomahjong.cmge.TestSupport.idle;
import static com.evteza.cocoa.twomahjong.cmge.TestSupport.idleFor;
import static com.evteza.cocoa.twomahjong.cmge.TestSupport.lastLine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.solvario.ui.LoginDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private MainActivity activity;

	@Before
	public void startApp() {
		activity = TestSupport.start();
	}

	/** MainActivity.CallLogin as the game calls it; returns the SDK's page as it shows. */
	private Dialog openLoginPage() {
		// The page is shown through the main looper, so idle() must run before the page can be
		// found.
		MainActivity.CallLogin();
		idle();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// View 10007, the submit view that logIn clicks, marks the login page; isShowing skips
			// pages that earlier steps have closed.
			if (dialog.isShowing() && dialog.findViewById(10007) != null) {
				return dialog;
			}
		}
		throw new AssertionError("no login page");
	}

	/** The newest login dialog that the page opened. */
	private LoginDialog loginDialog() {
		LoginDialog latest = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Later dialogs replace earlier ones, so a page reopened within one test yields its
			// own dialog rather than the first one.
			latest = dialog instanceof LoginDialog ? (LoginDialog) dialog : latest;
		}
		return latest;
	}

	private void logIn(Dialog page, String account, String password) {
		((EditText) page.findViewById(100)).setText(account);
		((EditText) page.findViewById(102)).setText(password);
		page.findViewById(10007).performClick();
		idle();
	}

	private String gameLogin() {
		return lastLine("twoMahjong", "nativeLoginCallBack");
	}

	@Test
	public void goodLoginReachesGameSignedAndClosesPage() {
		Dialog page = openLoginPage();
		logIn(page, "player1", "secret");

		String line = gameLogin();
		assertEquals("0", field(line, "statusCode"));
		assertEquals("100001", field(line, "userId"));
		assertEquals("player1", field(line, "userName"));
		assertEquals(MainActivity.getMD5String("100001&" + field(line, "strTimeStamp") + "&YOUR_APP_KEY"),
				field(line, "strSign"));
		assertFalse(page.isShowing());
		assertFalse(loginDialog().isShowing());
	}

	@Test
	public void emptyPasswordSendsNothing() {
		logIn(openLoginPage(), "player1", "");
		assertNull(gameLogin());
		assertEquals("请输入帐号和密码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPasswordReachesGameAsFailureWithToast() {
		// The test logs in once first and then retries on a fresh page; on failure the page stays
		// open for another try.
		logIn(openLoginPage(), "player1", "secret");
		Dialog page = openLoginPage();
		logIn(page, "player1", "wrong");

		assertEquals("-1", field(gameLogin(), "statusCode"));
		assertEquals(activity.getString(R.string.loginError), ShadowToast.getTextOfLatestToast());
		assertTrue(page.isShowing());
	}

	@Test
	public void backingOutReachesGameAsCancelWithoutToastAndStopsTrial() {
		openLoginPage().cancel();
		// Five seconds runs past the three-second timer, and a single callback proves that
		// cancelling stopped the timer from also logging in a guest.
		idleFor(5000);

		assertEquals("-2", field(gameLogin(), "statusCode"));
		assertNull(ShadowToast.getLatestToast());
		assertEquals(1, countGameLogins());
	}

	private int countGameLogins() {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("twoMahjong")) {
			count += item.msg.startsWith("nativeLoginCallBack") ? 1 : 0;
		}
		return count;
	}

	@Test
	public void noAccountTrialsAfterThreeSeconds() {
		Dialog page = openLoginPage();
		assertTrue(loginDialog().isShowing());
		// At 2900 ms nothing has reached the game yet; the next 100 ms completes the 3000 ms
		// timer, which logs in as guest.
		idleFor(2900);
		assertNull(gameLogin());

		idleFor(100);
		String line = gameLogin();
		assertEquals("0", field(line, "statusCode"));
		assertEquals("guest", field(line, "userName"));
		assertFalse(page.isShowing());
	}

	@Test
	public void savedAccountWithAutoLoginLogsInAfterThreeSeconds() {
		logIn(openLoginPage(), "player1", "secret");
		// builds that read 1 skip the dialog; the one after shows it again
		activity.getSharedPreferences("SaveSetting", Context.MODE_PRIVATE).edit().putInt("AutoLogin", 2).commit();
		Dialog page = openLoginPage();
		assertEquals("player1", ((EditText) page.findViewById(100)).getText().toString());
		assertTrue(loginDialog().isShowing());

		idleFor(3000);
		String line = gameLogin();
		assertEquals("0", field(line, "statusCode"));
		assertEquals("100001", field(line, "userId"));
		assertFalse(page.isShowing());
	}

	@Test
	public void offlineTimerClosesDialogWithToast() {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network, the timer ends with the network toast instead of logging in.
		shadowOf(manager).setActiveNetworkInfo(null);
		openLoginPage();
		idleFor(3000);

		assertFalse(loginDialog().isShowing());
		assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertNull(gameLogin());
	}

	@Test
	public void toLoginWithSignThatDoesNotMatchFails() {
		// The sign passed here is 32 hex characters that don't match the other arguments, so the
		// result is -1 and the exit-game toast.
		activity.ToLogin(0, 7, "player1", "0123456789abcdef0123456789abcdef", "ok", "1700000000000", "2,1");

		String line = gameLogin();
		assertEquals("-1", field(line, "statusCode"));
		assertEquals(activity.getString(R.string.checkError), field(line, "desc"));
		assertEquals(activity.getString(R.string.checkErrorExitGame), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void passwordToggleCheckboxAndLongPressClear() {
		Dialog page = openLoginPage();
		EditText password = (EditText) page.findViewById(102);
		page.findViewById(10002).performClick();
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
		page.findViewById(10002).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

		View checkbox = page.findViewById(10004);
		ViewGroup row = (ViewGroup) checkbox.getParent();
		checkbox.performClick();
		assertFalse(activity.getSharedPreferences("SaveSetting", Context.MODE_PRIVATE).getBoolean("isCheck", true));
		// The box and its label both toggle the isCheck preference, so this second click sets it
		// back to true.
		row.getChildAt(1).performClick(); // the label shares the checkbox's id
		assertTrue(activity.getSharedPreferences("SaveSetting", Context.MODE_PRIVATE).getBoolean("isCheck", false));

		password.setText("secret");
		password.performLongClick();
		assertEquals("", password.getText().toString());
	}

	@Test
	public void accountDropDownFillsSavedAccount() {
		logIn(openLoginPage(), "player1", "secret");
		Dialog page = openLoginPage();
		((EditText) page.findViewById(100)).setText("");
		// With the field emptied, the drop-down at 10001 refills it with the account saved by the
		// earlier login.
		page.findViewById(10001).performClick();
		assertEquals("player1", ((EditText) page.findViewById(100)).getText().toString());
	}

	@Test
	public void dialogTrialButtonLogsInGuestThroughRequestManager() throws InterruptedException {
		Dialog page = openLoginPage();
		LoginDialog dialog = loginDialog();
		// The click dismisses the dialog at once, but the guest login comes back from a background
		// thread, so waitFor keeps running the looper until the callback appears.
		dialog.findViewById(110).performClick();
		assertFalse(dialog.isShowing());

		TestSupport.waitFor(() -> gameLogin() != null);
		String line = gameLogin();
		assertEquals("0", field(line, "statusCode"));
		assertEquals("guest", field(line, "userName"));
		assertFalse(page.isShowing());
	}

	/** The dot whose image differs from the others, or -1 when none is lit. */
	private static int litDot(ViewGroup loading) {
		ImageView first = (ImageView) loading.getChildAt(0);
		ImageView second = (ImageView) loading.getChildAt(1);
		// If the first two dots share a drawable, that drawable is the normal image; otherwise one
		// of the two is lit and the third must be normal. For example, with dot 2 lit the first
		// two match, and the loop returns 2.
		Object normal = first.getDrawable() == second.getDrawable() ? first.getDrawable()
				: ((ImageView) loading.getChildAt(2)).getDrawable();
		for (int i = 0; i < loading.getChildCount(); i++) {
			if (((ImageView) loading.getChildAt(i)).getDrawable() != normal) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void loadingDotsTurnWhileDialogShowsAndStopWhenHidden() {
		openLoginPage();
		LoginDialog dialog = loginDialog();
		// The dialog's column holds text, dots and button in that order, so the dot row is the
		// button's sibling at index 1.
		ViewGroup loading = (ViewGroup) ((ViewGroup) dialog.findViewById(110).getParent()).getChildAt(1);
		idleFor(50); // the first frame attaches the dialog's views
		int lit = litDot(loading);
		assertTrue(lit >= 0);
		idleFor(300);
		// One 300 ms step lights the next dot, wrapping from the last one back to 0.
		assertEquals((lit + 1) % loading.getChildCount(), litDot(loading));

		dialog.cancel();
		idle();
		lit = litDot(loading);
		// Once hidden, the runnable stops reposting, so 900 ms, worth three steps, leaves the same
		// dot lit.
		idleFor(900);
		assertEquals(lit, litDot(loading));
	}
}
