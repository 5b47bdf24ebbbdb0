/*
 * Sends account events to the DataEye DCAccount analytics API. Each public method wraps its
 * arguments in a Message and posts it to a static Handler, so the DCAccount calls run on the
 * handler's thread whichever thread the caller is on. Login, Logout and setLevel reach DCAccount.
 * The user-info and charge-success messages are built with their bundles, but the handler only
 * logs their codes and never reads the values.
 */
package com.evteza.cocoa.twomahjong.cmge;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dataeye.DCAccount;

public class DataEye {
    private static Context mContext = null;
    private static final String TAG = "Data Eeye";

    /**
     * These codes are only interpreted by this class's handler, which is declared below.
     */
    public static final int HANDLE_SET_USER_INFO = 1;
    public static final int HANDLE_ON_CHARGE_ONLY_SUCCESS = 2;
    public static final int HANDLE_SET_LEVEL = 3;
    public static final int HANDLE_RECORD_LOGIN = 4;
    public static final int HANDLE_RECORD_LOGOUT = 5;

    public static void init(Context context) {
        mContext = context;
    }

    public static void Login(int nUserID) {
        Bundle mData = new Bundle();
        // The ID is sent as a decimal string, so 1234 becomes "1234". The handler reads it back
        // under the same "UserID" key and passes it to DCAccount.login.
        mData.putString("UserID", String.valueOf(nUserID));
        Message msg = new Message();
        msg.setData(mData);
        msg.what = DataEye.HANDLE_RECORD_LOGIN;
        mHandler.sendMessage(msg);
    }

    public static void Logout() {
        Logg.d(TAG, "java call callLogin");

        Message msg = new Message();
        msg.what = DataEye.HANDLE_RECORD_LOGOUT;
        mHandler.sendMessage(msg);
    }

    /**
     * 设置用户账户的基本属性信息（游戏服、角色名、性别、年龄），目前仅记录日志。
     */
    public static void setUserInfo(String gameServer,   // 游戏服
                                   String roleName, // 角色名
                                   int gender, // 性别
                                   int age) { // 年龄
        // The four values are packed into the message bundle, but the HANDLE_SET_USER_INFO case
        // reads none of them.
        try {
            Message msg = new Message();
            msg.what = HANDLE_SET_USER_INFO;
            Bundle mBundle = new Bundle();
            mBundle.putString("gameServer", gameServer);
            mBundle.putString("roleName", roleName);
            mBundle.putInt("gender", gender);
            mBundle.putInt("age", age);
            msg.setData(mBundle);
            mHandler.sendMessage(msg);
        } catch (Exception e) {

        }
    }

    /**
     * 账户充值成功的事件，目前仅记录日志。
     */
    public static void onChargeOnlySuccess(String iapId, double currencyAmount, double virtualCurrencyAmount, String paymentType) {
        try {
            Message msg = new Message();
            msg.what = HANDLE_ON_CHARGE_ONLY_SUCCESS;
            Bundle mBundle = new Bundle();
            mBundle.putString("iapId", iapId);
            mBundle.putDouble("currencyAmount", currencyAmount);
            mBundle.putDouble("virtualCurrencyAmount", virtualCurrencyAmount);
            mBundle.putString("paymentType", paymentType);
            msg.setData(mBundle);
            mHandler.sendMessage(msg);
        } catch (Exception e) {

        }
    }

    /**
     * 记录玩家等级。
     */
    public static void setLevel(int level) {
        try {
            Message msg = new Message();
            msg.what = HANDLE_SET_LEVEL;
            // The level travels in arg1 with no bundle, and the handler passes that arg1 straight
            // to DCAccount.setLevel.
            msg.arg1 = level;
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This Handler binds to the looper of the thread that first initializes the class, and the
     * DCAccount calls below run on that thread.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // This case and the charge case only write a log line, so DCAccount receives no
                // user-info or charge data.
                case HANDLE_SET_USER_INFO:
                    Logg.d(TAG, "HANDLE_SET_USER_INFO");
                    break;
                case HANDLE_ON_CHARGE_ONLY_SUCCESS:
                    Logg.d(TAG, "HANDLE_ON_CHARGE_ONLY_SUCCESS");
                    break;
                case HANDLE_SET_LEVEL:
                    Logg.d(TAG, "Level: " + msg.arg1);
                    DCAccount.setLevel(msg.arg1);
                    break;

                case HANDLE_RECORD_LOGIN:
                    Logg.d(TAG, "Login userID: " + msg.getData().getString("UserID"));
                    DCAccount.login(msg.getData().getString("UserID"));
                    break;
                case HANDLE_RECORD_LOGOUT:
                    Logg.d(TAG, "logout");
                    DCAccount.logout();
                    break;

                default:
                    break;
            }
        }
    };
}
