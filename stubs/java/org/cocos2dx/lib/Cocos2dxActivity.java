/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity: the engine and its GL view can't be had
 * here, so onCreate shows a plain view where the engine would put its GL surface.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	/**
	 * Sets only an empty FrameLayout, unlike cocos2d-x, whose onCreate also builds and adds the
	 * engine's Cocos2dxGLSurfaceView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new FrameLayout(this));
	}
}
