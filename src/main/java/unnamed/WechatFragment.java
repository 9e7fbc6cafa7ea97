/*
 * Support contact dialog. It shows the contact values from Dy.info.getKefuInfo(), and its buttons
 * call Dy.saveWechatQr or Dy.callKefu with the dialog's context, or close the dialog.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;

/**
 * 客服页面：公众号二维码、客服QQ和电话
 */
public class WechatFragment extends DysdkDialogFragment {

    public WechatFragment() {
        super(R.layout.dysdk_wechat_view);
    }

    @Override
    public void initView(View v) {
        iconClose(v, R.id.dysdk_wechat_close_ttf);
        TextView qqText = v.findViewById(R.id.dysdk_wechat_qq_txt);
        // The labels are filled once, here; nothing in this dialog refreshes them later.
        qqText.setText("客服QQ：" + Dy.info.getKefuInfo().getQq());
        TextView telText = v.findViewById(R.id.dysdk_wechat_tel_txt);
        telText.setText("客服电话：" + Dy.info.getKefuInfo().getTel());
        v.findViewById(R.id.dysdk_wechat_save_btn).setOnClickListener(this);
        v.findViewById(R.id.dysdk_wechat_call_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dysdk_wechat_close_ttf) {
            dismiss();
        } else if (id == R.id.dysdk_wechat_save_btn) {
            Dy.saveWechatQr(context);
        } else if (id == R.id.dysdk_wechat_call_btn) {
            Dy.callKefu(context);
        }
    }
}
