/*
 * Temporary-account registration form built on AccountRegFragment. It shows the inherited user,
 * lets the inherited pwd be edited, and runs the inherited registration with the edited value.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;

/**
 * 临时账号注册窗口：显示服务器分配的账号，密码可以修改，注册前把账号密码截图保存到相册
 */
public class PwdRegFragment extends AccountRegFragment {

    public EditText pwdEdit;

    public PwdRegFragment() {
        super(R.layout.dysdk_pwd_reg_view);
    }

    @Override
    public void initView(View v) {
        optionalClose(v, R.id.dysdk_pwd_reg_close_ttf);
        infoView = v.findViewById(R.id.dysdk_pwd_reg_info);
        ((TextView) v.findViewById(R.id.dysdk_pwd_reg_user)).setText("账号：" + user);
        pwdEdit = v.findViewById(R.id.dysdk_pwd_reg_pwd_edit);
        // Filled in with the inherited pwd, so the user can keep it as it is.
        pwdEdit.setText(pwd);
        regButton = v.findViewById(R.id.dysdk_pwd_reg_btn);
        regButton.setOnClickListener(this);
    }

    @Override
    public void register() {
        // Writes the trimmed entry back into pwd before super.register runs; an empty entry stops
        // here.
        pwd = pwdEdit.getText().toString().trim();
        if (pwd.isEmpty()) {
            Dy.showToast(context, "密码不能为空");
            return;
        }
        super.register();
    }
}
