package com.pelvero;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdario.dysdk.Dy;
import com.soldetix.init.GdSplashActivity;
import com.soldetix.init.gd.Init;

import unnamed.HttpRequestManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.util.function.BooleanSupplier;

import sdkserver.SdkStubServer;

/** Starts the stand-in server and runs the app from its own start: splash, then the game's activity. */
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class SdkTestBase {

    protected ActivityController<GYBaseActivity> game;

    @BeforeClass
    public static void startServer() {
        SdkStubServer.start();
    }

    /**
     * Every test that reached the SDK waits for its last answers (the SDK holds one callback, so a late
     * answer would reach the next test's request) and leaves through the program's own quit.
     */
    @After
    public void quitGame() {
        drain();
        if (Dy.fragmentManager != null) Init.quit();
    }

    /** Lets every request already posted through HttpRequestManager answer. */
    public static void drain() {
        for (int i = 0; i < 3 && HttpRequestManager.instance != null; i++) {
            try {
                HttpRequestManager.instance.executor.submit(() -> { }).get();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the condition holds; answers arrive from the request threads. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    public static void grantAll() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
    }

    /** Splash → GYBaseActivity, waits for the SDK's "init" answer. */
    protected GYBaseActivity startGame() {
        grantAll();
        GdSplashActivity splash = Robolectric.buildActivity(GdSplashActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        game = Robolectric.buildActivity(GYBaseActivity.class, next[0]).setup();
        waitUntil(() -> Dy.info != null && Dy.info.getKefuInfo() != null);
        return game.get();
    }

    /** The dialog shown under the tag, once it is up. */
    @SuppressWarnings("unchecked")
    public static <T extends DialogFragment> T shown(Activity activity, String tag) {
        final Fragment[] f = new Fragment[1];
        waitUntil(() -> (f[0] = activity.getFragmentManager().findFragmentByTag(tag)) != null && f[0].isResumed());
        return (T) f[0];
    }

    /** Every text a view tree shows, one per line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }
}
