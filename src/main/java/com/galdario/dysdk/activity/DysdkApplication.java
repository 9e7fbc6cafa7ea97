package com.galdario.dysdk.activity;

import android.app.Application;

/**
 * SDK的Application基类，游戏的Application继承它。
 */
public class DysdkApplication extends Application {
}
