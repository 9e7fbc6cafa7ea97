/*
 * Application subclass that copies the app's manifest meta-data into static fields of GdInit and
 * then starts the channel through GdChannel.appCreate. For the required values topGameId, gameId,
 * channelId and channelName, a missing entry only prints a notice: the ints stay 0 and channelName
 * stays null. The optional strings fall back to "", and mainRun falls back to "release".
 */
package com.soldetix.init;

import android.os.Bundle;

import com.galdario.dysdk.activity.DysdkApplication;

public class GdApplication extends DysdkApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        Bundle bundle = GdInit.getApplicationMetaData(this);
        if (null == bundle) {
            System.out.println("没有找到Mata数据，请检查！");
            // An empty Bundle stands in when there is no meta-data, so every read below yields 0
            // or null instead of throwing.
            bundle = new Bundle();
        }

        GdInit.topGameId = bundle.getInt("topGameId");
        if (GdInit.topGameId == 0) System.out.println("缺少必要参数, 在application中添加<meta-data android:name=\"topGameId\" android:value=\"xxx\" />，xxx请查看接入文档！");

        GdInit.gameId = bundle.getInt("gameId");
        if (GdInit.gameId == 0) System.out.println("缺少必要参数, 在application中添加<meta-data android:name=\"gameId\" android:value=\"xxx\" />，xxx请查看接入文档！");

        GdInit.channelId = bundle.getInt("channelId");
        if (GdInit.channelId == 0) System.out.println("缺少必要参数, 在application中添加<meta-data android:name=\"channelId\" android:value=\"xxx\" />，xxx请查看接入文档！");

        GdInit.channelName = bundle.getString("channelName");
        if (null == GdInit.channelName) System.out.println("缺少必要参数, 在application中添加<meta-data android:name=\"channelName\" android:value=\"xxx\" />，xxx请查看接入文档！");

        // channelName and channelVer must be set before GdChannel is first used, because GdChannel
        // fixes its target class name when it initializes.
        GdInit.channelVer = bundle.getString("channelVer");
        if (null == GdInit.channelVer) GdInit.channelVer = "";

        GdInit.mainActivity = bundle.getString("mainActivity");
        if (null == GdInit.mainActivity) GdInit.mainActivity = "";

        GdInit.oaidVer = bundle.getString("msaOaidVer");
        if (null == GdInit.oaidVer) GdInit.oaidVer = "";

        GdInit.mainRun = bundle.getString("mainRun");
        if (GdInit.mainRun == null) GdInit.mainRun = "release";

        GdChannel.appCreate(this);
    }

    /**
     * 设置需要额外申请的权限，闪屏页会一并申请。
     */
    public static void setPermission(String[] permissionList) {
        // GdSplashActivity reads this array and requests each entry not already granted. Set it
        // before the splash screen's onCreate runs; a null array makes that onCreate throw.
        GdInit.addPermissionList = permissionList;
    }
}
