/*
 * Static slot holding one HTTP callback listener for shared access.
 */
package unnamed;

import com.galdario.dysdk.utils.DysdkHttpCallbackListener;

public class HttpCallbackHolder {
    public static DysdkHttpCallbackListener callback;
}
