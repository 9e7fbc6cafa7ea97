package com.pelvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.Dysdk;
import com.galdario.dysdk.floating.DysdkFloatingMenuView;
import com.soldetix.init.GdChannel;
import com.soldetix.init.gd.Init;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import sdkserver.SdkStubServer;
import unnamed.BindPhoneDialog;
import unnamed.HttpRequestManager;

/** Issue 7: the floating ball's menu (job 10) and binding a phone from the account screen (job 11). */
@RunWith(RobolectricTestRunner.class)
public class FloatingMenuTest extends SdkTestBase {

    private String user;

    /** A fresh account logged in through the app's own login dialog; the ball is up afterwards. */
    private GYBaseActivity login(String phone) {
        user = "fm" + System.nanoTime() % 100000000;
        SdkStubServer.addAccount(user, "pw123", phone);
        Dy.extraItems.clear();
        SdkStubServer.setInitStatus(2);
        GYBaseActivity a;
        try {
            a = startGame();
        } finally {
            SdkStubServer.setInitStatus(-1);
        }
        GdChannel.gameLogin(a, info -> { });
        DialogFragment f = shown(a, "dysdk_login_fragment");
        type(f, R.id.dysdk_login_account_edit, user);
        type(f, R.id.dysdk_login_password_edit, "pw123");
        click(f, R.id.dysdk_login_btn);
        waitUntil(() -> Dy.statReporter != null);
        settle();
        return a;
    }

