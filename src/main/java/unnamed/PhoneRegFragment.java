/*
 * Phone registration dialog with four actions: a code request with a resend countdown,
 * registration with phone plus code, one-key login behind a phone-state permission check, and a
 * switch back to the login dialog. A code request answered with -100 opens VerifyCodeDialog, and
 * that dialog's success callback repeats the request. The countdown timer is the only state the
 * methods share: startCountDown replaces any running timer and onDismiss cancels it.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.View;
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
 * 手机注册窗口：手机号 + 短信验证码注册，本机号码一键登录，返回账号登录
 */
public class PhoneRegFragment extends DysdkDialogFragment {

    public EditText phoneEdit;
    public EditText codeEdit;
    public TextView getCodeText;
    public Button regButton;
    /**
     * The current resend countdown; it stays null until the first accepted code request.
     */
    public CountDownTimer countDownTimer;

    public PhoneRegFragment() {
        super(R.layout.dysdk_phone_reg_view);
        blockBack = true;
    }

    @Override
    public void initView(View v) {
        optionalClose(v, R.id.dysdk_phone_reg_close_ttf);
        phoneEdit = v.findViewById(R.id.dysdk_phone_reg_phone_edit);
        codeEdit = v.findViewById(R.id.dysdk_phone_reg_code_edit);
        getCodeText = v.findViewById(R.id.dysdk_phone_reg_getcode_ttf);
        getCodeText.setOnClickListener(this);
        regButton = v.findViewById(R.id.dysdk_phone_reg_btn);
        regButton.setOnClickListener(this);
        v.findViewById(R.id.dysdk_phone_reg_onekey_btn).setOnClickListener(this);
        v.findViewById(R.id.dysdk_phone_reg_login_ttf).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dysdk_phone_reg_getcode_ttf) {
            requestPhoneCode();
        } else if (id == R.id.dysdk_phone_reg_btn) {
            register();
        } else if (id == R.id.dysdk_phone_reg_onekey_btn) {
            oneKeyLogin();
        } else if (id == R.id.dysdk_phone_reg_login_ttf) {
            dismiss();
            Dy.showLoginDialog(0);
        } else if (id == R.id.dysdk_phone_reg_close_ttf) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Stops a running countdown when the dialog goes, because onTick and onFinish call
        // getResources(), which needs the fragment to be attached.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDismiss(dialog);
    }

    /**
     * As in BindPhoneDialog: 0 and -44 count down the seconds in "result", -100 asks for the
     * verification code first and then tries again.
     */
    public final void requestPhoneCode() {
        String phone = phoneEdit.getText().toString().trim();
        // The check runs after trim, so a phone made only of spaces is rejected before any request
        // is sent.
        if (phone.isEmpty()) {
            Dy.showToast(context, "手机号不能为空");
            return;
        }
        // Disabled before the request so the code cannot be asked for twice while the answer is
        // pending.
        getCodeText.setEnabled(false);
        HttpRequestManager.getInstance().post("get", "&type=smscode&phoneAccount=" + phone, new Answer(getCodeText) {
            @Override
            public void on(JSONObject js) throws JSONException {
                switch (js.getInt("code")) {
                    case 0:
                    case -44:
                        // For example, result 60 starts a 60-second countdown, and the link stays
                        // disabled until the countdown's onFinish turns it back on.
                        startCountDown(js.getInt("result"));
                        getCodeText.setEnabled(false);
                        break;
                    case -100:
                        showVerifyDialog();
                        break;
                    default:
                        // For any other code, result carries the message to show.
                        Dy.showToast(context, js.getString("result"));
                        break;
                }
            }
        });
    }

    public final void startCountDown(int seconds) {
        // An earlier timer is cancelled first, so only one countdown writes to the link.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The product is computed as a long: 60 seconds gives 60000 ms, with a tick every 1000 ms.
        countDownTimer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeText.setTextColor(getResources().getColor(R.color.dysdkGray));
                // Shows whole seconds left, rounded down: 59800 ms shows as "59s".
                getCodeText.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                getCodeText.setEnabled(true);
                getCodeText.setTextColor(getResources().getColor(R.color.dysdkBlue));
                getCodeText.setText("获取验证码");
            }
        };
        countDownTimer.start();
    }

    public final void showVerifyDialog() {
        // Opens nothing unless Dy.isTagFree accepts the tag the dialog is shown under.
        if (!Dy.isTagFree("dysdk_verigication_code_fragment")) {
            return;
        }
        VerifyCodeDialog dialog = new VerifyCodeDialog();
        dialog.setCallback(new DysdkCallbackListener() {
            @Override
            public void callback(DysdkResBean res) {
                // VerifyCodeDialog.checkCode sends code 0 once the server accepts the typed code;
                // requestPhoneCode then reads phoneEdit again and repeats the request.
                if (res.getCode() == 0) {
                    requestPhoneCode();
                }
            }
        });
        dialog.show(Dy.fragmentManager, "dysdk_verigication_code_fragment");
    }

    /**
     * Dy.handleRegister reports the result and closes the login dialogs on success.
     */
    public final void register() {
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        // Both values are trimmed, and both must be non-empty before the button is disabled.
        if (phone.isEmpty() || code.isEmpty()) {
            Dy.showToast(context, "手机号和验证码均不能为空");
            return;
        }
        regButton.setEnabled(false);
        // The SMS code is sent as phonePassword, next to the phone number.
        String params = "&type=phone&phoneAccount=" + phone + "&phonePassword=" + code;
        HttpRequestManager.getInstance().post("reg", params, new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean r) {
                // Re-enabled first, whatever the outcome, so a failed attempt can be tried again.
                regButton.setEnabled(true);
                // Here success is code 0 on the DysdkHttpBean; on failure its msg is shown.
                if (r.getCode() == 0) {
                    Dy.handleRegister(context, r.getReturnData());
                } else {
                    Dy.showToast(context, r.getMsg());
                }
            }
        });
    }

    /**
     * Without the phone permission it is asked for with request code 89; the answer reaches
     * Dysdk.dysdkPermissionsResult, which starts Dy.oneKeyLogin.
     */
    public final void oneKeyLogin() {
        Activity activity = getActivity();
        // Runtime permission checks exist only from API 23; on older systems the one-key login
        // starts straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 89);
        } else {
            Dy.oneKeyLogin(activity);
        }
    }
}
