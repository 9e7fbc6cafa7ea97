/*
 * Writes info and error logs under the tag "dysdk" unless GdInit.mainRun equals "release", in
 * which case both calls do nothing.
 */
package com.soldetix.init.utils;

import android.util.Log;

import com.soldetix.init.GdInit;

/**
 * 日志打印类
 */
public class LogUtil {

    /**
     * 打印提示信息
     * @param message 日志信息
     */
    public static void i(String message) {
        if ("release".equals(GdInit.mainRun)) {
            return;
        }
        Log.i("dysdk", message);
    }

    /**
     * 打印错误信息
     * @param message 日志信息
     */
    public static void e(String message) {
        if ("release".equals(GdInit.mainRun)) {
            return;
        }
        Log.e("dysdk", message);
    }

}
