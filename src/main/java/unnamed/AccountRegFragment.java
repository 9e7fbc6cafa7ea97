/*
 * Registration dialog that shows the username and password from its arguments, with back press
 * blocked. Register first renders the info view to a bitmap and hands it to Dy for saving, then
 * disables the button and posts the credentials. The button is enabled again when the response
 * arrives; code 0 passes the returned data to Dy.handleRegister, any other code shows the message
 * as a toast. Any other click dismisses the dialog.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;
import com.galdario.dysdk.modle.DysdkHttpBean;
import com.galdario.dysdk.utils.DysdkHttpCallbackListener;

/**
 * 临时账号注册窗口：显示服务器分配的账号和密码，注册前把它们截图保存到相册
 */
public class AccountRegFragment extends DysdkDialogFragment {

    public String user = "";
    public String pwd = "";
    public View infoView;
    public Button regButton;

    public AccountRegFragment() {
        this(R.layout.dysdk_account_reg_view);
    }

    /**
     * Another layout can be passed here, but initView requires it to contain the same view ids.
     */
    AccountRegFragment(int layout) {
        super(layout);
        blockBack = true;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Missing arguments leave both values as empty strings.
        if (getArguments() != null) {
            user = getArguments().getString("user", "");
            pwd = getArguments().getString("pwd", "");
        }
    }

    @Override
    public void initView(View v) {
        optionalClose(v, R.id.dysdk_account_reg_close_ttf);
        infoView = v.findViewById(R.id.dysdk_account_reg_info);
        ((TextView) v.findViewById(R.id.dysdk_account_reg_user)).setText("账号：" + user);
        ((TextView) v.findViewById(R.id.dysdk_account_reg_pwd)).setText("密码：" + pwd);
        regButton = v.findViewById(R.id.dysdk_account_reg_btn);
        regButton.setOnClickListener(this);
    }

    /**
     * 只有关闭按钮和注册按钮
     */
    @Override
    public void onClick(View v) {
        if (v == regButton) {
            register();
        } else {
            dismiss();
        }
    }

    public void register() {
        // infoView must already be laid out; a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(infoView.getWidth(), infoView.getHeight(), Bitmap.Config.ARGB_8888);
        infoView.draw(new Canvas(bitmap));
        Dy.pendingBitmap = bitmap;
        Dy.savePendingImage(getActivity());
        // Prevents a second tap from sending a duplicate request before the response arrives.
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
