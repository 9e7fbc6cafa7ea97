/*
 * Reuses the 1_0_23 provider unchanged, adding only a constructor that passes the context through.
 */
package com.soldetix.init.oaid;

import android.content.Context;

/**
 * 1_0_25 与 1_0_23 的类路径相同。
 */
public class ImeiOaidProviderHelperImpl1_0_25 extends ImeiOaidProviderHelperImpl1_0_23 {

    public ImeiOaidProviderHelperImpl1_0_25(Context context) {
        super(context);
    }
}
