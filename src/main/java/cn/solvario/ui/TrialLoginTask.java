/*
 * Sends one request with type 15 and value "1" through RequestManager; LoginPage queues it on
 * TaskExecutor when the dialog's id-110 trial button is clicked.
 */
package cn.solvario.ui;

import cn.solvario.sdk.entity.RequestParams;
import cn.solvario.sdk.util.RequestManager;

class TrialLoginTask implements Runnable {
	final LoginPage page;

	TrialLoginTask(LoginPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		RequestParams params = new RequestParams();
		params.type = 15;
		params.value = "1";
		RequestManager.getInstance(page.getContext()).sendRequest(null, params);
	}
}
