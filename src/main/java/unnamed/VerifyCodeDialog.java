package unnamed;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;
import com.galdario.dysdk.modle.DysdkHttpBean;
import com.galdario.dysdk.modle.DysdkResBean;
import com.galdario.dysdk.utils.DysdkCallbackListener;
import com.galdario.dysdk.utils.DysdkHttpCallbackListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图形验证码窗口：显示服务器给的验证码（点击换一个），验证通过后回调 code 0 并关闭
 */
public class VerifyCodeDialog extends DialogFragment implements View.OnClickListener {

    public Context context;
    public DysdkCallbackListener callback;
    public TextView codeText;
    public EditText codeEdit;
    public Button checkButton;

    public void setCallback(DysdkCallbackListener callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        context = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Dy.isLegacyLandscape(context)) {
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_NoTitleBar_Fullscreen);
        } else {
            setStyle(STYLE_NO_TITLE, R.style.dysdk_fragment);
        }
    }

    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() == null || inflater == null) {
            return null;
        }
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.windowAnimations = R.style.dysdk_dialog_right_animation;
        window.setDimAmount(0f);
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(0));
        View v = inflater.inflate(R.layout.dysdk_verify_code_view, container);
        v.findViewById(R.id.dysdk_verify_close_ttf).setOnClickListener(this);
        codeText = v.findViewById(R.id.dysdk_verify_code_text);
        codeText.setOnClickListener(this);
        codeEdit = v.findViewById(R.id.dysdk_verify_code_edit);
        checkButton = v.findViewById(R.id.dysdk_verify_btn);
        checkButton.setOnClickListener(this);
        requestCode();
        return v;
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
        HttpRequestManager.getInstance().post("get", "&type=verifycode", new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean r) {
                if (r.getCode() != 0) {
                    Dy.showToast(context, r.getMsg());
                    return;
                }
                try {
                    JSONObject js = new JSONObject(r.getReturnData());
                    if (js.getInt("code") == 1) {
                        codeText.setText(js.getString("result"));
                    } else {
                        Dy.showToast(context, js.getString("result"));
                    }
                } catch (JSONException e) {
                    Dy.showToast(context, "解析数据失败");
                    e.printStackTrace();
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
        HttpRequestManager.getInstance().post("get", "&type=checkverify&verifycode=" + code, new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean r) {
                checkButton.setEnabled(true);
                if (r.getCode() != 0) {
                    Dy.showToast(context, r.getMsg());
                    return;
                }
                try {
                    JSONObject js = new JSONObject(r.getReturnData());
                    if (js.getInt("code") == 1) {
                        DysdkResBean res = new DysdkResBean();
                        res.setCode(0);
                        res.setMsg(js.getString("result"));
                        dismiss();
                        callback.callback(res);
                    } else {
                        Dy.showToast(context, js.getString("result"));
                    }
                } catch (JSONException e) {
                    Dy.showToast(context, "解析数据失败");
                    e.printStackTrace();
                }
            }
        });
    }
}
