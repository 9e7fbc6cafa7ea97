/*
 * Reports two game events through GameReportHelper: a one-time registration and purchases made on
 * the day of that registration. applicationOnCreate must run first, because onRegister and
 * onPurchase both read the static tgid and sharedPreferences that it sets. onRegister stores
 * today's date as yyyy-MM-dd under user_reg_time, and onPurchase compares today's date against
 * that stored value.
 */
package com.galdario.dytoutiaosdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Init {
    /**
     * Appended to the first-registration flag key, so each tg value keeps its own flag.
     */
    private static int tgid;
    private static SharedPreferences sharedPreferences;
    private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    public static void applicationOnCreate(Context context, int tg, String appId, String appName) {
        tgid = tg;
        sharedPreferences = context.getSharedPreferences("DYSDK_TOUTIAO_INFO", Context.MODE_PRIVATE);

        final InitConfig config = new InitConfig(appId, appName);
        config.setUriConfig(0);
        config.setEnablePlay(true);
        AppLog.setEnableLog(false);
        AppLog.init(context, config);
    }

    public static void onRegister() {
        // A missing key counts as a first registration. With tgid 5, for example, the key read is
        // isToutiaoLoginFrist5.
        boolean isToutiaoLoginFrist = sharedPreferences.getBoolean("isToutiaoLoginFrist" + tgid, true);
        if (!isToutiaoLoginFrist) return;
        GameReportHelper.onEventRegister("wechat", true);
        sharedPreferences.edit().putBoolean("isToutiaoLoginFrist" + tgid, false).apply();
        String date = formatter.format(new Date());
        // Unlike the flag, user_reg_time has no tgid suffix, so every tg value shares one stored
        // date.
        sharedPreferences.edit().putString("user_reg_time", date).apply();
    }

    public static void onPurchase(int gold) {
        //判断注册时间是否是今天
        String time = sharedPreferences.getString("user_reg_time", "dy");
        String toDay = formatter.format(new Date());
        // Before onRegister has stored a date, the default "dy" can never equal a yyyy-MM-dd
        // string, so no purchase is reported.
        if (!time.equals(toDay)) return;

        final int CurrencyAmount = gold; // 金额
        final String CurrencyType = "¥"; //货币类型
        final String TransactionID = "008";
        final String PaymentType = "wechat"; //支付渠道
        final String ProductID = "gift";
        final String ProductName = "flower";
        final int ProductNum = 1; //商品数量
        final boolean IsSuccess = true; //本次交易是否成功
        GameReportHelper.onEventPurchase(ProductID, ProductName, TransactionID, ProductNum, PaymentType, CurrencyType, IsSuccess, CurrencyAmount);
    }
}
