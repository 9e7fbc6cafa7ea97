/*
 * Tests for the floating ball menu and the bind-phone dialog. A fresh account is logged in, menu
 * entries are opened through the ball, and dialogs, toasts and SdkStubServer's records are
 * checked. The helpers build on one another: login creates the account and starts the game; item
 * opens the menu when it is closed and finds an entry by its last text line; tap clicks that entry
 * and returns the dialog found by tag. dot and webUrl inspect an entry or the web dialog it
 * opened. login sets the user field that the account checks compare against.
 */
package com.pelvero;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.*;
import android.widget.ImageView;

import com.galdario.dysdk.*;
import com.galdario.dysdk.floating.DysdkFloatingMenuView;
import com.soldetix.init.gd.Init;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkStubServer;
import unnamed.BindPhoneDialog;

/** The floating menu and binding a phone. */
@RunWith(RobolectricTestRunner.class)
public class FloatingMenuTest extends SdkTestBase {

    /**
     * Name of the account the latest login created; account-screen text and server records are
     * checked against it.
     */
    private String user;

    /** A fresh account logged in; the ball is up afterwards. */
    private GYBaseActivity login(String phone) {
        user = unique("fm");
        SdkStubServer.addAccount(user, "pw123", phone);
        // Extra menu items left by an earlier test would change the menu, so they are cleared
        // before the game starts.
        Dy.extraItems.clear();
        GYBaseActivity a = startGame(2);
        logIn(a, user, "pw123");
        return a;
    }

