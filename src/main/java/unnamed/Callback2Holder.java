package unnamed;

import com.galdario.dysdk.utils.DysdkHttpCallbackListener;

public class Callback2Holder {
    public static DysdkHttpCallbackListener callback;
}
