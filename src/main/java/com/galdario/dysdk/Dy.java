/*
 * Static facade of a game SDK. It collects device identifiers, location and channel data into a
 * form-encoded post string. It sends the init, login and registration requests through
 * HttpRequestManager, parses their JSON replies into the shared DysdkInfoBean, and opens the SDK's
 * dialog fragments. All state lives in public static fields, so initSdk has to run first: it
 * creates SpCache, the login database, the account store and prefs, then posts "init" and reports
 * the outcome to callbackListener. Login and registration replies pass through parseLoginResponse
 * or parseRegResponse, which save the credentials. Then onResult may start a share check or an ad
 * fetch before it notifies CallbackHolder.listener. Dialogs go on the static fragmentManager
 * behind isTagFree, and an update path downloads an APK that a broadcast receiver installs.
 */
package com.galdario.dysdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.galdario.dysdk.modle.DysdkHttpBean;
import com.galdario.dysdk.modle.DysdkInfoBean;
import com.galdario.dysdk.modle.DysdkPayInfoBean;
import com.galdario.dysdk.modle.DysdkResBean;
import com.galdario.dysdk.modle.DysdkResultBean;
import com.galdario.dysdk.modle.DysdkTokenInfoBean;
import com.galdario.dysdk.modle.DysdkUserInfoBean;
import com.galdario.dysdk.utils.DysdkCallbackListener;
import com.galdario.dysdk.utils.DysdkHttpCallbackListener;
import com.galdario.dysdk.utils.DysdkLogoutListener;
import com.galdario.dysdk.utils.DysdkRegListener;
import com.galdario.dysdk.widget.DysdkGLSurfaceView;
import com.soldetix.init.fragment.WebViewDailogFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountInfo;
import unnamed.AccountRegFragment;
import unnamed.AccountStore;
import unnamed.AdFragment;
import unnamed.AlertDialogFragment;
import unnamed.AutoLoginFragment;
import unnamed.CallbackHolder;
import unnamed.DialogActionListener;
import unnamed.ExtraEntry;
import unnamed.FloatingBall;
import unnamed.HttpRequestManager;
import unnamed.KefuInfo;
import unnamed.LoadingFragment;
import unnamed.LoginDbHelper;
import unnamed.LoginFragment;
import unnamed.NetworkTypeUtil;
import unnamed.PhoneRegFragment;
import unnamed.PtbPayFragment;
import unnamed.PwdRegFragment;
import unnamed.RedPacketFragment;
import unnamed.SpCache;
import unnamed.ThemeUtil;
import unnamed.ToastHelper;
import unnamed.UserFragment;
import unnamed.WechatFragment;

/**
 * Holds every piece of SDK state in static fields, so all methods read and write the same values
 * and no instance is ever created.
 */
public class Dy {

    /**
     * Channel, tc and ad ids stay 0 until a first-launch init reply sets them; readChannel only
     * trusts them when all three are above 0.
     */
    public static int channelId = 0;
    public static int tcId = 0;
    public static int adId = 0;

    /**
     * Used by checkPayResult to set the "账号" item flag after a confirmed payment; it must be
     * assigned elsewhere before that callback runs.
     */
    public static FloatingBall floatingBall;
    public static DysdkLogoutListener logoutListener;
    /**
     * Suffix of the cache key "my_channel_data_" + tgId, so channel data is stored per tgId, and
     * also sent as the tgid post parameter.
     */
    public static int tgId;
    /**
     * Called from parseRegResponse only when a successful registration reports did_user_num of 0;
     * it must be non-null by then.
     */
    public static DysdkRegListener regListener;

    /**
     * Status from the init reply. 3 means the server handed out a temporary account (stored as
     * gdsdk_tmp_user and later used by checkShareState); 2 is the state that a successful
     * registration moves 3 to.
     */
    public static int loginStatus;
    /**
     * Shared by every show and dismiss method and by isTagFree; it must be set before any dialog
     * method runs or the lookups throw.
     */
    public static FragmentManager fragmentManager;
    /**
     * Created afresh by initDeviceInfo; it carries device ids, the post string, the user agent,
     * init flags and the login results.
     */
    public static DysdkInfoBean info;
    public static String gameName;
    public static int gameId;
    /**
     * Copied from the "isFrist" pref at init; the init callback uses it to clear that pref once
     * the server accepts the first launch.
     */
    public static boolean firstLaunch;
    /**
     * Receives exactly one DysdkResBean per initSdk call: code 0 on success, code 1 with a message
     * on any failure path.
     */
    public static DysdkCallbackListener callbackListener;
    /**
     * Absolute path of the APK that downloadApk scheduled; the download receiver reads it to start
     * the install.
     */
    public static String apkPath;
    public static DysdkPayInfoBean payInfo;


    /**
     * Filled asynchronously by the geocoding thread in fetchLocation and sent as the address and
     * position post parameters.
     */
    public static String address = "";
    public static String position = "";
    /**
     * Stays 0 below API 23, and 0 equals PackageManager.PERMISSION_GRANTED, so on those versions
     * fetchLocation goes on to read locations.
     */
    public static int locationPermission = 0;

    /**
     * SQLite-backed account table "GdsdkLoginInfo". It is the store when useLocalStore is false;
     * otherwise reloadAccounts drains its rows into accountStore.
     */
    public static LoginDbHelper dbHelper_login;

    public static String setAddress(String a) {
        address = a;
        return a;
    }

    public static String setPosition(String b) {
        position = b;
        return b;
    }

    public static void showRedPacket(String shareCode) {
        showRedPacketFragment(shareCode);
    }

    public static int getChannelId() {
        return channelId;
    }

    public static int getTcId() {
        return tcId;
    }

    public static int getAdId() {
        return adId;
    }

    public static void refreshShareState() {
        checkShareState();
    }

    /**
     * Returns the lowercase hex MD5 of the string's default-charset bytes, or "" for null or empty
     * input and when MD5 is unavailable.
     */
    public static String md5(String content) {
        if (TextUtils.isEmpty(content)) return "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] bytes = messageDigest.digest(content.getBytes());
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xFF turns a negative byte into 0..255. For example -1 becomes 255,
                // giving "ff", and 10 gives "a", which the next line pads to "0a", so every byte
                // yields two digits.
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) hex = "0" + hex;
                builder.append(hex);
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The fragment is built before the tag check but only shown when no
     * "dysdk_red_packet_fragment" is already attached; the share code is passed as the
     * "share_code" argument.
     */
    public static void showRedPacketFragment(String shareCode) {
        DialogFragment showRedPacket = new RedPacketFragment();
        if (isTagFree("dysdk_red_packet_fragment")) {
            Bundle args = new Bundle();
            args.putString("share_code", shareCode);
            showRedPacket.setArguments(args);
            showRedPacket.show(fragmentManager, "dysdk_red_packet_fragment");
        }
    }

    /**
     * Builds the device profile. The cache, the login database and the account store are created
     * first because the readers below and reloadAccounts depend on them.
     */
    public static void initDeviceInfo(Context context) {
        info = new DysdkInfoBean();
        cache = new SpCache(context);
        dbHelper_login = new LoginDbHelper(context);
        accountStore = new AccountStore();
        // IMEI is only read on API 23 through 28. On other versions the id comes solely from the
        // cached "my_imei_data", which a first-launch init may fill with the server's did.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) Dy.readImei(context);

        // A cached id, whether from an earlier IMEI read or a server did, overrides what readImei
        // set.
        String myImei = cache.getString("my_imei_data", "");
        if (!"".equals(myImei)) info.setImeiId(myImei);

        Dy.readMacAddress(context);
        Dy.readAndroidId(context);
        // The post string is built from whatever address and position hold now; the geocoding
        // thread started by fetchLocation may fill them later, and they only reach the string on
        // the next buildPostData.
        Dy.buildPostData(context);
        Dy.initAgent(context);
        Dy.readOrientation(context);
        Dy.readDisplayMetrics(context);

        // prefs is assigned last, so getPrefs returns null until this method has run; initSdk only
        // reads prefs after calling it.
        Dy.prefs = context.getSharedPreferences("gdsdk_SDKINFO", Context.MODE_PRIVATE);
    }

