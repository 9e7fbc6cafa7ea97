/*
 * Account dialog that shows the user name and the bound phone, with buttons for phone binding and
 * logout. While it is open it is registered with PhoneBindNotifier, so a later bind updates the
 * phone line through showPhone; onDismiss removes the registration.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.Dysdk;
import com.galdario.dysdk.R;
import com.galdario.dysdk.modle.DysdkResBean;
import com.galdario.dysdk.utils.DysdkCallbackListener;

/**
 * 账号页面：用户名、绑定的手机，绑定手机和退出登录
 */
public class UserFragment extends DysdkDialogFragment {

    public TextView phoneText;

    public UserFragment() {
        super(R.layout.dysdk_user_view);
    }

    @Override
    public void initView(View v) {
        iconClose(v, R.id.dysdk_user_close_ttf);
        TextView nameText = v.findViewById(R.id.dysdk_user_name_txt);
        nameText.setText("账号：" + Dy.info.getUserInfo().getUname());
        phoneText = v.findViewById(R.id.dysdk_user_phone_txt);
        // phoneText must be assigned first, because showPhone writes into it.
        showPhone(Dy.info.getUserInfo().getBindPhone());
        v.findViewById(R.id.dysdk_user_bind_btn).setOnClickListener(this);
        v.findViewById(R.id.dysdk_user_logout_btn).setOnClickListener(this);
        // Replaces any fragment registered earlier; from here on, onPhoneBound updates this
        // dialog.
        PhoneBindNotifier.instance.userFragment = this;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Clears the registration only if it still points at this dialog, so a newer UserFragment
        // that registered since keeps its place.
        if (PhoneBindNotifier.instance.userFragment == this) PhoneBindNotifier.instance.userFragment = null;
        super.onDismiss(dialog);
    }

    public void showPhone(String phone) {
        // A null or empty phone shows 未绑定 instead.
        phoneText.setText("绑定手机：" + (phone == null || "".equals(phone) ? "未绑定" : phone));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dysdk_user_close_ttf) {
            dismiss();
        } else if (id == R.id.dysdk_user_bind_btn) {
            BindPhoneDialog bindPhoneDialog = new BindPhoneDialog();
            // The dialog is built either way but shown only when the tag is free, with close_show
            // set to 2 as its argument.
            if (Dy.isTagFree("dysdk_bind_phone_fragment")) {
                Bundle args = new Bundle();
                args.putInt("close_show", 2);
                bindPhoneDialog.setArguments(args);
                bindPhoneDialog.show(Dy.fragmentManager, "dysdk_bind_phone_fragment");
            }
        } else if (id == R.id.dysdk_user_logout_btn) {
            // Disabled while logout runs so it cannot start twice; the callback enables it again.
            v.setEnabled(false);
            final View logoutBtn = v;
            Dysdk.getInstance().logout(new DysdkCallbackListener() {
                @Override
                public void callback(DysdkResBean res) {
                    logoutBtn.setEnabled(true);
                    Dy.showToast(context, res.getMsg());
                    // The message is shown whatever the code; only code 0 calls Dy.logoutListener,
                    // if one is set, and then closes the dialog.
                    if (res.getCode() == 0) {
                        if (Dy.logoutListener != null) Dy.logoutListener.callback();
                        dismiss();
                    }
                }
            });
        }
    }
}
