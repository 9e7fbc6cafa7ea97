package com.pelvero;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.galdario.dysdk.Dy;
import com.soldetix.init.GdApplication;
import com.soldetix.init.GdChannel;
import com.soldetix.init.GdInit;
import com.soldetix.init.GdSplashActivity;
import com.soldetix.init.R;
import com.soldetix.init.oaid.ImeiOaidProviderHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import sdkserver.SdkStubServer;

/** The channel wrapper: app start, splash, main-activity forwarding, OAID, web dialog. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest extends SdkTestBase {

    @After
    public void reset() {
        GdInit.addPermissionList = new String[0];
        SdkStubServer.setInitDown(false);
        SdkStubServer.setInitStatus(-1);
    }

    @Test
    public void appStartFillsChannelAndSdkData() {
        assertEquals(100, GdInit.topGameId);
        assertEquals(1001, GdInit.gameId);
        assertEquals(1, GdInit.channelId);
        assertEquals("", GdInit.channelVer);
        assertEquals("com.pelvero.GYBaseActivity", GdInit.mainActivity);
        assertEquals("1_0_23", GdInit.oaidVer);
        assertEquals("debug", GdInit.mainRun);
        // dysdkinit.json reaches the SDK
        assertEquals(1001, Dy.gameId);
        assertEquals(100, Dy.tgId);
        assertEquals("pelvero", Dy.gameName);
        assertEquals("dy", Dy.channel);

        // Missing entries only print; the start goes on, OAID included.
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.remove("channelId");
        meta.remove("mainRun");
        meta.remove("msaOaidVer");
        String id = markDevice();
        Dy.oaid = "";
        Dy.altRegMode = false;
        app.onCreate();
        assertEquals(0, GdInit.channelId);
        assertEquals("release", GdInit.mainRun);
        assertEquals("", GdInit.oaidVer);
        waitUntil(() -> Dy.altRegMode && !Dy.oaid.isEmpty());
        assertEquals(oaidOf(id), Dy.oaid);
        Map<String, String> config = SdkStubServer.lastRequest("sdk-config.example/get");
        assertEquals("shanyan", config.get("type"));
        assertEquals("1001", config.get("gid"));
    }

    @Test
    public void splashAsksPermissionsThenPostsInitAndOpensTheGame() {
        GdApplication.setPermission(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE});
        GdInit.infoBean = null;
        GdInit.oaid = null;
        String id = markDevice();
        GdSplashActivity splash = Robolectric.buildActivity(GdSplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(23, asked.requestCode);
        assertEquals(List.of(WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION, CAMERA), Arrays.asList(asked.requestedPermissions));
        assertNull(GdInit.infoBean);

        splash.onRequestPermissionsResult(23, asked.requestedPermissions, new int[]{0, -1, 0});
        idle(3000);
        assertEquals(GYBaseActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Map<String, String> init = initFrom(id);
        assertEquals("1", init.get("first"));
        assertEquals("1001", init.get("game_id"));
        assertEquals("100", init.get("tgid"));
        assertEquals("1", init.get("channel_id"));
        assertEquals(id, init.get("android_id"));
        assertEquals(oaidOf(id), init.get("oaid"));

        GdInit.mainActivity = "";
        GdSplashActivity stays = Robolectric.buildActivity(GdSplashActivity.class).setup().get();
        idle(5000);
        Intent started;
        while ((started = shadowOf(stays).getNextStartedActivity()) != null) assertNull(started.getComponent());
        assertFalse(stays.isFinishing());
    }

    @Test
    public void firstFlagClearsOnlyOnACodeOneAnswer() {
        grantAll();
        SdkStubServer.setInitDown(true);
        String a = markDevice();
        GdSplashActivity refused = Robolectric.buildActivity(GdSplashActivity.class).setup().get();
        assertEquals("1", initFrom(a).get("first"));
        waitUntil(() -> !GdInit.infoBean.getCookieStr().isEmpty());
        sleep();
        idle(3000);
        assertNotNull(shadowOf(refused).getNextStartedActivity());
        assertTrue(GdInit.sharedPreferences.getBoolean("isFrist", true));

        SdkStubServer.setInitDown(false);
        String b = markDevice();
        Robolectric.buildActivity(GdSplashActivity.class).setup();
        assertEquals("1", initFrom(b).get("first"));
        waitUntil(() -> !GdInit.sharedPreferences.getBoolean("isFrist", true));

        String c = markDevice();
        Robolectric.buildActivity(GdSplashActivity.class).setup();
        assertNull(initFrom(c).get("first"));
    }

    @Test
    public void gameActivityForwardsToSdkInit() {
        SdkStubServer.setInitStatus(2);
        Dy.info = null;
        game = Robolectric.buildActivity(GYBaseActivity.class).setup();
        GYBaseActivity activity = game.get();
        assertSame(activity.getFragmentManager(), GdInit.fragmentManager);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(85, asked.requestCode);
        assertNull(Dy.info);

        grantAll();
        activity.onRequestPermissionsResult(85, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        waitUntil(() -> Dy.info.getKefuInfo() != null);
        assertEquals(2, Dy.loginStatus);
        assertEquals("4000123456", Dy.info.getKefuInfo().getTel());
        Map<String, String> init = SdkStubServer.lastRequest("init");
        assertEquals("1", init.get("sdk_type"));
        assertEquals("1", init.get("first"));
        assertEquals("1001", init.get("game_id"));

        game.pause().stop();
        assertTrue(Dy.reservedText.startsWith("DYSID="));
        assertEquals(Dy.reservedText, Dy.cache.getString("my_cookie_data", ""));
    }

    @Test
    public void channelForwardsByReflectionAndSwallowsFailures() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertFalse(GdChannel.onKeyDown(activity, KeyEvent.KEYCODE_BACK, back));
        assertEquals("确定要退出游戏吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.reset();
        // the channel throws: printed and swallowed, the key is not handled
        assertFalse(GdChannel.onKeyDown(null, KeyEvent.KEYCODE_BACK, back));
        GdChannel.gamePurchase(activity, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void oaidFromNamedVersionOrProbeElseKeptQuietly() {
        Application app = RuntimeEnvironment.getApplication();
        String id = markDevice();
        GdInit.oaid = null;
        GdInit.initData(app);
        waitUntil(() -> GdInit.oaid != null);
        assertEquals(oaidOf(id), GdInit.oaid);

        GdInit.oaidVer = "1_0_10";
        GdInit.oaid = null;
        ImeiOaidProviderHelper.getOaid(app);
        waitUntil(() -> GdInit.oaid != null);
        assertEquals(oaidOf(id), GdInit.oaid);

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        GdInit.oaid = "kept";
        ImeiOaidProviderHelper.getOaid(app);
        idle(1000);
        assertEquals("kept", GdInit.oaid);
    }

    @Test
    public void webDialogAnswersJsPrompts() {
        GYBaseActivity activity = startGame();
        waitUntil(() -> !GdInit.sharedPreferences.getBoolean("isFrist", true));
        String page = "https://sdk.example/static/event.html";
        Dy.showWebViewUrl(page);
        DialogFragment dialog = shown(activity, "dysdk_webview_fragment");
        WebView web = dialog.getView().findViewById(R.id.gdint_webview);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();

        assertEquals("ok", prompt(chrome, web, "showLoading", ""));
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("ok", prompt(chrome, web, "hideLoading", ""));
        assertFalse(loading.isShowing());

        String body = prompt(chrome, web, "httpPost", "get@@@type=verifycode");
        Map<String, String> get = SdkStubServer.lastRequest("get");
        assertTrue(body, body.startsWith("{\"code\":1,\"result\":\"" + SdkStubServer.lastVerifyCode(get.get("device_id"))));
        GdInit.infoBean.setImeiId("860000000000001");
        GdInit.infoBean.setMacAddr("02:00:00:00:00:01");
        assertEquals("860000000000001", prompt(chrome, web, "getDid", ""));
        assertEquals("02:00:00:00:00:01", prompt(chrome, web, "getMac", ""));
        assertEquals("err", prompt(chrome, web, "httpPost", "nosuch@@@a=1"));

        int uid = SdkStubServer.addAccount("web" + System.nanoTime(), "pwd123", "");
        String pay = "&type=webpay&pay_type=alipay&amount=6&goodsid=g1&payname=钻石&uid=";
        assertEquals("ok", prompt(chrome, web, "pay", pay + uid));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://sdk.example/static/pay.html?order=DY"));
        assertEquals("err", prompt(chrome, web, "pay", pay + 0));
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
    }

    private static String prompt(WebChromeClient chrome, WebView web, String message, String value) {
        JsPromptResult result = new JsPromptResult(r -> { });
        assertTrue(chrome.onJsPrompt(web, "", message, value, result));
        waitUntil(() -> result.getStringResult() != null);
        return result.getStringResult();
    }

    /** A fresh ANDROID_ID, which the channel posts as android_id and the OAID library works from. */
    private static String markDevice() {
        String id = Long.toHexString(System.nanoTime());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
        return id;
    }

    private static String oaidOf(String androidId) {
        return UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes()).toString();
    }

    private static Map<String, String> initFrom(String androidId) {
        waitUntil(() -> SdkStubServer.lastRequest("init") != null
                && androidId.equals(SdkStubServer.lastRequest("init").get("android_id")));
        return SdkStubServer.lastRequest("init");
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
