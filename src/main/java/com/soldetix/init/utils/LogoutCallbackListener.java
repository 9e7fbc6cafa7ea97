/*
 * No-argument callback; GdInit keeps one in appLogoutListener.
 */
package com.soldetix.init.utils;

public interface LogoutCallbackListener {
    void callback();
}
