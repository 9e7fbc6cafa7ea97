package unnamed;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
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

/**
 * 临时账号注册窗口：显示服务器分配的账号，密码可以修改，注册前把账号密码截图保存到相册
 */
public class PwdRegFragment extends DialogFragment implements View.OnClickListener {

    public Context context;
    public int closeShow = 0;
    public String user = "";
    public String pwd = "";
    public View infoView;
    public EditText pwdEdit;
    public Button regButton;

    @Override
    public void onAttach(@NonNull Activity activity) {
        context = activity;
        if (getArguments() != null) {
            closeShow = getArguments().getInt("close_show");
            user = getArguments().getString("user", "");
            pwd = getArguments().getString("pwd", "");
        }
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
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.windowAnimations = R.style.dysdk_dialog_right_animation;
        window.setDimAmount(0f);
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(0));
        View v = inflater.inflate(R.layout.dysdk_pwd_reg_view, container);
        TextView closeTtf = v.findViewById(R.id.dysdk_pwd_reg_close_ttf);
        closeTtf.setOnClickListener(this);
        closeTtf.setVisibility(closeShow == 1 ? View.VISIBLE : View.GONE);
        infoView = v.findViewById(R.id.dysdk_pwd_reg_info);
        ((TextView) v.findViewById(R.id.dysdk_pwd_reg_user)).setText("账号：" + user);
        pwdEdit = v.findViewById(R.id.dysdk_pwd_reg_pwd_edit);
        pwdEdit.setText(pwd);
        regButton = v.findViewById(R.id.dysdk_pwd_reg_btn);
        regButton.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dysdk_pwd_reg_btn) {
            register();
        } else if (id == R.id.dysdk_pwd_reg_close_ttf) {
            dismiss();
        }
    }

    public final void register() {
        pwd = pwdEdit.getText().toString().trim();
        if (pwd.isEmpty()) {
            Dy.showToast(context, "密码不能为空");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(infoView.getWidth(), infoView.getHeight(), Bitmap.Config.ARGB_8888);
        infoView.draw(new Canvas(bitmap));
        Dy.pendingBitmap = bitmap;
        Dy.savePendingImage(getActivity());
        regButton.setEnabled(false);
        String params = "&type=account&userAccount=" + user + "&userPassword=" + pwd;
        HttpRequestManager.getInstance().post("reg", params, new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean r) {
                regButton.setEnabled(true);
                if (r.getCode() == 0) {
                    Dy.handleRegister(context, r.getReturnData());
                } else {
                    Dy.showToast(context, r.getMsg());
                }
            }
        });
    }
}
