/*
 * Stand-in for the Solvario SDK: the entry for requests to the SDK's server. The server can't be
 * had here; a trial request (type 15) is answered by the stand-in SolvarioSDKManager's guest
 * login on the main thread.
 */
package cn.solvario.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.solvario.sdk.SolvarioSDKManager;
import cn.solvario.sdk.entity.BaseEntity;
import cn.solvario.sdk.entity.RequestParams;

public class RequestManager {
	private static final int TYPE_TRIAL_LOGIN = 15;
	private static RequestManager instance;
	private Context context;

	public static synchronized RequestManager getInstance(Context context) {
		if (instance == null) {
			instance = new RequestManager();
		}
		instance.context = context;
		return instance;
	}

	public void sendRequest(BaseEntity entity, RequestParams params) {
		Logger.d("request type:" + params.type + " value:" + params.value);
		if (params.type == TYPE_TRIAL_LOGIN) {
			final SolvarioSDKManager manager = SolvarioSDKManager.getInstance((Activity) context);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					manager.trialLogin();
				}
			});
		}
	}
}
