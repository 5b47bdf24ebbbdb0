/*
 * Animates a row of five dots: once the view is attached, a runnable on LoadingDotHandler sends
 * the current dot index every 300 ms, wrapping from 4 back to 0, and detaching removes the
 * runnable.
 */
package cn.solvario.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.solvario.sdk.util.DensityUtil;

/**
 * 加载动画：一排圆点，显示期间每 300 毫秒由 LoadingDotHandler 点亮下一个，隐藏后停止。
 */
public class Loading extends LinearLayout {
	private static final int DOT_COUNT = 5;
	private static final int STEP_MILLIS = 300;
	ImageView[] dots = new ImageView[DOT_COUNT];
	Drawable selectedDot;
	Drawable normalDot;
	Context context;
	private final LoadingDotHandler handler = new LoadingDotHandler(this);
	private int current;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			// Returning here without reposting ends the loop for good, so a view that is hidden
			// stops stepping even while it stays attached.
			if (!isShown()) {
				return;
			}
			handler.sendEmptyMessage(current);
			// The index advances only after it is sent, so the first message carries 0 and the
			// sixth carries 0 again.
			current = (current + 1) % DOT_COUNT;
			handler.postDelayed(this, STEP_MILLIS);
		}
	};

	public Loading(Context context) {
		super(context);
		this.context = context;
		setGravity(Gravity.CENTER);
		int margin = DensityUtil.dip2px(context, 4);
		for (int i = 0; i < DOT_COUNT; i++) {
			dots[i] = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, margin, margin, margin);
			addView(dots[i], params);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		handler.post(step);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(step);
		super.onDetachedFromWindow();
	}
}
