/*
 * Abstract splash screen: onCreate shows the splash layout, calls the subclass hook onSplashBefore
 * at once, then posts onSplashFinish to the decor view. Subclasses must implement both hooks.
 */
package com.galdario.dysdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.galdario.dysdk.R;

/**
 * 闪屏页：显示闪屏布局，之前调用onSplashBefore，显示出来后调用onSplashFinish。
 */
public abstract class DyskSplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dysdk_splash_view);
        onSplashBefore(this, savedInstanceState);
        // Posting defers the finish hook until the UI thread's queue reaches it, after onCreate
        // has returned.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                onSplashFinish();
            }
        });
    }

    public abstract void onSplashBefore(Context context, Bundle savedInstanceState);

    public abstract void onSplashFinish();
}
