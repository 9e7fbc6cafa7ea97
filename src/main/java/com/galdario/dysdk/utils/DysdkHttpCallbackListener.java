/*
 * Callback receiving a DysdkHttpBean with code, message and raw server data.
 */
package com.galdario.dysdk.utils;

import com.galdario.dysdk.modle.DysdkHttpBean;

public interface DysdkHttpCallbackListener {
    void callback(DysdkHttpBean httpBean);
}