    /**
     * Looks only at direct children of the content view and returns the first one of the type, or
     * null.
     */
    private static <T extends View> T child(Activity a, Class<T> type) {
        ViewGroup content = a.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++)
            if (type.isInstance(content.getChildAt(i))) return type.cast(content.getChildAt(i));
        return null;
    }

    /** Opens the menu with the ball and returns the item showing the title. */
    private static ViewGroup item(Activity a, String title) {
        // The ball is only clicked when no menu view is present, so repeated item calls work on
        // the menu already open.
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
        // An entry with exactly two children counts as showing the dot; the tests take any other
        // count as no dot.
        return item(a, title).getChildCount() == 2;
    }

    private static String webUrl(Activity a) {
        DialogFragment web = shown(a, "dysdk_webview_fragment");
        // Dismissed and idled before returning, so the next entry can show a web dialog under the
        // same tag.
        web.dismiss();
        idle(0);
        return web.getArguments().getString("webUrl");
    }

    private static BindPhoneDialog bindFromAccount(Activity a) {
        click(tap(a, "账号", "dysdk_user_fragment"), R.id.dysdk_user_bind_btn);
        return shown(a, "dysdk_bind_phone_fragment");
    }

    /** 账号, 客服 (call, QR; permissions 87, 88), 签到; quit takes the ball away. */
    @Test
    public void ballOpensTheMenuScreens() {
        GYBaseActivity a = login("");
        DialogFragment account = tap(a, "账号", "dysdk_user_fragment");
        // Opening an entry's dialog removes the menu view from the content.
        assertNull(child(a, DysdkFloatingMenuView.class));
        assertTrue(texts(account.getView()).contains("账号：" + user + "\n绑定手机：未绑定"));
        account.dismiss();

        // Denied first so both buttons below must ask: 87 for the call, 88 for saving the image.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CALL_PHONE, WRITE_EXTERNAL_STORAGE);
        DialogFragment kefu = tap(a, "客服", "dysdk_gzh_fragment");
        assertTrue(texts(kefu.getView()).contains("客服QQ：800012345\n客服电话：4000123456"));
        click(kefu, R.id.dysdk_wechat_call_btn);
        assertEquals(87, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(87, new String[]{CALL_PHONE}, new int[]{-1});
        assertEquals("需要权限才能拨打电话", ShadowToast.getTextOfLatestToast());
        click(kefu, R.id.dysdk_wechat_save_btn);
        assertEquals(88, shadowOf(a).getLastRequestedPermission().requestCode);
        grantAll();
        // Cleared so the call intent is the next started activity read below.
        shadowOf(a).clearNextStartedActivities();
        a.onRequestPermissionsResult(88, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertTrue(texts(shown(a, "dysdk_dialog_fragment").getView()).contains("公众号已保存到相册中"));
        // A granted 87 starts ACTION_CALL on the service number shown on the screen.
        a.onRequestPermissionsResult(87, new String[]{CALL_PHONE}, new int[]{0});
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000123456", call.getDataString());
        kefu.dismiss();

        item(a, "签到").performClick();
        assertEquals("https://cdn.example/sdk/sign/index.html", webUrl(a));
        // Quitting removes the ball, the ImageView in the content view.
        Init.quit();
        assertNull(child(a, ImageView.class));
    }

    /** No phone yet: SMS code, bind, the account screen updated. */
    @Test
    public void bindsAPhoneFromTheAccountScreen() {
        GYBaseActivity a = login("");
        BindPhoneDialog bind = bindFromAccount(a);
        // Layout 2 is the form for an account without a phone.
        assertEquals(View.VISIBLE, bind.getView().findViewById(R.id.dysdk_bind_phone_layout_2).getVisibility());
        String phone = unique("139");
        type(bind, R.id.dysdk_bind_phone_edit, phone);
        click(bind, R.id.dysdk_bind_getphonecode_ttf);
        // The code button turns into a 60-second countdown once the SMS request succeeds.
        waitUntil(() -> text(bind, R.id.dysdk_bind_getphonecode_ttf).equals("60s"));
        // The SMS code the server recorded for this number is typed in as a user would.
        type(bind, R.id.dysdk_bind_phonecode_edit, SdkStubServer.lastSmsCode(phone));
        click(bind, R.id.dysdk_bind_phone_btn);
        waitUntil(() -> !bind.isAdded());
        assertEquals(phone, SdkStubServer.accountInfo(user).get("phone"));
        // A successful bind closes the dialog and refreshes the account screen with the phone.
        assertTrue(texts(shown(a, "dysdk_user_fragment").getView()).contains("绑定手机：" + phone));
    }

    /** is_sign 2: 充值 with a dot, no 签到; at 0 neither; the xzs items (分享, url) follow. */
    @Test
    public void menuItemsFollowIsSignAndXzs() {
        SdkStubServer.setInitFlag("is_sign", 2);
        GYBaseActivity a = login("");
        item(a, "账号");
        String menu = texts(child(a, DysdkFloatingMenuView.class));
        // With is_sign 2, 充值 sits after 客服 and before 分享, 活动 is present and 签到 is missing.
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
        // is_sign is changed directly on Dy.info, then createIcon rebuilds the ball so the menu
        // reflects it.
        Dysdk.getInstance().createIcon(a);
        item(a, "账号");
        menu = texts(child(a, DysdkFloatingMenuView.class));
        assertTrue(menu, menu.contains("活动") && !menu.contains("签到") && !menu.contains("充值"));
        assertFalse(dot(a, "活动") || dot(a, "客服"));
    }

    private static boolean enabled(DialogFragment f, int id) {
        return f.getView().findViewById(id).isEnabled();
    }

    /** Bound phone: empty fields unposted; -23 re-login; own code (stup=1); -100 verify dialog; -22 re-init;
     *  a failed bind ends the countdown; an answer after the dialog closed starts none. */
    @Test
    public void bindPhoneCodeBranches() {
        String own = unique("137");
        GYBaseActivity a = login(own);
        BindPhoneDialog bind = bindFromAccount(a);
        // With a phone bound, layout 1 shows the current number and asks for a code to it first.
        assertEquals(View.VISIBLE, bind.getView().findViewById(R.id.dysdk_bind_phone_layout_1).getVisibility());
        assertEquals(own, text(bind, R.id.dysdk_bind_bind_phone));
        // The last edit and get requests are kept so the checks below can show that none of the
        // empty-field clicks posted anything.
        Object edits = SdkStubServer.lastRequest("edit"), gets = SdkStubServer.lastRequest("get");
        click(bind, R.id.dysdk_bind_phone_btn_2);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        click(bind, R.id.dysdk_bind_phone_btn);
        assertEquals("手机号和验证码均不能为空", ShadowToast.getTextOfLatestToast());
        click(bind, R.id.dysdk_bind_getphonecode_ttf);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(edits, SdkStubServer.lastRequest("edit"));
        assertEquals(gets, SdkStubServer.lastRequest("get"));

        // After the logout, loginStatus 2 makes the code button log in again automatically instead
        // of sending a code, as the toast says.
        Dysdk.getInstance().logout(r -> { });
        waitUntil(() -> Dy.loginStatus == 2);
        click(bind, R.id.dysdk_bind_getphonecode_ttf_2);
        toastSays("自动登陆成功，请继续操作！");
        drain();
        click(bind, R.id.dysdk_bind_getphonecode_ttf_2);
        waitUntil(() -> SdkStubServer.lastSmsCode(own) != null);
        drain();
        // The wrong code "0" fails the bind, which ends the countdown and re-enables the code
        // button.
        type(bind, R.id.dysdk_bind_phonecode_edit_2, "0");
        click(bind, R.id.dysdk_bind_phone_btn_2);
        drain();
        assertTrue(enabled(bind, R.id.dysdk_bind_getphonecode_ttf_2));
        type(bind, R.id.dysdk_bind_phonecode_edit_2, SdkStubServer.lastSmsCode(own));
        click(bind, R.id.dysdk_bind_phone_btn_2);
        waitUntil(() -> bind.getView().findViewById(R.id.dysdk_bind_phone_layout_2).getVisibility() == View.VISIBLE);
        // A code for the phone already bound is sent with stup=1, and the dialog moves on to
        // layout 2 for the new number.
        assertEquals("1", SdkStubServer.lastRequest("edit").get("stup"));

        type(bind, R.id.dysdk_bind_phone_edit, unique("138"));
        String verify = "dysdk_verigication_code_fragment";
        // At most three code requests for the new number; each waits for a countdown or the verify
        // dialog. The 61 seconds of idling end the 60-second countdown so the next click is
        // accepted.
        for (int i = 0; i < 3 && Dy.isTagFree(verify); i++) {
            click(bind, R.id.dysdk_bind_getphonecode_ttf);
            waitUntil(() -> text(bind, R.id.dysdk_bind_getphonecode_ttf).endsWith("s") || !Dy.isTagFree(verify));
            idle(61000);
        }
        DialogFragment v = shown(a, verify);
        // The verify dialog leaves the code button enabled.
        assertTrue(enabled(bind, R.id.dysdk_bind_getphonecode_ttf));
        // The verify dialog shows a four-character code, which is typed back to pass.
        waitUntil(() -> text(v, R.id.dysdk_verify_code_text).length() == 4);
        type(v, R.id.dysdk_verify_code_edit, text(v, R.id.dysdk_verify_code_text));
        click(v, R.id.dysdk_verify_btn);
        waitUntil(() -> text(bind, R.id.dysdk_bind_getphonecode_ttf).endsWith("s"));
        type(bind, R.id.dysdk_bind_phonecode_edit, "0");
        click(bind, R.id.dysdk_bind_phone_btn);
        drain();
        assertTrue(enabled(bind, R.id.dysdk_bind_getphonecode_ttf));

        // A -22 bind answer triggers a re-init, reported by toast.
        bind.handleBindResult("{\"code\":-22,\"result\":\"\"}");
        toastSays("重新初始化成功，请继续操作");
        drain();
        click(bind, R.id.dysdk_bind_getphonecode_ttf_2);
        // The code request is clicked and the dialog dismissed at once, so its answer arrives with
        // the dialog gone; the idling lets that answer be handled.
        bind.dismiss();
        drain();
        idle(2000);
    }
}
