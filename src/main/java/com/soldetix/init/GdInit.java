/*
 * Static shared state for the channel layer: manifest values, the preferences file, the oaid and
 * an InfoBean holding device details and the common request query string. initData must run first
 * because it creates infoBean; initImei, dip2px and sp2px all dereference it. gameId, topGameId
 * and channelId are copied into the query string when it is built, so they must be set before
 * initData. The string is rebuilt after the IMEI is read, while the oaid is appended only at send
 * time.
 */
package com.soldetix.init;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galdario.dysdk.Dy;
import com.soldetix.init.bean.InfoBean;
import com.soldetix.init.oaid.ImeiOaidProviderHelper;
import com.soldetix.init.utils.LogoutCallbackListener;

import java.net.NetworkInterface;

/**
 * 渠道层的公共数据：manifest参数、设备信息和请求公共参数。
 */
public class GdInit {
    public static int topGameId;
    public static int gameId;
    public static int channelId;
    public static String channelName;
    public static String channelVer;
    public static String mainActivity;
    public static String oaidVer;
    public static String mainRun;
    /**
     * Starts as an empty array, so loops over it need no null check.
     */
    public static String[] addPermissionList = new String[0];
    public static FragmentManager fragmentManager;
    public static SharedPreferences sharedPreferences;
    public static String oaid;
    public static InfoBean infoBean;
    public static boolean sdkPhonePermission = true;
    public static LogoutCallbackListener appLogoutListener;

    /**
     * Returns the manifest meta-data, or null when the lookup fails or the app declares none;
     * callers must handle null.
     */
    public static Bundle getApplicationMetaData(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 初始化设备信息和公共post参数
     */
    public static void initData(Context context) {
        sharedPreferences = context.getSharedPreferences("gdint_SDKINFO", Context.MODE_PRIVATE);
        infoBean = new InfoBean() {
            // oaid 常在 initData 之后才拿到（闪屏为它等 2 秒），发送时再带上
            @Override
            public String getPostData() {
                // A null oaid is sent as an empty value, ending the string with "&oaid=".
                return super.getPostData() + "&oaid=" + (oaid == null ? "" : oaid);
            }
        };
        infoBean.setMetrics(context.getResources().getDisplayMetrics());
        int ori = context.getResources().getConfiguration().orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            infoBean.setOri(1);                    //横屏
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            infoBean.setOri(2);                    //竖屏
        } else {
            // Undefined or square orientation is sent as 0.
            infoBean.setOri(0);
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID keeps the bean's empty default.
        if (androidId != null) infoBean.setAndroidId(androidId);
        infoBean.setMacAddr(readMac());
        infoBean.setAgent("Android/" + Build.VERSION.RELEASE + " (" + Build.MANUFACTURER + "; " + Build.MODEL + ")");
        // Built now with an empty device_id; initImei fills the IMEI and rebuilds the string.
        buildPostData();

        // The oaid helper is only called above Android P (API 28).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            ImeiOaidProviderHelper.getOaid(context);
        }
    }

    /**
     * 获取IMEI，只在有电话权限时读取
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static void initImei(Context context) {
        // Without phone permission neither the IMEI is read nor the query string rebuilt.
        if (!sdkPhonePermission) return;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            if (imei != null) infoBean.setImeiId(imei.trim());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        buildPostData();
    }

    private static void buildPostData() {
        // With an empty IMEI, gameId 5, topGameId 1 and channelId 3 this yields
        // "device_id=&mac_addr=…&android_id=…&device_type=1&game_id=5&tgid=1&channel_id=3".
        String postData = "device_id=" + infoBean.getImeiId();
        postData += "&mac_addr=" + infoBean.getMacAddr();
        postData += "&android_id=" + infoBean.getAndroidId();
        postData += "&device_type=1";
        postData += "&game_id=" + gameId;
        postData += "&tgid=" + topGameId;
        postData += "&channel_id=" + channelId;
        infoBean.setPostData(postData);
    }

    private static String readMac() {
        try {
            NetworkInterface intf = NetworkInterface.getByName("wlan0");
            // No wlan0 interface or no hardware address yields an empty string.
            if (intf == null || intf.getHardwareAddress() == null) return "";
            StringBuilder buf = new StringBuilder();
            for (byte b : intf.getHardwareAddress()) {
                // Each byte becomes two uppercase hex digits joined by colons: bytes 0x0A and 0xFF
                // give "0A:FF".
                if (buf.length() > 0) buf.append(':');
                buf.append(String.format("%02X", b));
            }
            return buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 是否为老式横屏游戏
     */
    public static boolean checkFrameStyle(Context context) {
        return Dy.isLegacyLandscape(context);
    }

    /**
     * At density 3, 10dp gives 30 + 0.5 = 30.5, truncated to 30 px.
     */
    public static int dip2px(int dp) {
        return (int) (dp * infoBean.getMetrics().density + 0.5f);
    }

    /**
     * Uses scaledDensity, so the font scale applies: at 3.3, 12sp gives 39.6 + 0.5 = 40.1,
     * truncated to 40 px.
     */
    public static int sp2px(int sp) {
        return (int) (sp * infoBean.getMetrics().scaledDensity + 0.5f);
    }
}
