/*
 * Single dispatch point between the SDK and a channel-specific Init class that is chosen at run
 * time. GdApplication and GdActivity feed in the app and Activity lifecycle calls. The gameLogin,
 * gamePurchase, gameLogout, gameLog and gameShowFcm entries pass their beans and callback
 * listeners through untouched, so results come back only through those listeners. Every method
 * uses the same three steps: look the class up by name, find a public method with exactly the
 * listed parameter types, and invoke it on a new instance.
 */
package com.soldetix.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.soldetix.init.bean.PurchaseBean;
import com.soldetix.init.bean.ReportingLogBean;
import com.soldetix.init.utils.FcmCallbackListener;
import com.soldetix.init.utils.LogUtil;
import com.soldetix.init.utils.LoginCallbackListener;
import com.soldetix.init.utils.LogoutCallbackListener;

import java.lang.reflect.Method;

/**
 * Forwards each call by reflection to com.soldetix.init.<channelName><channelVer>.Init. With
 * channelName "abc" and channelVer "2", that is com.soldetix.init.abc2.Init. A fresh instance is
 * made through the public no-arg constructor on every call, so the target has to keep any state in
 * static fields. Every failure (missing class, missing method, or an exception thrown by the
 * target) is printed and swallowed, and callers get no signal.
 */
public class GdChannel {
    /**
     * Fixed once, when GdChannel is first initialized, from whatever GdInit.channelName and
     * GdInit.channelVer hold at that moment. If either is still null, string concatenation inserts
     * the text "null", and every lookup then fails with ClassNotFoundException.
     */
    private static final String channelClassName = "com.soldetix.init." + GdInit.channelName + GdInit.channelVer + ".Init";

