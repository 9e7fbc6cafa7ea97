/*
 * Bridges a game's lifecycle and account calls to the Dysdk singleton and, depending on a channel
 * value read from the asset file dysdkinit.json, to one optional channel module that is reached
 * only through reflection. All state is static: init parses the asset into initJsonObj and the
 * channel fields, and both appCreate and activityCreate depend on those values. activityCreated
 * lets activityCreate run once until quit resets it, and activityCreate parses the asset itself if
 * appCreate did not. Login, logout, payment and log calls copy the game's beans into Dysdk beans
 * and turn Dysdk results back into the game's callbacks. A background POST may also set up the
 * one-key login manager on the main thread.
 */
package com.soldetix.init.gd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.galdario.dysdk.Dysdk;
import com.galdario.dysdk.modle.DysdkPayInfoBean;
import com.galdario.dysdk.modle.DysdkReportingLogBean;
import com.galdario.dysdk.modle.DysdkResBean;
import com.galdario.dysdk.modle.DysdkTokenInfoBean;
import com.galdario.dysdk.utils.DysdkCallbackListener;
import com.galdario.dysdk.utils.DysdkLogoutListener;
import com.galdario.dysdk.utils.DysdkRegListener;
import com.soldetix.init.GdInit;
import com.soldetix.init.bean.LoginInfoBean;
import com.soldetix.init.bean.PurchaseBean;
import com.soldetix.init.bean.ReportingLogBean;
import com.soldetix.init.utils.FcmCallbackListener;
import com.soldetix.init.utils.LoginCallbackListener;
import com.soldetix.init.utils.LogoutCallbackListener;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class Init {

    /**
     * Read from is_show_logo in init, with a default of true. gameLogin checks it after a
     * successful login to decide whether to call createIcon.
     */
    private static boolean isShowLogo = true;

    /**
     * Chooses which reflective module branch runs. Because only one string is compared, at most
     * one of the toutiao, gdt, iqiyi or uc branches fires in any method. It stays null if the
     * asset is missing or cannot be parsed, and then no branch runs.
     */
    private static String channel;

    /**
     * These channel keys are filled only when channel matches their prefix in init. For any other
     * channel they stay null, and no call sites use them then.
     */
    private static String toutiao_appid;
    private static String toutiao_channel;
    private static String gdt_userActionSetID;
    private static String gdt_appSecretKey;
    private static String gdt_channelId;
    private static String iqiyi_appid;
    private static String uc_appid;
    private static String uc_appname;
    private static String uc_channel;

    /**
     * tgid is passed to each channel module's applicationOnCreate. gid goes into the one-key POST
     * body. Both, with gname, go to Dysdk.initData. They default to 1, 1 and "cylh" only when the
     * JSON parses but lacks the key. With no parsed JSON they stay 0, 0 and null.
     */
    private static int tgid;
    private static int gid;
    private static String gname;

    /**
     * A non-null value means the asset was parsed. init uses it as its run-once guard, and
     * activityCreate uses it to decide whether parsing is still needed.
     */
    private static JSONObject initJsonObj = null;

    /**
     * Guards activityCreate against running twice. It is set there and cleared only in quit, so a
     * second main-Activity create before quit skips Dysdk init and the register callback setup.
     */
    private static boolean activityCreated = false;

    /**
     * Application's onCreate 通用参数
     */
    public static void appCreate(final Context context) {
        // The channel and id fields must be loaded before initData and the channel branches below
        // read them. If the asset is missing, they keep their zero or null values.
        init(context);
        //获取oaid
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            DysdkMiitHelper.AppIdsUpdater listener = new DysdkMiitHelper.AppIdsUpdater() {
                @Override
                public void onIdsValid(@NonNull String oaid) {
                    // An empty oaid is only logged. Only a non-empty value reaches Dysdk.
                    if (!"".equals(oaid)) {
                        Dysdk.getInstance().setOaid(oaid);//通过回调获取oaid
                    }
                    Log.e("dysdk", "oaid:" + oaid);
                }
            };
            DysdkMiitHelper dysdkMiitHelper = new DysdkMiitHelper(listener);
            dysdkMiitHelper.getDeviceIds(context);
        }

        //通用参数配置
        Dysdk.getInstance().initData(gid, tgid, gname, "dy");

        //gdt
        if ("gdt".equals(channel)) {
            try {
                initGdt(context, gdt_userActionSetID, gdt_appSecretKey, gdt_channelId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //iqiyi
        if ("iqiyi".equals(channel)) {
            try {
                initIqiyi(context, iqiyi_appid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //uc
        if ("uc".equals(channel)) {
            try {
                initUc(context, uc_appid, uc_appname, uc_channel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The one-key setup request is sent only while the stored dysdk_shanyan value in
        // gdsdk_SDKINFO is empty. Once that value is non-empty, later app starts skip the network
        // call.
        SharedPreferences prefs = context.getSharedPreferences("gdsdk_SDKINFO", Context.MODE_PRIVATE);
        String shanyan = prefs.getString("dysdk_shanyan", "");
        if ("".equals(shanyan)) {
            initShanYan(context);
        }
    }

    public static void attachBaseContext(Context base) {
    }

    /**
     * 主Activity onCreate
     */
    public static void activityCreate(final Activity activity) {
        Log.e("dysdk", "activityCreated:" + activityCreated);
        if (activityCreated) {
            return;
        }
        activityCreated = true;

        // The application context is used for the asset read and the toutiao module. This keeps
        // those calls from holding the Activity itself.
        Context context = activity.getApplicationContext();
        if (null == initJsonObj) {
            init(context);
        }

        //dy
        dySdkInit(activity);

        // Each Dysdk registration is forwarded to onRegister, which tells the configured channel
        // module about it.
        Dysdk.getInstance().setRegcallback(new DysdkRegListener() {
            @Override
            public void callback() {
                onRegister();
            }
        });

        //toutiao
        if ("toutiao".equals(channel)) {
            try {
                initToutiao(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 注册成功回调
     */
    public static void onRegister() {
        //toutiao
        if ("toutiao".equals(channel)) {
            try {
                toutiaoOnRegister();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //gdt
        if ("gdt".equals(channel)) {
            try {
                // callGdt, callIqiyi and callUc look up a public no-argument method by this name.
                // A missing module class or method throws here, the catch prints the exception,
                // and the game goes on.
                callGdt("onRegister");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //iqiyi
        if ("iqiyi".equals(channel)) {
            try {
                callIqiyi("onRegister");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //uc
        if ("uc".equals(channel)) {
            try {
                callUc("onRegister");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 游戏内支付
     */
    public static void onPurchase(final Activity activity, final int amount) {

        // The amount is passed unchanged to the configured channel's onPurchase. Dysdk itself is
        // not called here.
        Log.e("dysdk", "onPurchase");

        //游戏内支付成功回调
        //对接渠道专用

        //toutiao
        if ("toutiao".equals(channel)) {
            try {
                toutiaoOnPurchase(amount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //gdt
        if ("gdt".equals(channel)) {
            try {
                gdtOnPurchase(amount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //iqiyi
        if ("iqiyi".equals(channel)) {
            try {
                iqiyiOnPurchase(amount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //uc
        if ("uc".equals(channel)) {
            try {
                ucOnPurchase(amount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 游戏退出
     */
    public static void quit() {
        // Clearing the flag lets a later activityCreate run its full setup again. saveCookie runs
        // before Dysdk.quit, so the save happens while the SDK is still active.
        activityCreated = false;//置否
        Dysdk.getInstance().saveCookie();
        Dysdk.getInstance().quit();

        if ("iqiyi".equals(channel)) {
            try {
                callIqiyi("onDestroy");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if ("uc".equals(channel)) {
            try {
                callUc("onDestroy");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.e("dysdk", "quit()");
    }

    /**
     * 游戏终止调用
     */
    public static void onDestroy(Activity activity) {

    }

    /**
     * 游戏暂停调用
     */
    public static void onPause(Activity activity) {

    }

    /**
     * 游戏启动调用
     */
    public static void onStart(Activity activity) {

    }

    /**
     * 游戏重启调用
     */
    public static void onRestart(Activity activity) {

    }

    /**
     * 游戏恢复调用
     */
    public static void onResume(Activity activity) {
        //iqiyi
        if ("iqiyi".equals(channel)) {
            // Only iqiyi gets onResume on each Activity resume. The uc and gdt modules get their
            // onResume once, from the dySdkInit callback.
            try {
                callIqiyi("onResume");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 游戏停止调用
     */
    public static void onStop(Activity activity) {
        // The cookie is saved on every stop, not only on quit. This keeps it saved even if the
        // process is later killed without quit.
        Dysdk.getInstance().saveCookie();
    }

    /**
     * onNewIntent
     */
    public static void onNewIntent(Activity activity, Intent intent) {
    }


    /**
     * onActivityResult
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }


    /**
     * 游戏内点击BACK键回调
     */
    public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {

        // Back shows the exit dialog. The method always returns false, so the key event is
        // reported as not handled, and the caller's own back handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quitTip(activity);
        }
        return false;
    }

    /**
     * 当Activity获得焦点或者失去焦点时回调
     */
    public static void onWindowFocusChanged(Activity activity, boolean onWindowFocusChanged) {
    }

    /**
     * 配置变更调用
     */
    public static void onConfigurationChanged(Activity activity, Configuration configuration) {
    }

    /**
     * 保存状态调用
     */
    public static void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * Android6.0权限
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results are passed straight to Dysdk. Its permission requests only complete
        // if the host Activity calls this method.
        Dysdk.getInstance().dysdkPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * 留空即可，为保持结构方法还是存在的
     */
    public static void gameShowFcm(final Activity activity, final FcmCallbackListener callbackListener) {
    }

    /**
     * 开发者调用该唤起支付方法
     */
    public static void gamePurchase(final Activity activity, final PurchaseBean purchaseBean) {
        // The game's PurchaseBean is copied field by field into the Dysdk bean, with goods name
        // becoming pay name. Dysdk.pay then takes over, and no result is passed back through this
        // method.
        DysdkPayInfoBean purchaseInfoBean = new DysdkPayInfoBean();
        purchaseInfoBean.setPayName(purchaseBean.getGoodsName());
        purchaseInfoBean.setGoodsId(purchaseBean.getGoodsId());
        purchaseInfoBean.setCallback(purchaseBean.getCallback());
        purchaseInfoBean.setPlayerId(purchaseBean.getPlayerId());
        purchaseInfoBean.setPlayerName(purchaseBean.getPlayerName());
        purchaseInfoBean.setAmount(purchaseBean.getAmount());
        purchaseInfoBean.setServerId(purchaseBean.getServerId());
        Dysdk.getInstance().pay(purchaseInfoBean);
    }

    /**
     * 此处方法还存在，防止出错，但是内容不做处理
     */
    private static void login(final Activity activity, final LoginCallbackListener callbackListener) {
    }

    /**
     * 提供给游戏玩家登陆的接口
     */
    public static void gameLogin(final Activity activity, final LoginCallbackListener callbackListener) {
        Dysdk.getInstance().login(new DysdkCallbackListener() {
            @Override
            public void callback(DysdkResBean dysdkResBean) {
                // Only code 0 is treated as success. Any other code shows the message as a toast,
                // and callbackListener is never called, so the game gets no failure callback.
                if (dysdkResBean.getCode() == 0) {
                    if (isShowLogo) {
                        Dysdk.getInstance().createIcon(activity);
                    }
                    LoginInfoBean loginRS = new LoginInfoBean();
                    // The token info is read from Dysdk after the login callback. The game
                    // receives uid, time, token and gid as a JSON object with status 0.
                    DysdkTokenInfoBean token_info = Dysdk.getInstance().getDysdkInfos().getTokenInfo();
                    loginRS.setStatus(0);

                    JSONObject data = new JSONObject();
                    try {
                        data.put("uid", token_info.getUid());
                        data.put("time", token_info.getTime());
                        data.put("token", token_info.getToken());
                        data.put("gid", token_info.getGid());
                    } catch (JSONException e) {
                        // If a put fails, the data keeps whichever keys were added before the
                        // failure, and the callback still fires.
                        e.printStackTrace();
                    }
                    loginRS.setData(data);
                    callbackListener.callback(loginRS);
                } else {
                    Dysdk.getInstance().showToast(activity, dysdkResBean.getMsg());
                }
            }
        });
    }

    /**
     * 提供给游戏玩家登出的接口
     */
    public static void gameLogout(Activity activity, final LogoutCallbackListener callbackListener) {
        // The game's listener is called for every logout result, since the result code is not
        // checked.
        Dysdk.getInstance().logout(new DysdkCallbackListener() {
            @Override
            public void callback(DysdkResBean dysdkResBean) {
                callbackListener.callback();
            }
        });
    }

    /**
     * 游戏上传数据接口
     */
    public static void gameLog(Activity activity, ReportingLogBean bean) {
        DysdkReportingLogBean dysdkBean = new DysdkReportingLogBean();
        dysdkBean.setType(bean.getType());
        dysdkBean.setPlayerId(bean.getPlayerId());
        dysdkBean.setPlayerName(bean.getPlayerName());
        // This toString value is replaced by the JSON string set below. That JSON of player time,
        // server name, level, VIP level, power, first amount and total amount is what Dysdk
        // receives as data.
        dysdkBean.setData(bean.toString());
        dysdkBean.setServerId(bean.getServerId());
        JSONObject json = new JSONObject();
        try {
            json.put("playerTime", bean.getPlayerTime());
            json.put("serverName", bean.getServerName());
            json.put("level", bean.getLevel());
            json.put("vipLevel", bean.getVipLevel());
            json.put("power", bean.getPower());
            json.put("firstAmount", bean.getFirstAmount());
            json.put("totalAmount", bean.getTotalAmount());
        } catch (Exception e) {
            e.printStackTrace();
        }
        dysdkBean.setData(json.toString());
        Dysdk.getInstance().gameLog(dysdkBean);
    }

    /**
     * 监听渠道登出动作
     */
    public static void setAppLogoutListener(final Activity activity, final LogoutCallbackListener listener) {
        // The listener is stored in GdInit.appLogoutListener and also registered with Dysdk. A
        // logout started by Dysdk then reaches the game through the same listener.
        GdInit.appLogoutListener = listener;
        Dysdk.getInstance().setLogoutcallback(new DysdkLogoutListener() {
            @Override
            public void callback() {
                listener.callback();
            }
        });
    }

    private static void quitTip(final Activity activity) {
        // Confirming runs a Dysdk logout, and only code 0 goes on to quit and then System.exit(0).
        // Any other code shows a toast and the game keeps running. Cancel only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("确定要退出游戏吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //确认需要做登出通知,使用业务接口
                        Dysdk.getInstance().logout(new DysdkCallbackListener() {
                            @Override
                            public void callback(DysdkResBean dysdkResBean) {
                                int code = dysdkResBean.getCode();
                                if(code == 0){
                                    quit();
                                    System.exit(0);
                                }else{
                                    Dysdk.getInstance().showToast(activity,"退出失败，或游戏没有通知");
                                }
                            }
                        });
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * 弹出退出确认框
     */
    public static void appLogout(final Activity activity) {
        quitTip(activity);
    }

    //=====================渠道接入区=============================

    /**
     * 初始化
     */
    private static void dySdkInit(Activity activity) {
        // The callback logs codes 0, 1 and 2 and ignores other codes. Whatever the code, it then
        // sends onResume to the uc or gdt module. Those modules therefore get their first onResume
        // after Dysdk init, not from the Activity's onResume.
        Dysdk.getInstance().initSdk(activity, new DysdkCallbackListener() {
            @Override
            public void callback(DysdkResBean rs) {
                int code = rs.getCode();
                String msg = rs.getMsg();
                switch (code) {
                    case 0:
                        Log.e("dysdk", "初始化成功");
                        break;
                    case 1:
                        Log.e("dysdk", "初始化失败：" + msg + " 错误");
                        break;
                    case 2:
                        Log.e("dysdk", "初始化失败：" + msg + " 未知错误");
                        break;
                    default:
                        break;
                }

                if ("uc".equals(Init.channel)) {
                    try {
                        callUc("onResume");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if ("gdt".equals(Init.channel)) {
                    try {
                        callGdt("onResume");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 获取一键登陆信息
     */
    private static void initShanYan(final Context context) {
        // One task is submitted to a single-thread pool. shutdown only stops new tasks from being
        // accepted, so the queued request still runs and the thread ends after it.
        ExecutorService threadPool = Executors.newSingleThreadExecutor();//创建线程
        final DysdkShanYanHandler handler = new DysdkShanYanHandler(context);
        // The handler gets one Message whose what is set by the task: 1 with the UTF-8 body in
        // obj, -1 for a non-200 status, or -2 if any step throws.
        final Message msg = new Message();
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                //初始化一键登录
                HttpURLConnection con = null;
                try {
                    URL url = new URL("https://sdk-config.example/get");
                    con = (HttpURLConnection) url.openConnection();
                    // Connecting and reading are each limited to 3000 ms. A timeout throws, and
                    // the catch turns it into what = -2.
                    con.setConnectTimeout(3000);
                    con.setReadTimeout(3000);
                    con.setUseCaches(false);
                    con.setDoOutput(true);
                    con.setDoInput(true);
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    con.addRequestProperty("Connection", "Keep-Alive");
                    con.connect();
                    // The form body holds gid as read when the task runs. With gid 5, it is
                    // type=shanyan&gid=5.
                    String postData = "type=shanyan&gid=" + gid;
                    byte[] data = postData.getBytes();
                    OutputStream os = con.getOutputStream();
                    os.write(data);
                    os.flush();
                    os.close();

                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len;
                        InputStream is = con.getInputStream();
                        // The body is read in chunks of up to 1024 bytes until read returns -1. It
                        // is decoded as UTF-8 only after the whole body has been collected.
                        while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                            baos.write(buffer, 0, len);
                        }
                        is.close();
                        String rs = baos.toString("utf-8");
                        msg.what = 1;
                        msg.obj = rs;
                    } else {
                        //网络错误
                        msg.what = -1;
                    }
                    con.disconnect();
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    if (con != null) con.disconnect();
                    msg.what = -2;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        });
        threadPool.shutdown();//请求完成后结束线程
    }

    /**
     * Bound to the main Looper, so handleMessage and the one-key login init it starts run on the
     * main thread, not on the executor's worker thread.
     */
    private static class DysdkShanYanHandler extends Handler {

        private final Context context;

        DysdkShanYanHandler(Context cx) {
            super(Looper.getMainLooper());
            context = cx;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            // Only what == 1 is handled. Network errors (-1) and exceptions (-2) are dropped
            // without a retry, so the next appCreate tries again while the stored value is still
            // empty.
            if (msg.what == 1) {
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    // The response must have code 1. A missing code counts as 0 and stops here.
                    // The appid comes from "result", and optString gives an empty string when it
                    // is absent.
                    int rsCode = json.optInt("code", 0);
                    String appid = json.optString("result");
                    if (rsCode == 1 && appid != null) {
                        OneKeyLoginManager.getInstance().init(context, appid, new InitListener() {
                            @Override
                            public void getInitStatus(final int code, final String result) {
                                // Only init status 1022 goes on to call Dysdk.setShanYan and
                                // request phone info. Every status, including 1022, is then
                                // logged.
                                if (code == 1022) {
                                    Dysdk.getInstance().setShanYan();
                                    OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
                                        @Override
                                        public void getPhoneInfoStatus(final int code, final String result) {
                                            Log.e("dysdk", "getPhoneInfoStatus code:" + code + ", result:" + result);
                                        }
                                    });
                                }
                                Log.e("dysdk", "getInitStatus code:" + code + ", result:" + result);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 初始化头条
     */
    private static void initToutiao(Context context) throws Exception {
        Method method;
        // The module class is looked up by name each time. If it is not packaged, Class.forName
        // throws ClassNotFoundException, and the caller's catch prints it. Each call runs
        // applicationOnCreate on a new instance made with the no-argument constructor.
        method = Class.forName("com.galdario.dytoutiaosdk.Init").getMethod("applicationOnCreate",
                Context.class,
                int.class,
                String.class,
                String.class
        );
        method.invoke(Class.forName("com.galdario.dytoutiaosdk.Init").newInstance(),
                context,
                tgid,
                toutiao_appid,
                toutiao_channel
        );
    }

    private static void toutiaoOnRegister() throws Exception {
        Method method;
        // A new module instance is created on every call, so no per-instance state carries over
        // from applicationOnCreate. The module needs a public no-argument constructor and a public
        // onRegister.
        method = Class.forName("com.galdario.dytoutiaosdk.Init").getMethod("onRegister");
        method.invoke(Class.forName("com.galdario.dytoutiaosdk.Init").newInstance());
    }

    private static void toutiaoOnPurchase(int amount) throws Exception {
        Method method;
        method = Class.forName("com.galdario.dytoutiaosdk.Init").getMethod("onPurchase",
                int.class
        );
        method.invoke(Class.forName("com.galdario.dytoutiaosdk.Init").newInstance(),
                amount
        );
    }

    /**
     * 初始化爱奇艺
     */
    private static void callIqiyi(String type) throws Exception {
        Method method;
        // The method name comes from the caller: onRegister, onResume or onDestroy. getMethod
        // finds only public methods, and invoke calls the one found on a new instance.
        method = Class.forName("com.galdario.dyiqiyisdk.Init").getMethod(type);
        method.invoke(Class.forName("com.galdario.dyiqiyisdk.Init").newInstance());
    }

    /**
     * The module receives tgid from the static field and the iqiyi app id read from the asset.
     */
    private static void initIqiyi(Context context, String iqiyi_appid) throws Exception {
        Method method;
        method = Class.forName("com.galdario.dyiqiyisdk.Init").getMethod("applicationOnCreate",
                Context.class,
                int.class,
                String.class
        );
        method.invoke(Class.forName("com.galdario.dyiqiyisdk.Init").newInstance(),
                context,
                tgid,
                iqiyi_appid
        );
    }

    private static void iqiyiOnPurchase(int amount) throws Exception {
        Method method;
        method = Class.forName("com.galdario.dyiqiyisdk.Init").getMethod("onPurchase",
                int.class
        );
        method.invoke(Class.forName("com.galdario.dyiqiyisdk.Init").newInstance(),
                amount
        );
    }

    /**
     * 初始化UC
     */
    private static void initUc(Context context, String appid, String appname, String channel) throws Exception {
        // The channel parameter is the uc_channel value and hides the static channel field inside
        // this method. Five values are passed: the context, tgid and the three uc settings.
        Method method;
        method = Class.forName("com.galdario.dyucsdk.Init").getMethod("applicationOnCreate",
                Context.class,
                int.class,
                String.class,
                String.class,
                String.class
        );
        method.invoke(Class.forName("com.galdario.dyucsdk.Init").newInstance(),
                context,
                tgid,
                appid,
                appname,
                channel
        );
    }

    /**
     * Same as callIqiyi, but for the uc module. Callers use "onRegister", "onResume" and
     * "onDestroy".
     */
    private static void callUc(String type) throws Exception {
        Method method;
        method = Class.forName("com.galdario.dyucsdk.Init").getMethod(type);
        method.invoke(Class.forName("com.galdario.dyucsdk.Init").newInstance());
    }

    private static void ucOnPurchase(int amount) throws Exception {
        Method method;
        method = Class.forName("com.galdario.dyucsdk.Init").getMethod("onPurchase",
                int.class
        );
        method.invoke(Class.forName("com.galdario.dyucsdk.Init").newInstance(),
                amount
        );
    }

    /**
     * 初始化广点通
     */
    private static void initGdt(Context context, String userActionSetID, String appSecretKey, String channelId) throws Exception {
        Method method;
        // The gdt module gets tgid plus the three gdt strings from the asset. Each of them is an
        // empty string if its key was missing from the JSON.
        method = Class.forName("com.galdario.dygdtsdk.Init").getMethod("applicationOnCreate",
                Context.class,
                int.class,
                String.class,
                String.class,
                String.class
        );
        method.invoke(Class.forName("com.galdario.dygdtsdk.Init").newInstance(),
                context,
                tgid,
                userActionSetID,
                appSecretKey,
                channelId
        );
    }

    private static void callGdt(String type) throws Exception {
        Method method;
        method = Class.forName("com.galdario.dygdtsdk.Init").getMethod(type);
        method.invoke(Class.forName("com.galdario.dygdtsdk.Init").newInstance());
    }

    private static void gdtOnPurchase(int amount) throws Exception {
        Method method;
        method = Class.forName("com.galdario.dygdtsdk.Init").getMethod("onPurchase",
                int.class
        );
        method.invoke(Class.forName("com.galdario.dygdtsdk.Init").newInstance(),
                amount
        );
    }


    //=====================渠道接入区=============================

    //=====================参数获取=============================
    private static void init(Context context) {
        // Parsing happens only while initJsonObj is null, so repeat calls after success cost
        // nothing. After a missing file or a parse error, a later call tries again.
        if (null == initJsonObj) {
            //dysdkinit.json不存在则直接结束,dysdkinit.json必须在
            String json_str = getJson(context);
            // getJson returns an empty string when the asset cannot be opened. The method then
            // stops with all fields unset, so channel is null and gid and tgid are 0.
            if ("".equals(json_str)) {
                Log.e("dysdk", "/assets/dysdkinit.json文件不存在");
                return;
            }
            try {
                initJsonObj = new JSONObject(json_str);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("dysdk", "解析dysdkinit.json失败");
                // initJsonObj stays null after a parse failure, so the next init call reads and
                // parses the file again.
                return;
            }
            // Missing keys fall back to these defaults. For example, {"channel":"gdt","gid":5}
            // gives channel gdt, gid 5, tgid 1, gname cylh, isShowLogo true, and empty strings for
            // all three gdt keys.
            channel = initJsonObj.optString("channel", "");
            tgid = initJsonObj.optInt("tgid", 1);
            gid = initJsonObj.optInt("gid", 1);
            gname = initJsonObj.optString("gname", "cylh");
            isShowLogo = initJsonObj.optBoolean("is_show_logo", true);

            //常用
            if ("toutiao".equals(channel)) {
                toutiao_appid = initJsonObj.optString("toutiao_appid", "");
                toutiao_channel = initJsonObj.optString("toutiao_channel", "");
            }
            if ("gdt".equals(channel)) {
                gdt_userActionSetID = initJsonObj.optString("gdt_userActionSetID", "");
                gdt_appSecretKey = initJsonObj.optString("gdt_appSecretKey", "");
                gdt_channelId = initJsonObj.optString("gdt_channelId", "");
            }
            if ("iqiyi".equals(channel)) {
                iqiyi_appid = initJsonObj.optString("iqiyi_appid", "");
            }
            if ("uc".equals(channel)) {
                uc_appid = initJsonObj.optString("uc_appid", "");
                uc_appname = initJsonObj.optString("uc_appname", "");
                uc_channel = initJsonObj.optString("uc_channel", "");
            }
        }
    }

    /**
     * Lines are appended without separators, so the JSON text loses its line breaks. The file is
     * decoded with the platform default charset.
     */
    private static String getJson(Context context) {
        //将json数据变成字符串
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open("dysdkinit.json")))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

}
