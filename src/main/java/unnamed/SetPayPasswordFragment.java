/*
 * Pay-password dialog. The two entries must match before a setpaypwd edit request is posted, and
 * the dialog closes only when the server answers with code 1.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPayPasswordFragment extends DysdkDialogFragment {

    public EditText pwdEdit;
    public EditText pwdEdit2;
    public Button setButton;

    public SetPayPasswordFragment() {
        super(R.layout.dysdk_set_pay_pwd_view);
    }

    @Override
    public void initView(View v) {
        iconClose(v, R.id.dysdk_set_pay_pwd_close_ttf);
        pwdEdit = v.findViewById(R.id.dysdk_set_pay_pwd_edit);
        pwdEdit2 = v.findViewById(R.id.dysdk_set_pay_pwd_edit_2);
        setButton = v.findViewById(R.id.dysdk_set_pay_pwd_btn);
        setButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dysdk_set_pay_pwd_close_ttf) {
            dismiss();
        } else if (id == R.id.dysdk_set_pay_pwd_btn) {
            submitPayPassword();
        }
    }

    public final void submitPayPassword() {
        String pwd = pwdEdit.getText().toString().trim();
        // Only the first entry is tested for emptiness; a filled first entry with an empty second
        // one fails the match check that follows.
        if (pwd.isEmpty()) {
            Dy.showToast(context, "支付密码不能为空");
            return;
        }
        // Both sides are trimmed, so "abc " and "abc" count as the same password.
        if (!pwd.equals(pwdEdit2.getText().toString().trim())) {
            Dy.showToast(context, "两次输入的密码不一致");
            return;
        }
        setButton.setEnabled(false);
        HttpRequestManager.getInstance().post("edit", "&type=setpaypwd&payPassword=" + pwd, new Answer(setButton) {
            @Override
            public void on(JSONObject js) throws JSONException {
                // The server's result text is shown on success and on failure alike.
                Dy.showToast(context, js.getString("result"));
                // For any other code the dialog stays open for another try.
                if (js.getInt("code") == 1) {
                    dismiss();
                }
            }
        });
    }
}
