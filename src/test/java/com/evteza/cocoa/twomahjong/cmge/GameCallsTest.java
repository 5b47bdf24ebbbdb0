/*
 * Checks the static calls the game makes into MainActivity, CoaUtilHelper and DataEye against
 * Robolectric shadows: sharing, toasts, device facts, hashing, storage paths, the version record,
 * login results, keyboard settings and DataEye events. Each test starts a fresh activity through
 * TestSupport and reads its results from started intents, shadow toasts, static fields or log
 * lines tagged "twoMahjong" and "DataEye". Calls that post to the main looper are checked only
 * after idle().
 */
package com.evteza.cocoa.twomahjong.cmge;

import static com.evteza.cocoa.twomahjong.cmge.TestSupport.field;
import static com.evteza.cocoa.twomahjong.cmge.TestSupport.idle;
import static com.evteza.cocoa.twomahjong.cmge.TestSupport.lastLine;
import static com.evteza.cocoa.twomahjong.cmge.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;
import java.net.InetAddress;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {
	private MainActivity activity;

	@Before
	public void startApp() {
		activity = TestSupport.start();
	}

	@Test
	public void shareOpensChooserWithFilledText() {
		MainActivity.callShare("小明", "1024", "ABC");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(activity.getString(R.string.shareTile), send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The three arguments fill the shareContent format in the order they were passed.
		assertEquals(activity.getString(R.string.shareContent, "小明", "1024", "ABC"), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void toastsShowCenteredLongShortOrNothing() {
		activity.showToast(R.string.loginError);
		assertEquals(activity.getString(R.string.loginError), ShadowToast.getTextOfLatestToast());
		assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());

		// A length argument of 1 maps to LENGTH_LONG and 2 to LENGTH_SHORT; each call is posted,
		// so idle() runs it before the check.
		CoaUtilHelper.ShowToast("长提示", 1);
		idle();
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		CoaUtilHelper.ShowToast("短提示", 2);
		idle();
		assertEquals("短提示", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		CoaUtilHelper.ShowToast("", 1);
		idle();
		// The empty text adds no toast, so the count stays at three: one from showToast and two
		// from ShowToast.
		assertEquals(3, ShadowToast.shownToastCount());
	}

	@Test
	public void deviceFactsComeFromManifestPhoneAndWifi() throws Exception {
		// The permission is granted before the phone ids are set, because the test expects
		// GetPhoneImei and GetPhoneImsi to return them.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("860000000000001");
		shadowOf(phone).setSubscriberId("460001234567890");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		ShadowWifiInfo shadowWifi = Shadow.extract(wifi);
		shadowWifi.setMacAddress("aa:bb:cc:dd:ee:ff");
		shadowWifi.setInetAddress(InetAddress.getByAddress(new byte[] { (byte) 192, (byte) 168, 1, 1 }));
		shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		ShadowBuild.setManufacturer("Maker");
		ShadowBuild.setModel("Nexus 5 X");

		assertEquals("100", CoaUtilHelper.GetGameIdOfString());
		assertEquals(1, CoaUtilHelper.GetChannelIdOfInt());
		assertEquals("860000000000001", CoaUtilHelper.GetPhoneImei());
		assertEquals("460001234567890", CoaUtilHelper.GetPhoneImsi());
		assertEquals("aa:bb:cc:dd:ee:ff", CoaUtilHelper.GetPhoneMac());
		assertEquals("192.168.1.1", CoaUtilHelper.GetPhoneIP());
		assertEquals("Maker", CoaUtilHelper.GetPhoneManufacturer());
		// Spaces in the model name come back as dots, so "Nexus 5 X" becomes "Nexus.5.X".
		assertEquals("Nexus.5.X", CoaUtilHelper.GetPhoneModel());
		assertEquals("1.0.0", CoaUtilHelper.GetGameVersion());
	}

	@Test
	public void md5IsLowerCaseHex() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MainActivity.getMD5String("abc"));
	}

	@Test
	public void foldersAndFreeSpaceFollowExternalStorage() {
		String dataDir = activity.getApplicationInfo().dataDir;
		// While external storage is not mounted, paths sit under the app's dataDir; passing true
		// creates the folder, while false only builds the path, so "a" must not exist afterwards.
		assertEquals(dataDir + "/updateApi", MainActivity.getFullDirWithoutFile("updateApi", true));
		assertTrue(new File(dataDir, "updateApi").isDirectory());
		assertEquals(dataDir + "/a/b.apk", MainActivity.getFullDirWithFile("a", "b.apk", false));
		assertFalse(new File(dataDir, "a").exists());
		ShadowStatFs.registerStats(activity.getApplicationInfo().dataDir, 100, 20, 10);
		// registerStats takes the block count, free blocks and available blocks, and ShadowStatFs
		// reports 4096-byte blocks. Free space is therefore available blocks times block size: 10
		// × 4096 = 40960, not the 20 free blocks.
		assertEquals(10L * 4096, MainActivity.getFreeSpace());

		// Once storage is mounted, paths move to the external directory under /.cocoa/twoMahjong
		// and free space is read from there: 40 × 4096.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String sdcard = Environment.getExternalStorageDirectory() + "/.cocoa/twoMahjong";
		assertEquals(sdcard + "/a/b.apk", MainActivity.getFullDirWithFile("a", "b.apk", true));
		assertTrue(new File(sdcard, "a").isDirectory());
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 50, 40);
		assertEquals(40L * 4096, MainActivity.getFreeSpace());
	}

	@Test
	public void privateFileAndVersionRecord() throws Exception {
		assertFalse(MainActivity.checkFileIsExist(MainActivity.gameRecrodFileName));
		MainActivity.mVersionMajor = 2;
		MainActivity.mVersionMinor = 3;
		MainActivity.mVersionMin = 4;
		MainActivity.saveRecord();
		assertTrue(MainActivity.checkFileIsExist(MainActivity.gameRecrodFileName));

		// initRecrod zeroes the temporary version fields, so reading 2, 3 and 4 afterwards proves
		// that getRecrord loaded them from the saved file.
		MainActivity.initRecrod();
		assertEquals(0, MainActivity.mTempVersionMajor);
		MainActivity.getRecrord();
		assertEquals(2, MainActivity.mTempVersionMajor);
		assertEquals(3, MainActivity.mTempVersionMinor);
		assertEquals(4, MainActivity.mTempVersionMin);
	}

	@Test
	public void toLoginSignsItselfAndTurnsFailureIntoCheckError() {
		activity.ToLogin(0, 5, "player1", "ok");
		String line = lastLine("twoMahjong", "nativeLoginCallBack");
		assertEquals("0", field(line, "statusCode"));
		// The sign is the MD5 of the second argument, the timestamp that the callback reports and
		// the app key, joined with "&".
		assertEquals(MainActivity.getMD5String("5&" + field(line, "strTimeStamp") + "&YOUR_APP_KEY"), field(line, "strSign"));
		assertEquals("2,1,5,3,4", field(line, "amounts"));

		// Any first argument other than 0, here 3, turns into status -1 with the checkError text
		// as desc.
		activity.ToLogin(3, 5, "player1", "ok");
		line = lastLine("twoMahjong", "nativeLoginCallBack");
		assertEquals("-1", field(line, "statusCode"));
		assertEquals(activity.getString(R.string.checkError), field(line, "desc"));
	}

	@Test
	public void engineCallsReachKeyboardGameAndFlag() {
		MainActivity.setIMEKeyboardArgu(20, 10, 1, "请输入", 1);
		assertEquals(20, Cocos2dxGLSurfaceView.sInputMaxLenEn);
		assertEquals(10, Cocos2dxGLSurfaceView.sInputMaxLenCn);
		assertEquals(1, Cocos2dxGLSurfaceView.sLangSign);
		assertEquals("请输入", Cocos2dxGLSurfaceView.sTips);
		assertEquals(1, Cocos2dxGLSurfaceView.sIsImmedSet);

		MainActivity.inputOk();
		assertTrue(logged("twoMahjong", "nativeInputOk"));
		MainActivity.setSceneProtectFlag(1);
		assertEquals(1, MainActivity.mSceneProtectFlag);
	}

	@Test
	public void dataEyeReachesAccountThroughItsHandler() {
		DataEye.Login(1024);
		DataEye.setLevel(7);
		// DataEye calls are queued for its handler, so nothing is logged until the main looper
		// runs; setLevel then logs the account number that Login gave, and Logout reuses it.
		assertFalse(logged("DataEye", "login"));
		idle();
		assertTrue(logged("DataEye", "login 1024"));
		assertTrue(logged("DataEye", "setLevel 7 account 1024"));
		DataEye.Logout();
		idle();
		assertTrue(logged("DataEye", "logout 1024"));
	}
}
