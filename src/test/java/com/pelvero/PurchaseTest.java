/*
 * Drives the purchase flow under Robolectric against SdkStubServer. login saves a fresh account
 * and auto-logs in, and buy opens the pay dialog for a 6-unit item. The tests then press the pay
 * buttons and check three things: the form fields the server received, the URLs the pay web view
 * loads or hands to other apps, and the toasts. install makes a URL scheme resolve to a registered
 * activity, so the SDK treats that app as present, and started consumes the next launched
 * activity. The last test checks that the purchase report reaches AppLog only on the registration
 * day.
 */
package com.pelvero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.*;
import android.view.*;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bytedance.applog.AppLog;
import com.galdario.dysdk.*;
import com.soldetix.init.GdChannel;
import com.soldetix.init.bean.PurchaseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.*;

import sdkserver.SdkStubServer;
import unnamed.PayDialogFragment;

/** Purchase and its report. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends SdkTestBase {

    /**
     * The tests append the order id to this prefix and, for the Weixin page, a redirect_url
     * holding the encoded return address.
     */
    private static final String PAGE = "https://sdk.example/static/pay.html?order=";
    /**
     * Kept across login calls so a second login in the same test reuses the running game and its
     * open pay dialog.
     */
    private GYBaseActivity activity;
    private String user;

    /** Auto-login of a fresh saved account with this phone. */
    private void login(String phone) {
        // The first call starts the game with login status 1 (auto-login); later calls keep the
        // existing activity.
        if (activity == null) activity = startGame(1);
        user = unique("pay");
        // The account is registered on the server and saved on the device, which is what lets the
        // auto-login pick it up; an empty phone means no phone is bound.
        SdkStubServer.addAccount(user, "pw1", phone);
        Dy.saveAccount(activity, user, "pw1");
        boolean[] in = {false};
        GdChannel.gameLogin(activity, info -> in[0] = true);
        waitUntil(() -> in[0]);
    }

    private PayDialogFragment buy() {
        PurchaseBean b = new PurchaseBean();
        b.setGoodsName("元宝礼包");
        b.setAmount(6);
        GdChannel.gamePurchase(activity, b);
        return shown(activity, "dysdk_pay_fragment");
    }

    /** An app that opens the scheme's links. */
    private void install(String scheme) {
        // Package and class both come from the scheme; "weixin", for example, gives
        // weixin/weixin.Pay, and the filter makes VIEW intents with that scheme resolve to it.
        ComponentName app = new ComponentName(scheme, scheme + ".Pay");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme(scheme);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, links);
    }

    private static String sent(String path, String key) {
        return SdkStubServer.lastRequest(path).get(key);
    }

    private static String started() {
        // Each call pops one entry from the application's queue of started activities, so a second
        // call sees only later launches; null means nothing was started.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null ? null : i.getDataString();
    }

    /** Weixin pays on the server's page; on return the order is queried once. */
    @Test
    public void gamePurchasePaysByWeixinAndQueriesTheOrderOnReturn() {
        login("");
        install("weixin");
        PayDialogFragment pay = buy();
        assertTrue(texts(pay.getView()).contains("元宝礼包\n6.00元"));

        pay.weixinButton.performClick();
        // The page loads only after the answer to the pay request arrives, so the checks wait for
        // it.
        waitUntil(() -> shadowOf(pay.webView).getLastLoadedUrl() != null);
        assertEquals("wxpay", sent("pay", "type"));
        assertEquals("6", sent("pay", "amount"));
        assertEquals("元宝礼包", sent("pay", "payname"));
        assertEquals(PAGE + pay.orderId + "&redirect_url=sdk.example%3A%2F%2F", shadowOf(pay.webView).getLastLoadedUrl());
        assertEquals("https://sdk.example", shadowOf(pay.webView).getLastAdditionalHttpHeaders().get("Referer"));

        // The page hands over to Weixin, then comes back through the return address.
        WebViewClient page = shadowOf(pay.webView).getWebViewClient();
        // true means the web view did not load the URL itself; because install("weixin") made the
        // scheme resolvable, the link was started as an activity.
        assertTrue(page.shouldOverrideUrlLoading(pay.webView, "weixin://wap/pay?prepayid=1"));
        assertEquals("weixin://wap/pay?prepayid=1", started());
        assertTrue(page.shouldOverrideUrlLoading(pay.webView, "sdk.example://"));
        // Counting toasts now lets the final assertion prove that the two resume cycles produce
        // exactly one query result.
        int toasts = ShadowToast.shownToastCount();
        game.pause().resume().pause().resume();
        toastSays("支付失败，有可能为网络延迟");
        assertEquals("payinfo", sent("get", "type"));
        assertEquals(pay.orderId, sent("get", "orderid"));
        waitUntil(() -> activity.getFragmentManager().findFragmentByTag("dysdk_pay_fragment") == null);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    /** Without apps: weixin refused, alipay H5; dypay: phone, set password, pay password; Alipay app's answers. */
    @Test
    public void payRoadsFollowInstalledAppsAndTheAnswers() {
        login("");
        PayDialogFragment pay = buy();
        pay.weixinButton.performClick();
        assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
        pay.dypayButton.performClick();
        assertEquals("你还未绑定手机", ShadowToast.getTextOfLatestToast());
        pay.alipayButton.performClick();
        // With no alipays app installed, Alipay falls back to the H5 page, whose URL carries no
        // redirect_url.
        DialogFragment h5 = shown(activity, "dysdk_webview_fragment");
        assertEquals("alih5pay", sent("pay", "type"));
        assertEquals(PAGE + pay.orderId, h5.getArguments().getString("webUrl"));
        // Dismissed so that a later shown() on the same tag waits for a new dialog instead of
        // returning this one.
        h5.dismiss();

        // unique("139") gives 139 followed by eight digits, an 11-digit phone number; this account
        // replaces the one without a phone.
        login(unique("139"));
        pay.dypayButton.performClick();
        // With no pay password on the account, the first dypay click opens the set-password dialog
        // instead of payment.
        DialogFragment set = shown(activity, "dysdk_pay_setpwd_fragment");
        type(set, R.id.dysdk_set_pay_pwd_edit, "2580");
        type(set, R.id.dysdk_set_pay_pwd_edit_2, "2580");
        click(set, R.id.dysdk_set_pay_pwd_btn);
        toastSays("设置成功");
        // The server now holds the password the dialog sent.
        assertEquals("2580", SdkStubServer.accountInfo(user).get("pay_pwd"));
        pay.dypayButton.performClick();
        DialogFragment pwd = shown(activity, "dysdk_pay_pwd_fragment");
        assertEquals("dypay", sent("pay", "type"));
        assertEquals(pay.orderId, pwd.getArguments().getString("orderId"));
        type(pwd, R.id.dysdk_pay_pwd_edit, "2580");
        click(pwd, R.id.dysdk_pay_pwd_btn);
        // The password dialog submits the order it was opened with, and the server refuses it.
        toastSays("余额不足");
        assertEquals(pay.orderId, sent("pay", "orderid"));

        // With the alipays scheme present, the app path is taken; PayTask answers a cancellation
        // unless a result was set beforehand.
        install("alipays");
        pay.alipayButton.performClick();
        toastSays("用户取消，订单未支付");
        assertEquals("alipay", sent("pay", "type"));
        assertTrue(pay.payUrl.startsWith("out_trade_no=" + pay.orderId));
        // Status 4000 makes the SDK fall back to the H5 page with type alih5pay.
        PayTask.setNextResult("4000", "系统繁忙");
        pay.alipayButton.performClick();
        shown(activity, "dysdk_webview_fragment");
        assertEquals("alih5pay", sent("pay", "type"));
        // Status 9000 ends in the success toast, and the pay dialog closes.
        PayTask.setNextResult("9000", "");
        pay.alipayButton.performClick();
        toastSays("支付成功");
        waitUntil(() -> activity.getFragmentManager().findFragmentByTag("dysdk_pay_fragment") == null);
    }

    /** The pay web view routes app schemes, order-query marks and pages (with Referer); is_ptb hides dypay. */
    @Test
    public void payWebViewRoutesUrlsAndIsPtbHidesDypay() {
        // Set before the game starts, because the init answer carries the flag.
        SdkStubServer.setInitFlag("is_ptb", 1);
        activity = startGame();
        // Robolectric now throws when a started activity has no match, yet the unmatched alipays
        // link below returns true and starts nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PayDialogFragment pay = buy();
        WebViewClient page = shadowOf(pay.webView).getWebViewClient();
        assertTrue(page.shouldOverrideUrlLoading(pay.webView, "alipays://platformapi/startApp?p=1"));
        assertNull(started());
        install("alipays");
        assertTrue(page.shouldOverrideUrlLoading(pay.webView, "alipays://platformapi/startApp?p=2"));
        assertEquals("alipays://platformapi/startApp?p=2", started());
        assertTrue(page.shouldOverrideUrlLoading(pay.webView, "intent://pay#Intent;end"));
        assertFalse(pay.needsOrderQuery);
        // A link on the cpdata host sets needsOrderQuery and is not loaded in the view.
        assertTrue(page.shouldOverrideUrlLoading(pay.webView, "https://cpdata.sdk.example/startapp?o=1"));
        assertTrue(pay.needsOrderQuery);
        assertNull(shadowOf(pay.webView).getLastLoadedUrl());
        // Ordinary pages are still reported as handled, but the view loads them itself, sending
        // the SDK URL as Referer.
        for (String url : new String[]{"https://sdk.example/static/event.html", "https://wx.tenpay.com/cgi-bin/mweb?p=3"}) {
            assertTrue(page.shouldOverrideUrlLoading(pay.webView, url));
            assertEquals(url, shadowOf(pay.webView).getLastLoadedUrl());
            assertEquals(Dy.info.getSdkUrl(), shadowOf(pay.webView).getLastAdditionalHttpHeaders().get("Referer"));
        }

        // Heights are zero until layout has run, so the check waits for a measured button.
        waitUntil(() -> pay.weixinButton.getHeight() > 0);
        assertEquals(View.GONE, pay.dypayButton.getVisibility());
        ViewGroup buttons = (ViewGroup) pay.dypayButton.getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View v = buttons.getChildAt(i);
            // Among the TextView children, only the one whose text is "平台币支付" has zero height.
            if (v instanceof TextView) assertEquals("平台币支付".contentEquals(((TextView) v).getText()), v.getHeight() == 0);
        }
    }

    /** onPurchase is reported on the registration day only; a register is reported once. */
    @Test
    public void onPurchaseReportsOnTheRegistrationDayOnly() {
        activity = startGame();
        int n = AppLog.events.size();
        // Before any register, onPurchase adds no event.
        GdChannel.onPurchase(activity, 6);
        assertEquals(n, AppLog.events.size());

        // Two register callbacks add only one event.
        Dy.regListener.callback();
        Dy.regListener.callback();
        assertEquals(n + 1, AppLog.events.size());
        GdChannel.onPurchase(activity, 6);
        String report = AppLog.events.get(AppLog.events.size() - 1);
        assertTrue(report, report.contains("\"event\":\"purchase\"") && report.contains("\"currency_amount\":6"));

        n = AppLog.events.size();
        // One day before now, formatted in the same yyyy-MM-dd form the SDK stores under
        // user_reg_time.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() - 86400000L));
        // commit() writes synchronously, so the onPurchase call that follows reads the older
        // registration date and reports nothing.
        activity.getSharedPreferences("DYSDK_TOUTIAO_INFO", Context.MODE_PRIVATE).edit().putString("user_reg_time", yesterday).commit();
        GdChannel.onPurchase(activity, 6);
        assertEquals(n, AppLog.events.size());
    }
}
