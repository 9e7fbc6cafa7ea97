/*
 * Fills its four texts, type and data from the arguments bundle, and a type given in the bundle
 * overrides the one passed to setup. Either button dismisses the dialog first, then reports the
 * action name and data to the listener.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;

/**
 * 提示窗口：确定/取消交给 DialogActionListener；type 为 update 时确定即下载 data 中的 "url@@@fileName"
 */
public class AlertDialogFragment extends DysdkDialogFragment {

    public DialogActionListener listener;
    public String type = "";
    public String data = "";

    public AlertDialogFragment() {
        super(R.layout.dysdk_alert_view);
        dimBehind = true;
    }

    public void setup(DialogActionListener listener, String type) {
        this.listener = listener;
        this.type = type;
    }

    @Override
    public void initView(View v) {
        Bundle args = getArguments();
        if (args != null) {
            ((TextView) v.findViewById(R.id.dysdk_alert_title_txt)).setText(args.getString("title"));
            ((TextView) v.findViewById(R.id.dysdk_alert_msg_txt)).setText(args.getString("msg"));
            ((TextView) v.findViewById(R.id.dysdk_alert_cancel_btn)).setText(args.getString("cancel_btn"));
            ((TextView) v.findViewById(R.id.dysdk_alert_confirm_btn)).setText(args.getString("confirm_btn"));
            // The setup value is only the fallback, so setup must run before initView for its type
            // to take effect.
            type = args.getString("type", type);
            data = args.getString("data", "");
        }
        v.findViewById(R.id.dysdk_alert_cancel_btn).setOnClickListener(this);
        v.findViewById(R.id.dysdk_alert_confirm_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.dysdk_alert_confirm_btn) {
            if ("update".equals(type)) {
                // Example: data "u@@@f" gives url "u" and file name "f"; data "u" with no
                // separator passes an empty file name.
                String[] arr = data.split("@@@");
                Dy.downloadApk(context, arr[0], arr.length > 1 ? arr[1] : "");
            }
            // The listener is told about confirm after the download call, so it also hears about
            // update dialogs.
            if (listener != null) listener.onAction("confirm", data);
        } else if (listener != null) {
            listener.onAction("cancel", data);
        }
    }
}