    public static void appCreate(Context context) {
        LogUtil.i("appCreate");
        try {
            // getMethod finds only public methods and matches parameter types exactly. The target
            // must therefore declare appCreate(Context); a version taking a subtype such as
            // Application is not found.
            Method method = Class.forName(channelClassName).getMethod("appCreate", Context.class);
            // newInstance needs a public no-arg constructor. An exception thrown inside the target
            // arrives wrapped in InvocationTargetException and is caught below like any lookup
            // failure.
            method.invoke(Class.forName(channelClassName).newInstance(), context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up attachBaseContext(Context) on the channel; it differs from appCreate only in the
     * method name.
     */
    public static void attachBaseContext(Context context) {
        LogUtil.i("attachBaseContext");
        try {
            Method method = Class.forName(channelClassName).getMethod("attachBaseContext", Context.class);
            method.invoke(Class.forName(channelClassName).newInstance(), context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from GdActivity.onCreate, after GdInit.fragmentManager has been stored, so the
     * channel can already use it here.
     */
    public static void activityCreate(Activity activity) {
        LogUtil.i("activityCreate");
        try {
            Method method = Class.forName(channelClassName).getMethod("activityCreate", Activity.class);
            method.invoke(Class.forName(channelClassName).newInstance(), activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onDestroy(Activity activity) {
        LogUtil.i("onDestroy");
        try {
            Method method = Class.forName(channelClassName).getMethod("onDestroy", Activity.class);
            method.invoke(Class.forName(channelClassName).newInstance(), activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onPause(Activity activity) {
        LogUtil.i("onPause");
        try {
            Method method = Class.forName(channelClassName).getMethod("onPause", Activity.class);
            method.invoke(Class.forName(channelClassName).newInstance(), activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lookup uses int.class, so the target must take a primitive int, not Integer. invoke
     * unboxes the autoboxed amount on the way in.
     */
    public static void onPurchase(Activity activity, int amount) {
        LogUtil.i("onPurchase");
        try {
            Method method = Class.forName(channelClassName).getMethod("onPurchase", Activity.class, int.class);
            method.invoke(Class.forName(channelClassName).newInstance(), activity, amount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onStart(Activity activity) {
        LogUtil.i("onStart");
        try {
            Method method = Class.forName(channelClassName).getMethod("onStart", Activity.class);
            method.invoke(Class.forName(channelClassName).newInstance(), activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onRestart(Activity activity) {
        LogUtil.i("onRestart");
        try {
            Method method = Class.forName(channelClassName).getMethod("onRestart", Activity.class);
            method.invoke(Class.forName(channelClassName).newInstance(), activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onResume(Activity activity) {
        LogUtil.i("onResume");
        try {
            Method method = Class.forName(channelClassName).getMethod("onResume", Activity.class);
            method.invoke(Class.forName(channelClassName).newInstance(), activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onStop(Activity activity) {
        LogUtil.i("onStop");
        try {
            Method method = Class.forName(channelClassName).getMethod("onStop", Activity.class);
            method.invoke(Class.forName(channelClassName).newInstance(), activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cast unboxes the Boolean that the target returns. A null result, as a void target would
     * produce, throws NullPointerException when unboxed and is caught below.
     */
    public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        LogUtil.i("onKeyDown");
        try {
            Method method = Class.forName(channelClassName).getMethod("onKeyDown", Activity.class, int.class, KeyEvent.class);
            return (boolean) method.invoke(Class.forName(channelClassName).newInstance(), activity, keyCode, event);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, from lookup to a bad return value, reports the key as not consumed.
            return false;
        }
    }

    /**
     * boolean.class matches only a primitive boolean parameter in the target.
     */
    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        LogUtil.i("onWindowFocusChanged");
        try {
            Method method = Class.forName(channelClassName).getMethod("onWindowFocusChanged", Activity.class, boolean.class);
            method.invoke(Class.forName(channelClassName).newInstance(), activity, hasFocus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * data may be null when the finished Activity set no result Intent; it is passed on unchanged.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.i("onActivityResult");
        try {
            Method method = Class.forName(channelClassName).getMethod("onActivityResult", Activity.class, int.class, int.class, Intent.class);
            method.invoke(Class.forName(channelClassName).newInstance(), activity, requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        LogUtil.i("onNewIntent");
        try {
            Method method = Class.forName(channelClassName).getMethod("onNewIntent", Activity.class, Intent.class);
            method.invoke(Class.forName(channelClassName).newInstance(), activity, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        LogUtil.i("onConfigurationChanged");
        try {
            Method method = Class.forName(channelClassName).getMethod("onConfigurationChanged", Activity.class, Configuration.class);
            method.invoke(Class.forName(channelClassName).newInstance(), activity, newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onSaveInstanceState(Activity activity, Bundle outState) {
        LogUtil.i("onSaveInstanceState");
        try {
            Method method = Class.forName(channelClassName).getMethod("onSaveInstanceState", Activity.class, Bundle.class);
            method.invoke(Class.forName(channelClassName).newInstance(), activity, outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LogUtil.i("onRequestPermissionsResult");
        try {
            // The parameter types are arrays, so the target must declare String[] and int[]
            // exactly.
            Method method = Class.forName(channelClassName).getMethod("onRequestPermissionsResult", Activity.class, int.class, String[].class, int[].class);
            // Several arguments are passed, so invoke takes the String[] as one argument and does
            // not spread it into separate arguments.
            method.invoke(Class.forName(channelClassName).newInstance(), activity, requestCode, permissions, grantResults);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the channel calls fcmCallbackListener; when the lookup or the call fails, the listener
     * is never invoked.
     */
    public static void gameShowFcm(Activity activity, FcmCallbackListener fcmCallbackListener) {
        LogUtil.i("gameShowFcm");
        try {
            Method method = Class.forName(channelClassName).getMethod("gameShowFcm", Activity.class, FcmCallbackListener.class);
            method.invoke(Class.forName(channelClassName).newInstance(), activity, fcmCallbackListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The PurchaseBean is handed to the channel as-is; no field of it is read here.
     */
    public static void gamePurchase(Activity activity, PurchaseBean purchaseBean) {
        LogUtil.i("gamePurchase");
        try {
            Method method = Class.forName(channelClassName).getMethod("gamePurchase", Activity.class, PurchaseBean.class);
            method.invoke(Class.forName(channelClassName).newInstance(), activity, purchaseBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike most methods here, this one logs nothing before dispatching. As with gameShowFcm, a
     * failure means the login listener never hears back.
     */
    public static void gameLogin(Activity activity, LoginCallbackListener loginCallbackListener) {
        try {
            Method method = Class.forName(channelClassName).getMethod("gameLogin", Activity.class, LoginCallbackListener.class);
            method.invoke(Class.forName(channelClassName).newInstance(), activity, loginCallbackListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void gameLogout(Activity activity, LogoutCallbackListener logoutCallbackListener) {
        LogUtil.i("gameLogout");
        try {
            Method method = Class.forName(channelClassName).getMethod("gameLogout", Activity.class, LogoutCallbackListener.class);
            method.invoke(Class.forName(channelClassName).newInstance(), activity, logoutCallbackListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also dispatches without a LogUtil line, so failures show up only as printed stack traces.
     */
    public static void gameLog(Activity activity, ReportingLogBean reportingLogBean) {
        try {
            Method method = Class.forName(channelClassName).getMethod("gameLog", Activity.class, ReportingLogBean.class);
            method.invoke(Class.forName(channelClassName).newInstance(), activity, reportingLogBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a fresh instance, so the channel has to keep this listener in a static
     * field if appLogout is to reach it later.
     */
    public static void setAppLogoutListener(Activity activity, LogoutCallbackListener logoutCallbackListener){
        try {
            Method method = Class.forName(channelClassName).getMethod("setAppLogoutListener", Activity.class, LogoutCallbackListener.class);
            method.invoke(Class.forName(channelClassName).newInstance(), activity, logoutCallbackListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes only the Activity; any listener the channel notifies must have been stored earlier
     * through setAppLogoutListener.
     */
    public static void appLogout(Activity activity){
        try {
            Method method = Class.forName(channelClassName).getMethod("appLogout", Activity.class);
            method.invoke(Class.forName(channelClassName).newInstance(), activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
