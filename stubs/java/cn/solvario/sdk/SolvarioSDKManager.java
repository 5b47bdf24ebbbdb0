/*
 * Stand-in for the Solvario sign-in and billing SDK. Its server and billing can't be had here:
 * accounts live in this app's SharedPreferences, a login is signed with the app key that the
 * server shares with the game, and a payment always answers unpaid unless a test switches it.
 */
package cn.solvario.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import cn.solvario.sdk.util.DensityUtil;
import cn.solvario.sdk.util.Logger;
import cn.solvario.sdk.util.UiUtil;
import cn.solvario.ui.LoginPage;

public class SolvarioSDKManager {
	/** The app key that the server shares with the game. */
	private static final String APP_KEY = "YOUR_APP_KEY";
	/** The guest's password is empty, which the login form refuses, so only a trial reaches it. */
	private static final String GUEST_ACCOUNT = "guest";
	private static final String PREFS = "solvario_accounts";
	private static final String KEY_SAVED_ACCOUNT = "savedAccount";
	private static final String KEY_LAST_USER_ID = "lastUserId";

	private static SolvarioSDKManager instance;
	private static boolean testPaymentPaid = false;

	private Activity activity;
	private Handler handler;
	private int what;
	private Dialog pageDialog;
	private LoginPage page;
	private ImageView floatIcon;

	public static synchronized SolvarioSDKManager getInstance(Activity activity) {
		if (instance == null) {
			instance = new SolvarioSDKManager();
		}
		instance.activity = activity;
		return instance;
	}

	/** Only a test calls this: the stand-in's payments answer paid from then on. */
	public static void setTestPaymentPaid(boolean paid) {
		testPaymentPaid = paid;
	}

	public void showLoginView(boolean land, Handler handler, int what) {
		this.handler = handler;
		this.what = what;
		final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
		final String savedAccount = prefs.getString(KEY_SAVED_ACCOUNT, null);

		pageDialog = new Dialog(activity);
		pageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				page.dismissLoginDialog();
				LoginCallbackInfo info = new LoginCallbackInfo();
				info.statusCode = -2;
				info.desc = "取消登录";
				answer(info);
			}
		});
		// Shown before the page is built, so the page's own login dialog opens above it.
		pageDialog.show();
		page = new LoginPage(activity, savedAccount != null, land);
		if (savedAccount != null) {
			page.setAccount(savedAccount);
			page.setPassword(prefs.getString("pwd_" + savedAccount, ""));
		}
		page.setLoginListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login(page.getAccount(), page.getPassword());
			}
		});
		page.setTrialListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trialLogin();
			}
		});
		page.setLinkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == 10001 && savedAccount != null) {
					page.setAccount(savedAccount);
				} else {
					Logger.d("link " + v.getId());
				}
			}
		});
		pageDialog.setContentView(page);
	}

	private void login(String account, String password) {
		if (account.length() == 0 || password.length() == 0) {
			UiUtil.showToast(activity, "请输入帐号和密码");
			return;
		}
		LoginCallbackInfo info = checkAccount(account, password);
		if (info.statusCode == 0) {
			activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE).edit()
					.putString(KEY_SAVED_ACCOUNT, account).commit();
			pageDialog.dismiss();
		}
		answer(info);
	}

	/** The trial button and the server's trial request (type 15) both log in the guest. */
	public void trialLogin() {
		LoginCallbackInfo info = checkAccount(GUEST_ACCOUNT, "");
		if (pageDialog != null) {
			pageDialog.dismiss();
		}
		answer(info);
	}

	/** The stand-in server: an account's first login registers it with the next user id. */
	private LoginCallbackInfo checkAccount(String account, String password) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
		String storedPassword = prefs.getString("pwd_" + account, null);
		LoginCallbackInfo info = new LoginCallbackInfo();
		info.userName = account;
		if (storedPassword != null && !storedPassword.equals(password)) {
			info.statusCode = 1;
			info.desc = "密码错误";
			return info;
		}
		if (storedPassword == null) {
			int userId = prefs.getInt(KEY_LAST_USER_ID, 100000) + 1;
			prefs.edit().putString("pwd_" + account, password).putInt("uid_" + account, userId)
					.putInt(KEY_LAST_USER_ID, userId).commit();
		}
		info.userId = prefs.getInt("uid_" + account, 0);
		info.desc = "登录成功";
		info.timestamp = String.valueOf(System.currentTimeMillis());
		info.sign = md5Hex(info.userId + "&" + info.timestamp + "&" + APP_KEY);
		return info;
	}

	private static String md5Hex(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes())) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private void answer(LoginCallbackInfo info) {
		handler.obtainMessage(what, info).sendToTarget();
	}

	public void showPaymentView(String title, int payType, String serverId, String serverName, String userId,
			String userName, String callbackInfo, int amount, int rechargeType, Handler handler, int what,
			String extra) {
		Logger.d("payment " + title + " payType:" + payType + " server:" + serverId + "/" + serverName
				+ " user:" + userId + "/" + userName + " amount:" + amount + " rechargeType:" + rechargeType
				+ " callbackInfo:" + callbackInfo);
		Message msg = handler.obtainMessage(what);
		msg.arg1 = testPaymentPaid ? 0 : 1;
		msg.obj = testPaymentPaid ? callbackInfo : "未支付：无法连接支付服务";
		msg.sendToTarget();
	}

	public void showFloatView(Activity activity, int width, int height) {
		removeFloatView();
		int size = DensityUtil.dip2px(activity, 40);
		floatIcon = new ImageView(activity);
		floatIcon.setBackgroundColor(0xff94c500);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.LEFT | Gravity.TOP);
		params.topMargin = (height - size) / 2;
		activity.addContentView(floatIcon, params);
	}

	public void removeFloatView() {
		if (floatIcon != null && floatIcon.getParent() != null) {
			((ViewGroup) floatIcon.getParent()).removeView(floatIcon);
		}
		floatIcon = null;
	}

	public void isVIP(String serverId) {
		Logger.d("isVIP serverId:" + serverId);
	}

	public void getValidatedUser(int type) {
		Logger.d("getValidatedUser type:" + type);
	}

	public void recycle() {
		if (pageDialog != null) {
			pageDialog.dismiss();
		}
		pageDialog = null;
		page = null;
		floatIcon = null;
	}
}
