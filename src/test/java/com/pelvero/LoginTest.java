package com.pelvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;
import com.soldetix.init.GdChannel;
import com.soldetix.init.bean.LoginInfoBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

import sdkserver.SdkStubServer;
import unnamed.AccountRegFragment;
import unnamed.PwdRegFragment;

/** Issue 5: login, register, logout and quit, from GdChannel.gameLogin on the started game. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SdkTestBase {
    private final LoginInfoBean[] got = new LoginInfoBean[1];

    private GYBaseActivity start(int status) {
        SdkStubServer.setInitStatus(status);
        try {
            return startGame();
        } finally {
            SdkStubServer.setInitStatus(-1);
        }
    }

    private DialogFragment login(GYBaseActivity a, String tag) {
        GdChannel.gameLogin(a, info -> got[0] = info);
        return shown(a, tag);
    }

    private JSONObject loggedIn() {
        waitUntil(() -> got[0] != null);
        assertEquals(0, got[0].getStatus());
        return got[0].getData();
    }

    private static void type(DialogFragment f, int id, String text) {
        ((EditText) f.getView().findViewById(id)).setText(text);
    }

    private static void tap(DialogFragment f, int id) {
        f.getView().findViewById(id).performClick();
    }

    private static void toastSays(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String unique(String prefix) {
        return prefix + String.format("%08d", System.nanoTime() / 1000 % 100000000);
    }

    /** Job 4: the login dialog (status 2) refuses empty fields and wrong passwords, logs the right one in. */
    @Test
    public void loginDialogGivesTheGameItsTokenOnTheRightPassword() throws Exception {
        String user = unique("u");
        int uid = SdkStubServer.addAccount(user, "pw1", "");
        GYBaseActivity a = start(2);
        ViewGroup content = a.findViewById(android.R.id.content);
        int views = content.getChildCount();
        DialogFragment f = login(a, "dysdk_login_fragment");
        type(f, R.id.dysdk_login_account_edit, user);
        type(f, R.id.dysdk_login_password_edit, "");
        tap(f, R.id.dysdk_login_btn);
        assertEquals("账号和密码均不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(f.getView().findViewById(R.id.dysdk_login_btn).isEnabled());

        type(f, R.id.dysdk_login_password_edit, "wrong");
        tap(f, R.id.dysdk_login_btn);
        toastSays("密码错误");
        assertEquals(user, SdkStubServer.lastRequest("login").get("userAccount"));
        assertNull(got[0]);

        type(f, R.id.dysdk_login_password_edit, "pw1");
        tap(f, R.id.dysdk_login_btn);
        JSONObject data = loggedIn();
        assertEquals(uid, data.getInt("uid"));
        assertEquals(uid, (int) SdkStubServer.tokenUid(data.getString("token")));
        assertTrue(Math.abs(data.getLong("time") - System.currentTimeMillis() / 1000) < 60);
        assertEquals(1001, data.getInt("gid"));
        assertEquals(user, Dy.accounts.get(0).getUsername());
        assertEquals(views + 1, content.getChildCount());
        waitUntil(() -> a.getFragmentManager().findFragmentByTag("dysdk_login_fragment") == null);
    }

    /** The login dialog lists the saved accounts, the last first: a tap fills one in, a long press removes it. */
    @Test
    public void loginDialogListsAndRemovesSavedAccounts() {
        GYBaseActivity a = start(2);
        String u1 = unique("s"), u2 = unique("t");
        Dy.saveAccount(a, u1, "p1");
        Dy.saveAccount(a, u2, "p2");
        DialogFragment f = login(a, "dysdk_login_fragment");
        EditText account = f.getView().findViewById(R.id.dysdk_login_account_edit);
        EditText pwd = f.getView().findViewById(R.id.dysdk_login_password_edit);
        assertEquals(u2, account.getText().toString());
        tap(f, R.id.dysdk_login_more_ttf);
        ListView list = f.getView().findViewById(R.id.dysdk_login_account_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        int i = Dy.accountNames.indexOf(u1);
        list.performItemClick(null, i, i);
        assertEquals(u1 + "/p1", account.getText() + "/" + pwd.getText());
        list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
        assertEquals("已删除账号 " + u1, ShadowToast.getTextOfLatestToast());
        assertFalse(Dy.accountNames.contains(u1));
        assertEquals("", account.getText().toString());
    }

    /** Status 1: the last saved account is logged in after the delay, without a tap. */
    @Test
    public void autoLoginLogsInTheLastSavedAccount() throws Exception {
        String user = unique("a");
        int uid = SdkStubServer.addAccount(user, "pw2", "");
        GYBaseActivity a = start(1);
        Dy.saveAccount(a, user, "pw2");
        DialogFragment f = login(a, "dysdk_auto_login_fragment");
        assertTrue(texts(f.getView()).contains(user));
        assertNull(got[0]);
        assertEquals(uid, loggedIn().getInt("uid"));
        assertEquals(user, SdkStubServer.lastRequest("login").get("userAccount"));
    }

    /** Job 5: a new device's first screen registers its temporary account, screenshot saved, toutiao told. */
    @Test
    public void temporaryAccountRegistersAndReachesToutiao() throws Exception {
        GYBaseActivity a = startGame();
        int events = AppLog.events.size();
        DialogFragment f = login(a, "dysdk_reg_fragment");
        assertTrue(f instanceof PwdRegFragment);
        String user = ((TextView) f.getView().findViewById(R.id.dysdk_pwd_reg_user)).getText().toString().substring(3);
        type(f, R.id.dysdk_pwd_reg_pwd_edit, "mine77");
        tap(f, R.id.dysdk_pwd_reg_btn);
        assertEquals("账号密码已保存到相册中", ShadowToast.getTextOfLatestToast());
        int uid = loggedIn().getInt("uid");
        assertEquals(SdkStubServer.accountInfo(user).get("uid"), String.valueOf(uid));
        assertEquals("mine77", SdkStubServer.accountInfo(user).get("pwd"));
        assertEquals(user, Dy.accounts.get(0).getUsername());
        assertEquals(events + 1, AppLog.events.size());
        assertTrue(AppLog.events.get(events).contains("register"));
    }

    /** The temporary account shows on PwdReg with one-key login set up, on AccountReg without. */
    @Test
    public void temporaryAccountScreenFollowsAltRegMode() {
        GYBaseActivity a = startGame();
        assertTrue(Dy.altRegMode);
        Dy.altRegMode = false;
        try {
            DialogFragment f = login(a, "dysdk_reg_fragment");
            assertTrue(f instanceof AccountRegFragment);
            String shown = texts(f.getView());
            assertTrue(shown, shown.matches("(?s).*账号：dy\\d+\n密码：\\w+\n.*"));
        } finally {
            Dy.altRegMode = true;
        }
    }

    /** Phone register from the login dialog: counted-down SMS code, -29 for a known number, then a new one. */
    @Test
    public void phoneRegisterWithSmsCodeAndKnownNumber() throws Exception {
        String known = unique("135");
        SdkStubServer.addAccount(unique("k"), "pw", known);
        GYBaseActivity a = start(2);
        tap(login(a, "dysdk_login_fragment"), R.id.dysdk_login_reg_ttf);
        DialogFragment p = shown(a, "dysdk_phone_reg_fragment");
        TextView getCode = p.getView().findViewById(R.id.dysdk_phone_reg_getcode_ttf);

        type(p, R.id.dysdk_phone_reg_phone_edit, known);
        tap(p, R.id.dysdk_phone_reg_getcode_ttf);
        waitUntil(() -> getCode.getText().toString().matches("\\d+s"));
        assertFalse(getCode.isEnabled());
        type(p, R.id.dysdk_phone_reg_code_edit, SdkStubServer.lastSmsCode(known));
        tap(p, R.id.dysdk_phone_reg_btn);
        toastSays("手机号已注册");
        tap(p, R.id.dysdk_phone_reg_onekey_btn);
        assertEquals("手机号已注册，请使用短信注册", ShadowToast.getTextOfLatestToast());
        assertNull(got[0]);

        String phone = unique("136");
        type(p, R.id.dysdk_phone_reg_phone_edit, phone);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", getCode.getText().toString());
        tap(p, R.id.dysdk_phone_reg_getcode_ttf);
        waitUntil(() -> SdkStubServer.lastSmsCode(phone) != null);
        type(p, R.id.dysdk_phone_reg_code_edit, SdkStubServer.lastSmsCode(phone));
        tap(p, R.id.dysdk_phone_reg_btn);
        String uid = loggedIn().getString("uid");
        assertEquals(SdkStubServer.accountInfo(phone).get("uid"), uid);
        assertEquals(phone, SdkStubServer.accountInfo(phone).get("phone"));
        assertEquals(phone, Dy.accounts.get(0).getUsername());
    }

    /** One-key login asks for the phone permission (89), then logs in the SIM's own number. */
    @Test
    public void oneKeyLoginUsesTheSimNumberAfterPermission89() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String phone = unique("137");
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(phone);
        GYBaseActivity a = start(2);
        tap(login(a, "dysdk_login_fragment"), R.id.dysdk_login_reg_ttf);
        DialogFragment p = shown(a, "dysdk_phone_reg_fragment");
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        tap(p, R.id.dysdk_phone_reg_onekey_btn);
        assertEquals(89, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        a.onRequestPermissionsResult(89, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        JSONObject data = loggedIn();
        assertEquals("shanyan", SdkStubServer.lastRequest("login").get("type"));
        assertEquals(SdkStubServer.accountInfo(phone).get("uid"), data.getString("uid"));
    }

    /** The toutiao module reports a registration once per tgid. */
    @Test
    public void toutiaoReportsRegisterOncePerTgid() {
        Application app = RuntimeEnvironment.getApplication();
        int events = AppLog.events.size();
        com.galdario.dytoutiaosdk.Init.applicationOnCreate(app, 7, "1", "gd");
        com.galdario.dytoutiaosdk.Init.onRegister();
        com.galdario.dytoutiaosdk.Init.onRegister();
        assertEquals(events + 1, AppLog.events.size());
        com.galdario.dytoutiaosdk.Init.applicationOnCreate(app, 8, "1", "gd");
        com.galdario.dytoutiaosdk.Init.onRegister();
        assertEquals(events + 2, AppLog.events.size());
    }

    /** Job 6: gameLogout reaches the server and the game; the account screen's logout the app listener. */
    @Test
    public void logoutReachesTheGameFromGameAndAccountScreen() {
        GYBaseActivity a = startGame();
        tap(login(a, "dysdk_reg_fragment"), R.id.dysdk_pwd_reg_btn);
        loggedIn();
        boolean[] out = new boolean[2];
        GdChannel.setAppLogoutListener(a, () -> out[1] = true);
        GdChannel.gameLogout(a, () -> out[0] = true);
        waitUntil(() -> out[0]);
        assertEquals(Dy.info.getImeiId(), SdkStubServer.lastRequest("logout").get("device_id"));
        assertFalse(out[1]);

        Dy.showUserDialog();
        tap(shown(a, "dysdk_user_fragment"), R.id.dysdk_user_logout_btn);
        waitUntil(() -> out[1]);
    }

    /** appLogout and the back key ask first; a failed logout says so, a good one quits and exits. */
    @Test
    public void quitDialogLogsOutQuitsAndExits() {
        GYBaseActivity a = startGame();
        SdkStubServer.setBroken("logout");
        try {
            GdChannel.appLogout(a);
            confirmQuit();
            toastSays("退出失败，或游戏没有通知");
        } finally {
            SdkStubServer.setBroken(null);
        }
        assertNotNull(Dy.fragmentManager);

        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        int[] exit = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            confirmQuit();
            waitUntil(() -> exit[0] >= 0);
        } catch (SecurityException e) {
            assertEquals(0, exit[0]);
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(0, exit[0]);
        assertNull(Dy.fragmentManager);
        assertEquals(Dy.reservedText, Dy.cache.getString("my_cookie_data", ""));
    }

    private static void confirmQuit() {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("确定要退出游戏吗？", shadowOf(d).getTitle().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
