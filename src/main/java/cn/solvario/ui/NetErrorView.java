/*
 * Centred placeholder for a failed network load, holding a tap-to-refresh message and a spinner
 * stacked in one frame. Callers switch between the two states with showLoading and showRetry;
 * after construction both children are visible until one of those methods runs.
 */
package cn.solvario.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 主要用于网络链接不成功时的显示。
 */
public class NetErrorView extends LinearLayout {
	private FrameLayout frameLayout;
	private TextView messageView;
	private ProgressBar progressBar;

	public NetErrorView(Context context) {
		super(context);
		buildViews(context);
	}

	private void buildViews(Context context) {
		this.setGravity(Gravity.CENTER);
		frameLayout = new FrameLayout(context);

		messageView = new TextView(context);
		messageView.setText("网络不给力\n 点击刷新");
		messageView.setTextColor(0xdd444444);
		messageView.setTextSize(18);
		// Message and progress bar overlap in the same FrameLayout, so showLoading and showRetry
		// keep only one of them visible.
		frameLayout.addView(messageView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressBar = new ProgressBar(context);
		frameLayout.addView(progressBar, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.addView(frameLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Shows only the spinner, and the message's click listener stays attached while it is hidden.
	 */
	public void showLoading() {
		frameLayout.setVisibility(View.VISIBLE);
		messageView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * The listener goes on the message text only, so just the text is tappable, and it replaces
	 * any listener set by an earlier call.
	 */
	public void showRetry(View.OnClickListener listener) {
		frameLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		messageView.setVisibility(View.VISIBLE);
		messageView.setOnClickListener(listener);
	}
}
