/*
 * Stand-in for the Solvario SDK: button backgrounds and toasts.
 */
package cn.solvario.sdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Toast;

public class UiUtil {
	public static Drawable createRoundedSelector(Context context, int normalColor, int pressedColor, int radiusDp) {
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed }, rounded(context, pressedColor, radiusDp));
		selector.addState(new int[0], rounded(context, normalColor, radiusDp));
		return selector;
	}

	private static Drawable rounded(Context context, int color, int radiusDp) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		shape.setCornerRadius(DensityUtil.dip2px(context, radiusDp));
		return shape;
	}

	public static Drawable createImageSelector(Context context, String pressedAsset, String normalAsset) {
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed }, ResourceLoader.loadDrawable(context, pressedAsset));
		selector.addState(new int[0], ResourceLoader.loadDrawable(context, normalAsset));
		return selector;
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
