/*
 * Tests for login, registration, logout and quit through GdChannel. Dialogs are found by fragment
 * tag and filled in, then the LoginInfoBean the game callback receives and SdkStubServer's records
 * are checked. The got field holds the callback's result; login starts the flow and returns the
 * dialog for the tag, and loggedIn waits for got and requires status 0. The tags show that
 * startGame(2) gives the login dialog, startGame(1) the auto-login dialog, and startGame() the
 * register dialog.
 */
package com.pelvero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.view.*;
import android.widget.*;

import com.bytedance.applog.AppLog;
import com.galdario.dysdk.*;
import com.soldetix.init.GdChannel;
import com.soldetix.init.bean.LoginInfoBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.security.Permission;

import sdkserver.SdkStubServer;
import unnamed.*;

/** Login, register, logout and quit. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SdkTestBase {
    /**
     * One slot so the callback lambda can write the result; null means the game has not been told
     * yet.
     */
    private final LoginInfoBean[] got = new LoginInfoBean[1];

    /**
     * The caller names the tag because the start mode decides which dialog login opens.
     */
    private DialogFragment login(GYBaseActivity a, String tag) {
        GdChannel.gameLogin(a, info -> got[0] = info);
        return shown(a, tag);
    }

    private JSONObject loggedIn() {
        waitUntil(() -> got[0] != null);
        assertEquals(0, got[0].getStatus());
        return got[0].getData();
    }

    /** The login dialog (status 2) refuses empty fields and wrong passwords, logs the right one in. */
    @Test
    public void loginDialogGivesTheGameItsTokenOnTheRightPassword() throws Exception {
        String user = unique("u");
        int uid = SdkStubServer.addAccount(user, "pw1", "");
        GYBaseActivity a = startGame(2);
        ViewGroup content = a.findViewById(android.R.id.content);
        // Content children before login; a successful login adds exactly one view.
        int views = content.getChildCount();
        DialogFragment f = login(a, "dysdk_login_fragment");
        type(f, R.id.dysdk_login_account_edit, user);
        type(f, R.id.dysdk_login_password_edit, "");
        click(f, R.id.dysdk_login_btn);
        assertEquals("账号和密码均不能为空", ShadowToast.getTextOfLatestToast());

        type(f, R.id.dysdk_login_password_edit, "wrong");
        click(f, R.id.dysdk_login_btn);
        // The wrong password only produces a toast; the game callback is not called.
        toastSays("密码错误");
        assertNull(got[0]);

        type(f, R.id.dysdk_login_password_edit, "pw1");
        click(f, R.id.dysdk_login_btn);
        JSONObject data = loggedIn();
        assertEquals(uid, data.getInt("uid"));
        // The token must map back to the same uid on the server, and time is in seconds within a
        // minute of now.
        assertEquals(uid, (int) SdkStubServer.tokenUid(data.getString("token")));
        assertTrue(Math.abs(data.getLong("time") - System.currentTimeMillis() / 1000) < 60);
        assertEquals(1001, data.getInt("gid"));
        assertEquals(user, Dy.accounts.get(0).getUsername());
        assertEquals(views + 1, content.getChildCount());
        waitUntil(() -> a.getFragmentManager().findFragmentByTag("dysdk_login_fragment") == null);
    }

    /** Saved accounts, the last first: a tap fills one in, a long press removes it. */
    @Test
    public void loginDialogListsAndRemovesSavedAccounts() {
        GYBaseActivity a = startGame(2);
        String u1 = unique("s"), u2 = unique("t");
        Dy.saveAccount(a, u1, "p1");
        Dy.saveAccount(a, u2, "p2");
        DialogFragment f = login(a, "dysdk_login_fragment");
        // Saved accounts are listed last first, so u2, saved second, is filled in at the start.
        assertEquals(u2, text(f, R.id.dysdk_login_account_edit));
        click(f, R.id.dysdk_login_more_ttf);
        ListView list = f.getView().findViewById(R.id.dysdk_login_account_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Positions in the list follow Dy.accountNames, so u1's index there is the row to tap.
        int i = Dy.accountNames.indexOf(u1);
        list.performItemClick(null, i, i);
        assertEquals(u1 + "/p1", text(f, R.id.dysdk_login_account_edit) + "/" + text(f, R.id.dysdk_login_password_edit));
        list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
        assertEquals("已删除账号 " + u1, ShadowToast.getTextOfLatestToast());
        assertFalse(Dy.accountNames.contains(u1));
        // Deleting the account shown also clears the account field.
        assertEquals("", text(f, R.id.dysdk_login_account_edit));
    }

    /** The temporary account registers, screenshot saved, toutiao told. */
    @Test
    public void temporaryAccountRegistersAndReachesToutiao() throws Exception {
        GYBaseActivity a = startGame();
        int events = AppLog.events.size();
        DialogFragment f = login(a, "dysdk_reg_fragment");
        assertTrue(f instanceof PwdRegFragment);
        // The label text carries a three-character prefix before the generated account name.
        String user = text(f, R.id.dysdk_pwd_reg_user).substring(3);
        type(f, R.id.dysdk_pwd_reg_pwd_edit, "mine77");
        click(f, R.id.dysdk_pwd_reg_btn);
        assertEquals("账号密码已保存到相册中", ShadowToast.getTextOfLatestToast());
        int uid = loggedIn().getInt("uid");
        assertEquals(SdkStubServer.accountInfo(user).get("uid"), String.valueOf(uid));
        assertEquals("mine77", SdkStubServer.accountInfo(user).get("pwd"));
        // Registration adds exactly one AppLog event, and it mentions "register".
        assertEquals(events + 1, AppLog.events.size());
        assertTrue(AppLog.events.get(events).contains("register"));
    }

    /** Phone register: counted-down SMS code, -29 for a known number, then a new one. */
    @Test
    public void phoneRegisterWithSmsCodeAndKnownNumber() throws Exception {
        String known = unique("135");
        SdkStubServer.addAccount(unique("k"), "pw", known);
        GYBaseActivity a = startGame(2);
        click(login(a, "dysdk_login_fragment"), R.id.dysdk_login_reg_ttf);
        DialogFragment p = shown(a, "dysdk_phone_reg_fragment");
        TextView getCode = p.getView().findViewById(R.id.dysdk_phone_reg_getcode_ttf);

        type(p, R.id.dysdk_phone_reg_phone_edit, known);
        click(p, R.id.dysdk_phone_reg_getcode_ttf);
        // The button text becomes a number of seconds followed by "s" once the code is sent.
        waitUntil(() -> getCode.getText().toString().matches("\\d+s"));
        type(p, R.id.dysdk_phone_reg_code_edit, SdkStubServer.lastSmsCode(known));
        click(p, R.id.dysdk_phone_reg_btn);
        // The SMS code is correct, but the number already has an account, so registration is
        // refused.
        toastSays("手机号已注册");
        // One-key login on a number with an account is refused as well, and the game still gets
        // nothing.
        click(p, R.id.dysdk_phone_reg_onekey_btn);
        assertEquals("手机号已注册，请使用短信注册", ShadowToast.getTextOfLatestToast());
        assertNull(got[0]);

        String phone = unique("136");
        type(p, R.id.dysdk_phone_reg_phone_edit, phone);
        // Idling past the 60-second countdown resets the button so a code can be requested for the
        // new number.
        idle(61000);
        assertEquals("获取验证码", getCode.getText().toString());
        click(p, R.id.dysdk_phone_reg_getcode_ttf);
        waitUntil(() -> SdkStubServer.lastSmsCode(phone) != null);
        type(p, R.id.dysdk_phone_reg_code_edit, SdkStubServer.lastSmsCode(phone));
        click(p, R.id.dysdk_phone_reg_btn);
        String uid = loggedIn().getString("uid");
        assertEquals(SdkStubServer.accountInfo(phone).get("uid"), uid);
    }

    /** One-key login asks for the phone permission (89), then logs in the SIM's own number. */
    @Test
    public void oneKeyLoginUsesTheSimNumberAfterPermission89() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String phone = unique("137");
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(phone);
        GYBaseActivity a = startGame(2);
        click(login(a, "dysdk_login_fragment"), R.id.dysdk_login_reg_ttf);
        DialogFragment p = shown(a, "dysdk_phone_reg_fragment");
        // Denied so the one-key button has to request permission, with code 89.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        click(p, R.id.dysdk_phone_reg_onekey_btn);
        assertEquals(89, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Once the grant arrives, the login request is sent, and the uid is that of the account
        // holding the SIM's number.
        a.onRequestPermissionsResult(89, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        JSONObject data = loggedIn();
        assertEquals("shanyan", SdkStubServer.lastRequest("login").get("type"));
        assertEquals(SdkStubServer.accountInfo(phone).get("uid"), data.getString("uid"));
    }

    /** gameLogout, and the account screen's logout reaching the app listener; logged in by auto-login
     * (status 1): the last saved account, after a delay. */
    @Test
    public void autoLoginThenLogoutReachesTheGameFromGameAndAccountScreen() throws Exception {
        String user = unique("a");
        int uid = SdkStubServer.addAccount(user, "pw2", "");
        GYBaseActivity a = startGame(1);
        // Saved before login, so the auto-login dialog picks this as the last saved account.
        Dy.saveAccount(a, user, "pw2");
        assertTrue(texts(login(a, "dysdk_auto_login_fragment").getView()).contains(user));
        // Auto-login waits before logging in, so the callback has not been reached yet.
        assertNull(got[0]);
        assertEquals(uid, loggedIn().getInt("uid"));
        boolean[] out = new boolean[2];
        GdChannel.setAppLogoutListener(a, () -> out[1] = true);
        GdChannel.gameLogout(a, () -> out[0] = true);
        waitUntil(() -> out[0]);
        // The logout request carries the device id held in Dy.info.
        assertEquals(Dy.info.getImeiId(), SdkStubServer.lastRequest("logout").get("device_id"));
        // gameLogout only calls its own callback, not the app logout listener.
        assertFalse(out[1]);

        Dy.showUserDialog();
        click(shown(a, "dysdk_user_fragment"), R.id.dysdk_user_logout_btn);
        // The account screen's logout reaches the app listener and shows a toast.
        waitUntil(() -> out[1]);
        assertEquals("成功退出当前登陆", ShadowToast.getTextOfLatestToast());
    }

    /** appLogout and the back key ask first; a failed logout says so, else quit and exit. */
    @Test
    public void quitDialogLogsOutQuitsAndExits() {
        GYBaseActivity a = startGame();
        // With logout broken, confirming quit fails, a toast reports it, and Dy keeps its fragment
        // manager.
        SdkStubServer.setBroken("logout");
        GdChannel.appLogout(a);
        confirmQuit();
        toastSays("退出失败，或游戏没有通知");
        SdkStubServer.setBroken(null);
        assertNotNull(Dy.fragmentManager);

        // The back key opens the same quit dialog again.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        int[] exit = {-1};
        // Permission checks are allowed so other calls and the reset in finally go through.
        // checkExit records the status and throws, so System.exit does not end the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException();
            }
        });
        // exit may be called on this thread, surfacing as the caught exception, or later on
        // another thread, which the wait covers.
        try {
            confirmQuit();
            waitUntil(() -> exit[0] >= 0);
        } catch (SecurityException exitCalled) {
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(0, exit[0]);
        assertNull(Dy.fragmentManager);
        // A successful quit clears Dy's fragment manager and stores the cookie in the cache under
        // my_cookie_data.
        assertEquals(Dy.cookie, Dy.cache.getString("my_cookie_data", ""));
    }

    private static void confirmQuit() {
        // Takes the latest alert dialog, checks that it is the quit dialog, and confirms it with
        // the positive button.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出游戏吗？", shadowOf(d).getTitle().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
