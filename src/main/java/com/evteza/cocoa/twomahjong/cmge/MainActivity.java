/*
 * Hosts the Cocos2d-x game activity and bridges native game code to Android. Static methods called
 * from native code handle login, version updates, sharing, storage paths, free space and file
 * checks, and they all run against the single instance stored in onCreate. Results go back through
 * the native callbacks declared here. Login results carry an MD5 sign of user id, timestamp and
 * appKey. Version-update requests are compared with the version last saved to a private record
 * file, saved, then posted to the main-thread handler, which hands them to UpdateManager. The
 * static methods assume onCreate has already set activity and md5.
 */
package com.evteza.cocoa.twomahjong.cmge;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MainActivity extends Cocos2dxActivity {
	private static final String TAG = MainActivity.class.getSimpleName();
	
	/**
	 * Joined into every login sign string as userId&timestamp&appKey; the second ToLogin checks
	 * incoming signs against the same form, so both sides must use this same value.
	 */
	private static final String appKey = "YOUR_APP_KEY";
	/**
	 * App-private file that saveRecord writes and getRecrord reads, holding three ints in
	 * ObjectOutputStream format in the order major, minor, min.
	 */
	public static final String gameRecrodFileName = "cocoa_mj.dat";
	public static String mVersionUpdateDsp;
	public static String mVersionUpdateUrl;

	/**
	 * Set by callVersionUpdata to true when the requested version differs from the one last saved,
	 * and passed on to UpdateManager.checkUpdateInfo.
	 */
	public static boolean bVersionDelete = false;
	public static int mVersionUpdateMethod = 0;
	public static int mVersionMajor = 0;
	public static int mVersionMinor = 0;
	public static int mVersionMin = 0;
	
	/**
	 * Version read back from the record file; initRecrod zeroes these first, so a missing or
	 * unreadable file compares as 0.0.0.
	 */
	public static int mTempVersionMajor = 0;
	public static int mTempVersionMinor = 0;
	public static int mTempVersionMin = 0;
	public static int mSceneProtectFlag = 0;


	private UpdateManager mUpdateManager;
	/**
	 * Message code for mHandler; only version-update requests use it.
	 */
	private static final int HANDLE_UPDATA_VERSION = 1000112;

	/**
	 * Implemented in the twoMahjong library loaded by the static block, so they can only be called
	 * after that class initialisation.
	 */
	public  static native void nativeChargeCallBack ( int statusCode, String desc);
	public  static native void nativeLoginCallBack( int statusCode, int userId, String userName, String desc, String strTimeStamp, String strSign, String amounts);
	public  static native void nativeVersionUpdataCallBack( int updateType);
	public  static native void nativeInputOk();
	
	/**
	 * The one live instance, set in onCreate; every static bridge method below dereferences it.
	 */
	private static MainActivity activity;
	public Resources tResource = null;

	/**
	 * Shared digest created in onCreate; digest() resets it, so each getMD5String call hashes only
	 * its own input.
	 */
	private static MessageDigest md5 = null;
	private static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	static {
		System.loadLibrary("twoMahjong");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// ExtendSDK is told of every resume after the engine's own handling.
		ExtendSDK.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

		ExtendSDK.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** 设置窗口唤醒模式,防止收屏灭屏**/
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		activity = this;
		// Cleared on every creation, so a value set through setSceneProtectFlag does not survive a
		// recreated activity.
		mSceneProtectFlag = 0;
		
		mUpdateManager = new UpdateManager(this);
		
		tResource = getResources();
		try {
			// getMD5String and both ToLogin methods depend on this instance.
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		// install sdk
		ExtendSDK.init(this);
		
		//init utility helper
		CoaUtilHelper.init(this);

		Logg.setDebug(false);
	}

	/**
	 * Writes one byte as two lowercase hex digits, high nibble first: for 0xA7, masking with 0xf0
	 * and shifting gives 10, which maps to 'a', and 0x7 gives '7', so "a7" is appended.
	 */
	private static void appendHexPair(byte bt, StringBuffer stringbuffer) {
		char c0 = hexDigits[(bt & 0xf0) >> 4];
		char c1 = hexDigits[bt & 0xf];
		stringbuffer.append(c0);
		stringbuffer.append(c1);
	}

	/**
	 * Hex-encodes n bytes starting at offset m, so a 16-byte MD5 digest becomes a 32-character
	 * string.
	 */
	private static String bufferToHex(byte bt[], int m, int n) {
		StringBuffer stringbuffer = new StringBuffer(2 * n);
		int k = m + n;
		for (int l = m; l < k; l++) {
			appendHexPair(bt[l], stringbuffer);
		}
		return stringbuffer.toString();
	}

	/**
	 * Hashes the bytes of srcString in the platform default charset and returns the digest as
	 * lowercase hex.
	 */
	public static String getMD5String(String srcString) {
		md5.update(srcString.getBytes());
		byte[] digestBytes = md5.digest();
		return bufferToHex(digestBytes, 0, digestBytes.length);
	}
	public static void setIMEKeyboardArgu(int nInputMaxLenEn, int nInputMaxLenCn, int nLangSign, String szTips, int isImmedSet){
		Logg.d(TAG, "setIMEKeyboardArgu");
			Cocos2dxGLSurfaceView.setIMEKeyboardArgu(nInputMaxLenEn, nInputMaxLenCn, nLangSign, szTips, isImmedSet);
	}
	
	public static void CallLogin() {
		Logg.d(TAG, "java call callLogin");
		ExtendSDK.CallLogin();
	}
	public void RechargeCallback(int nStatus, final String szTransInfo) {
		nativeChargeCallBack ( nStatus, szTransInfo);
	}

	/**
	 * Builds the login result locally: any nonzero status becomes -1 with the checkError text. A
	 * fresh sign is made from the user id, the current time in milliseconds and appKey; for
	 * example, user 42 at time 123456 hashes "42&123456&" followed by appKey.
	 */
	public void ToLogin(int nStatus, int nUserID, final String szUserName, final String szDesc) {
		String szStr = szDesc;
		String szTimeStamp = "" + System.currentTimeMillis();
		Logg.d(TAG, "UserId:" + nUserID + "userName:" + szUserName);
		if(nStatus != 0){
			nStatus = -1;
			szStr = tResource.getString(R.string.checkError);
		}
		// generate amount
		String amounts = "2,1,5,3,4";
		String szSignTemp = nUserID + "&" + szTimeStamp + "&" + appKey;
		String szMd5Sign = MainActivity.getMD5String(szSignTemp);
		Logg.d(TAG, "md5Code:" + szMd5Sign);

		nativeLoginCallBack(nStatus, nUserID, szUserName, szStr, szTimeStamp, szMd5Sign,
				amounts);
	}

	// checks the sign returned by the login
	public void ToLogin(int nStatus, int nUserID, final String szUserName,
			final String szSign, String szDesc, String szTimeStamp,
			String nAmounts) {

		// Recomputes the expected sign from the id, the supplied timestamp and appKey. Only a
		// success status is checked, and a null or mismatched sign turns it into -1 with an error
		// toast. Native code receives the recomputed code, not szSign.
		String szSignTemp = nUserID + "&" + szTimeStamp + "&" + appKey;
		String md5Code = MainActivity.getMD5String(szSignTemp);
		Logg.d(TAG, "md5Code:" + md5Code);
		if (nStatus == 0) {
			if (szSign == null) {
				nStatus = -1;
				szDesc = tResource.getString(R.string.checkError);
				Toast.makeText(activity,
						tResource.getString(R.string.checkErrorExitGame),
						Toast.LENGTH_LONG).show();
			} else {
				if (!szSign.equals(md5Code)) {
					nStatus = -1;
					szDesc = tResource.getString(R.string.checkError);
					Toast.makeText(activity,
							tResource.getString(R.string.checkErrorExitGame),
							Toast.LENGTH_LONG).show();
				}
			}
		}

		nativeLoginCallBack(nStatus, nUserID, szUserName, szDesc, szTimeStamp, md5Code,
				nAmounts);
	}

	/**
	 * Runs the UI work through mHandler. The order matters: zero the saved version, load it, store
	 * the request, then set bVersionDelete when any part differs (saved 1.2.3 against requested
	 * 1.2.4 gives true). Finally the request is saved, so the next call compares against it.
	 */
	public static void callVersionUpdata(int nUpdateType, final String szVersionUpdataDsp, 
			final String szUrl, int nVersionMajor, int nVersionMinor, int nVersionMin, int nUpdateMethod) {
		Logg.d(TAG, "java call callVersionUpdata,updataType:" + nUpdateType + ",updateMethod:" + nUpdateMethod);
		Message msg = new Message();
		msg.what = HANDLE_UPDATA_VERSION;
		msg.arg1 = nUpdateType;

		initRecrod();
		getRecrord();
		mVersionUpdateDsp = szVersionUpdataDsp;
		mVersionUpdateUrl = szUrl;
		mVersionMajor = nVersionMajor;
		mVersionMinor =  nVersionMinor;
		mVersionMin =  nVersionMin;
		mVersionUpdateMethod = nUpdateMethod;

		if(mVersionMajor == mTempVersionMajor && mVersionMinor == mTempVersionMinor
				&& mVersionMin == mTempVersionMin){
			bVersionDelete = false;
		}else{
			bVersionDelete = true;
		}
		saveRecord();
		Logg.d(TAG, "mVersionUpdateUrl:" + mVersionUpdateUrl);
		Logg.d(TAG, "mVersionUpdateDsp:" + mVersionUpdateDsp);
		// mHandler was created when the activity was constructed, so checkUpdateInfo runs on that
		// thread and reads the statics set above.
		activity.mHandler.sendMessage(msg);
	}
	public static void inputOk() {
		nativeInputOk ();
	}
	
	public static void callShare(final String szName, final String szShareUserId, final String szInviestCode) {
		Logg.d(TAG, "java call callShare start,sharePlayerId:" + szShareUserId + ",sharePlayerName:" + szName + 
				",shareUrl:" + szInviestCode);
		// The shareContent resource is formatted with name, user id and invite code in that order.
		String szMsg = String.format(activity.tResource.getString(R.string.shareContent), szName, szShareUserId, szInviestCode);

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// Add data to the intent, the receiving app will decide
		// what to do with it.
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.tResource.getString(R.string.shareTile));
		shareIntent.putExtra(Intent.EXTRA_TEXT, szMsg);
		// The chooser lets the user pick the receiving app and is titled with the activity title.
		activity.startActivity(Intent.createChooser(shareIntent, activity.getTitle()));
	}
	
	public void showToast(int nId) {
		Toast toast = Toast.makeText(this, tResource.getString(nId), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	public static void setSceneProtectFlag(int nSceneProtectFlag){
		mSceneProtectFlag = nSceneProtectFlag;
		Logg.d(TAG, "java setSceneProtectFlag,MainActivity.mSceneProtectFlag:" + mSceneProtectFlag);	
	}
	
	/**
	 * The base is the .cocoa/twoMahjong folder on external storage when it is mounted, otherwise
	 * the app's data directory. A non-blank strDir is appended and, if asked, created; for
	 * example, "img" with storage mounted gives the base followed by /img. A null or
	 * whitespace-only strDir returns the base alone.
	 */
	public static String getFullDirWithoutFile(String strDir, boolean isNeedMkdir){
		String strFulldir;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			strFulldir = Environment.getExternalStorageDirectory().toString();
			strFulldir += File.separator + ".cocoa" + File.separator + "twoMahjong";
		}else{
			strFulldir = activity.getApplicationInfo().dataDir;
		}
		
		if(strDir != null && strDir.trim().length() > 0){
			strFulldir += File.separator + strDir;
			
			if(isNeedMkdir){
				File tmpFile = new File(strFulldir);
				if(!tmpFile.exists()){
					tmpFile.mkdirs();
				}
			}
		}
		
		
		return strFulldir;
	}
	
	/**
	 * Works like getFullDirWithoutFile, then appends a non-blank file name; only the directory
	 * part is ever created, never the file.
	 */
	public static String getFullDirWithFile(String strDir, String strFileName, boolean isNeedMkdir){
		String strFulldir;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			strFulldir = Environment.getExternalStorageDirectory().toString();
			strFulldir += File.separator + ".cocoa" + File.separator + "twoMahjong";
		}else{
			strFulldir = activity.getApplicationInfo().dataDir;
		}
		
		if(strDir != null && strDir.trim().length() > 0){
			strFulldir += File.separator + strDir;
			
			if(isNeedMkdir){
				File tmpFile = new File(strFulldir);
				if(!tmpFile.exists()){
					tmpFile.mkdirs();
				}
			}
		}
		
		if(strFileName != null && strFileName.trim().length() > 0){
			strFulldir += File.separator + strFileName;
		}
		
		return strFulldir;
	}
	
	/**
	 * Measures the same storage that the path helpers choose, so space checks match where files
	 * are written.
	 */
	public static long getFreeSpace() {
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			return getSDCardFreeSpace();
		}else{
			return getSysFreeSpace();
		}
	}

	/**
	* 获取sdcard的文件可用空间
	*
	* @return 可用字节数，sdcard未挂载时为-1
	*/
	public static long getSDCardFreeSpace() {
		// 取得sdcard文件路径
		long rs = -1;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			// Block size and count are both widened to long before multiplying: 1,000,000 blocks
			// of 4096 bytes gives 4,096,000,000 without int overflow.
			rs = availCount*blockSize;
		}
		return rs;
	}
	/**
	* 获取在系统level，的文件可用空间
	*
	* @return 可用字节数
	*/
	public static long getSysFreeSpace() {
		// 取得应用数据目录路径（sdcard未挂载时文件存于此）
		File root = new File(activity.getApplicationInfo().dataDir);
		StatFs sf = new StatFs(root.getPath());
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		return availCount*blockSize;
	}
	
	/**
	 * Parses an APK file without installing it and returns its package name and the name of the
	 * first activity in its activity array. It returns null when the archive cannot be parsed.
	 */
	public static String[] getInstallInfo(String apkFilePath){
		String[] strArray = new String[2];
		PackageManager pm = activity.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
            if(info != null){
                ApplicationInfo appInfo = info.applicationInfo;
                Logg.d(TAG, "getInstallInfo() packageName= " + appInfo.packageName);
                String launcherActivity = info.activities[0].name;
                strArray[0] = appInfo.packageName;
                strArray[1] = launcherActivity;
            }else{
            	strArray = null;
            }
        return strArray;	
	}
	/**
	 * Overwrites the record with the currently requested version; any failure is only printed.
	 */
	public static void saveRecord() {
		OutputStream fileOut = null;
		ObjectOutputStream objectOut = null;
		try {

			fileOut = activity.openFileOutput(gameRecrodFileName,
					Activity.MODE_PRIVATE);
			objectOut = new ObjectOutputStream(fileOut);
            objectOut.writeInt(mVersionMajor); // save major
            objectOut.writeInt(mVersionMinor); // save minor
            objectOut.writeInt(mVersionMin); // save min
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				objectOut.close();
				fileOut.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the three ints in the order saveRecord wrote them; on a first run the file is absent,
	 * the exception is printed and the values keep what initRecrod set.
	 */
	public static void getRecrord(){
		InputStream fileIn = null;
		ObjectInputStream objectIn = null;

		try {
			fileIn = activity.openFileInput(gameRecrodFileName);
			objectIn = new ObjectInputStream(fileIn);
			mTempVersionMajor = objectIn.readInt();
			mTempVersionMinor = objectIn.readInt();
			mTempVersionMin = objectIn.readInt();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				objectIn.close();
				fileIn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void initRecrod(){
		mTempVersionMajor = 0;
		mTempVersionMinor = 0;
		mTempVersionMin = 0;
	}
	
	/**
	 * Looks only in the app-private files directory used by openFileInput, which rejects names
	 * containing path separators; any such failure is caught and reported as false.
	 */
	public static boolean checkFileIsExist(String strPathFile){
		boolean isExist = false;
		
		// the file exists if it can be opened from the app's private storage
		try {
			activity.openFileInput(strPathFile).close();
			isExist = true;
		} catch (Exception e) {
		}
		
		return isExist;
	}
	
	public static void saveLog(){}
	public static void saveLog(final String str){}
	
	public static void destroyJavaRes(){
		ExtendSDK.destroyRes();
	}

    /**
     * 复写onDestroy函数，在回收资源
     */
    @Override
    protected void onDestroy() {
        Logg.d(TAG, "protected void onDestroy()");
        super.onDestroy();
        ExtendSDK.onDestroy();
    }
	
	/**
	 * Created with the activity and tied to the thread that constructs it, it turns version-update
	 * messages into an UpdateManager check using the statics stored just before sending.
	 */
	private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
        	switch(msg.what){
        	case HANDLE_UPDATA_VERSION:
				activity.mUpdateManager.checkUpdateInfo(mVersionUpdateDsp, mVersionUpdateUrl, bVersionDelete, mVersionUpdateMethod);
        		break;
        	}
        }};
}
