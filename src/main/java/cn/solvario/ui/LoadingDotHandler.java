/*
 * Highlights one of the Loading dots: msg.what is the dot index, which gets the selected image
 * while every other dot gets the normal one.
 */
package cn.solvario.ui;

import android.os.Handler;
import android.os.Message;

import cn.solvario.sdk.util.ResourceLoader;

class LoadingDotHandler extends Handler {
	final Loading loading;
	LoadingDotHandler(Loading loading){
		this.loading=loading;
	}
	
	@Override
	public void handleMessage(Message msg) {
		int index = msg.what;
		for (int i = 0; i < loading.dots.length; i++) {
			// Both images load once and are cached on Loading; an out-of-range index leaves every
			// dot normal.
			if (loading.selectedDot == null) {
				loading.selectedDot = ResourceLoader.loadDrawable(loading.context,
						"solvario_res/dian_03.png");
			}
			if (loading.normalDot == null) {
				loading.normalDot = ResourceLoader.loadDrawable(loading.context,
						"solvario_res/dian_05.png");
			}
			if (i == index) {
				loading.dots[i].setImageDrawable(loading.selectedDot);
			} else {
				loading.dots[i].setImageDrawable(loading.normalDot);
			}
		}
	}
}
