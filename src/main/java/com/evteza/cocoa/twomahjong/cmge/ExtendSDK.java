/*
 * Connects the game to the Solvario SDK for login, payment, the floating icon, VIP checks and the
 * validated-user upload, and to DataEye session tracking. The public static methods only pack
 * their arguments into Messages for a static Handler. That handler makes the SDK calls, and it is
 * also the target the SDK reports results back to, with code 20 for login and code 30 for payment.
 * Those results are forwarded to MainActivity's ToLogin and RechargeCallback. init must be called
 * first, with the MainActivity. It sets the shared context and SDK manager, initializes DataEye,
 * and measures the screen for the floating icon. The context is cast to Activity and to
 * MainActivity, so any other Context type throws ClassCastException.
 */
package com.evteza.cocoa.twomahjong.cmge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import cn.solvario.sdk.SolvarioSDKManager;
import cn.solvario.sdk.LoginCallbackInfo;

import com.dataeye.DCAgent;

public class ExtendSDK {
    private static Context mContext = null;
    private static String TAG = "CmgeHelper";
    private static SolvarioSDKManager mSolvarioSDKManager = null; // douwansdk

    private static int mRechargeType = 0;

    /**
     * These defaults are only used if showFloatView runs before init has measured the real
     * display.
     */
    private static int mLcdWidth = 800;
    private static int mLcdHeight = 480;

    /**
     * Codes 20 and 30 are taken by the SDK callbacks in the handler, so none of these codes may
     * equal them.
     */
    private static final int CMGE_SHOW_LOGIN_VIEW = 10000; // 打开SDK登录窗口
    private static final int HANDLE_SHOW_FLOAT_VIEW = 1000114; //显示浮标
    private static final int HANDLE_REMOVE_FLOAT_VIEW = 1000115; //隐藏浮标
    private static final int HANDLE_GET_VALIDATED_USER = 1000119; //是否验证真实姓名
    private static final int HANDLE_IS_VIP = 1000123; //是否vip
    private static final int HANDLE_SHOW_RECHARGE_VIEW = 1000124; //打开SDK充值窗口

    /**
     * The constructor writes the same static fields as init, so every instance shares that state.
     * It skips the DataEye setup and the screen measurement.
     */
    public ExtendSDK(Context context) {
        mContext = context;
        mSolvarioSDKManager = SolvarioSDKManager.getInstance((Activity) context);
    }

