/*
 * Robolectric tests that take the channel wrapper through application start, the splash screen,
 * OAID lookup, GdChannel's forwarding and the web dialog's JS prompt bridge. They check static
 * fields on GdInit and Dy and the requests SdkStubServer recorded. These statics, the ANDROID_ID
 * setting and the recorded requests outlive each test. Each test therefore resets the values it
 * waits on, such as GdInit.oaid or Dy.oaid, and calls markDevice so its own requests can be picked
 * out by android_id. The ask and prompt helpers need the web field, which only
 * webDialogAnswersJsPrompts assigns before calling them.
 */
package com.pelvero;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.*;
import android.widget.RelativeLayout;

import com.galdario.dysdk.Dy;
import com.soldetix.init.*;
import com.soldetix.init.bean.InfoBean;
import com.soldetix.init.oaid.ImeiOaidProviderHelper;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.net.*;
import java.util.*;

import sdkserver.SdkStubServer;

/** The channel wrapper: app start, splash, main activity, OAID and the web dialog. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest extends SdkTestBase {
    /**
     * WebView inside the web dialog; ask and prompt call its chrome client directly, so it must be
     * assigned before either runs.
     */
    private WebView web;

    @After
    public void reset() {
        // Static fields outlive a test, so the list splashAsksPermissions adds through
        // GdApplication.setPermission is emptied here; otherwise later splash screens would
        // request it too.
        GdInit.addPermissionList = new String[0];
    }

    /** Meta-data and dysdkinit.json; missing entries only print and the start goes on. */
    @Test
    public void appStartFillsChannelAndSdkData() {
        // Values read at application start from the manifest meta-data and the SDK config, for
        // example topGameId 100 and gameId 1001.
        assertEquals(List.of(100, 1001, 1, "", "com.pelvero.GYBaseActivity", "1_0_23", "debug"), List.of(GdInit.topGameId,
                GdInit.gameId, GdInit.channelId, GdInit.channelVer, GdInit.mainActivity, GdInit.oaidVer, GdInit.mainRun));
        // Dy takes the same two ids in other roles: Dy.gameId gets the game id 1001 and Dy.tgId
        // gets the top id 100.
        assertEquals(List.of(1001, 100, "pelvero", "dy"), List.of(Dy.gameId, Dy.tgId, Dy.gameName, Dy.channel));

        Application app = RuntimeEnvironment.getApplication();
        // The meta-data Bundle is edited in place through the shadow package manager, so the next
        // onCreate reads it without the removed keys.
        Bundle meta = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.remove("channelId");
        meta.remove("mainRun");
        meta.remove("msaOaidVer");
        String id = markDevice();
        // Cleared so the wait below only passes once this onCreate has set both values again.
        Dy.oaid = "";
        Dy.altRegMode = false;
        app.onCreate();
        // With the three keys gone, the defaults show: channelId 0, mainRun "release" and oaidVer
        // empty.
        assertEquals(List.of(0, "release", ""), List.of(GdInit.channelId, GdInit.mainRun, GdInit.oaidVer));
        waitUntil(() -> Dy.altRegMode && !Dy.oaid.isEmpty());
        assertEquals(oaidOf(id), Dy.oaid);
        // The config request must carry gid "1001", the game id read above.
        var config = SdkStubServer.lastRequest("sdk-config.example/get");
        assertEquals("shanyan", config.get("type"));
        assertEquals("1001", config.get("gid"));

        // no meta-data at all: it prints and the start goes on with the defaults
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        // A null Bundle must not stop onCreate; the game id falls back to 0 and the main activity
        // to empty.
        app.onCreate();
        assertEquals(List.of(0, "", "release"), List.of(GdInit.gameId, GdInit.mainActivity, GdInit.mainRun));
    }

    /** Permissions (23), "init" (first=1 until a code-1 answer), the main activity if one is named. */
    @Test
    public void splashAsksPermissionsThenPostsInitAndOpensTheGame() throws Exception {
        GdApplication.setPermission(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE});
        GdInit.infoBean = null;
        GdInit.oaid = null;
        // While init is down, no code-1 answer comes back, so the isFrist flag stays true (checked
        // below) and the next splash still sends first=1.
        SdkStubServer.setInitDown(true);
        String id = markDevice();
        GdSplashActivity splash = Robolectric.buildActivity(GdSplashActivity.class).setup().get();
        var asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(23, asked.requestCode);
        assertEquals(List.of(WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION, CAMERA), Arrays.asList(asked.requestedPermissions));
        // Nothing is posted while permissions are pending; init only starts from
        // onRequestPermissionsResult.
        assertNull(GdInit.infoBean);

        // The location permission is denied here, and init is still posted: one refusal does not
        // block the start.
        splash.onRequestPermissionsResult(23, asked.requestedPermissions, new int[]{0, -1, 0});
        var init = initFrom(id);
        // first is "1" because isFrist is still true; channel_id "1" comes from the meta-data.
        assertEquals(List.of("1", "1001", "100", "1", oaidOf(id)), List.of(init.get("first"), init.get("game_id"),
                init.get("tgid"), init.get("channel_id"), init.get("oaid")));
        waitUntil(() -> !GdInit.infoBean.getCookieStr().isEmpty());
        // The sleep plus 3000 ms of main-looper time let the splash's delayed hand-over to the
        // main activity run.
        Thread.sleep(100);
        idle(3000);
        assertEquals(GYBaseActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(GdInit.sharedPreferences.getBoolean("isFrist", true));

        // refused above, so still first; a code-1 answer clears it; with no main activity the splash stays
        SdkStubServer.setInitDown(false);
        // An empty main activity name leaves the splash with nothing to open.
        GdInit.mainActivity = "";
        grantAll();
        String again = markDevice();
        GdSplashActivity stays = Robolectric.buildActivity(GdSplashActivity.class).setup().get();
        assertEquals("1", initFrom(again).get("first"));
        waitUntil(() -> !GdInit.sharedPreferences.getBoolean("isFrist", true));
        idle(5000);
        Intent started;
        while ((started = shadowOf(stays).getNextStartedActivity()) != null) assertNull(started.getComponent());
        assertFalse(stays.isFinishing());
        // After the code-1 answer, a third splash sends init without a first field.
        String last = markDevice();
        Robolectric.buildActivity(GdSplashActivity.class).setup();
        assertNull(initFrom(last).get("first"));
    }

    /** The named version's OAID; a failed read keeps the earlier value. */
    @Test
    public void oaidFromTheNamedVersionElseKeptQuietly() {
        Application app = RuntimeEnvironment.getApplication();
        String id = markDevice();
        GdInit.oaid = null;
        GdInit.initData(app);
        // initData looks up the OAID off the main thread, so the test waits for the field.
        waitUntil(() -> GdInit.oaid != null);
        assertEquals(oaidOf(id), GdInit.oaid);

        GdInit.oaidVer = "1_0_10"; // its library is missing: the probe goes on to one that answers
        GdInit.oaid = null;
        ImeiOaidProviderHelper.getOaid(app);
        waitUntil(() -> GdInit.oaid != null);
        assertEquals(oaidOf(id), GdInit.oaid);

        // Without an ANDROID_ID the library has nothing to work from; the read fails, and 1000 ms
        // of idling lets it finish without overwriting "kept".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        GdInit.oaid = "kept";
        ImeiOaidProviderHelper.getOaid(app);
        idle(1000);
        assertEquals("kept", GdInit.oaid);
    }

    /** GdChannel forwards by reflection; when the channel throws, it prints, swallows and reports false. */
    @Test
    public void channelForwardsByReflectionAndSwallowsFailures() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown shows the quit dialog and still returns false.
        assertFalse(GdChannel.onKeyDown(activity, KeyEvent.KEYCODE_BACK, back));
        assertEquals("确定要退出游戏吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Reset so the null check at the end only sees dialogs opened after this point.
        ShadowAlertDialog.reset();
        // A null activity makes the forwarded call throw inside GdChannel, which reports false
        // instead.
        assertFalse(GdChannel.onKeyDown(null, KeyEvent.KEYCODE_BACK, back));
        GdChannel.gamePurchase(activity, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The web dialog's JS prompts (from the SDK's pages only), sized to the screen. */
    @Test
    @Config(qualifiers = "port-xxhdpi")
    public void webDialogAnswersJsPrompts() throws Exception {
        GYBaseActivity activity = startGame();
        waitUntil(() -> !GdInit.sharedPreferences.getBoolean("isFrist", true));
        String page = "https://sdk.example/static/event.html";
        // The event page is opened through Dy, and the fragment is found by tag.
        Dy.showWebViewUrl(page);
        web = shown(activity, "dysdk_webview_fragment").getView().findViewById(R.id.gdint_webview);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        int height = GdInit.infoBean.getMetrics().heightPixels;
        // The dialog is a sixth shorter than the screen; for a 1920-pixel screen, 1920 - 320 =
        // 1600.
        assertEquals(height - height / 6, ((RelativeLayout) web.getParent()).getLayoutParams().height);
        JsPromptResult other = new JsPromptResult(r -> { });
        // A prompt from a page outside the SDK URL is not handled: false is returned and no result
        // is set, so the WebView falls back to its default prompt.
        assertFalse(shadowOf(web).getWebChromeClient().onJsPrompt(web, "https://other.example/", "getDid", "", other));
        assertNull(other.getStringResult());

        assertEquals("ok", prompt("showLoading", ""));
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("ok", prompt("hideLoading", ""));
        assertFalse(loading.isShowing());

        // two posts in flight: each answer reaches its own prompt
        JsPromptResult first = ask("httpPost", "get@@@type=verifycode"), second = ask("httpPost", "nosuch@@@a=1");
        waitUntil(() -> first.getStringResult() != null && second.getStringResult() != null);
        String body = first.getStringResult();
        String device = SdkStubServer.lastRequest("get").get("device_id");
        // A code-1 answer whose result starts with the verify code the server issued for the
        // posting device.
        assertTrue(body, body.startsWith("{\"code\":1,\"result\":\"" + SdkStubServer.lastVerifyCode(device)));
        assertEquals("err", second.getStringResult());
        // getDid and getMac answer with whatever infoBean currently holds, so values set here come
        // straight back.
        GdInit.infoBean.setImeiId("860000000000001");
        GdInit.infoBean.setMacAddr("02:00:00:00:00:01");
        assertEquals("860000000000001", prompt("getDid", ""));
        assertEquals("02:00:00:00:00:01", prompt("getMac", ""));

        int uid = SdkStubServer.addAccount(unique("web"), "pwd123", "");
        String pay = "&type=webpay&pay_type=alipay&amount=6&goodsid=g1&payname=钻石&uid=";
        // A valid uid opens the pay page with an order number; uid 0 is refused with "err" and a
        // re-login toast.
        assertEquals("ok", prompt("pay", pay + uid));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://sdk.example/static/pay.html?order=DY"));
        assertEquals("err", prompt("pay", pay + 0));
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());

        // a server that takes the connection and never answers
        InfoBean real = GdInit.infoBean;
        // Port 0 picks a free port and the backlog of 5 lets the connection be accepted, but
        // nothing ever reads or answers. The post must give up and answer "err".
        try (ServerSocket stalled = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            GdInit.infoBean = new InfoBean() {
                @Override
                public String getSdkUrl() {
                    return "http://localhost:" + stalled.getLocalPort() + "/";
                }
            };
            assertEquals("err", prompt("httpPost", "init@@@a=1"));
        } finally {
            // Restored in finally so later prompts and tests use the real SDK URL even if the
            // assertion fails.
            GdInit.infoBean = real;
        }
    }

    /** A prompt from the SDK's own page. */
    private JsPromptResult ask(String message, String value) {
        // Built as if from the SDK's own event page, the only origin the client handles, and the
        // handled flag must be true.
        JsPromptResult result = new JsPromptResult(r -> { });
        String page = GdInit.infoBean.getSdkUrl() + "static/event.html";
        assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, page, message, value, result));
        return result;
    }

    private String prompt(String message, String value) {
        JsPromptResult result = ask(message, value);
        // Answers may arrive from a background request, so prompt waits for a result before
        // returning it.
        waitUntil(() -> result.getStringResult() != null);
        return result.getStringResult();
    }

    /** A fresh ANDROID_ID, which the channel posts as android_id and the OAID library works from. */
    private static String markDevice() {
        // nanoTime in hex gives each call a distinct id, so requests from earlier runs never
        // match.
        String id = Long.toHexString(System.nanoTime());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
        return id;
    }

    private static String oaidOf(String androidId) {
        // The OAID the library reports is expected to be the name-based (MD5, version 3) UUID of
        // "oaid:" plus the ANDROID_ID.
        return UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes()).toString();
    }

    private static Map<String, String> initFrom(String androidId) {
        // Waits until the newest init request carries this android_id, so an init left from an
        // earlier splash is never read.
        waitUntil(() -> SdkStubServer.lastRequest("init") != null
                && androidId.equals(SdkStubServer.lastRequest("init").get("android_id")));
        return SdkStubServer.lastRequest("init");
    }
}
