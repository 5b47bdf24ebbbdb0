/*
 * Builds the countdown dialog's content: a message, a Loading dot row and a trial button with id
 * 110. The button's clicks go to the LoginPage passed in, so LoginPage must be a
 * View.OnClickListener.
 */
package cn.solvario.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solvario.sdk.util.DensityUtil;

/**
 * 自动登录/试玩倒计时对话框。按钮 110 交给 LoginPage 处理（立即试玩）；返回键取消它，计时任务只在它显示时生效。
 */
public class LoginDialog extends Dialog {

	public LoginDialog(LoginPage page, Activity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		int padding = DensityUtil.dip2px(activity, 15);
		layout.setPadding(padding, padding, padding, padding);

		TextView text = new TextView(activity);
		text.setText("正在为您自动登录…");
		text.setTextSize(16);
		layout.addView(text);
		layout.addView(new Loading(activity));

		Button trialButton = new Button(activity);
		// The shared listener and the tests both find this button by its fixed id; tests also rely
		// on the order text, dots, button when they pick the dot row by index.
		trialButton.setId(110);
		trialButton.setText("立即试玩");
		trialButton.setOnClickListener(page);
		layout.addView(trialButton);
		setContentView(layout);
	}

	public void onLoginAction() {
		dismiss();
	}
}
