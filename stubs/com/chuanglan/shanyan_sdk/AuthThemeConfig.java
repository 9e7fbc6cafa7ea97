// Stand-in for the one-key sign-in SDK's auth page theme: the texts, logo and colour the page shows.
package com.chuanglan.shanyan_sdk;

import android.graphics.drawable.Drawable;

public class AuthThemeConfig {
    public String navText;
    public Drawable logo;
    public String loginButtonText;
    public int loginButtonColor;

    public AuthThemeConfig setNavText(String navText) {
        this.navText = navText;
        return this;
    }

    public AuthThemeConfig setLogo(Drawable logo) {
        this.logo = logo;
        return this;
    }

    public AuthThemeConfig setLoginButtonText(String loginButtonText) {
        this.loginButtonText = loginButtonText;
        return this;
    }

    public AuthThemeConfig setLoginButtonColor(int loginButtonColor) {
        this.loginButtonColor = loginButtonColor;
        return this;
    }
}
