/*
 * One static listener slot, read and restored by AutoLoginFragment around auto-login.
 */
package unnamed;

import com.galdario.dysdk.utils.DysdkCallbackListener;

public class CallbackHolder {
    public static DysdkCallbackListener listener;
}
