package unnamed;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Typeface;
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
import com.galdario.dysdk.utils.DysdkHttpCallbackListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付密码窗口：用平台币支付订单 orderId
 */
public class PayPasswordFragment extends DialogFragment implements View.OnClickListener {

    public Context context;
    public String orderId;
    public EditText pwdEdit;
    public Button payButton;

    @Override
    public void onAttach(@NonNull Activity activity) {
        context = activity;
        orderId = getArguments().getString("orderId");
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
        View v = inflater.inflate(R.layout.dysdk_pay_pwd_view, container);
        TextView closeTtf = v.findViewById(R.id.dysdk_pay_pwd_close_ttf);
        closeTtf.setOnClickListener(this);
        closeTtf.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/iconfont.ttf"));
        pwdEdit = v.findViewById(R.id.dysdk_pay_pwd_edit);
        payButton = v.findViewById(R.id.dysdk_pay_pwd_btn);
        payButton.setOnClickListener(this);
        return v;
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
        if (pwd.isEmpty()) {
            Dy.showToast(context, "支付密码不能为空");
            return;
        }
        payButton.setEnabled(false);
        String params = "&type=pwdpay&orderid=" + orderId + "&payPassword=" + pwd;
        HttpRequestManager.getInstance().post("pay", params, new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean r) {
                payButton.setEnabled(true);
                if (r.getCode() != 0) {
                    Dy.showToast(context, r.getMsg());
                    return;
                }
                try {
                    JSONObject js = new JSONObject(r.getReturnData());
                    if (js.getInt("code") == 1) {
                        dismiss();
                        Dy.checkPayResult(context, orderId);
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
