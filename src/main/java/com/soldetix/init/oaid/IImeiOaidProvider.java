/*
 * One oaid library binding; isValid tells callers whether to use it before getImeiOaid.
 */
package com.soldetix.init.oaid;

import android.content.Context;

public interface IImeiOaidProvider {
    boolean init(Context context);

    void getImeiOaid(Context context, IImeiOaidCallback callback);

    boolean isValid();
}
