/*
 * Static hooks that a game Activity calls from its own lifecycle callbacks. Each hook passes its
 * arguments unchanged to the GdChannel method of the same name, so the channel implementation sees
 * the Activity's full lifecycle. onCreate must come first: it stores the activity's
 * FragmentManager in GdInit.fragmentManager and then calls GdChannel.activityCreate.
 */
package com.soldetix.init;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

/**
 * 将游戏Activity的生命周期转发给渠道实现。
 */
public class GdActivity {

    public static void onCreate(Activity activity) {
        GdInit.fragmentManager = activity.getFragmentManager();
        GdChannel.activityCreate(activity);
    }

    public static void onDestroy(Activity activity) {
        GdChannel.onDestroy(activity);
    }

    public static void onPause(Activity activity) {
        GdChannel.onPause(activity);
    }

    public static void onStart(Activity activity) {
        GdChannel.onStart(activity);
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        GdChannel.onConfigurationChanged(activity, newConfig);
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        GdChannel.onWindowFocusChanged(activity, hasFocus);
    }

    public static void onSaveInstanceState(Activity activity, Bundle outState) {
        GdChannel.onSaveInstanceState(activity, outState);
    }

    public static void onRestart(Activity activity) {
        GdChannel.onRestart(activity);
    }

    public static void onResume(Activity activity) {
        GdChannel.onResume(activity);
    }

    public static void onStop(Activity activity) {
        GdChannel.onStop(activity);
    }

    /**
     * Returns whatever the channel's onKeyDown returns. When the reflective call fails, GdChannel
     * gives false, so the key then counts as not handled.
     */
    public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return GdChannel.onKeyDown(activity, keyCode, event);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        GdChannel.onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        GdChannel.onNewIntent(activity, intent);
    }

    /**
     * The permission and result arrays reach the channel as the very objects the Activity
     * received.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        GdChannel.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
