/*
 * Task posted by LoginPage to fire 3000 ms later: if the login dialog is still showing, it cancels
 * the dialog with a toast when offline, or otherwise clicks the login button through onClick.
 */
package cn.solvario.ui;

import cn.solvario.sdk.util.NetworkUtil;
import cn.solvario.sdk.util.UiUtil;

class LoginTimeoutTask implements Runnable {
	final LoginPage page;

	LoginTimeoutTask(LoginPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		if (page.loginDialog != null && page.loginDialog.isShowing()) {
			if (!NetworkUtil.isNetworkAvailable(page.activity)) {
				UiUtil.showToast(page.activity,
						"网络连接失败，请检查网络设置");
				page.loginDialog.cancel();
			} else {
				page.onClick(page.loginButton);
			}
		}
	}

}
