package com.pelvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bytedance.applog.AppLog;
import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;
import com.soldetix.init.GdChannel;
import com.soldetix.init.bean.PurchaseBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import sdkserver.SdkStubServer;
import unnamed.PayDialogFragment;

/** Issue 6: the game's purchase (job 7) and its purchase report (job 9). */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends SdkTestBase {

    private static final String PAGE = "https://sdk.example/static/pay.html?order=";
    private GYBaseActivity activity;
    private String user;

    @After
    public void reset() {
        SdkStubServer.setInitStatus(-1);
        SdkStubServer.setInitFlag("is_ptb", 0);
        PayTask.setNextResult(null, null);
    }

    /** The game's login (auto-login of the saved account) of a fresh account with this bound phone. */
    private void login(String phone) {
        if (activity == null) {
            SdkStubServer.setInitStatus(1);
            activity = startGame();
        }
        user = "pay" + System.nanoTime();
        SdkStubServer.addAccount(user, "pw1", phone);
        Dy.saveAccount(activity, user, "pw1");
        boolean[] in = {false};
        GdChannel.gameLogin(activity, info -> in[0] = true);
        waitUntil(() -> in[0]);
    }

    private PayDialogFragment buy(int amount) {
        PurchaseBean b = new PurchaseBean();
        b.setGoodsName("元宝礼包");
        b.setGoodsId("g1");
        b.setAmount(amount);
        b.setPlayerId("r1");
        b.setPlayerName("甲");
        b.setServerId("s1");
        b.setCallback("cb");
        GdChannel.gamePurchase(activity, b);
        return shown(activity, "dysdk_pay_fragment");
    }

    private void install(String scheme) {
        ComponentName c = new ComponentName("app." + scheme, "app." + scheme + ".Pay");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme(scheme);
        pm.addIntentFilterForActivity(c, f);
    }

    private static void waitToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String sent(String path, String key) {
        return SdkStubServer.lastRequest(path).get(key);
    }

    private static String started() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null ? null : i.getDataString();
    }

    /** Job 7: dialog with goods and amount; weixin pays on the server's page; on return the order is queried once. */
    @Test
    public void gamePurchasePaysByWeixinAndQueriesTheOrderOnReturn() {
        login("");
        install("weixin");
        PayDialogFragment pay = buy(6);
        String screen = texts(pay.getView());
        for (String s : new String[]{"元宝礼包", "6.00元", "微信支付", "支付宝", "平台币支付"}) assertTrue(screen, screen.contains(s));

        pay.weixinButton.performClick();
        waitUntil(() -> shadowOf(pay.webView).getLastLoadedUrl() != null);
        assertEquals("wxpay", sent("pay", "type"));
        assertEquals("6", sent("pay", "amount"));
        assertEquals("元宝礼包", sent("pay", "payname"));
        assertEquals(PAGE + pay.orderId + "&redirect_url=sdk.example%3A%2F%2F", shadowOf(pay.webView).getLastLoadedUrl());
        assertEquals("https://sdk.example", shadowOf(pay.webView).getLastAdditionalHttpHeaders().get("Referer"));

        // The page hands over to Weixin, then comes back through the return address.
        WebViewClient page = shadowOf(pay.webView).getWebViewClient();
        assertTrue(page.shouldOverrideUrlLoading(pay.webView, "weixin://wap/pay?prepayid=1"));
        assertEquals("weixin://wap/pay?prepayid=1", started());
        assertTrue(page.shouldOverrideUrlLoading(pay.webView, "sdk.example://"));
        int toasts = ShadowToast.shownToastCount();
        game.pause().resume().pause().resume();
        waitToast("支付失败，有可能为网络延迟");
        assertEquals("payinfo", sent("get", "type"));
        assertEquals(pay.orderId, sent("get", "orderid"));
        waitUntil(() -> activity.getFragmentManager().findFragmentByTag("dysdk_pay_fragment") == null);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    /** Without the apps: weixin refused, alipay on the H5 page; dypay: bound phone, set password (2), pay password (1). */
    @Test
    public void payRoadsFollowInstalledAppsAndTheDypayAnswer() {
        login("");
        PayDialogFragment pay = buy(6);
        pay.weixinButton.performClick();
        assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
        pay.dypayButton.performClick();
        assertEquals("你还未绑定手机", ShadowToast.getTextOfLatestToast());
        pay.alipayButton.performClick();
        DialogFragment h5 = shown(activity, "dysdk_webview_fragment");
        assertEquals("alih5pay", sent("pay", "type"));
        assertEquals(PAGE + pay.orderId, h5.getArguments().getString("webUrl"));
        h5.dismiss();

        login("139" + String.valueOf(System.nanoTime()).substring(0, 8));
        pay.dypayButton.performClick();
        DialogFragment set = shown(activity, "dysdk_pay_setpwd_fragment");
        ((EditText) set.getView().findViewById(R.id.dysdk_set_pay_pwd_edit)).setText("2580");
        ((EditText) set.getView().findViewById(R.id.dysdk_set_pay_pwd_edit_2)).setText("2580");
        set.getView().findViewById(R.id.dysdk_set_pay_pwd_btn).performClick();
        waitToast("设置成功");
        assertEquals("2580", SdkStubServer.accountInfo(user).get("pay_pwd"));

        pay.dypayButton.performClick();
        DialogFragment pwd = shown(activity, "dysdk_pay_pwd_fragment");
        assertEquals("dypay", sent("pay", "type"));
        assertEquals(pay.orderId, pwd.getArguments().getString("orderId"));
        ((EditText) pwd.getView().findViewById(R.id.dysdk_pay_pwd_edit)).setText("2580");
        pwd.getView().findViewById(R.id.dysdk_pay_pwd_btn).performClick();
        waitToast("余额不足");
        assertEquals(pay.orderId, sent("pay", "orderid"));
    }

    /** Alipay app: PayTask's status decides — unpaid shows its memo, "4000" takes the H5 road, "9000" closes as paid. */
    @Test
    public void alipayResultStatusBranches() {
        login("");
        install("alipays");
        PayDialogFragment pay = buy(6);
        pay.alipayButton.performClick();
        waitToast("用户取消，订单未支付");
        assertEquals("alipay", sent("pay", "type"));
        assertTrue(pay.payUrl.startsWith("out_trade_no=" + pay.orderId));

        PayTask.setNextResult("4000", "系统繁忙");
        pay.alipayButton.performClick();
        DialogFragment h5 = shown(activity, "dysdk_webview_fragment");
        assertEquals("alih5pay", sent("pay", "type"));
        assertEquals(PAGE + pay.orderId, h5.getArguments().getString("webUrl"));

        PayTask.setNextResult("9000", "");
        pay.alipayButton.performClick();
        waitToast("支付成功");
        waitUntil(() -> activity.getFragmentManager().findFragmentByTag("dysdk_pay_fragment") == null);
    }

    /** The pay web view: app schemes go to the apps, return addresses mark a query, other pages load with the Referer. */
    @Test
    public void payWebViewRoutesUrls() {
        activity = startGame();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PayDialogFragment pay = buy(6);
        WebViewClient page = shadowOf(pay.webView).getWebViewClient();
        assertTrue(page.shouldOverrideUrlLoading(pay.webView, "weixin://wap/pay?p=1"));
        assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(page.shouldOverrideUrlLoading(pay.webView, "alipays://platformapi/startApp?p=1"));
        assertNull(started());
        install("weixin");
        install("alipays");
        assertTrue(page.shouldOverrideUrlLoading(pay.webView, "weixin://wap/pay?p=2"));
        assertEquals("weixin://wap/pay?p=2", started());
        assertTrue(page.shouldOverrideUrlLoading(pay.webView, "alipays://platformapi/startApp?p=2"));
        assertEquals("alipays://platformapi/startApp?p=2", started());

        assertTrue(page.shouldOverrideUrlLoading(pay.webView, "intent://pay#Intent;end"));
        assertFalse(pay.needsOrderQuery);
        assertNull(shadowOf(pay.webView).getLastLoadedUrl());
        assertTrue(page.shouldOverrideUrlLoading(pay.webView, "https://cpdata.sdk.example/startapp?o=1"));
        assertTrue(pay.needsOrderQuery);
        assertNull(shadowOf(pay.webView).getLastLoadedUrl());

        for (String url : new String[]{"https://sdk.example/static/event.html", "https://wx.tenpay.com/cgi-bin/mweb?p=3"}) {
            assertTrue(page.shouldOverrideUrlLoading(pay.webView, url));
            assertEquals(url, shadowOf(pay.webView).getLastLoadedUrl());
            assertEquals(Dy.info.getSdkUrl(), shadowOf(pay.webView).getLastAdditionalHttpHeaders().get("Referer"));
        }
    }

    /** A positive is_ptb hides dypay, its word included; the amount keeps two decimals. */
    @Test
    public void isPtbHidesDypay() {
        SdkStubServer.setInitFlag("is_ptb", 1);
        activity = startGame();
        PayDialogFragment pay = buy(648);
        waitUntil(() -> pay.weixinButton.getHeight() > 0);
        assertTrue(texts(pay.getView()).contains("648.00元"));
        assertEquals(View.GONE, pay.dypayButton.getVisibility());
        assertFalse(pay.dypayButton.performClick());
        ViewGroup buttons = (ViewGroup) pay.dypayButton.getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View v = buttons.getChildAt(i);
            if (v instanceof TextView && "平台币支付".contentEquals(((TextView) v).getText())) assertEquals(0, v.getHeight());
            else if (v instanceof TextView) assertTrue(v.getHeight() > 0);
        }
    }

    /** Job 9: GdChannel.onPurchase reaches the toutiao module's report, on the registration day only. */
    @Test
    public void onPurchaseReportsOnTheRegistrationDayOnly() {
        activity = startGame();
        int n = AppLog.events.size();
        GdChannel.onPurchase(activity, 6);
        assertEquals(n, AppLog.events.size());

        Dy.regListener.callback();
        GdChannel.onPurchase(activity, 6);
        String report = AppLog.events.get(AppLog.events.size() - 1);
        assertTrue(report, report.contains("\"event\":\"purchase\"") && report.contains("\"currency_amount\":6"));

        n = AppLog.events.size();
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() - 86400000L));
        activity.getSharedPreferences("DYSDK_TOUTIAO_INFO", Context.MODE_PRIVATE).edit().putString("user_reg_time", yesterday).commit();
        GdChannel.onPurchase(activity, 6);
        assertEquals(n, AppLog.events.size());
    }
}