    // 初始化
    public static void initSdk(final Context context) {
        // Order matters here: initDeviceInfo creates cache, accountStore, dbHelper_login and
        // prefs, which reloadAccounts and the getPrefs call below need.
        if (useLocalStore) Dy.createGameDir();
        Dy.fetchLocation(context);
        Dy.initDeviceInfo(context);
        Dy.reloadAccounts(context);

        // The pref key is spelled "isFrist" and defaults to true, so a fresh install counts as a
        // first launch until a successful init clears it.
        final boolean isFirst = Dy.getPrefs().getBoolean("isFrist", true);
        firstLaunch = isFirst;
        String initParams = "";
        if (isFirst) {
            // initParams is appended to the post body by HttpRequestManager; on later launches it
            // stays "".
            initParams = initParams + "&first=1";
        } else {
            // 非首次启动且没有临时账号时，标记闪验状态
            String tmpUser = cache.getString("gdsdk_tmp_user", "");
            // Marking "dysdk_shanyan" as "out" makes oneKeyLogin refuse to start, because that
            // method only proceeds while the pref is empty.
            if ("".equals(tmpUser)) {
                Dy.getPrefs().edit().putString("dysdk_shanyan", "out").apply();
            }
        }
        HttpRequestManager.getInstance().post("init", initParams, new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean httpBean) {
                final DysdkResBean requestBean = new DysdkResBean();
                // Code 0 on the transport bean means the request itself completed; the server's
                // own verdict is the JSON "code", where 1 means success.
                if (httpBean.getCode() == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(httpBean.getReturnData());
                        int isOk = jsonObject.optInt("code", 0);
                        if (isOk == 1) {
                            // The first-launch pref is only cleared after the server accepts the
                            // init, so a failed first init is retried as a first launch next time.
                            if (Dy.isFirstLaunch()) {
                                Dy.getPrefs().edit().putBoolean("isFrist", false).apply();
                            }
                            JSONObject object = jsonObject.optJSONObject("result");
                            if (object != null) {
                                KefuInfo kefuInfo = new KefuInfo();
                                // getJSONObject and getString throw when "kefu", "qq" or "tel" is
                                // missing; the catch below then reports the whole init as failed.
                                JSONObject kefu = object.getJSONObject("kefu");
                                kefuInfo.setQq(kefu.getString("qq"));
                                kefuInfo.setTel(kefu.getString("tel"));
                                info.setKefuInfo(kefuInfo);
                                // optJSONArray guards the optional "xzs" list, which
                                // checkShareState later scans for a share task.
                                if(object.optJSONArray("xzs")!=null)
                                    info.setXzs(object.getJSONArray("xzs"));
                                // need_bind, need_fcm and status are read with getInt, so they are
                                // required fields; the other flags fall back to 0 or "".
                                info.setNeedBind(object.getInt("need_bind"));
                                info.setNeedFcm(object.getInt("need_fcm"));
                                info.setIs_ptb(object.optInt("is_ptb", 0));
                                info.setIs_sign(object.optInt("is_sign", 0));
                                info.setSdk_tips(object.optString("sdk_tips", ""));
                                info.setYybCutoverLogin(object.optInt("yyb_cutover_login", 0));
                                info.setYybCutoverPay(object.optInt("yyb_cutover_pay", 0));

                                Dy.loginStatus = object.getInt("status");
                                // Only on the first launch does the reply seed the device id, the
                                // channel ids and the temporary account; later launches keep the
                                // cached values.
                                if (isFirst) {
                                    String myImeiIdData = cache.getString("my_imei_data", "");
                                    // The server's did is only adopted when no device id was
                                    // cached, so an IMEI read earlier keeps priority.
                                    if ("".equals(myImeiIdData)) {
                                        String did = object.optString("did", "");
                                        if(!"".equals(did)) {
                                            cache.put("my_imei_data", did);
                                            info.setImeiId(did);
                                        }
                                    }
                                    Dy.setChannelId(object.optInt("cid", 0));
                                    Dy.setTcId(object.optInt("tcid", 0));
                                    Dy.setAdId(object.optInt("aid", 0));

                                    // Channel ids are cached only when all three are positive. For
                                    // example cid 5, tcid 7, aid 9 stores "5_7_9" under
                                    // "my_channel_data_" + tgId, which readChannel returns on
                                    // later launches.
                                    if(Dy.getChannelId() > 0 && Dy.getTcId() > 0 && Dy.getAdId() > 0) {
                                        String channelData = Dy.getChannelId() + "_" + Dy.getTcId() + "_" + Dy.getAdId();
                                        cache.put("my_channel_data_" + Dy.tgId, channelData);
                                    }
                                    // Status 3 comes with a server-made account. It is stored as
                                    // "user@@@@pwd", the format showRegisterDialog splits, and
                                    // only when both parts are non-empty.
                                    if (Dy.loginStatus == 3) {
                                        String user = object.optString("user", "");
                                        String pwd = object.optString("pwd", "");
                                        if (!"".equals(user) && !"".equals(pwd)) {
                                            user = user + "@@@@" + pwd;
                                            cache.put("gdsdk_tmp_user", user);
                                        }
                                        Dy.refreshShareState();
                                    }
                                    else if(Dy.loginStatus == 2) {
                                        // For the "yyb" channel with status 2, the user name is
                                        // cached under a different key and the temporary password
                                        // is kept only in memory in tmpPassword.
                                        if("yyb".equals(Dy.channel)) {
                                            String user = object.optString("user", "");
                                            if(!"".equals(user))
                                                cache.put("dygdtsdk_tmp_user", user);
                                            String tmpPwd = object.optString("tmppwd", "");
                                            if(!"".equals(tmpPwd))
                                                Dy.tmpPassword = tmpPwd;
                                        }
                                    }
                                    // Rebuilds the post string so later requests carry the channel
                                    // ids and device id just received; commit then persists every
                                    // cache.put from this block at once.
                                    Dy.refreshPostData(context);

                                    cache.commit();
                                }
                                // Runs on every successful init, first launch or not; checkUpdate
                                // only asks for an update when the server version number is
                                // higher.
                                Dy.checkVersion(object.getString("ver"));
                                requestBean.setCode(0);
                                requestBean.setMsg("初始化成功");
                            } else {
                                requestBean.setCode(1);
                                requestBean.setMsg("解析数据失败");
                            }
                        } else {
                            requestBean.setCode(1);
                            requestBean.setMsg("初始化失败");
                        }
                        // Reached on both the success and the "result missing" branch, so the
                        // listener hears once either way; JSON errors take the catch instead.
                        Dy.callbackListener.callback(requestBean);
                    } catch (JSONException e) {
                        requestBean.setCode(1);
                        requestBean.setMsg("初始化失败");
                        Dy.callbackListener.callback(requestBean);
                        e.printStackTrace();
                    }
                } else {
                    requestBean.setCode(1);
                    requestBean.setMsg(httpBean.getMsg());
                    Dy.callbackListener.callback(requestBean);
                }
            }
        });

    }

    /**
     * Closes the pay dialogs by tag; a tag with no attached fragment is skipped. The cast assumes
     * any fragment under these tags is a DialogFragment.
     */
    public static void dismissPayDialogs() {
        // DialogFragment 关闭
        String[] fTags = {"dysdk_pay_fragment", "dysdk_ptb_pay_fragment"};
        for (String fTag : fTags) {
            Fragment fragment = fragmentManager.findFragmentByTag(fTag);
            if (fragment != null) {
                DialogFragment dialogFragment = (DialogFragment) fragment;
                dialogFragment.dismiss();
            }
        }
    }

    public static void showAutoLoginDialog() {
        DialogFragment autoLoginFragment = new AutoLoginFragment();
        if (isTagFree("dysdk_auto_login_fragment")) {
            autoLoginFragment.show(fragmentManager, "dysdk_auto_login_fragment");
        }
    }

    public static void showUserDialog() {
        DialogFragment showUserFragment = new UserFragment();
        if (isTagFree("dysdk_user_fragment")) {
            showUserFragment.show(fragmentManager, "dysdk_user_fragment");
        }
    }

    /**
     * Needs ACCESS_FINE_LOCATION from API 23 on; without it this returns quietly and address and
     * position stay as they were.
     */
    public static void fetchLocation(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            locationPermission = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // 获取位置管理服务
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 取各定位源中精度最高的最近位置
        List<String> list = locationManager.getAllProviders();
        Location l = null;
        // Keeps the last known location with the smallest accuracy radius across all providers.
        // For example readings of 30 m and 12 m keep the 12 m one; providers with no cached fix
        // are skipped.
        for (String provider : list) {
            Location l2 = locationManager.getLastKnownLocation(provider);
            if (l2 == null) {
                continue;
            }
            if (l == null) {
                l = l2;
                continue;
            }
            if (l2.getAccuracy() < l.getAccuracy()) {
                l = l2;
            }
        }
        if (l != null) {
            final Location location = l;
            // Geocoder.getFromLocation can block on network, so it runs on a new thread. Results
            // are written to the static fields without synchronization, and any failure is only
            // printed.
            new Thread() {
                @Override
                public void run() {
                    try {
                        // 经纬度转换为地址
                        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                        List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (addressList != null && addressList.size() > 0) {
                            Address address = addressList.get(0);
                            Dy.setAddress(address.getAddressLine(0)); //详细地址信息
                            // Position is formatted as "longitude,latitude,altitude", longitude
                            // first.
                            Dy.setPosition(location.getLongitude() + "," + location.getLatitude() + "," + location.getAltitude()); //经纬度
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    public static void showWechatDialog() {
        DialogFragment wechatFragment = new WechatFragment();
        if (isTagFree("dysdk_gzh_fragment")) {
            wechatFragment.show(fragmentManager, "dysdk_gzh_fragment");
        }
    }

    /**
     * Does nothing while webUrl is "". It shares the "dysdk_webview_fragment" tag with
     * showSignDialog and showWebViewUrl, so only one of those web dialogs can be open at a time.
     */
    public static void showWebView() {
        if("".equals(webUrl)) return;
        DialogFragment showWebViewFragment = new WebViewDailogFragment();
        if (isTagFree("dysdk_webview_fragment")) {
            Bundle args = new Bundle();
            args.putString("webUrl", webUrl);
            args.putInt("close_show", 1);
            args.putInt("webWidth", 320);
            args.putInt("webHeight", 340);
            showWebViewFragment.setArguments(args);
            showWebViewFragment.show(fragmentManager, "dysdk_webview_fragment");
        }
    }

    /**
     * Opens a fixed page at 297 by 323 with close_show 2 and no_padding 1; the local webUrl hides
     * the static field of the same name.
     */
    public static void showSignDialog() {
        DialogFragment showWebViewFragment = new WebViewDailogFragment();
        if (isTagFree("dysdk_webview_fragment")) {
            Bundle args = new Bundle();
            String webUrl = "https://cdn.example/sdk/sign/index.html";
            args.putString("webUrl", webUrl);
            args.putInt("close_show", 2);
            args.putInt("webWidth", 297);
            args.putInt("webHeight", 323);
            args.putInt("no_padding", 1);
            showWebViewFragment.setArguments(args);
            showWebViewFragment.show(fragmentManager, "dysdk_webview_fragment");
        }
    }

    public static void showPtbPayDialog() {
        DialogFragment ptbPayFragment = new PtbPayFragment();
        if (isTagFree("dysdk_ptb_pay_fragment")) {
            ptbPayFragment.show(fragmentManager, "dysdk_ptb_pay_fragment");
        }
    }

    /**
     * Writes pendingBitmap to the gallery. If the storage permission is missing on API 23+, it
     * only requests it with code 86 and returns, so the caller has to invoke this again after the
     * grant.
     */
    public static void savePendingImage(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            int PERMISSION_CODE = 86;
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ((Activity) context).requestPermissions(permissions, PERMISSION_CODE);
                return;
            }
        }
        // Nothing is pending once a save has succeeded, since success clears pendingBitmap; a
        // failed save keeps it for another try.
        if (Dy.pendingBitmap == null) return;
        // The name comes from the current millisecond time, for example 1700000000000.jpg, so
        // separate saves do not collide.
        String filename = System.currentTimeMillis() + ".jpg";
        boolean success = saveImageToGallery(context, pendingBitmap, filename);
        if (success) {
            showToast(context, "账号密码已保存到相册中");
            Dy.pendingBitmap = null;
        } else {
            showToast(context, "账号密码保存失败");
        }
    }

    /**
     * Starts one-key phone login through OneKeyLoginManager. Any non-empty "dysdk_shanyan" pref
     * blocks it: "out" set at init, or a name stored after registration or a -29 reply.
     */
    public static void oneKeyLogin(Context context) {
        String local = Dy.getPrefs().getString("dysdk_shanyan", "");
        if (!"".equals(local)) {
            showToast(context, "手机号已注册，请使用短信注册");
            return;
        }
        final LoadingFragment loadingFragment = new LoadingFragment();
        if (isTagFree("dysdk_loading_fragment"))
            loadingFragment.show(fragmentManager, "dysdk_loading_fragment");
        OneKeyLoginManager.getInstance().setAuthThemeConfig(ThemeUtil.getAuthTheme(context), ThemeUtil.getAuthTheme(context));
        // The first listener reports whether the auth page opened and always removes the loading
        // dialog; the second reports the token after the user confirms on that page.
        OneKeyLoginManager.getInstance().openLoginAuth(true, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                if (loadingFragment.isAdded()) loadingFragment.dismiss();
                // 授权页拉起失败时提示开启数据网络
                if (code != 1000) {
                    AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
                    if (isTagFree("dysdk_dialog_fragment")) {
                        DialogActionListener actionListener = new DialogActionListener() {
                            @Override
                            public void onAction(String type, String data) {
                                if ("confirm".equals(type)) {
                                    try {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
                                        context.startActivity(intent);
                                    } catch (Exception e) {
                                        Dy.showToast(context, "无法跳转到设置界面，请自行开启！");
                                    }
                                }
                                if ("cancel".equals(type)) {
                                    Dy.showToast(context, "请自行开启或选择短信注册");
                                }
                            }
                        };
                        alertDialogFragment.setup(actionListener, "quit");
                        Bundle args = new Bundle();
                        args.putString("title", "移动网络未开启");
                        args.putString("msg", "一键登陆需要启用数据网络才能进行，是否立即打开设置？");
                        args.putString("cancel_btn", "取消");
                        args.putString("confirm_btn", "确定");
                        args.putBoolean("showCheckBox", false);
                        args.putString("type", "quit");
                        args.putString("data", "");
                        alertDialogFragment.setArguments(args);
                        alertDialogFragment.show(fragmentManager, "dysdk_dialog_fragment");
                    }
                }
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, final String result) {
                //拉起授权页成功后，成功获取token后会有回调
                if (code == 1000) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        String token = obj.optString("token");
                        if (token != null) {
                            // The same loading fragment, dismissed by the first listener, is shown
                            // again while the login request runs and dismissed in its callback.
                            loadingFragment.show(fragmentManager, "dysdk_loading_fragment");
                            String loginParams = "&type=shanyan&token=" + token + "&renderer=" + DysdkGLSurfaceView.renderer + "&vendor=" + DysdkGLSurfaceView.vendor;
                            HttpRequestManager.getInstance().post("login", loginParams, new DysdkHttpCallbackListener() {
                                @Override
                                public void callback(DysdkHttpBean httpBean) {
                                    loadingFragment.dismiss();
                                    if (httpBean.getCode() == 0) {
                                        Dy.handleRegister(context, httpBean.getReturnData());
                                    } else {
                                        Dy.showToast(context, httpBean.getMsg());
                                    }
                                }
                            });
                            // The return skips the failure toast below; a non-1000 code or
                            // unparsable JSON falls through to it.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Dy.showToast(context, "一键登陆失败！");
            }
        });
    }


    /**
     * Thin wrapper: the credentials the user typed are passed along so that a successful reply
     * saves exactly those.
     */
    public static void handleLogin(Context context, String responseStr, String userAccount, String userPassword) {
        // 处理返回数据
        Dy.parseLoginResponse(context, responseStr, userAccount, userPassword);
    }

    public static boolean isFirstLaunch() {
        return firstLaunch;
    }

    public static SharedPreferences getPrefs() {
        return prefs;
    }

    // 获取现在apk版本
    public static int getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        int versionCode = 0;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;

    }

    public static void checkVersion(String currentVersion) {
        checkUpdate(currentVersion);
    }

    /**
     * True when no fragment with this tag is attached. Every show method checks this first, so a
     * dialog already added under a tag is not stacked again.
     */
    public static boolean isTagFree(String tag) {
        return fragmentManager.findFragmentByTag(tag) == null;
    }

    /**
     * close_show is passed to PhoneRegFragment unchanged; callers in this file use 0 from
     * autoLogin and their own value from showRegisterDialog.
     */
    public static void showPhoneRegDialog(int close_show) {
        DialogFragment showPhoneRegFragment = new PhoneRegFragment();
        if (isTagFree("dysdk_phone_reg_fragment")) {
            Bundle args = new Bundle();
            args.putInt("close_show", close_show);
            showPhoneRegFragment.setArguments(args);
            showPhoneRegFragment.show(fragmentManager, "dysdk_phone_reg_fragment");
        }
    }

    /**
     * Only deletes an existing regular file; directories and missing paths are ignored, and the
     * outcome is only printed.
     */
    public static void deleteFile(String filePathAndName) {
        File file = new File(filePathAndName);
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                System.out.println("删除单个文件" + filePathAndName + "成功！");
            } else {
                System.out.println("删除单个文件" + filePathAndName + "失败！");
            }
        }
    }

    /**
     * Used both for registration replies and for the one-key login reply, which the server shapes
     * like a registration.
     */
    public static void handleRegister(Context context, String responseStr) {
        Dy.parseRegResponse(context, responseStr);
    }

    public static int setTcId(int value) {
        tcId = value;
        return value;
    }

    public static int setAdId(int value) {
        adId = value;
        return value;
    }

    public static void showToast(Context context, String msg) {
        ToastHelper.showToast(context, msg);
    }

    public static void showRegisterDialog(int close_show) {
        // 判断是否有临时账号
        String tmpUser = cache.getString("gdsdk_tmp_user", "");
        String user = "";
        String pwd;
        if (!"".equals(tmpUser)) {
            String[] arr = tmpUser.split("@@@@");
            user = arr[0];
            pwd = arr.length > 1 ? arr[1] : "";
        } else {
            pwd = "";
        }
        if ("".equals(user) || "".equals(pwd)) {
            Dy.showPhoneRegDialog(close_show);
        } else {
            // altRegMode chooses PwdRegFragment over AccountRegFragment. Both get the same
            // arguments and share the "dysdk_reg_fragment" tag.
            if(altRegMode) {
                DialogFragment showRegRestoreFragment = new PwdRegFragment();
                if (isTagFree("dysdk_reg_fragment")) {
                    Bundle args = new Bundle();
                    args.putInt("close_show", close_show);
                    args.putString("user", user);
                    args.putString("pwd", pwd);
                    showRegRestoreFragment.setArguments(args);
                    showRegRestoreFragment.show(fragmentManager, "dysdk_reg_fragment");
                }
            } else {
                DialogFragment showRegRestoreFragment = new AccountRegFragment();
                if (isTagFree("dysdk_reg_fragment")) {
                    Bundle args = new Bundle();
                    args.putInt("close_show", close_show);
                    args.putString("user", user);
                    args.putString("pwd", pwd);
                    showRegRestoreFragment.setArguments(args);
                    showRegRestoreFragment.show(fragmentManager, "dysdk_reg_fragment");
                }
            }

        }
    }

    public static void showAd(String imgUrl, int imgWidth, int imgHeight, String eventUrl) {
        showAdDialog(imgUrl, imgWidth, imgHeight, eventUrl);
    }

    /**
     * Saves one credential pair in the active store and then reloads accounts and accountNames, so
     * callers see the change immediately.
     */
    public static void saveAccount(Context context, String user, String pwd) {
        if(useLocalStore) {
            Dy.accountStore.save(user, pwd);
        } else {
            ContentValues values = new ContentValues();
            values.put("UserName", user);
            values.put("PassWord", pwd);

            // In database mode an existing row for the same user is deleted before the insert, so
            // a user has one row and re-saving moves it to a new id. The loop relies on accounts
            // matching the table, as the last reload left it.
            if (accountNames.size() != 0) {
                // 删除该账号的旧记录后重新插入
                for (int i = 0; i < accounts.size(); i++) {
                    if (user.equals(accounts.get(i).getUsername())) {
                        int id = accounts.get(i).getId();
                        dbHelper_login.delete(id, "GdsdkLoginInfo");
                        break;
                    }
                }
            }
            dbHelper_login.insert(values, "GdsdkLoginInfo");
        }

        reloadAccounts(context);
    }

    /**
     * Dials the customer-service number from the init reply. It needs a successful initSdk so
     * getKefuInfo is set; without CALL_PHONE on API 23+ it requests code 87 and returns, to be
     * called again.
     */
    public static void callKefu(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.CALL_PHONE};
            int PERMISSION_CODE = 87;
            if (context.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ((Activity) context).requestPermissions(permissions, PERMISSION_CODE);
                return;
            }
        }
        String tel = Dy.info.getKefuInfo().getTel();
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + tel);
        intent.setData(data);
        context.startActivity(intent);

    }

    public static void showLoginDialog(int close_show) {
        DialogFragment showLoginFragment = new LoginFragment();
        if (isTagFree("dysdk_login_fragment")) {
            Bundle args = new Bundle();
            args.putInt("close_show", close_show);
            showLoginFragment.setArguments(args);
            showLoginFragment.show(fragmentManager, "dysdk_login_fragment");
        }
    }

    public static String channel = "";

    /**
     * Builds the form-encoded parameter string that identifies the device and game. Values are
     * concatenated without URL encoding, and info.getImeiId, getMacAddr and getAndroidId are read
     * as they stand at this moment.
     */
    public static void buildPostData(Context context) {
        String tmpPostData = "device_id=" + info.getImeiId();
        tmpPostData = tmpPostData + "&phone_type=" + getOperatorType(context);
        tmpPostData = tmpPostData + "&mac_addr=" + info.getMacAddr();
        tmpPostData = tmpPostData + "&android_id=" + info.getAndroidId();
        tmpPostData = tmpPostData + "&device_type=1";
        tmpPostData = tmpPostData + "&sdk_type=1";
        tmpPostData = tmpPostData + "&address=" + address;
        tmpPostData = tmpPostData + "&position=" + position;
        tmpPostData = tmpPostData + "&lpermission=" + locationPermission;
        tmpPostData = tmpPostData + "&oaid=" + oaid;

        // readChannel returns "" or an "a_b_c" string. For "5_7_9" the next lines send channel_id
        // 5, tcid 7 and aid 9; with "" all three default to "1".
        String channelData = readChannel(context);

        String ch_id = "1";
        String a_id = "1";
        String tc_id = "1";
        if (!"".equals(channelData)) {
            String[] channelArr = channelData.split("_");
            ch_id = channelArr[0];
            tc_id = channelArr[1];
            a_id = channelArr[2];
        }

        tmpPostData = tmpPostData + "&game_id=" + gameId;
        tmpPostData = tmpPostData + "&channel_id=" + ch_id;
        tmpPostData = tmpPostData + "&aid=" + a_id;
        tmpPostData = tmpPostData + "&tgid=" + tgId;
        tmpPostData = tmpPostData + "&tcid=" + tc_id;

        info.setPostData(tmpPostData);
    }

    public static String getApkPath() {
        return apkPath;
    }

    @SuppressLint("HardwareIds")
    public static void readMacAddress(Context context) {
        if (info.getMacAddr().equals("")) {
            String myMacAddr = cache.getString("my_mac_addr_data", "");
            if (myMacAddr == null || myMacAddr.equals("")) {
                String macAddr = "";
                try {
                    NetworkInterface intf = NetworkInterface.getByName("wlan0");
                    if (intf != null) {
                        byte[] mac = intf.getHardwareAddress();
                        StringBuilder buf = new StringBuilder();
                        // Each byte becomes two uppercase hex digits plus ':', and the trailing
                        // colon is removed, giving "AA:BB:CC:DD:EE:FF". A null hardware address
                        // throws here and is caught by the outer catch, leaving the MAC unset.
                        for (byte aMac : mac) {
                            buf.append(String.format("%02X:", aMac));
                        }
                        if (buf.length() > 0) {
                            buf.deleteCharAt(buf.length() - 1);
                        }
                        macAddr = buf.toString();
                    } else {
                        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        try {
                            assert wifiManager != null;
                            macAddr = wifiManager.getConnectionInfo().getMacAddress();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                    // Only a non-empty address is cached and stored; otherwise info keeps its
                    // empty value and the next call tries again.
                    if (macAddr != null && !macAddr.equals("")) {
                        // 获取到macAddr
                        cache.put("my_mac_addr_data", macAddr.trim());
                        cache.commit();
                        info.setMacAddr(macAddr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                info.setMacAddr(myMacAddr);
            }
        }
    }

    /**
     * Stores orientation as 1 for landscape, 2 for portrait and 0 for anything else.
     */
    public static void readOrientation(Context context) {
        int ori = context.getResources().getConfiguration().orientation;        //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            info.setOri(1);                    //横屏
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            info.setOri(2);                    //竖屏
        } else {
            info.setOri(0);
        }
    }

    /**
     * Saves the bundled image to the gallery under a fixed name. Without storage permission on API
     * 23+ it requests code 88 and returns.
     */
    public static void saveWechatQr(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            int PERMISSION_CODE = 88;
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ((Activity) context).requestPermissions(permissions, PERMISSION_CODE);
                return;
            }
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.dysdk_dygzh);
        String filename = "示例公众号.jpg";
        // saveImageToGallery also reports true when the file already exists, so later calls still
        // show the prompt without rewriting the image.
        boolean success = saveImageToGallery(context, bitmap, filename);
        if (success) {
            AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
            if (isTagFree("dysdk_dialog_fragment")) {
                DialogActionListener actionListener = new DialogActionListener() {
                    @Override
                    public void onAction(String type, String data) {
                        // Confirm launches an external app's launcher activity by explicit
                        // component with a scanner-shortcut extra; if that app is missing, the
                        // exception becomes a toast.
                        if ("confirm".equals(type)) {
                            try {
                                Intent intent = new Intent();
                                ComponentName cmp = new ComponentName(
                                        "com.tencent.mm",
                                        "com.tencent.mm.ui.LauncherUI");
                                intent.putExtra("LauncherUI.From.Scaner.Shortcut",
                                        true);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setAction("android.intent.action.VIEW");
                                intent.setComponent(cmp);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                Dy.showToast(context, "无法跳转到微信，请检查您是否安装了微信！");
                            }
                        }
                        if ("cancel".equals(type)) {
                            Dy.showToast(context, "请打开微信扫一扫，选择相册，进行扫描");
                        }
                    }
                };
                alertDialogFragment.setup(actionListener, "quit");
                Bundle args = new Bundle();
                args.putString("title", "提示");
                args.putString("msg", "公众号已保存到相册中，打开微信扫一扫，选择相册进行扫描，是否立即打开微信？");
                args.putString("cancel_btn", "取消");
                args.putString("confirm_btn", "确定");
                args.putBoolean("showCheckBox", false);
                args.putString("type", "quit");
                args.putString("data", "");
                alertDialogFragment.setArguments(args);
                alertDialogFragment.show(fragmentManager, "dysdk_dialog_fragment");
            }
        } else {
            Dy.showToast(context, "公众号保存到相册失败");
        }
    }

    public static int setChannelId(int value) {
        channelId = value;
        return value;
    }

    public static void refreshPostData(Context context) {
        Dy.buildPostData(context);
    }

    /**
     * Resolves the device id once: the current info value, then the "my_imei_data" cache, then
     * TelephonyManager when imeiAllowed is set. getImei is used from API 26, getDeviceId before
     * that.
     */
    @SuppressLint("HardwareIds")
    public static void readImei(Context context) {
        if (info.getImeiId().equals("")) {
            String myImei = cache.getString("my_imei_data", "");
            if (myImei == null || myImei.equals("")) {
                if(imeiAllowed) {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    try {
                        if (tm != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                myImei = tm.getImei();
                            } else {
                                myImei = tm.getDeviceId();
                            }
                        }
                        // A null read leaves the id empty, and a SecurityException from a missing
                        // phone-state permission is swallowed, leaving info untouched.
                        if (myImei != null) {
                            cache.put("my_imei_data", myImei.trim());
                            cache.commit();
                            info.setImeiId(myImei.trim());
                        } else {
                            info.setImeiId("");
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                } else {
                    info.setImeiId("");
                }
            } else {
                info.setImeiId(myImei);
            }
        }
    }

    /**
     * Central hook after login or registration. On code 0, registration chains checkShare and
     * login chains fetchAd. Both results then go to CallbackHolder.listener, which must be set, as
     * autoLogin does.
     */
    public static void onResult(String type, DysdkResBean requestBean) {
        if (requestBean.getCode() == 0) {
            if ("reg".equals(type)) {
                Dy.checkShare();
            } else if ("login".equals(type)) {
                Dy.fetchAd();
            }
        }
        CallbackHolder.listener.callback(requestBean);
    }

    // 检测账号分享进度
    public static void checkShare() {
        // Only runs once checkShareState has persisted isShare; the server check sends the current
        // shareCode and, on code 1, opens the red-packet dialog with the returned code.
        boolean isShare = cache.getBoolean("isShare", false);
        if (!isShare) return;
        String params = "&type=check&share_code=" + shareCode + "&renderer=" + DysdkGLSurfaceView.renderer + "&vendor=" + DysdkGLSurfaceView.vendor;
        HttpRequestManager.getInstance().post("share", params, new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean httpBean) {
                if (httpBean.getCode() == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(httpBean.getReturnData());
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            Dy.showRedPacket(jsonObject.getString("result"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Compares versions by dropping the dots. For example server "1.0.2" becomes 102 against the
     * SDK's 101, so the update query is sent; "1.0.1" gives 101 and returns early.
     */
    public static void checkUpdate(final String currentVersion) {
        int initVer = Integer.parseInt(currentVersion.replace(".", ""));
        // 服务端版本号高于 SDK 版本号时才检查更新
        String currentVerNumStr = "1.0.1";
        int currentVerNum = Integer.parseInt(currentVerNumStr.replace(".", ""));
        if (currentVerNum >= initVer) return;
        HttpRequestManager.getInstance().post("get", "&type=update", new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean httpBean) {
                if (httpBean.getCode() == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(httpBean.getReturnData());
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            JSONObject object = jsonObject.getJSONObject("result");
                            String downUrl = object.getString("down_url");
                            String fileName = object.getString("file_name");
                            DialogFragment alertDialogFragment = new AlertDialogFragment();
                            if (isTagFree("dysdk_dialog_fragment")) {
                                Bundle args = new Bundle();
                                args.putString("title", "温馨提示");
                                args.putString("msg", "检测到新版本，为了更好的游戏体验建议升级，是否进行升级?");
                                args.putString("cancel_btn", "取消");
                                args.putString("confirm_btn", "确定");
                                args.putBoolean("showCheckBox", false);
                                args.putString("type", "update");
                                // The URL and file name travel to the alert dialog joined by "@@@"
                                // in the "data" argument under type "update".
                                args.putString("data", downUrl + "@@@" + fileName);
                                alertDialogFragment.setArguments(args);
                                alertDialogFragment.show(fragmentManager, "dysdk_dialog_fragment");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public static String buildType = "release";
    public static List<String> accountNames = new ArrayList<>();
    public static AccountStore accountStore;
    /**
     * Computed when the class loads, from the external storage root plus a fixed folder;
     * createGameDir makes it when useLocalStore is on.
     */
    public static String gameDir = Environment.getExternalStorageDirectory() + File.separator + "Soldetix" + File.separator;
    public static SharedPreferences prefs;
    /**
     * Replaced wholesale by reloadAccounts; index 0 is the account autoLogin uses, and
     * removeAccount indexes into it.
     */
    public static List<AccountInfo> accounts = new ArrayList<>();
    /**
     * Once true it stays true for the process, so checkShareState does not rescan the xzs list.
     */
    public static boolean shareDone = false;
    public static String shareCode = "";
    public static SpCache cache;
    public static boolean pendingFlag = false;
    /**
     * Image waiting to be written by savePendingImage; cleared after a successful save.
     */
    public static Bitmap pendingBitmap;
    /**
     * Selects the storage backend: accountStore when true, the dbHelper_login table when false.
     * saveAccount, reloadAccounts and removeAccount all branch on it.
     */
    public static boolean useLocalStore = true;
    public static String tmpPassword = "";
    public static ArrayList<ExtraEntry> extraItems = new ArrayList<>();
    public static boolean altRegMode = false;
    public static String cookie = "";
    public static String webUrl = "";
    public static boolean imeiAllowed = true;
    public static String oaid = "";

    // 重新加载账号列表
    public static void reloadAccounts(Context context) {
        if (accountNames.size() > 0) accountNames.clear();
        if (useLocalStore) {
            accounts = accountStore.loadAll();
            for (int i = 0; i < accounts.size(); i++) {
                accountNames.add(accounts.get(i).getUsername());
            }
            // 将数据库中的旧账号迁移到本地存储
            List<AccountInfo> list = dbHelper_login.queryAll();
            if (list.size() > 0) {
                // Rows are walked from last to first. Each row is deleted before saveAccount,
                // because saveAccount calls reloadAccounts again and the nested call should not
                // see that row.
                for (int i = list.size() - 1; i >= 0; i--) {
                    String username = list.get(i).getUsername();
                    String password = list.get(i).getPassword();
                    int id = list.get(i).getId();
                    dbHelper_login.delete(id, "GdsdkLoginInfo");
                    saveAccount(context, username, password);
                }
            }
        } else {
            accounts = dbHelper_login.queryAll();
            for (int i = 0; i < accounts.size(); i++) {
                accountNames.add(accounts.get(i).getUsername());
            }
        }
    }

    // 是否为横屏且 targetSdkVersion 低于 24
    public static boolean isLegacyLandscape(Context context) {
        int targetSdkVersion;
        try {
            targetSdkVersion = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                    .applicationInfo.targetSdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
            //找不到包名，那么必定不是老式横屏游戏
            targetSdkVersion = 100000;
        }

        int ori = context.getResources().getConfiguration().orientation;
        return (ori == Configuration.ORIENTATION_LANDSCAPE) && targetSdkVersion < 24;
    }

    public static void readDisplayMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        info.setMetrics(dm);
    }

    /**
     * Resolves ANDROID_ID once, using the same pattern as the MAC: info value, then the
     * "my_android_id_data" cache, then the settings lookup. Non-null results are cached trimmed.
     */
    public static void readAndroidId(Context context) {
        if (info.getAndroidId().equals("")) {
            String myAndroidId = cache.getString("my_android_id_data", "");
            if (myAndroidId == null || myAndroidId.equals("")) {
                try {
                    String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    if (androidId != null) {
                        cache.put("my_android_id_data", androidId.trim());
                        cache.commit();
                        info.setAndroidId(androidId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                info.setAndroidId(myAndroidId);
            }
        }
    }

    /**
     * Fetches one ad after a successful login. All four fields are required; a missing one throws
     * JSONException, which is printed, and no ad appears.
     */
    public static void fetchAd() {
        HttpRequestManager.getInstance().post("get", "&type=ad", new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean httpBean) {
                if (httpBean.getCode() == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(httpBean.getReturnData());
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            JSONObject adJson = jsonObject.getJSONObject("result");
                            String imgUrl = adJson.getString("img_url");
                            int imgWidth = adJson.getInt("img_width");
                            int imgHeight = adJson.getInt("img_height");
                            String eventUrl = adJson.getString("event_url");
                            Dy.showAd(imgUrl, imgWidth, imgHeight, eventUrl);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Logs in with the first stored account. The listener is registered before the request so
     * onResult can report to it. With no stored accounts nothing is sent and the listener is not
     * called here.
     */
    public static void autoLogin(final Context context, DysdkCallbackListener locallistener) {
        CallbackHolder.listener = locallistener;
        if (Dy.accounts.size() > 0) {
            final String userAccount = Dy.accounts.get(0).getUsername();
            final String userPassword = Dy.accounts.get(0).getPassword();
            // Credentials are URL-encoded with Uri.encode, so characters such as '&' or '=' in a
            // password do not break the parameter string.
            String loginParams = "&userAccount=" + Uri.encode(userAccount) + "&userPassword=" + Uri.encode(userPassword) + "&type=account";
            // An empty user or password, or a failed request, opens the login dialog with
            // close_show 0 instead of reporting an error.
            if (!userAccount.isEmpty() && !userPassword.isEmpty()) {
                HttpRequestManager.getInstance().post("login", loginParams, new DysdkHttpCallbackListener() {
                    @Override
                    public void callback(DysdkHttpBean httpBean) {
                        if (httpBean.getCode() == 0) {
                            Dy.handleLogin(context, httpBean.getReturnData(), userAccount, userPassword);
                        } else {
                            // 自动登录失败显示登录界面
                            Dy.showLoginDialog(0);
                        }
                    }
                });
            } else {
                // 显示登录界面
                Dy.showLoginDialog(0);
            }
        }
    }

    public static void initAgent(Context context) {
        // Built once; later calls keep the first agent string even if the network type or screen
        // changes.
        if (info.getAgent() == null) {

            String netType = "未知";
            int type = NetworkTypeUtil.getNetworkType(context);
            // Translates NetworkTypeUtil's codes into labels; codes not listed keep "未知".
            switch (type) {
                case 10:
                    netType = "有线";
                    break;
                case 0:
                    netType = "未连接";
                    break;
                case 1:
                    netType = "WIFI";
                    break;
                case 2:
                    netType = "2G";
                    break;
                case 3:
                    netType = "3G";
                    break;
                case 4:
                    netType = "4G";
                    break;
                case 5:
                    netType = "5G";
                    break;
            }
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            assert wm != null;
            wm.getDefaultDisplay().getMetrics(dm);

            String userAgent;
            String sdkVersionName = "1.0.1";  // SDK 版本
            String gameName = Dy.gameName;  // 游戏名
            int gameVersion = getVersionCode(context);  // 游戏 versionCode
            String platform = "android";  // 手机系统分类
            String manufacturer = Build.MANUFACTURER; // 手机厂商
            String model = Build.MODEL; // 手机型号
            String network = netType;  // 网络状态
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            String resolution = screenWidth + "*" + screenHeight;  // 手机分辨率
            String androidVersion = Build.VERSION.RELEASE;  // 安卓版本
            String abi = Build.CPU_ABI; // 处理器CPU兼容框架
            // Produces a string like "dyAndroidSdk/1.0.1 gName/x gVersion/12 (android/10;
            // manufacturer/…; model/…; network/WIFI; resolution/1080*2340; ABI/arm64-v8a)".
            userAgent = "dyAndroidSdk/" + sdkVersionName + " gName/" + gameName + " gVersion/" + gameVersion +
                    " (" + platform + "/" + androidVersion + "; " + "manufacturer/" + manufacturer + "; " +
                    "model/" + model + "; " + "network/" + network + "; " + "resolution/" + resolution + "; " +
                    "ABI/" + abi + ")";
            info.setAgent(userAgent);
        }
    }

    /**
     * Handles a registration-shaped reply. Code 1 fills result, user and token info and saves the
     * returned credentials; -29 marks the phone as registered without calling onResult; any other
     * code reports the server's message as a failure.
     */
    public static void parseRegResponse(Context context, String responseStr) {
        final DysdkResBean regBean = new DysdkResBean();
        try {
            JSONObject jsonRes = new JSONObject(responseStr);
            int regCode = jsonRes.getInt("code");
            if (regCode == 1) {
                DysdkResultBean resultBean = new DysdkResultBean();
                JSONObject res = jsonRes.getJSONObject("result");
                resultBean.setUrl(res.getString("url"));
                Dy.info.setResult(resultBean);

                DysdkUserInfoBean userInfoBean = new DysdkUserInfoBean();
                JSONObject user = jsonRes.getJSONObject("userInfo");
                userInfoBean.setUid(user.getInt("uid"));
                userInfoBean.setUname(user.getString("uname"));
                userInfoBean.setGameId(user.getInt("gid"));
                userInfoBean.setBindPhone(user.getString("bind_phone"));
                userInfoBean.setFcm(user.getInt("fcm"));
                Dy.info.setUserInfo(userInfoBean);

                DysdkTokenInfoBean tokenInfoBean = new DysdkTokenInfoBean();
                JSONObject tokenInfo = jsonRes.getJSONObject("tokenInfo");
                tokenInfoBean.setToken(tokenInfo.getString("token"));
                tokenInfoBean.setTime(tokenInfo.getInt("time"));
                tokenInfoBean.setUid(tokenInfo.getInt("uid"));
                tokenInfoBean.setOutTime(tokenInfo.getInt("out_time"));
                // The token's game id is the SDK's configured gameId, not the gid from userInfo.
                tokenInfoBean.setGid(gameId);
                Dy.info.setTokenInfo(tokenInfoBean);

                saveAccount(context, res.getString("user"), res.getString("pwd"));

                regBean.setCode(0);
                regBean.setMsg("注册成功");

                // A successful registration turns the status-3 temporary state into 2, so
                // checkShareState stops applying to this session.
                if(loginStatus == 3) loginStatus = 2;
                // onResult runs before the temporary account is cleared and the name is stored, so
                // code triggered by the listener still sees the old cache values.
                onResult("reg", regBean);
                Dy.cache.put("gdsdk_tmp_user", "");
                Dy.cache.commit();
                // Storing the user name makes the "dysdk_shanyan" pref non-empty, which blocks
                // further one-key logins.
                Dy.getPrefs().edit().putString("dysdk_shanyan", user.getString("uname")).apply();
                // getInt throws if did_user_num is missing; since the success result was already
                // reported, the catch then calls onResult a second time with a failure.
                if (res.getInt("did_user_num") == 0) regListener.callback();
                dismissLoginDialogs();
            } else if(regCode == -29) {
                Dy.cache.put("gdsdk_tmp_user", "");
                Dy.cache.commit();
                Dy.getPrefs().edit().putString("dysdk_shanyan", jsonRes.getString("result")).apply();
                showToast(context, "手机号已注册");
            } else {
                regBean.setCode(1);
                regBean.setMsg(jsonRes.getString("result"));
                onResult("reg", regBean);
            }
        } catch (JSONException e) {
            regBean.setCode(1);
            regBean.setMsg("解析数据失败");
            onResult("reg", regBean);
            e.printStackTrace();
        }
    }

    /**
     * Maps the SIM operator code to 0, 1 or 2 using the fixed lists below; unknown codes, or no
     * SIM, give -1. The result is sent as phone_type.
     */
    public static int getOperatorType(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        assert manager != null;
        String operator = manager.getSimOperator();
        int operatorType = -1;
        if ("46000".equals(operator) || "46002".equals(operator) || "46007".equals(operator) || "46008".equals(operator)
                || "45412".equals(operator)) {
            //中国移动
            operatorType = 0;
        } else if ("46001".equals(operator) || "46006".equals(operator) || "46009".equals(operator)) {
            //中国联通
            operatorType = 1;
        } else if ("46003".equals(operator) || "46005".equals(operator) || "46011".equals(operator)
                || "45502".equals(operator) || "45507".equals(operator)) {
            //中国电信
            operatorType = 2;
        }
        return operatorType;
    }

    /**
     * Opens any URL with close_show 1 and no size arguments, under the same tag as the other web
     * dialogs.
     */
    public static void showWebViewUrl(String url) {
        DialogFragment showWebViewFragment = new WebViewDailogFragment();
        if (isTagFree("dysdk_webview_fragment")) {
            Bundle args = new Bundle();
            args.putString("webUrl", url);
            args.putInt("close_show", 1);
            showWebViewFragment.setArguments(args);
            showWebViewFragment.show(fragmentManager, "dysdk_webview_fragment");
        }
    }

    /**
     * Closes every login-flow dialog still attached after a successful registration. Tags not
     * present are skipped, and the pay dialog tag is included too.
     */
    public static void dismissLoginDialogs() {
        // DialogFragment 关闭
        String[] fTags = {"dysdk_login_fragment", "dysdk_reg_fragment", "dysdk_phone_reg_fragment", "dysdk_pay_fragment", "dysdk_bind_phone_fragment", "dysdk_pay_setpwd_fragment", "dysdk_fcm_fragment", "dysdk_getpwd_fragment", "dysdk_verigication_code_fragment"};
        for (String fTag : fTags) {
            Fragment fragment = fragmentManager.findFragmentByTag(fTag);
            if (fragment != null) {
                DialogFragment dialogFragment = (DialogFragment) fragment;
                dialogFragment.dismiss();
            }
        }
    }

    /**
     * Only applies in status 3. The share flag is set if the init's xzs list contains an entry
     * titled "分享", and once found it is persisted as "isShare" for checkShare.
     */
    public static void checkShareState() {
        if(loginStatus != 3) return;
        if (!shareDone) {
            if (info.getXzs() != null && info.getXzs().length() > 0) {
                try {
                    JSONArray xzs = info.getXzs();
                    for (int i = 0; i < xzs.length(); i++) {
                        // Each element is re-parsed from its string form; an element without
                        // "title" throws and stops the scan through the catch.
                        JSONObject xz = new JSONObject(xzs.get(i).toString());
                        if (xz.getString("title").equals("分享")) {
                            shareDone = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        if (!shareDone) return;
        cache.put("isShare", true);
        cache.commit();
    }

    /**
     * Like parseRegResponse, but it saves the credentials the caller passed in and calls onResult
     * exactly once: code 0, the server message with code 1, or a parse failure.
     */
    public static void parseLoginResponse(Context context, String responseStr, String user, String pwd) {
        DysdkResBean loginBean = new DysdkResBean();
        try {
            JSONObject jsonRes = new JSONObject(responseStr);
            int loginCode = jsonRes.getInt("code");
            if (loginCode == 1) {
                DysdkResultBean resultBean = new DysdkResultBean();
                JSONObject res = jsonRes.getJSONObject("result");
                resultBean.setUrl(res.getString("url"));
                Dy.info.setResult(resultBean);

                DysdkUserInfoBean userInfoBean = new DysdkUserInfoBean();
                JSONObject userJson = jsonRes.getJSONObject("userInfo");
                userInfoBean.setUid(userJson.getInt("uid"));
                userInfoBean.setUname(userJson.getString("uname"));
                userInfoBean.setGameId(userJson.getInt("gid"));
                userInfoBean.setBindPhone(userJson.getString("bind_phone"));
                userInfoBean.setFcm(userJson.getInt("fcm"));
                Dy.info.setUserInfo(userInfoBean);

                DysdkTokenInfoBean tokenInfoBean = new DysdkTokenInfoBean();
                JSONObject tokenInfo = jsonRes.getJSONObject("tokenInfo");
                tokenInfoBean.setToken(tokenInfo.getString("token"));
                tokenInfoBean.setTime(tokenInfo.getInt("time"));
                tokenInfoBean.setUid(tokenInfo.getInt("uid"));
                tokenInfoBean.setOutTime(tokenInfo.getInt("out_time"));
                tokenInfoBean.setGid(gameId);
                Dy.info.setTokenInfo(tokenInfoBean);

                // 账号密码保存
                saveAccount(context, user, pwd);
                loginBean.setCode(0);
                loginBean.setMsg("登陆成功");
            } else {
                loginBean.setCode(1);
                loginBean.setMsg(jsonRes.getString("result"));
            }
            onResult("login", loginBean);
        } catch (JSONException e) {
            loginBean.setCode(1);
            loginBean.setMsg("解析数据失败");
            onResult("login", loginBean);
            e.printStackTrace();
        }
    }

    /**
     * Removes the account at index i of the current accounts list and returns its name. The index
     * must be valid for the list as last reloaded; both stores reload afterwards.
     */
    public static String removeAccount(Context context, int i) {
        String username = accounts.get(i).getUsername();
        if (useLocalStore) {
            Dy.accountStore.remove(username);
            reloadAccounts(context);
        } else {
            int id = Dy.accounts.get(i).getId();
            dbHelper_login.delete(id, "GdsdkLoginInfo");
            reloadAccounts(context);
        }
        return username;
    }

    public static void createGameDir() {
        File updateDir = new File(gameDir);
        if (!updateDir.exists()) {
            if (!updateDir.mkdirs()) {
                System.out.println("创建目录失败");
            }
        }
    }

    /**
     * Rounds half up. For example 14 sp with scaledDensity 2.0 gives 28.5, truncated to 28. It
     * needs readDisplayMetrics to have run.
     */
    public static int sp2px(float spValue) {
        float fontScale = info.getMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Finds the channel string in priority order: positive in-memory ids, then the per-tgId cache,
     * then the first asset named with the "channel_" prefix. It returns "" when none apply.
     */
    public static String readChannel(Context context) {
        String channelData = "";
        if(channelId > 0 && tcId > 0 && adId > 0) {
            channelData = channelId + "_" + tcId + "_" + adId;
            return channelData;
        }
        String cacheData = cache.getString("my_channel_data_" + Dy.tgId, "");
        if(!"".equals(cacheData)) {
            channelData = cacheData;
            return channelData;
        }
        // asset下获取新的渠道
        String[] assetList;
        try {
            assetList = context.getAssets().list("");
        } catch (IOException e) {
            return channelData;
        }
        if (assetList == null) return channelData;
        String channelFile = "";
        for (String filePath : assetList) {
            if (filePath.startsWith("channel_")) {
                channelFile = filePath;
                break;
            }
        }
        if (!channelFile.equals("")) {
            // An asset named "channel_5_7_9" splits into ["channel","5","7","9"] and yields
            // "5_7_9", which is cached so later launches skip the asset scan.
            String[] str = channelFile.split("_");
            if (str.length > 1) {
                String channel_id = str[1];
                String aid = str[2];
                String tcid = str[3];
                channelData = channel_id + "_" + aid + "_" + tcid;
                cache.put("my_channel_data_" + Dy.tgId, channelData);
                cache.commit();
            }
        }
        return channelData;

    }

    /**
     * Same rounding as sp2px: 10 dp at density 1.5 gives 15.5, truncated to 15.
     */
    public static int dp2px(float dpValue) {
        final float scale = info.getMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Writes the bitmap into a DCIM subfolder and asks the media scanner to index it. It returns
     * true on success or when a file with that name already exists, and false when writing fails.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bmp, String filename) {
        // 首先保存图片
        String storePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Soldetix" + File.separator;
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            // mkdir creates only the last folder; if that fails the failure is printed and the
            // write below reports it through its exception.
            if (!appDir.mkdir()) {
                System.out.println("创建目录失败");
            }
        }

        File file = new File(appDir, filename);
        if (file.exists()) {
            return true;
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // 最后通知图库更新
        Uri uri = Uri.parse("file://" + file.getAbsolutePath());
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        return true;
    }

    /**
     * Queues the APK download in DownloadManager to the external storage root and registers a
     * receiver that installs it on completion. Any exception opens the URL in a browser instead.
     */
    public static void downloadApk(Context context, String url, String saveName) {
        if (TextUtils.isEmpty(url)) return;
        try {
            Uri resource = Uri.parse(url);//下载地址resource
            DownloadManager.Request request = new DownloadManager.Request(resource);
            request.setVisibleInDownloadsUi(true);
            request.setTitle(saveName);
            request.setDescription(saveName);
            request.setMimeType("application/vnd.android.package-archive");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            String state = Environment.getExternalStorageState();
            // Returns without downloading when external storage is not mounted; the request built
            // above is dropped.
            if (!state.equals(Environment.MEDIA_MOUNTED)) { //先判断sd卡状态。
                return;
            } else {//sd卡可以使用时
                //存放路径
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                // Rejects names that resolve outside the storage root; for example "../x.apk"
                // canonicalizes above the root and the method returns.
                if (!isInsideDir(new File(path), new File(path, saveName))) return;
                apkPath = path + File.separator + saveName;
                //删除同名的旧文件
                Dy.deleteFile(apkPath);
                request.setDestinationUri(Uri.fromFile(new File(apkPath)));//设置文件存放目录
            }
            assert downloadManager != null;
            downloadManager.enqueue(request);
            DysdkDownloadReceiver receiver = new DysdkDownloadReceiver();
            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            //注册广播，下载完成后注销
            context.getApplicationContext().registerReceiver(receiver, intentFilter);
        } catch (Exception ex) {
            ex.printStackTrace();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }

    }

    /**
     * Compares canonical paths with a trailing separator. "/sdcard/a.apk" starts with "/sdcard/",
     * while a sibling such as "/sdcard2/a.apk" does not match.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    // 重新请求初始化接口
    public static void reInit(final Context context) {
        final LoadingFragment loadingFragment = new LoadingFragment();
        if (isTagFree("dysdk_loading_fragment"))
            loadingFragment.show(fragmentManager, "dysdk_loading_fragment");
        HttpRequestManager.getInstance().post("init", "", new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean httpBean) {
                if (loadingFragment.isAdded()) loadingFragment.dismiss();
                if (httpBean.getCode() == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(httpBean.getReturnData());
                        if (jsonObject.getInt("code") == 1) {
                            Dy.showToast(context, "重新初始化成功，请继续操作");
                        } else {
                            Dy.showToast(context, "重新初始化失败，无法继续操作");
                        }
                    } catch (JSONException e) {
                        Dy.showToast(context, "重新初始化失败，无法继续操作");
                        e.printStackTrace();
                    }
                } else {
                    Dy.showToast(context, "重新初始化失败，无法继续操作");
                }
            }
        });
    }

    // 查询订单支付结果
    public static void checkPayResult(final Context context, String orderId) {
        HttpRequestManager.getInstance().post("get", "&type=payinfo&orderid=" + orderId, new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean httpBean) {
                Dy.dismissPayDialogs();
                if (httpBean.getCode() == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(httpBean.getReturnData());
                        if (jsonObject.getInt("code") == 1) {
                            if (jsonObject.getInt("result") > 0) {
                                Dy.showToast(context, "支付成功");
                                Dy.floatingBall.setItemFlag("账号", "1");
                            } else {
                                Dy.showToast(context, "支付失败，有可能为网络延迟");
                            }
                        } else {
                            Dy.showToast(context, jsonObject.getString("result"));
                        }
                    } catch (JSONException e) {
                        Dy.showToast(context, "解析数据失败");
                        e.printStackTrace();
                    }
                } else {
                    Dy.showToast(context, httpBean.getMsg());
                }
            }
        });
    }

    /**
     * Passes the ad image URL, size and click URL to AdFragment as arguments, shown once per
     * "dysdk_ad_fragment" tag.
     */
    public static void showAdDialog(String imgUrl, int imgWidth, int imgHeight, String eventUrl) {
        DialogFragment adFragment = new AdFragment();
        if (isTagFree("dysdk_ad_fragment")) {
            Bundle args = new Bundle();
            args.putString("img_url", imgUrl);
            args.putInt("img_width", imgWidth);
            args.putInt("img_height", imgHeight);
            args.putString("event_url", eventUrl);
            adFragment.setArguments(args);
            adFragment.show(fragmentManager, "dysdk_ad_fragment");
        }
    }


    /**
     * Receives download-complete broadcasts for downloadApk. It reads the APK path from Dy's
     * static field, so it installs whatever download was started last.
     */
    public static class DysdkDownloadReceiver extends BroadcastReceiver {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        public void onReceive(Context context, Intent intent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On API 19+ it acts only on the completion action and unregisters itself before
                // installing, so later downloads are not handled by this instance.
                if (Objects.equals(intent.getAction(), DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                    context.getApplicationContext().unregisterReceiver(this);
                    installApk(context, Dy.getApkPath());
                }
            } else {
                if (!TextUtils.isEmpty(Dy.getApkPath())) {
                    installApk(context, Dy.getApkPath());
                }
            }
        }

        /**
         * Starts the package installer if the file exists. From API 24 the file is exposed through
         * FileProvider with the package name as authority and a read grant; older versions use a
         * file URI.
         */
        public final void installApk(Context context, String path) {
            File file = new File(path);
            if (!file.exists()) return;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            // 从AndroidN起，使用FileProvider兼容有FileUriExposedException
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName(), file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }
}
