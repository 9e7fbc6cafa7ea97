/*
 * Share dialog that shows the share code passed in its arguments; its share button opens
 * Dy.showWebView.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;

/**
 * 分享红包：显示分享码，去分享打开分享页面
 */
public class RedPacketFragment extends DysdkDialogFragment {

    public RedPacketFragment() {
        super(R.layout.dysdk_red_packet_view);
    }

    @Override
    public void initView(View v) {
        iconClose(v, R.id.dysdk_red_packet_close_ttf);
        // Falls back to an empty code when there are no arguments or no share_code key.
        String shareCode = getArguments() != null ? getArguments().getString("share_code", "") : "";
        TextView codeText = v.findViewById(R.id.dysdk_red_packet_code_txt);
        codeText.setText("分享码：" + shareCode);
        v.findViewById(R.id.dysdk_red_packet_share_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dysdk_red_packet_share_btn) {
            Dy.showWebView();
        }
        // Every click that reaches here closes the dialog, and for the share button this comes
        // after the web view call.
        dismiss();
    }
}
