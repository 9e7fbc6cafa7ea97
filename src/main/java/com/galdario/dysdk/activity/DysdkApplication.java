/*
 * An empty Application subclass that adds nothing to the platform's Application.
 */
package com.galdario.dysdk.activity;

import android.app.Application;

public class DysdkApplication extends Application {
}
