package com.soldetix.init.oaid;

import android.content.Context;

import com.soldetix.init.GdInit;
import com.soldetix.init.utils.LogUtil;

import java.util.HashMap;

public class ImeiOaidProviderHelper {

    private static IImeiOaidProvider iImeiOaidProvider;

    /**
     * The result arrives only through the callback. GdInit.oaid is set on success only, so a
     * failure leaves any earlier value in place.
     */
    public static void getOaid(Context context) {
        if (checkInit(context)) {
            iImeiOaidProvider.getImeiOaid(context, new IImeiOaidCallback() {
                @Override
                public void onSucceed(String msg, HashMap<String, String> datas) {
                    LogUtil.e("oaid-------------" + datas);
                    GdInit.oaid = datas.get("oaid");
                }

                @Override
                public void onFailed(String msg) {
                }
            });
        }

    }


    /**
     * The version named in GdInit.oaidVer is tried first. If it matches none or fails to load,
     * each implementation is probed in order 1_0_10, 1_0_13, 1_0_23, 1_0_25, and the first whose
     * isValid() is true is kept. A configured version that failed is probed again. Every
     * constructor runs init, so each probe loads classes.
     */
    private static boolean checkInit(Context context) {
        if ("1_0_25".equals(GdInit.oaidVer)) {
            iImeiOaidProvider = new ImeiOaidProviderHelperImpl1_0_25(context);
        } else if ("1_0_23".equals(GdInit.oaidVer)) {
            iImeiOaidProvider = new ImeiOaidProviderHelperImpl1_0_23(context);
        } else if ("1_0_13".equals(GdInit.oaidVer)) {
            iImeiOaidProvider = new ImeiOaidProviderHelperImpl1_0_13(context);
        } else if ("1_0_10".equals(GdInit.oaidVer)) {
            iImeiOaidProvider = new ImeiOaidProviderHelperImpl1_0_10(context);
        }

        if (iImeiOaidProvider != null && iImeiOaidProvider.isValid()) {
            return true;
        }

        iImeiOaidProvider = new ImeiOaidProviderHelperImpl1_0_10(context);

        if (iImeiOaidProvider.isValid()) {
            return true;
        }

        iImeiOaidProvider = new ImeiOaidProviderHelperImpl1_0_13(context);

        if (iImeiOaidProvider.isValid()) {
            return true;
        }

        iImeiOaidProvider = new ImeiOaidProviderHelperImpl1_0_23(context);

        if (iImeiOaidProvider.isValid()) {
            return true;
        }

        iImeiOaidProvider = new ImeiOaidProviderHelperImpl1_0_25(context);

        return iImeiOaidProvider.isValid();
    }
}
