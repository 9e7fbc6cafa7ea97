/*
 * Keeps the application context from init in a static field and resolves string resources through
 * it; getString fails until init has run.
 */
package com.pelvero.utils;

import android.content.Context;

/**
 * 按当前语言取游戏的字符串资源。
 */
public class LanguageHelper {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static String getString(int resId) {
        return sContext.getResources().getString(resId);
    }
}
