// Stand-in for the one-key sign-in SDK's listener: receives a status code and a result text.
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
