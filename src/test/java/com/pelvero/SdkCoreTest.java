package com.pelvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.Dysdk;
import com.galdario.dysdk.R;
import com.galdario.dysdk.modle.DysdkHttpBean;
import com.galdario.dysdk.modle.DysdkInfoBean;
import com.galdario.dysdk.modle.DysdkResBean;
import com.soldetix.init.GdChannel;
import com.soldetix.init.bean.ReportingLogBean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import sdkserver.SdkStubServer;
import unnamed.HttpRequestManager;
import unnamed.PwdRegFragment;
import unnamed.SpCache;

/** Issue 4: the SDK core against the stand-in server (jobs 3, 8, 12, 13, 14, 15) and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest extends SdkTestBase {

    @After
    public void resetServer() {
        SdkStubServer.setInitStatus(-1);
        SdkStubServer.setVersion("1.0.1");
        SdkStubServer.setAd(0, 0);
        SdkStubServer.setInitFlag("need_bind", 0);
        SdkStubServer.setInitFlag("need_fcm", 0);
        SdkStubServer.setInitFlag("is_ptb", 0);
        SdkStubServer.setInitFlag("is_sign", 1);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the pending requests and their answers: the manager hands every answer to the latest callback. */
    private static DysdkHttpBean post(String path, String params) {
        drain();
        DysdkHttpBean[] r = new DysdkHttpBean[1];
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

    /** The game asks for a login and the player types the account into the login dialog. */
    private void loginAs(GYBaseActivity a, String user, String pwd) {
        String token = Dy.info.getTokenInfo() == null ? "" : Dy.info.getTokenInfo().getToken();
        GdChannel.gameLogin(a, info -> { });
        View v = shown(a, "dysdk_login_fragment").getView();
        ((EditText) v.findViewById(R.id.dysdk_login_account_edit)).setText(user);
        ((EditText) v.findViewById(R.id.dysdk_login_password_edit)).setText(pwd);
        v.findViewById(R.id.dysdk_login_btn).performClick();
        waitUntil(() -> Dy.info.getTokenInfo() != null && !token.equals(Dy.info.getTokenInfo().getToken()));
    }

    private GYBaseActivity startLoggedIn(String user) {
        SdkStubServer.addAccount(user, "pw1234", "");
        SdkStubServer.setInitStatus(2);
        GYBaseActivity a = startGame();
        loginAs(a, user, "pw1234");
        return a;
    }

    @Test
    public void job3_initAnswerFillsTheSdkAndTheCookieGoesBack() throws Exception {
        SdkStubServer.setInitFlag("need_bind", 1);
        SdkStubServer.setInitFlag("need_fcm", 1);
        SdkStubServer.setInitFlag("is_ptb", 1);
        SdkStubServer.setInitFlag("is_sign", 2);
        startGame();
        assertEquals("800012345", Dy.info.getKefuInfo().getQq());
        assertEquals("4000123456", Dy.info.getKefuInfo().getTel());
        assertEquals("分享", Dy.info.getXzs().getJSONObject(0).getString("title"));
        assertEquals(2, Dy.info.getXzs().length());
        assertEquals(Arrays.asList(1, 1, 1, 2), Arrays.asList(Dy.info.getNeedBind(), Dy.info.getNeedFcm(),
                Dy.info.getIs_ptb(), Dy.info.getIs_sign()));
        assertEquals(3, Dy.loginStatus);
        assertTrue(Dy.cache.getString("gdsdk_tmp_user", "").matches("dy\\d{7}@@@@[0-9a-f]{8}"));

        String cookie = Dy.reservedText;
        assertTrue(cookie, cookie.startsWith("DYSID="));
        // The server keeps the session it is sent back and makes a new one otherwise.
        post("get", "&type=verifycode");
        assertEquals(cookie, Dy.reservedText);
        game.pause().stop();
        assertEquals(cookie, new SpCache(app()).getString("my_cookie_data", ""));
    }

    @Test
    public void job8_gameLogPostsPlayerFieldsSigned() throws Exception {
        GYBaseActivity a = startLoggedIn("g" + System.nanoTime());
        String player = "p" + System.nanoTime();
        ReportingLogBean bean = new ReportingLogBean();
        bean.setType(2);
        bean.setPlayerId(player);
        bean.setPlayerName("勇者");
        bean.setServerId("s9");
        bean.setServerName("一区");
        bean.setLevel("12");
        bean.setPower(1500);
        GdChannel.gameLog(a, bean);
        waitUntil(() -> SdkStubServer.lastRequest("gamelog") != null
                && player.equals(SdkStubServer.lastRequest("gamelog").get("player_id")));
        Map<String, String> f = SdkStubServer.lastRequest("gamelog");
        assertEquals("2", f.get("type"));
        assertEquals("勇者", f.get("player_name"));
        assertEquals("s9", f.get("server_id"));
        assertEquals(String.valueOf(Dy.info.getUserInfo().getUid()), f.get("uid"));
        JSONObject data = new JSONObject(f.get("data"));
        assertEquals("一区", data.getString("serverName"));
        assertEquals("12", data.getString("level"));
        assertEquals(1500, data.getInt("power"));

        String signed = "&uid=" + f.get("uid") + "&server_id=s9&time=" + f.get("time") + "&sign=";
        assertEquals(1, new JSONObject(post("gamelog", signed + f.get("sign")).getReturnData()).getInt("code"));
        JSONObject refused = new JSONObject(post("gamelog", signed + Dy.md5("x")).getReturnData());
        assertEquals("签名错误", refused.getString("result"));
    }

    @Test
    public void job12_newerServerVersionDownloadsAndInstalls() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SdkStubServer.setVersion("1.0.2");
        GYBaseActivity a = startGame();
        DialogFragment alert = shown(a, "dysdk_dialog_fragment");
        assertTrue(texts(alert.getView()).contains("检测到新版本"));
        alert.getView().findViewById(R.id.dysdk_alert_confirm_btn).performClick();

        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request req = shadowOf(dm).getRequest(0);
        assertEquals("https://sdk.example/static/game.apk", shadowOf(req).getUri().toString());
        assertEquals(new File(Dy.apkPath).getAbsolutePath(), shadowOf(req).getDestination().getPath());

        assertTrue(new File(Dy.apkPath).createNewFile());
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
                .forEach(w -> w.broadcastReceiver.onReceive(w.context, done));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.pelvero/external/game.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void job13_registerWithShareOpensTheRedPacket() {
        GYBaseActivity a = startGame();
        assertTrue(Dy.cache.getBoolean("isShare", false));
        GdChannel.gameLogin(a, info -> { });
        DialogFragment reg = shown(a, "dysdk_reg_fragment");
        reg.getView().findViewById(reg instanceof PwdRegFragment ? R.id.dysdk_pwd_reg_btn
                : R.id.dysdk_account_reg_btn).performClick();
        DialogFragment red = shown(a, "dysdk_red_packet_fragment");
        assertEquals("check", SdkStubServer.lastRequest("share").get("type"));
        String code = SdkStubServer.accountInfo(Dy.info.getUserInfo().getUname()).get("share_code");
        assertTrue(texts(red.getView()).contains("分享码：" + code));
    }

    @Test
    public void job14_adAfterLoginOpensTheEventPageAndNoAdOpensNothing() {
        String user = "a" + System.nanoTime();
        GYBaseActivity a = startLoggedIn(user);
        drain();
        assertTrue(Dy.isTagFree("dysdk_ad_fragment"));

        SdkStubServer.setAd(320, 180);
        boolean[] out = new boolean[1];
        GdChannel.gameLogout(a, () -> out[0] = true);
        waitUntil(() -> out[0]);
        loginAs(a, user, "pw1234");
        DialogFragment ad = shown(a, "dysdk_ad_fragment");
        ImageView img = ad.getView().findViewById(R.id.dysdk_ad_img);
        assertEquals(Dy.dp2px(320), img.getLayoutParams().width);
        assertEquals(Dy.dp2px(180), img.getLayoutParams().height);
        waitUntil(() -> img.getDrawable() != null);
        img.performClick();
        DialogFragment web = shown(a, "dysdk_webview_fragment");
        assertEquals("https://sdk.example/static/event.html", web.getArguments().getString("webUrl"));
    }

    @Test
    public void job15_checkGdtLogsInAndGetFcmIsTheUsers() {
        GYBaseActivity a = startGame();
        DysdkResBean failed = gdt(a, "o" + System.nanoTime(), "");
        assertEquals(1, failed.getCode());
        assertEquals("验证失败", failed.getMsg());

        String openId = "o" + System.nanoTime();
        assertEquals(0, gdt(a, openId, "tok").getCode());
        String user = Dy.info.getUserInfo().getUname();
        assertEquals(user, Dy.accounts.get(0).getUsername());
        assertEquals(0, Dysdk.getInstance().getFcm());
        SdkStubServer.setFcm(user, 1);
        assertEquals(0, gdt(a, openId, "tok").getCode());
        assertEquals(user, Dy.info.getUserInfo().getUname());
        assertEquals(1, Dysdk.getInstance().getFcm());
    }

    @Test
    public void savedAccountsComeLastUsedFirstAndDatabaseRowsMoveToTheFile() {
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
            Dy.saveAccount(app(), "u2", "p2b");
            assertEquals(Arrays.asList("u2", "u3", "u1"), Dy.accountNames);
            assertEquals("p2b", Dy.accounts.get(0).getPassword());
            assertFalse(file.exists());

            Dy.useLocalStore = true;
            Dy.reloadAccounts(app());
            assertEquals(Arrays.asList("u2", "u3", "u1"), Dy.accountNames);
            assertTrue(Dy.dbHelper_login.queryAll().isEmpty());
            Dy.saveAccount(app(), "u1", "p1c");
            Dy.initDeviceInfo(app());
            Dy.reloadAccounts(app());
            assertEquals(Arrays.asList("u1", "u2", "u3"), Dy.accountNames);
            assertEquals("p1c", Dy.accounts.get(0).getPassword());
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
        assertFalse(new SpCache(app()).getBoolean("isShare", false));
        cache.commit();
        SpCache again = new SpCache(app());
        assertTrue(again.getBoolean("isShare", false));
        assertEquals("dy1@@@@pw", again.getString("gdsdk_tmp_user", ""));
    }

    @Test
    public void httpErrorsGiveCodeOneForAStatusAndTwoForNoServer() {
        Dy.initDeviceInfo(app());
        DysdkHttpBean notFound = post("nosuch", "");
        assertEquals(1, notFound.getCode());
        assertEquals("网络状态出错", notFound.getMsg());
        Dy.info = new DysdkInfoBean() {
            @Override
            public String getSdkUrl() {
                return "https://nohost.invalid/";
            }
        };
        DysdkHttpBean noServer = post("init", "");
        assertEquals(2, noServer.getCode());
        assertEquals("请求失败", noServer.getMsg());
    }
}
