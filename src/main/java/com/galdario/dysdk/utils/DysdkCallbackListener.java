/*
 * Callback that receives a DysdkResBean carrying a result code and message.
 */
package com.galdario.dysdk.utils;

import com.galdario.dysdk.modle.DysdkResBean;

public interface DysdkCallbackListener {
    void callback(DysdkResBean resBean);
}
