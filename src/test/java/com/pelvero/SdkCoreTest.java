/*
 * Exercises the SDK core against SdkStubServer. The areas covered are the init request and its
 * session cookie, signed game logs, version update with download and install, the red packet after
 * register, the ad after login, gdt login and fcm, saved-account ordering across database and
 * file, SpCache commits, and HTTP error codes. post and gdt first drain pending requests, then
 * issue one call and run the main looper until its callback fires. Tests that change statics such
 * as Dy.altRegMode, Dy.useLocalStore or SDK_INT set them back in finally blocks so later tests see
 * the usual values.
 */
package com.pelvero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Build;
import android.os.Environment;
import android.widget.ImageView;

import com.galdario.dysdk.*;
import com.galdario.dysdk.modle.DysdkHttpBean;
import com.galdario.dysdk.modle.DysdkInfoBean;
import com.galdario.dysdk.modle.DysdkResBean;
import com.soldetix.init.*;
import com.soldetix.init.bean.ReportingLogBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.*;
import java.util.*;

import sdkserver.SdkStubServer;
import unnamed.*;

/** The SDK core: init, game log, update, red packet, ad, gdt login and fcm. */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest extends SdkTestBase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** One request and its answer; pending requests go first. */
    private static DysdkHttpBean post(String path, String params) {
        // Earlier requests finish first, so the looper work they queue is done before this call
        // starts.
        drain();
        DysdkHttpBean[] r = new DysdkHttpBean[1];
        // The callback runs on the main looper, so waitUntil idles the looper until it fills r[0].
        HttpRequestManager.getInstance().post(path, params, b -> r[0] = b);
        waitUntil(() -> r[0] != null);
        return r[0];
    }

    private static DysdkResBean gdt(Context c, String openId, String token) {
        drain();
        DysdkResBean[] r = new DysdkResBean[1];
        Dysdk.getInstance().checkGdt(c, 1, openId, token, b -> r[0] = b);
        waitUntil(() -> r[0] != null);
        return r[0];
    }

    private GYBaseActivity startLoggedIn(String user) {
        SdkStubServer.addAccount(user, "pw1234", "");
        // Status 2 makes the game open the login dialog, which logIn fills in.
        GYBaseActivity a = startGame(2);
        logIn(a, user, "pw1234");
        return a;
    }

    /** The FragmentManager handed over; after permission 85 the init answer fills the SDK; the cookie is kept. */
    @Test
    public void initAnswerFillsTheSdkAndTheCookieGoesBack() throws Exception {
        // These flags go into the next init answer, and the final assertion reads them back from
        // Dy.info.
        SdkStubServer.setInitFlag("need_bind", 1);
        SdkStubServer.setInitFlag("need_fcm", 1);
        SdkStubServer.setInitFlag("is_ptb", 1);
        SdkStubServer.setInitFlag("is_sign", 2);
        // Cleared so the later wait depends on this test's init answer; the assertNull below shows
        // nothing is filled before permissions are granted.
        Dy.info = null;
        // Built directly, without the splash, so permissions are not yet granted and the activity
        // asks for them under request code 85.
        game = Robolectric.buildActivity(GYBaseActivity.class).setup();
        assertSame(game.get().getFragmentManager(), GdInit.fragmentManager);
        var asked = shadowOf(game.get()).getLastRequestedPermission();
        assertEquals(85, asked.requestCode);
        assertNull(Dy.info);
        grantAll();
        // new int[n] is all zeros, which is PERMISSION_GRANTED, so every requested permission
        // counts as granted.
        game.get().onRequestPermissionsResult(85, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        waitUntil(() -> Dy.info.getKefuInfo() != null);
        assertEquals("1", SdkStubServer.lastRequest("init").get("sdk_type"));
        assertEquals("800012345", Dy.info.getKefuInfo().getQq());
        assertEquals("分享", Dy.info.getXzs().getJSONObject(0).getString("title"));
        assertEquals(List.of(1, 1, 1, 2), List.of(Dy.info.getNeedBind(), Dy.info.getNeedFcm(),
                Dy.info.getIs_ptb(), Dy.info.getIs_sign()));
        // With no login status set on the server, the SDK ends at status 3.
        assertEquals(3, Dy.loginStatus);
        // The temporary user is stored as "dy" plus seven digits, then "@@@@", then eight hex
        // characters.
        assertTrue(Dy.cache.getString("gdsdk_tmp_user", "").matches("dy\\d{7}@@@@[0-9a-f]{8}"));

        String cookie = Dy.cookie;
        assertTrue(cookie, cookie.startsWith("DYSID="));
        // A later answer on the same session leaves Dy.cookie unchanged.
        post("get", "&type=verifycode");
        assertEquals(cookie, Dy.cookie);
        post("static/event.html", ""); // a 200 that sets no cookie keeps the session
        assertEquals(cookie, Dy.cookie);
        // Stopping the activity writes the cookie to SpCache under my_cookie_data, where a new
        // SpCache instance reads it.
        game.pause().stop();
        assertEquals(cookie, new SpCache(app()).getString("my_cookie_data", ""));
    }

    @Test
    public void gameLogPostsPlayerFieldsSigned() throws Exception {
        GYBaseActivity a = startLoggedIn(unique("g"));
        String player = unique("p");
        ReportingLogBean bean = new ReportingLogBean();
        bean.setType(2);
        bean.setPlayerId(player);
        bean.setServerId("s9");
        bean.setLevel("12");
        GdChannel.gameLog(a, bean);
        // An earlier test's gamelog may still be the last one, so the wait matches on this test's
        // player id.
        waitUntil(() -> SdkStubServer.lastRequest("gamelog") != null
                && player.equals(SdkStubServer.lastRequest("gamelog").get("player_id")));
        var f = SdkStubServer.lastRequest("gamelog");
        assertEquals("2", f.get("type"));
        assertEquals(String.valueOf(Dy.info.getUserInfo().getUid()), f.get("uid"));
        assertEquals("12", new JSONObject(f.get("data")).getString("level"));
        // the server takes the same fields and sign
        String signed = "&uid=" + f.get("uid") + "&server_id=s9&time=" + f.get("time") + "&sign=" + f.get("sign");
        assertEquals(1, new JSONObject(post("gamelog", signed).getReturnData()).getInt("code"));
    }

    @Test
    public void newerServerVersionDownloadsAndInstalls() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Newer than the 1.0.1 that the base class resets to, so the update dialog appears.
        SdkStubServer.setVersion("1.0.2");
        GYBaseActivity a = startGame();
        DialogFragment alert = shown(a, "dysdk_dialog_fragment");
        assertTrue(texts(alert.getView()).contains("检测到新版本"));
        click(alert, R.id.dysdk_alert_confirm_btn);

        // The first request queued with DownloadManager fetches the server's APK into Dy.apkPath.
        var req = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        assertEquals("https://sdk.example/static/game.apk", shadowOf(req).getUri().toString());
        assertEquals(new File(Dy.apkPath).getAbsolutePath(), shadowOf(req).getDestination().getPath());

        // The file must exist before the completion broadcast so that the receiver has an APK to
        // install.
        assertTrue(new File(Dy.apkPath).createNewFile());
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // idle(0) runs the queued broadcast receiver on the main looper.
        idle(0);
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The APK is offered through a content URI with read permission granted, not as a file
        // path.
        assertEquals("content://com.pelvero/external/game.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Forces the API level to N to run installApk's branch for that level; the finally block
        // sets it to VANILLA_ICE_CREAM so later tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N);
        try {
            new Dy.DysdkDownloadReceiver().installApk(app(), Dy.apkPath);
            assertEquals("content", shadowOf(app()).getNextStartedActivity().getData().getScheme());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }

    /** A register (on AccountReg, as without one-key login) opens the red packet. */
    @Test
    public void registerWithShareOpensTheRedPacket() {
        GYBaseActivity a = startGame();
        // The init answer has already turned sharing on in the cache.
        assertTrue(Dy.cache.getBoolean("isShare", false));
        // false makes login show the AccountReg dialog; it is set back to true in finally even if
        // a step fails.
        Dy.altRegMode = false;
        try {
            GdChannel.gameLogin(a, info -> { });
            DialogFragment reg = shown(a, "dysdk_reg_fragment");
            // The dialog offers a generated account ("dy" and digits) and a password.
            assertTrue(texts(reg.getView()).matches("(?s).*账号：dy\\d+\n密码：\\w+\n.*"));
            click(reg, R.id.dysdk_account_reg_btn);
        } finally {
            Dy.altRegMode = true;
        }
        DialogFragment red = shown(a, "dysdk_red_packet_fragment");
        assertEquals("check", SdkStubServer.lastRequest("share").get("type"));
        // The share code the server assigned to the newly registered user must appear in the red
        // packet dialog.
        String code = SdkStubServer.accountInfo(Dy.info.getUserInfo().getUname()).get("share_code");
        assertTrue(texts(red.getView()).contains("分享码：" + code));
    }

    @Test
    public void adAfterLoginOpensTheEventPageAndNoAdOpensNothing() {
        String user = unique("a");
        GYBaseActivity a = startLoggedIn(user);
        // The base class resets the server to no ad, so the first login shows none.
        assertTrue(Dy.isTagFree("dysdk_ad_fragment"));

        // An ad of 320 by 180 dp shows only on the next login, so the test logs out and in again.
        SdkStubServer.setAd(320, 180);
        boolean[] out = new boolean[1];
        GdChannel.gameLogout(a, () -> out[0] = true);
        waitUntil(() -> out[0]);
        logIn(a, user, "pw1234");
        DialogFragment ad = shown(a, "dysdk_ad_fragment");
        ImageView img = ad.getView().findViewById(R.id.dysdk_ad_img);
        assertEquals(Dy.dp2px(320), img.getLayoutParams().width);
        assertEquals(Dy.dp2px(180), img.getLayoutParams().height);
        // The image loads asynchronously, so the click waits until a drawable is set.
        waitUntil(() -> img.getDrawable() != null);
        img.performClick();
        DialogFragment web = shown(a, "dysdk_webview_fragment");
        assertEquals("https://sdk.example/static/event.html", web.getArguments().getString("webUrl"));
    }

    @Test
    public void checkGdtLogsInAndGetFcmIsTheUsers() {
        GYBaseActivity a = startGame();
        // An empty token fails verification with code 1.
        DysdkResBean failed = gdt(a, unique("o"), "");
        assertEquals(1, failed.getCode());
        assertEquals("验证失败", failed.getMsg());

        String openId = unique("o");
        // A valid token logs in and saves the account first in Dy.accounts.
        assertEquals(0, gdt(a, openId, "tok").getCode());
        String user = Dy.info.getUserInfo().getUname();
        assertEquals(user, Dy.accounts.get(0).getUsername());
        assertEquals(0, Dysdk.getInstance().getFcm());
        SdkStubServer.setFcm(user, 1);
        // The same openId logs the same user in again, and this time the fcm value the server set
        // comes back.
        assertEquals(0, gdt(a, openId, "tok").getCode());
        assertEquals(user, Dy.info.getUserInfo().getUname());
        assertEquals(1, Dysdk.getInstance().getFcm());
    }

    /** Saved accounts: last used first; database rows move to the file in order. */
    @Test
    public void savedAccountsComeLastUsedFirstAndDatabaseRowsMoveToTheFile() {
        // Device info and the game directory must exist before the account file path is built.
        Dy.initDeviceInfo(app());
        Dy.createGameDir();
        File file = new File(Dy.gameDir, "dysdk_accounts.json");
        file.delete();
        boolean keep = Dy.useLocalStore;
        try {
            Dy.useLocalStore = false;
            Dy.saveAccount(app(), "u1", "p1");
            Dy.saveAccount(app(), "u2", "p2");
            Dy.saveAccount(app(), "u3", "p3");
            // Saving u2 again moves it to the front and replaces its password, so saves of u1, u2,
            // u3, u2 give u2, u3, u1.
            Dy.saveAccount(app(), "u2", "p2b");
            assertEquals(List.of("u2", "u3", "u1"), Dy.accountNames);
            assertEquals("p2b", Dy.accounts.get(0).getPassword());
            assertFalse(file.exists());

            Dy.useLocalStore = true;
            // Reloading with the local store on moves the database rows into the file in the same
            // order and empties the database.
            Dy.reloadAccounts(app());
            assertEquals(List.of("u2", "u3", "u1"), Dy.accountNames);
            assertTrue(Dy.dbHelper_login.queryAll().isEmpty());
            Dy.saveAccount(app(), "u1", "p1c");
            // Re-initialising and reloading reads the file back, with the re-saved u1 now first.
            Dy.initDeviceInfo(app());
            Dy.reloadAccounts(app());
            assertEquals(List.of("u1", "u2", "u3"), Dy.accountNames);
            assertTrue(file.exists());
        } finally {
            Dy.useLocalStore = keep;
        }
    }
    @Test
    public void spCacheKeepsTypesOnceCommitted() {
        SpCache cache = new SpCache(app());
        cache.put("isShare", true);
        cache.put("gdsdk_tmp_user", "dy1@@@@pw");
        // Until commit, put is not visible to a new SpCache instance.
        assertFalse(new SpCache(app()).getBoolean("isShare", false));
        cache.commit();
        assertTrue(new SpCache(app()).getBoolean("isShare", false));
        assertEquals("dy1@@@@pw", new SpCache(app()).getString("gdsdk_tmp_user", ""));
    }

    @Test
    public void httpErrorsGiveCodeOneForAStatusAndTwoForNoServer() throws Exception {
        Dy.initDeviceInfo(app());
        // An unknown path answers with an HTTP error status, which becomes code 1.
        assertEquals(List.of(1, "网络状态出错"), codeAndMsg(post("nosuch", "")));
        // two requests in flight: each answer reaches its own caller
        DysdkHttpBean[] two = new DysdkHttpBean[2];
        // Both requests are in flight at once; code 0 for the valid path and 1 for the unknown one
        // show that the answers were not swapped.
        HttpRequestManager.getInstance().post("get", "&type=verifycode", b -> two[0] = b);
        HttpRequestManager.getInstance().post("nosuch", "", b -> two[1] = b);
        waitUntil(() -> two[0] != null && two[1] != null);
        assertEquals(List.of(0, 1), List.of(two[0].getCode(), two[1].getCode()));
        // a server that takes the connection and never answers
        try (ServerSocket stalled = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // Only getSdkUrl is overridden, so every request goes to the silent socket.
            Dy.info = new DysdkInfoBean() {
                @Override
                public String getSdkUrl() {
                    return "http://localhost:" + stalled.getLocalPort() + "/";
                }
            };
            assertEquals(List.of(2, "请求失败"), codeAndMsg(post("init", "")));
        }
        // Names under .invalid are reserved never to resolve, so the request fails before
        // connecting, also with code 2.
        Dy.info = new DysdkInfoBean() {
            @Override
            public String getSdkUrl() {
                return "https://nohost.invalid/";
            }
        };
        assertEquals(List.of(2, "请求失败"), codeAndMsg(post("init", "")));
    }

    /**
     * Combines code and message so that one assertEquals checks both.
     */
    private static List<Object> codeAndMsg(DysdkHttpBean bean) {
        return List.of(bean.getCode(), bean.getMsg());
    }
}
