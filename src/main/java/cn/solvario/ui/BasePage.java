/*
 * Gives each page a centred, vertically stacked content column, 420 dp wide in landscape and 300
 * dp otherwise; subclasses add their views to rootLayout, never to the frame itself.
 */
package cn.solvario.ui;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.solvario.sdk.util.DensityUtil;

/**
 * 页面基类：rootLayout 为竖直排列的内容区，横屏时更宽。
 */
public class BasePage extends FrameLayout {
	protected LinearLayout rootLayout;

	public BasePage(Activity activity, boolean land) {
		super(activity);
		rootLayout = new LinearLayout(activity);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		int width = DensityUtil.dip2px(activity, land ? 420 : 300);
		addView(rootLayout, new FrameLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
}
