package com.pelvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;

import com.galdario.dysdk.Dy;
import com.soldetix.init.GdChannel;
import com.soldetix.init.GdInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, as README's start command runs it: GdApplication from the manifest, the splash,
 * the game's main activity, the SDK's init against the stand-in server, then the game asks for a
 * login and the SDK's first screen is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends SdkTestBase {

    @Test
    public void startsIntoTheFirstLoginScreen() {
        assertEquals("gd", GdInit.channelName);
        GYBaseActivity activity = startGame();
        System.out.println("== 闪屏 → " + activity.getClass().getName() + ", SDK 初始化: status " + Dy.loginStatus);

        GdChannel.gameLogin(activity, info -> System.out.println("== 登录成功: " + info.getData()));
        DialogFragment first = shown(activity, "dysdk_reg_fragment");
        String screen = texts(first.getView());
        System.out.println("== 第一个界面 (" + first.getClass().getSimpleName() + "):\n" + screen);
        String tmpUser = Dy.cache.getString("gdsdk_tmp_user", "").split("@@@@")[0];
        assertTrue(tmpUser, tmpUser.startsWith("dy") && screen.contains(tmpUser));
    }
}
