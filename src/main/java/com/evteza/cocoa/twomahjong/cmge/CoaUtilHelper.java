/*
 * Caches the context passed to init, reads the game and channel IDs from the app's manifest
 * meta-data, and keeps the telephony and Wi-Fi system services so that static getters can report
 * device and build details. The getters rely on init having run first: before it, the IDs read 0,
 * the IMEI and IMSI getters return "", and the MAC and IP getters return null. GetGameVersion and
 * the toast handler use the stored context. ShowToast does not show the toast itself; it posts a
 * message to a static Handler, which shows it on that handler's thread.
 */
package com.evteza.cocoa.twomahjong.cmge;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

public class CoaUtilHelper {
    private static final String TAG = CoaUtilHelper.class.getSimpleName();
    /**
     * This message code is only read by this class's own handler, so other classes can reuse the
     * same number without a clash.
     */
    private static final int HANDLE_SHOW_TOAST = 1000124; // 显示Toast

    private static Context mContext = null;
    private static int mGameID = 0;
    private static int mChannelID = 0;

    private static TelephonyManager mPhoneManager = null;
    private static WifiManager mWifiManager = null;

    public static void init(Context context) {
        mContext = context;

        // 记录游戏ID和游戏渠道ID
        try {
            // The GET_META_DATA flag is what fills info.metaData; without it the bundle is null
            // and both IDs stay 0.
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data key, or no meta-data at all, reads as 0, so a build without
            // these entries reports game and channel ID 0.
            if (info.metaData != null) {
                mGameID = info.metaData.getInt("DOU_GAME_ID");
                mChannelID = info.metaData.getInt("DOU_CHANNEL_ID");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package name should not fail here; if it does, the IDs keep
            // their earlier values, which are 0 on a first init.
            e.printStackTrace();
        }

        Logg.d(TAG, "GameID:" + mGameID + " GameChannelID: " + mChannelID);

        try {
            // If this fails, mPhoneManager stays null, and GetPhoneImei and GetPhoneImsi then
            // return "" instead of throwing.
            mPhoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取游戏ID
    public static String GetGameIdOfString() {
        return String.valueOf(mGameID);
    }

    // 获取游戏ID
    public static int GetGameIdOfInt() {
        return mGameID;
    }

    // 获取游戏渠道ID
    public static int GetChannelIdOfInt() {
        return mChannelID;
    }

    // 获取手机IMEI
    public static String GetPhoneImei() {
        if (mPhoneManager != null) {
            // On Android this call needs the READ_PHONE_STATE permission.
            return mPhoneManager.getDeviceId();
        }
        return "";
    }

    // 获取手机IMSI
    public static String GetPhoneImsi() {
        if (mPhoneManager != null) {
            return mPhoneManager.getSubscriberId();
        }
        return "";
    }

    // 获取手机MAC地址
    public static String GetPhoneMac() {
        // Unlike the IMEI and IMSI getters, this returns null rather than "" when there is no
        // Wi-Fi manager or no connection info.
        String macStr = null;

        WifiInfo wifiInfo = mWifiManager == null ? null : mWifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            macStr = wifiInfo.getMacAddress();
        }
        return macStr;
    }

    // 把 长整型 -> IP地址字符串
    private static String IPToString(long _ipNum) {
        StringBuilder sb = new StringBuilder();

        sb.append(_ipNum & 0xFF).append(".") // 低位
            .append((_ipNum >> 8) & 0xFF).append(".")
            .append((_ipNum >> 16) & 0xFF).append(".")
            .append((_ipNum >> 24) & 0xFF); // 高位

        return sb.toString();
    }

    // 获取手机IP
    public static String GetPhoneIP() {
        String ipStr = null;

        WifiInfo wifiInfo = mWifiManager == null ? null : mWifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            // getIpAddress returns an int, which is widened to long for IPToString.
            ipStr = IPToString(wifiInfo.getIpAddress());
        }

        return ipStr;
    }

    // 获取手机生产厂商
    public static String GetPhoneManufacturer() {
        return Build.MANUFACTURER;
    }

    // 获取手机产品型号
    public static String GetPhoneModel() {
        // Spaces become dots, so "Model A 1" is returned as "Model.A.1".
        return Build.MODEL.replace(" ", ".");
    }

    // 获取游戏版本名
    public static String GetGameVersion() {
        String szVerName = "";

        try {
            szVerName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, szVerName stays "".
            Logg.e(TAG, e.getMessage());
        }
        Logg.d(TAG, "Version: " + szVerName);

        return szVerName;
    }

    // 显示 Toast。szMsg:内容, nType:[0:短时间显示，1:长时间显示]
    public static void ShowToast(String szMsg, int nType) {
        // An empty message shows no toast.
        if (szMsg.length() == 0) {
            return;
        }

        Message msg = new Message();
        msg.what = HANDLE_SHOW_TOAST;
        msg.obj = szMsg;
        msg.arg1 = nType;
        mHandler.sendMessage(msg);
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that first loads this
     * class, so toasts appear on that thread.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_SHOW_TOAST:
                    // arg1 equal to 1 gives a long toast. Any other value, not just 0, gives a
                    // short one.
                    Toast.makeText(mContext, msg.obj.toString(), msg.arg1 == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };
}
