/*
 * Fetches the oaid through the first provider that reports itself valid, trying 1_0_10, then
 * 1_0_13, then 1_0_23, and hands the outcome to the AppIdsUpdater given at construction.
 */
package com.soldetix.init.gd;

import android.content.Context;
import android.support.annotation.NonNull;

import com.soldetix.init.oaid.IImeiOaidCallback;
import com.soldetix.init.oaid.IImeiOaidProvider;
import com.soldetix.init.oaid.ImeiOaidProviderHelperImpl1_0_10;
import com.soldetix.init.oaid.ImeiOaidProviderHelperImpl1_0_13;
import com.soldetix.init.oaid.ImeiOaidProviderHelperImpl1_0_23;

import java.util.HashMap;

/**
 * 通过可用的oaid库获取oaid，失败时回调空字符串。
 */
public class DysdkMiitHelper {
    private final AppIdsUpdater listener;

    public DysdkMiitHelper(AppIdsUpdater callback) {
        listener = callback;
    }

    public void getDeviceIds(Context context) {
        IImeiOaidProvider provider = new ImeiOaidProviderHelperImpl1_0_10(context);
        if (!provider.isValid()) provider = new ImeiOaidProviderHelperImpl1_0_13(context);
        // This last provider is used even if its isValid is false, so getImeiOaid is always called
        // on some provider.
        if (!provider.isValid()) provider = new ImeiOaidProviderHelperImpl1_0_23(context);
        provider.getImeiOaid(context, new IImeiOaidCallback() {
            @Override
            public void onSucceed(String msg, HashMap<String, String> datas) {
                listener.onIdsValid(datas.get("oaid"));
            }

            @Override
            public void onFailed(String msg) {
                // Failure is reported as an empty string, so the listener still gets a value.
                listener.onIdsValid("");
            }
        });
    }

    /**
     * Receives the oaid, or an empty string when fetching failed.
     */
    public interface AppIdsUpdater {
        void onIdsValid(@NonNull String oaid);
    }
}
