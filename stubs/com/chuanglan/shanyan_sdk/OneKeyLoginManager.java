// Stand-in for the one-key sign-in SDK: answers from the device's SIM state (TelephonyManager).
// Init and phone info give 1022 on a ready SIM, the auth page and its token 1000; anything else 1023.
// The token is Base64-URL of "appId|line number|millis": the SIM's own number, which the service vouches for
// (read with READ_PHONE_STATE; without it or without a number the auth page fails).
package com.chuanglan.shanyan_sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;

public class OneKeyLoginManager {
    private static final int FAILED = 1023;
    private static final OneKeyLoginManager instance = new OneKeyLoginManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private String appId;

    public static OneKeyLoginManager getInstance() {
        return instance;
    }

    public void init(Context context, String appId, final InitListener listener) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        final boolean ready = simReady();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.getInitStatus(ready ? 1022 : FAILED, ready ? "初始化成功" : "SIM卡不可用");
            }
        });
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        final boolean ready = simReady();
        final String operator = ready ? operator() : "";
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.getPhoneInfoStatus(ready ? 1022 : FAILED, ready ? "{\"operator\":\"" + operator + "\"}" : "SIM卡不可用");
            }
        });
    }

    public void setAuthThemeConfig(AuthThemeConfig portrait, AuthThemeConfig landscape) {
    }

    public void openLoginAuth(boolean finishAfterLogin, final OpenLoginAuthListener openListener, final OneKeyLoginListener loginListener) {
        final boolean ready = simReady();
        final String number = ready ? lineNumber() : "";
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    openListener.getOpenLoginAuthStatus(FAILED, "SIM卡不可用");
                    return;
                }
                if (number.isEmpty()) {
                    openListener.getOpenLoginAuthStatus(FAILED, "无法获取本机号码");
                    return;
                }
                String token = token(number);
                openListener.getOpenLoginAuthStatus(1000, "授权页拉起成功");
                loginListener.getOneKeyLoginStatus(1000, "{\"token\":\"" + token + "\"}");
            }
        });
    }

    private boolean simReady() {
        if (context == null || appId == null || appId.isEmpty()) return false;
        return tm() != null && tm().getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    private TelephonyManager tm() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private String operator() {
        String operator = tm().getSimOperator();
        return operator == null ? "" : operator;
    }

    private String lineNumber() {
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) return "";
        String number = tm().getLine1Number();
        return number == null ? "" : number;
    }

    private String token(String number) {
        String raw = appId + "|" + number + "|" + System.currentTimeMillis();
        return Base64.encodeToString(raw.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
