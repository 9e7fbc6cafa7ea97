/*
 * No-argument callback interface; the notification itself carries no data.
 */
package com.galdario.dysdk.utils;

public interface DysdkLogoutListener {
    void callback();
}