    /** Lets the requests in flight answer (HttpRequestManager keeps one callback, the latest). */
    private static void settle() {
        try {
            HttpRequestManager.getInstance().executor.submit(() -> { }).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T child(Activity a, Class<T> type) {
        ViewGroup content = a.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++)
            if (type.isInstance(content.getChildAt(i))) return type.cast(content.getChildAt(i));
        return null;
    }

    /** Opens the menu with the ball and returns the item showing the title. */
    private static ViewGroup item(Activity a, String title) {
        if (child(a, DysdkFloatingMenuView.class) == null) child(a, ImageView.class).performClick();
        ViewGroup menu = child(a, DysdkFloatingMenuView.class);
        for (int i = 0; i < menu.getChildCount(); i++)
            if (texts(menu.getChildAt(i)).endsWith(title + "\n")) return (ViewGroup) menu.getChildAt(i);
        return null;
    }

    private static <T extends DialogFragment> T tap(Activity a, String title, String tag) {
        item(a, title).performClick();
        return shown(a, tag);
    }

    private static boolean dot(Activity a, String title) {
        return item(a, title).getChildCount() == 2;
    }

    private static void type(DialogFragment f, int id, String text) {
        ((EditText) f.getView().findViewById(id)).setText(text);
    }

    private static void click(DialogFragment f, int id) {
        f.getView().findViewById(id).performClick();
    }

    private static String text(DialogFragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static String webUrl(Activity a) {
        DialogFragment web = shown(a, "dysdk_webview_fragment");
        web.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return web.getArguments().getString("webUrl");
    }

    @Test
    public void ballOpensTheMenuScreens() {
        GYBaseActivity a = login("");
        DialogFragment account = tap(a, "账号", "dysdk_user_fragment");
        assertNull(child(a, DysdkFloatingMenuView.class));
        assertTrue(texts(account.getView()), texts(account.getView()).contains("账号：" + user + "\n绑定手机：未绑定"));
        account.dismiss();
        DialogFragment kefu = tap(a, "客服", "dysdk_gzh_fragment");
        assertTrue(texts(kefu.getView()).contains("客服QQ：800012345\n客服电话：4000123456"));
        click(kefu, R.id.dysdk_wechat_call_btn);
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000123456", call.getDataString());
        kefu.dismiss();
        item(a, "签到").performClick();
        assertEquals("https://cdn.example/sdk/sign/index.html", webUrl(a));
        boolean[] out = {false};
        GdChannel.setAppLogoutListener(a, () -> out[0] = true);
        DialogFragment user2 = tap(a, "账号", "dysdk_user_fragment");
        click(user2, R.id.dysdk_user_logout_btn);
        waitUntil(() -> out[0] && !user2.isAdded());
        assertEquals("成功退出当前登陆", ShadowToast.getTextOfLatestToast());
        assertTrue(child(a, ImageView.class) != null);
        Init.quit();
        assertNull(child(a, ImageView.class));
    }

    @Test
    public void bindsAPhoneFromTheAccountScreen() {
        GYBaseActivity a = login("");
        DialogFragment account = tap(a, "账号", "dysdk_user_fragment");
        click(account, R.id.dysdk_user_bind_btn);
        BindPhoneDialog bind = shown(a, "dysdk_bind_phone_fragment");
        assertEquals(View.VISIBLE, bind.getView().findViewById(R.id.dysdk_bind_phone_layout_2).getVisibility());
        String phone = "139" + (System.nanoTime() % 100000000 + 100000000L) % 100000000;
        type(bind, R.id.dysdk_bind_phone_edit, phone);
        click(bind, R.id.dysdk_bind_getphonecode_ttf);
        waitUntil(() -> text(bind, R.id.dysdk_bind_getphonecode_ttf).endsWith("s"));
        assertEquals("60s", text(bind, R.id.dysdk_bind_getphonecode_ttf));
        type(bind, R.id.dysdk_bind_phonecode_edit, SdkStubServer.lastSmsCode(phone));
        click(bind, R.id.dysdk_bind_phone_btn);
        waitUntil(() -> !bind.isAdded());
        assertEquals(phone, SdkStubServer.accountInfo(user).get("phone"));
        assertTrue(texts(account.getView()).contains("绑定手机：" + phone));
    }

    @Test
    public void menuItemsFollowIsSignAndXzs() {
        SdkStubServer.setInitFlag("is_sign", 2);
        GYBaseActivity a;
        try {
            a = login("");
        } finally {
            SdkStubServer.setInitFlag("is_sign", 1);
        }
        item(a, "账号");
        String menu = texts(child(a, DysdkFloatingMenuView.class));
        assertTrue(menu, menu.contains("账号") && menu.indexOf("客服") < menu.indexOf("充值")
                && menu.indexOf("充值") < menu.indexOf("分享") && menu.contains("活动") && !menu.contains("签到"));
        assertTrue(dot(a, "充值"));
        assertFalse(dot(a, "账号"));
        tap(a, "充值", "dysdk_ptb_pay_fragment").dismiss();
        item(a, "分享").performClick();
        assertEquals("https://sdk.example/static/event.html?share=1", webUrl(a));
        item(a, "活动").performClick();
        assertEquals("https://sdk.example/static/event.html", webUrl(a));

        Dy.extraItems.clear();
        Dy.info.setIs_sign(0);
        Dysdk.getInstance().creatIcon(a);
        item(a, "账号");
        menu = texts(child(a, DysdkFloatingMenuView.class));
        assertTrue(menu, menu.contains("活动") && !menu.contains("签到") && !menu.contains("充值"));
        Dy.statReporter.setItemFlag("账号", "1");
        Dy.statReporter.setItemFlag("活动", "1");
        Dy.statReporter.setItemFlag("活动", "0");
        assertTrue(dot(a, "账号"));
        assertFalse(dot(a, "活动") || dot(a, "客服"));
    }

    @Test
    public void kefuAsksForPermissionsFirst() {
        GYBaseActivity a = login("");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DialogFragment kefu = tap(a, "客服", "dysdk_gzh_fragment");
        click(kefu, R.id.dysdk_wechat_call_btn);
        assertEquals(87, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(87, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要权限才能拨打电话", ShadowToast.getTextOfLatestToast());
        click(kefu, R.id.dysdk_wechat_save_btn);
        assertEquals(88, shadowOf(a).getLastRequestedPermission().requestCode);
        grantAll();
        shadowOf(a).clearNextStartedActivities();
        a.onRequestPermissionsResult(88, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        DialogFragment saved = shown(a, "dysdk_dialog_fragment");
        assertTrue(texts(saved.getView()).contains("公众号已保存到相册中"));
        a.onRequestPermissionsResult(87, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:4000123456", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void bindPhoneCodeBranches() {
        String own = "137" + (System.nanoTime() % 100000000 + 100000000L) % 100000000;
        GYBaseActivity a = login(own);
        click(tap(a, "账号", "dysdk_user_fragment"), R.id.dysdk_user_bind_btn);
        BindPhoneDialog bind = shown(a, "dysdk_bind_phone_fragment");
        assertEquals(View.VISIBLE, bind.getView().findViewById(R.id.dysdk_bind_phone_layout_1).getVisibility());
        assertEquals(own, text(bind, R.id.dysdk_bind_bind_phone));
        // empty fields: refused before any post
        Object edits = SdkStubServer.lastRequest("edit"), gets = SdkStubServer.lastRequest("get");
        click(bind, R.id.dysdk_bind_phone_btn_2);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        click(bind, R.id.dysdk_bind_phone_btn);
        assertEquals("手机号和验证码均不能为空", ShadowToast.getTextOfLatestToast());
        click(bind, R.id.dysdk_bind_getphonecode_ttf);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(edits, SdkStubServer.lastRequest("edit"));
        assertEquals(gets, SdkStubServer.lastRequest("get"));
        // -23: the session is gone, the code request logs in again
        Dysdk.getInstance().logout(r -> { });
        waitUntil(() -> Dy.loginStatus == 2);
        click(bind, R.id.dysdk_bind_getphonecode_ttf_2);
        waitUntil(() -> "自动登陆成功，请继续操作！".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        // the own number's code (mysmscode), confirmed with stup=1, opens the new number's layout
        click(bind, R.id.dysdk_bind_getphonecode_ttf_2);
        waitUntil(() -> SdkStubServer.lastSmsCode(own) != null);
        type(bind, R.id.dysdk_bind_phonecode_edit_2, SdkStubServer.lastSmsCode(own));
        click(bind, R.id.dysdk_bind_phone_btn_2);
        waitUntil(() -> bind.getView().findViewById(R.id.dysdk_bind_phone_layout_2).getVisibility() == View.VISIBLE);
        assertEquals("1", SdkStubServer.lastRequest("edit").get("stup"));
        // -100 after repeated code requests: the verify dialog, then the request again
        String phone = "138" + own.substring(3);
        type(bind, R.id.dysdk_bind_phone_edit, phone);
        for (int i = 0; i < 3 && Dy.isTagFree("dysdk_verigication_code_fragment"); i++) {
            click(bind, R.id.dysdk_bind_getphonecode_ttf);
            waitUntil(() -> text(bind, R.id.dysdk_bind_getphonecode_ttf).endsWith("s")
                    || !Dy.isTagFree("dysdk_verigication_code_fragment"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        }
        DialogFragment v = shown(a, "dysdk_verigication_code_fragment");
        waitUntil(() -> text(v, R.id.dysdk_verify_code_text).length() == 4);
        type(v, R.id.dysdk_verify_code_edit, text(v, R.id.dysdk_verify_code_text));
        click(v, R.id.dysdk_verify_btn);
        waitUntil(() -> text(bind, R.id.dysdk_bind_getphonecode_ttf).endsWith("s"));
        type(bind, R.id.dysdk_bind_phonecode_edit, SdkStubServer.lastSmsCode(phone));
        click(bind, R.id.dysdk_bind_phone_btn);
        waitUntil(() -> !bind.isAdded());
        assertEquals(phone, SdkStubServer.accountInfo(user).get("phone"));
        // -22: the SDK is initialised again
        BindPhoneDialog again = new BindPhoneDialog();
        again.show(Dy.fragmentManager, "dysdk_bind_phone_fragment");
        shown(a, "dysdk_bind_phone_fragment");
        again.handleBindResult("{\"code\":-22,\"result\":\"\"}");
        waitUntil(() -> "重新初始化成功，请继续操作".equals(ShadowToast.getTextOfLatestToast()));
    }
}
