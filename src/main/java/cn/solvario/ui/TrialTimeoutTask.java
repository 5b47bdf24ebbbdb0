/*
 * Task posted by LoginPage for a page with no account: if the login dialog is still showing, it
 * cancels the dialog with a toast when offline, or otherwise clicks the trial button.
 */
package cn.solvario.ui;

import cn.solvario.sdk.util.NetworkUtil;
import cn.solvario.sdk.util.UiUtil;

class TrialTimeoutTask implements Runnable {
	final LoginPage page;

	TrialTimeoutTask(LoginPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		if (page.loginDialog != null && page.loginDialog.isShowing()) {
			if (!NetworkUtil.isNetworkAvailable(page.activity)) {
				UiUtil.showToast(page.activity, "网络连接失败，请检查网络设置");
				page.loginDialog.cancel();
			} else {
				page.onClick(page.trialButton);
			}
		}
	}

}
