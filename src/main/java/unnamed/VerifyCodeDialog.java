/*
 * Verification-code dialog. It fetches a code text from the server when it opens and on each tap
 * of that text, then checks the typed code with a checkverify request. A passed check closes the
 * dialog and hands a DysdkResBean with code 0 to the callback set through setCallback.
 * PhoneRegFragment.showVerifyDialog relies on that to repeat its phone code request.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;
import com.galdario.dysdk.modle.DysdkResBean;
import com.galdario.dysdk.utils.DysdkCallbackListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图形验证码窗口：显示服务器给的验证码（点击换一个），验证通过后回调 code 0 并关闭
 */
public class VerifyCodeDialog extends DysdkDialogFragment {

    /**
     * Must be set before a check passes, because checkCode calls it without a null check.
     */
    public DysdkCallbackListener callback;
    public TextView codeText;
    public EditText codeEdit;
    public Button checkButton;

    public void setCallback(DysdkCallbackListener callback) {
        this.callback = callback;
    }

    public VerifyCodeDialog() {
        super(R.layout.dysdk_verify_code_view);
    }

    @Override
    public void initView(View v) {
        v.findViewById(R.id.dysdk_verify_close_ttf).setOnClickListener(this);
        codeText = v.findViewById(R.id.dysdk_verify_code_text);
        codeText.setOnClickListener(this);
        codeEdit = v.findViewById(R.id.dysdk_verify_code_edit);
        checkButton = v.findViewById(R.id.dysdk_verify_btn);
        checkButton.setOnClickListener(this);
        // Asks for the first code as soon as codeText exists to receive it.
        requestCode();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dysdk_verify_btn) {
            checkCode();
        } else if (id == R.id.dysdk_verify_code_text) {
            requestCode();
        } else if (id == R.id.dysdk_verify_close_ttf) {
            dismiss();
        }
    }

    public final void requestCode() {
        // No button is passed to Answer, because nothing here is disabled while the code loads.
        HttpRequestManager.getInstance().post("get", "&type=verifycode", new Answer(null) {
            @Override
            public void on(JSONObject js) throws JSONException {
                // On code 1 the result text goes into codeText; otherwise result is shown as a
                // message.
                if (js.getInt("code") == 1) {
                    codeText.setText(js.getString("result"));
                } else {
                    Dy.showToast(context, js.getString("result"));
                }
            }
        });
    }

    public final void checkCode() {
        String code = codeEdit.getText().toString().trim();
        if (code.isEmpty()) {
            Dy.showToast(context, "验证码不能为空");
            return;
        }
        checkButton.setEnabled(false);
        HttpRequestManager.getInstance().post("get", "&type=checkverify&verifycode=" + code, new Answer(checkButton) {
            @Override
            public void on(JSONObject js) throws JSONException {
                if (js.getInt("code") == 1) {
                    DysdkResBean res = new DysdkResBean();
                    // The server's code 1 becomes code 0, the success value that PhoneRegFragment
                    // checks.
                    res.setCode(0);
                    res.setMsg(js.getString("result"));
                    dismiss();
                    callback.callback(res);
                } else {
                    Dy.showToast(context, js.getString("result"));
                }
            }
        });
    }
}
