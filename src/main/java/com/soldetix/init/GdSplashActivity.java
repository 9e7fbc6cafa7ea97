/*
 * Launch screen that requests any runtime permissions still missing, sends one "init" request to
 * the server, and then opens the game's main Activity. Both the no-permissions branch of onCreate
 * and the permission result lead to initHttp, and the initHttpStarted flag keeps initHttp to a
 * single run. initHttp posts on a Timer thread and sets initHttpAnswered as soon as any response
 * arrives. onSplashFinish polls that flag once a second for up to three seconds, then calls go,
 * which starts the class named by GdInit.mainActivity.
 */
package com.soldetix.init;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.galdario.dysdk.activity.DyskSplashActivity;
import com.soldetix.init.bean.HttpBean;
import com.soldetix.init.utils.HttpCallbackListener;
import com.soldetix.init.utils.HttpHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * <p>此类为启动activity,也就是原生的闪过界面。</p>
 */
public class GdSplashActivity extends DyskSplashActivity {
    /**
     * Holds only permissions not yet granted; if it stays empty, no request is made.
     */
    private final List<String> permissionList = new ArrayList<>();
    private boolean initHttpStarted = false;
    /**
     * Set by the HTTP callback whatever the response code is, so even a failed request ends the
     * splash wait early.
     */
    private boolean initHttpAnswered = false;
    private CountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // READ_PHONE_STATE is requested only on API 23 to 28, the same range in which initHttp
            // calls GdInit.initImei.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.READ_PHONE_STATE);
                }
            }
            // 内存读写的权限
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // GPS获取地址的权限
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            // 自定义添加权限
            if (GdInit.addPermissionList.length > 0) {
                for (String permission : GdInit.addPermissionList) {
                    // Skips entries already collected, so no permission appears twice in the
                    // request.
                    if (permissionList.contains(permission)) continue;

                    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(permission);
                    }
                }
            }

            if (permissionList.size() > 0) {
                // 23 is the only code that onRequestPermissionsResult handles; a result with any
                // other code would never reach initHttp.
                requestPermissions(permissionList.toArray(new String[0]), 23);
            } else {
                initHttp();
            }
        } else {
            initHttp();
        }
    }

    /**
     * 请求权限结果的返回方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 23) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                        GdInit.sdkPhonePermission = false;
                    }
                    // A granted permission whose rationale should still be shown also clears the
                    // phone-permission flag.
                    if(ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])){
                        GdInit.sdkPhonePermission = false;
                    }
                }
            }
            // initHttp runs whether or not the permissions were granted.
            initHttp();
        }
    }

    /**
     * 初始化返回信息
     */
    public void initHttp() {
        // Guards against a second call, for example when a permission result arrives after
        // initHttp has already started.
        if (initHttpStarted) return;
        initHttpStarted = true;
        GdInit.initData(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            GdInit.initImei(this);
        }

        // The default is true, and the flag is cleared only by an answer with code 1, so first=1
        // is sent on every launch until the server acknowledges it once.
        final boolean isFirst = GdInit.sharedPreferences.getBoolean("isFrist", true);
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();//只执行一次，结束计时线程
                String postData = "";
                if (isFirst) {
                    postData += "&first=1";
                }

                HttpHelper.getInstance().post("init", postData, new HttpCallbackListener() {
                    @Override
                    public void callback(@NonNull HttpBean rs) {
                        initHttpAnswered = true;
                        if (rs.getCode() == 0) {
                            try {
                                JSONObject data = new JSONObject(rs.getReturnData());
                                int rsCode = data.optInt("code", 0);
                                // Only a response whose getCode() is 0 and whose JSON has code 1
                                // clears the flag. A missing code field reads as 0, and a parse
                                // error is printed and ignored.
                                if (rsCode == 1) {
                                    if (isFirst) GdInit.sharedPreferences.edit().putBoolean("isFrist", false).apply();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        };
        int delay = 0;
        // On API 29 and above, while GdInit.oaid is still null, the post waits 2000 ms; in every
        // other case it runs at once on the Timer thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && GdInit.oaid == null) delay = 2000;
        timer.schedule(task, delay);
    }

    @Override
    public void onSplashBefore(Context context, Bundle savedInstanceState) {
    }

    @Override
    public void onSplashFinish() {
        // Runs for 3000 ms with a tick every 1000 ms. If the answer arrives at 1.5 s, the tick at
        // about 2 s calls go; if no answer arrives, onFinish calls go at 3 s.
        timer = new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (initHttpAnswered) {
                    // Cancelling stops the later ticks and onFinish, so go runs only once.
                    timer.cancel();
                    go();
                }
            }

            public void onFinish() {
                go();
            }
        };
        timer.start();
    }

    private void go() {
        try {
            // mainActivity must be a fully qualified class name. With the "" default,
            // Class.forName throws, the error is printed, and the splash screen stays open because
            // finish is never reached.
            Intent intent = new Intent(this, Class.forName(GdInit.mainActivity));
            startActivity(intent);
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
