// Stand-in for the device-id library's entry point: derives an OAID from this device's ANDROID_ID
// and hands it to the listener later on the main thread.
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    /** The request was taken; the result comes through the listener. */
    public static final int OK = 0;
    /** The device gives no id to work the OAID out from; the listener is not called. */
    public static final int NO_DEVICE_ID = 1008612;

    public static int InitSdk(Context context, final boolean logOn, final IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) return NO_DEVICE_ID;
        final String oaid = UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes()).toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (logOn) Log.i("MdidSdkHelper", "oaid:" + oaid);
                listener.onIdsResult(true, new IdSupplier() {
                    @Override
                    public String getOAID() {
                        return oaid;
                    }
                });
            }
        });
        return OK;
    }
}