    static void init(Context context) {
        mContext = context;
        mSolvarioSDKManager = SolvarioSDKManager.getInstance((Activity) context);
        DataEye.init(context);

        DisplayMetrics dm = new DisplayMetrics();
        ((MainActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // These are the pixel sizes for the orientation in effect when init runs.
        mLcdWidth = dm.widthPixels;
        mLcdHeight = dm.heightPixels;
        Logg.d(TAG, "onCreate,mLcdWidth:" + mLcdWidth + ",mLcdHeight:" + mLcdHeight);
    }

    public static void CallLogin() {
        Logg.d(TAG, "java call callLogin");

        Message msg = new Message();
        msg.what = ExtendSDK.CMGE_SHOW_LOGIN_VIEW;
        mHandler.sendMessage(msg);
    }

    // 调用SDK充值
    public static void CallCmgeRecharge(String gameServerID, String serverName, String roleId, String gameRole, String callBackInfo, int amount, int rechargeType, int payType) {
        Logg.d(TAG,
            "java call callRecharge,gameServerID:" + gameServerID +
            ",serverName:" + serverName + ",roleId:" + roleId +
            ",gameRole:" + gameRole + ",callBackInfo:" + callBackInfo +
            ",amount:" + amount + ",rechargeType:" + rechargeType);

        // If any of these strings is empty, nothing is queued and mRechargeType keeps its previous
        // value.
        if (gameServerID.equals("") || serverName.equals("") || roleId.equals("") || gameRole.equals("") || callBackInfo.equals("")) {
            Log.e("payDebug", "some argus be  null ~ error~");
            Log.e("payDebug", "gameServerID: " + gameServerID);
            Log.e("payDebug", "serverName: " + serverName);
            Log.e("payDebug", "roleId: " + roleId);
            Log.e("payDebug", "gameRole: " + gameRole);
            Log.e("payDebug", "callBackInfo: " + callBackInfo);
            return;
        }

        mRechargeType = rechargeType;

        try {
            Message msg = new Message();
            msg.what = HANDLE_SHOW_RECHARGE_VIEW;
            Bundle mBundle = new Bundle();
            mBundle.putString("GameServerID", gameServerID);
            // The key "GameSeverName" must stay exactly as spelled here, because the handler reads
            // it back with the same spelling.
            mBundle.putString("GameSeverName", serverName);
            mBundle.putString("UserID", roleId);
            mBundle.putString("UserName", gameRole);
            mBundle.putString("CallbackInfo", callBackInfo);
            mBundle.putInt("Amount", amount);
            mBundle.putInt("RechargeType", rechargeType);
            mBundle.putInt("PayType", payType);
            msg.setData(mBundle);
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 浮标显示
    public static void showFloatView() {
        // The screen width and height travel in arg1 and arg2 and become the position arguments of
        // showFloatView.
        mHandler.obtainMessage(HANDLE_SHOW_FLOAT_VIEW, mLcdWidth, mLcdHeight).sendToTarget();
    }

    // 浮标隐藏
    public static void hideFloatView() {
        mHandler.sendEmptyMessage(HANDLE_REMOVE_FLOAT_VIEW);
    }

    public static void onResume() {
        DCAgent.onResume(mContext);
    }

    public static void onPause() {
        DCAgent.onPause(mContext);
    }

    /**
     * destroyRes removes the floating icon before recycling, while onDestroy only recycles. In
     * both, an exception is logged and not rethrown, and that includes a null manager when init
     * never ran.
     */
    public static void destroyRes() {
        try {
            mSolvarioSDKManager.removeFloatView();
            mSolvarioSDKManager.recycle();
        } catch (Exception e) {
            Logg.d(TAG, "destroyJavaRes exception");
        }
    }

    public static void onDestroy() {
        Logg.d(TAG, "protected void onDestroy()");
        try {
            mSolvarioSDKManager.recycle();
        } catch (Exception e) {
            Logg.d(TAG, "protected void onDestroy exception");
        }
    }

    public static void isVIP(String serverId) {
        Message msg = new Message();
        msg.what = HANDLE_IS_VIP;
        // The server ID travels in obj, and the handler converts it back with toString.
        msg.obj = serverId;
        mHandler.sendMessage(msg);
    }

    public static void uploadValidatedUser() {
        Message msg = new Message();
        msg.what = HANDLE_GET_VALIDATED_USER;
        mHandler.sendMessage(msg);
    }

    /**
     * This Handler binds to the looper of the thread that first loads the class, and the SDK posts
     * its login and payment results to it.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 20 is the one passed to showLoginView below, so the SDK's login result
                // arrives here with a LoginCallbackInfo in obj.
                case 20:
                    LoginCallbackInfo info = (LoginCallbackInfo) msg.obj;
                    // 登录签名不写入日志
                    Logg.d(TAG, "mHandler WHAT_LOGIN_CALLBACK_DEFAULT,statusCode:" + info.statusCode +
                        ",userId:" + info.userId + ",userName:" + info.userName +
                        ",desc:" + info.desc + ",sign:" + (info.sign != null ? "***" : null) + ",timestamp:" + info.timestamp + ",amounts:" + info.amounts);

                    // 0: 成功, -2: 返回键取消；其余均作为失败(-1)处理
                    if (info.statusCode != 0 && -2 != info.statusCode) {
                        info.statusCode = -1;
                        // Example: a statusCode of 3 is rewritten to -1 and shows the error toast.
                        // A statusCode of -2 passes through unchanged and shows no toast.
                        Toast.makeText(mContext, ((MainActivity) mContext).tResource.getString(R.string.loginError), Toast.LENGTH_LONG).show();
                    }

                    // SDK登录状态回调
                    ((MainActivity) mContext).ToLogin(info.statusCode, info.userId, info.userName, info.sign, info.desc, info.timestamp, info.amounts);
                    break;
                // Payment result, routed here by code 30 in showPaymentView. The game is told the
                // status in msg.arg1 (0: paid) and the text in msg.obj.
                case 30:
                    ((MainActivity) mContext).RechargeCallback(msg.arg1, (String) msg.obj);
                    break;

                case CMGE_SHOW_LOGIN_VIEW: // 打开SDK登录窗口
                    // Passing this handler and code 20 is what routes the login result back to
                    // case 20 above.
                    mSolvarioSDKManager.showLoginView(false, this, 20);
                    break;

                case HANDLE_SHOW_FLOAT_VIEW: {
                    mSolvarioSDKManager.showFloatView((Activity) mContext, msg.arg1, msg.arg2);
                    break;
                }

                case HANDLE_REMOVE_FLOAT_VIEW: {
                    mSolvarioSDKManager.removeFloatView();
                    break;
                }

                case HANDLE_IS_VIP:
                    Logg.d(TAG, "Is vip");
                    mSolvarioSDKManager.isVIP(msg.obj.toString());
                    break;

                case HANDLE_GET_VALIDATED_USER:
                    Logg.d(TAG, "getValidatedUser");
                    // The argument 1 is passed as-is to the SDK.
                    mSolvarioSDKManager.getValidatedUser(1);
                    break;

                case HANDLE_SHOW_RECHARGE_VIEW: {
                    // Every key read here must match a key written in CallCmgeRecharge, or the
                    // value comes back null or 0.
                    String szGameServerID = msg.getData().getString("GameServerID");
                    String szGameServerName = msg.getData().getString("GameSeverName");
                    String szUserID = msg.getData().getString("UserID");
                    String szUserName = msg.getData().getString("UserName");
                    String szCallback = msg.getData().getString("CallbackInfo");
                    int nAmount = msg.getData().getInt("Amount");
                    int nRechargeType = msg.getData().getInt("RechargeType");
                    int nPayType = msg.getData().getInt("PayType");

                    Logg.d(TAG, ":::::::activity.mSolvarioSDKManager.showPaymentView:::::::");
                    Logg.d(TAG, "mGameServerID:" + szGameServerID);
                    Logg.d(TAG, "mGameServerName:" + szGameServerName);
                    Logg.d(TAG, "szUserID:" + szUserID);
                    Logg.d(TAG, "szUserName:" + szUserName);
                    Logg.d(TAG, "szCallback:" + szCallback);
                    Logg.d(TAG, "nAmount:" + nAmount);
                    Logg.d(TAG, "nRechargeType:" + nRechargeType);
                    Logg.d(TAG, "SolvarioSDKManager.WHAT_PAYMENT_CALLBACK_DEFAULT:30");
                    Logg.d(TAG, "payType:" + nPayType);

                    // The title comes from the string resources. Passing mHandler with code 30 is
                    // what delivers the payment result to case 30 above.
                    mSolvarioSDKManager.showPaymentView(
                        mContext.getResources().getString(R.string.rechargeTitle),
                        nPayType,
                        szGameServerID,     // 游戏自定义的游戏服ID
                        szGameServerName,   // 游戏自定义的游戏服服务器名称
                        szUserID,           // 游戏自定义的玩家ID
                        szUserName,         // 游戏自定义的玩家用户名称
                        szCallback,         // 游戏自定义的支付回调信息
                        nAmount,            // 支付金额
                        nRechargeType,
                        mHandler,
                        30,
                        ""
                    );
                    break;
                }

                default:
                    break;
            }
        }
    };
}
