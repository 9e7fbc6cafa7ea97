/*
 * Receives a non-null HttpBean holding code, message and raw server data.
 */
package com.soldetix.init.utils;

import android.support.annotation.NonNull;

import com.soldetix.init.bean.HttpBean;

public interface HttpCallbackListener {
    void callback(@NonNull HttpBean rs);
}
