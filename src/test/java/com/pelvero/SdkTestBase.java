package com.pelvero;

import static android.Manifest.permission.*;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.galdario.dysdk.*;
import com.soldetix.init.*;
import com.soldetix.init.bean.LoginInfoBean;
import com.soldetix.init.gd.Init;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import sdkserver.SdkStubServer;
import unnamed.HttpRequestManager;

/** The stand-in server, and the app run from its own start. */
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class SdkTestBase {

    protected ActivityController<GYBaseActivity> game;

    @BeforeClass
    public static void startServer() {
        SdkStubServer.start();
    }

    /** Waits for answers still in flight, quits as the program does, resets the server. */
    @After
    public void quitGame() {
        drain();
        if (Dy.fragmentManager != null) Init.quit();
        SdkStubServer.setInitStatus(-1);
        SdkStubServer.setInitDown(false);
        SdkStubServer.setBroken(null);
        SdkStubServer.setVersion("1.0.1");
        SdkStubServer.setAd(0, 0);
        SdkStubServer.setInitFlag("need_bind", 0);
        SdkStubServer.setInitFlag("need_fcm", 0);
        SdkStubServer.setInitFlag("is_ptb", 0);
        SdkStubServer.setInitFlag("is_sign", 1);
    }

    /** Lets every request already posted through HttpRequestManager answer. */
    public static void drain() {
        for (int i = 0; i < 3 && HttpRequestManager.instance != null; i++) {
            try {
                HttpRequestManager.instance.executor.submit(() -> { }).get();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            idle(0);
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
            idle(100);
        }
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void toastSays(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION,
                READ_PHONE_STATE, CALL_PHONE, CAMERA);
    }

    /** A fresh name or number: the prefix and eight digits. */
    public static String unique(String prefix) {
        return prefix + String.format("%08d", System.nanoTime() / 1000 % 100000000);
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

    /** startGame with login status 1 (auto-login), 2 (login dialog) or 3 (register) in the init answer. */
    protected GYBaseActivity startGame(int loginStatus) {
        SdkStubServer.setInitStatus(loginStatus);
        GYBaseActivity a = startGame();
        SdkStubServer.setInitStatus(-1);
        return a;
    }

    /** The game asks for a login and the player types the account into the login dialog. */
    public static LoginInfoBean logIn(Activity a, String user, String pwd) {
        LoginInfoBean[] got = new LoginInfoBean[1];
        GdChannel.gameLogin(a, info -> got[0] = info);
        DialogFragment f = shown(a, "dysdk_login_fragment");
        type(f, R.id.dysdk_login_account_edit, user);
        type(f, R.id.dysdk_login_password_edit, pwd);
        click(f, R.id.dysdk_login_btn);
        waitUntil(() -> got[0] != null);
        drain();
        return got[0];
    }

    /** The dialog shown under the tag, once it is up. */
    @SuppressWarnings("unchecked")
    public static <T extends DialogFragment> T shown(Activity activity, String tag) {
        final Fragment[] f = new Fragment[1];
        waitUntil(() -> (f[0] = activity.getFragmentManager().findFragmentByTag(tag)) != null && f[0].isResumed());
        return (T) f[0];
    }

    public static void type(DialogFragment f, int id, String text) {
        ((EditText) f.getView().findViewById(id)).setText(text);
    }

    public static void click(DialogFragment f, int id) {
        f.getView().findViewById(id).performClick();
    }

    public static String text(DialogFragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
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
