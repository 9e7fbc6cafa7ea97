package unnamed;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;

/**
 * 提示窗口：确定/取消交给 DialogActionListener；type 为 update 时确定即下载 data 中的 "url@@@fileName"
 */
public class AlertDialogFragment extends DialogFragment implements View.OnClickListener {

    public Activity activity;
    public DialogActionListener listener;
    public String type = "";
    public String data = "";

    public void setup(DialogActionListener listener, String type) {
        this.listener = listener;
        this.type = type;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Dy.isLegacyLandscape(activity)) {
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_NoTitleBar_Fullscreen);
        } else {
            setStyle(STYLE_NO_TITLE, R.style.dysdk_fragment);
        }
    }

    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() == null) {
            return null;
        }
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window == null || inflater == null) {
            return null;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.windowAnimations = R.style.dysdk_dialog_right_animation;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dysdk_alert_view, container);
        Bundle args = getArguments();
        if (args != null) {
            ((TextView) v.findViewById(R.id.dysdk_alert_title_txt)).setText(args.getString("title"));
            ((TextView) v.findViewById(R.id.dysdk_alert_msg_txt)).setText(args.getString("msg"));
            ((TextView) v.findViewById(R.id.dysdk_alert_cancel_btn)).setText(args.getString("cancel_btn"));
            ((TextView) v.findViewById(R.id.dysdk_alert_confirm_btn)).setText(args.getString("confirm_btn"));
            type = args.getString("type", type);
            data = args.getString("data", "");
        }
        v.findViewById(R.id.dysdk_alert_cancel_btn).setOnClickListener(this);
        v.findViewById(R.id.dysdk_alert_confirm_btn).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.dysdk_alert_confirm_btn) {
            if ("update".equals(type)) {
                String[] arr = data.split("@@@");
                Dy.downloadApk(activity, arr[0], arr.length > 1 ? arr[1] : "");
            }
            if (listener != null) listener.onAction("confirm", data);
        } else if (listener != null) {
            listener.onAction("cancel", data);
        }
    }
}
