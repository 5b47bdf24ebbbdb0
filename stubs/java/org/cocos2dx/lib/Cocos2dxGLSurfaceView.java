/*
 * Stand-in for the cocos2d-x engine's Cocos2dxGLSurfaceView: it only keeps the keyboard settings
 * that the game hands to the engine's text input.
 */
package org.cocos2dx.lib;

/**
 * Extends nothing here, unlike cocos2d-x, where this class is a GLSurfaceView.
 */
public class Cocos2dxGLSurfaceView {
	public static int sInputMaxLenEn;
	public static int sInputMaxLenCn;
	public static int sLangSign;
	public static String sTips;
	public static int sIsImmedSet;

	public static void setIMEKeyboardArgu(int nInputMaxLenEn, int nInputMaxLenCn, int nLangSign, String szTips, int isImmedSet) {
		sInputMaxLenEn = nInputMaxLenEn;
		sInputMaxLenCn = nInputMaxLenCn;
		sLangSign = nLangSign;
		sTips = szTips;
		sIsImmedSet = isImmedSet;
	}
}
