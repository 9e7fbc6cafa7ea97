/*
 * Asks for a payment password for the order id from the arguments and posts it as type pwdpay
 * through HttpRequestManager. Answer re-enables the button. A JSON code of 1 dismisses the dialog
 * and calls Dy.checkPayResult with the order; any other code shows the result field as a toast.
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
 * 支付密码窗口：用平台币支付订单 orderId
 */
public class PayPasswordFragment extends DysdkDialogFragment {

    public String orderId;
    public EditText pwdEdit;
    public Button payButton;

    public PayPasswordFragment() {
        super(R.layout.dysdk_pay_pwd_view);
    }

    @Override
    public void initView(View v) {
        // Needs arguments carrying orderId when the view is built.
        orderId = getArguments().getString("orderId");
        iconClose(v, R.id.dysdk_pay_pwd_close_ttf);
        pwdEdit = v.findViewById(R.id.dysdk_pay_pwd_edit);
        payButton = v.findViewById(R.id.dysdk_pay_pwd_btn);
        payButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dysdk_pay_pwd_close_ttf) {
            dismiss();
        } else if (id == R.id.dysdk_pay_pwd_btn) {
            submitPayPassword();
        }
    }

    public final void submitPayPassword() {
        String pwd = pwdEdit.getText().toString().trim();
        // Trimmed first, so input that is only whitespace is refused without a request.
        if (pwd.isEmpty()) {
            Dy.showToast(context, "支付密码不能为空");
            return;
        }
        // Disabled while the request runs; Answer turns it back on when the reply arrives.
        payButton.setEnabled(false);
        String params = "&type=pwdpay&orderid=" + orderId + "&payPassword=" + pwd;
        HttpRequestManager.getInstance().post("pay", params, new Answer(payButton) {
            @Override
            public void on(JSONObject js) throws JSONException {
                if (js.getInt("code") == 1) {
                    // Dismisses first, so Dy.checkPayResult runs after the dialog is gone, using
                    // the stored context.
                    dismiss();
                    Dy.checkPayResult(context, orderId);
                } else {
                    Dy.showToast(context, js.getString("result"));
                }
            }
        });
    }
}
