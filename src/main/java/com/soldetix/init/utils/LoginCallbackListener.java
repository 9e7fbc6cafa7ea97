/*
 * Receives the LoginInfoBean with status and data for a login attempt.
 */
package com.soldetix.init.utils;

import com.soldetix.init.bean.LoginInfoBean;

public interface LoginCallbackListener {
    void callback(LoginInfoBean loginInfoBean);
}
