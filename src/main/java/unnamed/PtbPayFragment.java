/*
 * Platform-currency top-up dialog. The amount field and the chosen payment-type button build a pay
 * request, and on success the payment page the server returns opens through Dy.showWebViewUrl.
 * Each payment button passes its own type string and itself to pay.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台币充值窗口
 */
public class PtbPayFragment extends DysdkDialogFragment {

    public EditText amountEdit;

    public PtbPayFragment() {
        super(R.layout.dysdk_ptb_pay_view);
    }

    @Override
    public void initView(View v) {
        iconClose(v, R.id.dysdk_ptb_pay_close_ttf);
        amountEdit = v.findViewById(R.id.dysdk_ptb_pay_amount_edit);
        v.findViewById(R.id.dysdk_ptb_pay_weixin).setOnClickListener(this);
        v.findViewById(R.id.dysdk_ptb_pay_alipay).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dysdk_ptb_pay_close_ttf) {
            dismiss();
        } else if (id == R.id.dysdk_ptb_pay_weixin) {
            // The cast requires both payment views in the layout to be Buttons.
            pay("wxpay", (Button) v);
        } else if (id == R.id.dysdk_ptb_pay_alipay) {
            pay("alih5pay", (Button) v);
        }
    }

    /**
     * wxpay answers the page in result.mweb_url, alih5pay the page url as result; either opens in
     * the web view dialog.
     */
    public final void pay(final String type, final Button button) {
        String amount = amountEdit.getText().toString().trim();
        // An empty or non-positive amount, such as "0", is rejected before anything is sent.
        if (amount.isEmpty() || Integer.parseInt(amount) <= 0) {
            Dy.showToast(context, "请输入充值金额");
            return;
        }
        // The goods id is fixed as ptb, and the server, player and callback fields are sent empty.
        // For example, 30 paid by alih5pay starts
        // "&type=alih5pay&amount=30&goodsid=ptb&payname=平台币&uid=".
        String args = "&type=" + type + "&amount=" + amount + "&goodsid=ptb&payname=平台币" +
                "&uid=" + Dy.info.getUserInfo().getUid() +
                "&server_id=&player_id=&player_name=&callback=";
        button.setEnabled(false);
        HttpRequestManager.getInstance().post("pay", args, new Answer(button) {
            @Override
            public void on(JSONObject js) throws JSONException {
                // Unlike registration, success here is code 1; any other code shows result as a
                // message.
                if (js.getInt("code") != 1) {
                    Dy.showToast(context, js.getString("result"));
                } else if ("wxpay".equals(type)) {
                    Dy.showWebViewUrl(js.getJSONObject("result").getString("mweb_url"));
                } else {
                    Dy.showWebViewUrl(js.getString("result"));
                }
            }
        });
    }
}
