/*
 * Runs the phone-binding dialog in two modes, picked from the user info's bound phone: with no
 * bound phone it shows the form for a new number and code, and with one it first verifies the
 * bound number by SMS code. Each button posts through HttpRequestManager, whose callbacks arrive
 * on the main thread, so they update views directly. Both code requests share the single
 * countDownTimer field, and the bind handlers cancel it. The closeShow argument, read in onAttach,
 * decides what happens on dismiss and after a successful bind.
 */
package unnamed;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;
import com.galdario.dysdk.modle.DysdkHttpBean;
import com.galdario.dysdk.modle.DysdkResBean;
import com.galdario.dysdk.utils.DysdkCallbackListener;
import com.galdario.dysdk.utils.DysdkHttpCallbackListener;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneDialog extends DialogFragment implements View.OnClickListener{

    public Button phoneBindButton;
    public Button phoneBindButton2;
    public TextView getCodeText;
    public TextView getCodeText2;
    public EditText codeEdit;
    public EditText phoneEdit;
    public EditText codeEdit2;
    public View rootView;
    public Context context;

    /**
     * Holds only the timer created most recently by either code request, so starting one flow's
     * countdown replaces the reference to the other's. onDismiss and both result handlers cancel
     * whatever timer it holds.
     */
    public CountDownTimer countDownTimer=null;
    /**
     * Comes from the "close_show" argument and stays 0 without arguments. A value of 1 reports a
     * login result on every dismiss and flags the floating ball after a bind; a value of 2
     * notifies PhoneBindNotifier after a bind.
     */
    public int closeShow = 0;

    @Override
    public void onAttach(@NonNull Activity activity) {
        // Android calls onAttach before onCreate, so context is set before onCreate passes it to
        // Dy.isLegacyLandscape.
        context=activity;
        if (getArguments() != null) {
            closeShow = getArguments().getInt("close_show");
        }
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        // Routes taps by view id: the first-form button and code text drive submitBindPhone and
        // requestPhoneCode, the "_2" ones drive verifyBoundPhone and requestMySmsCode, and the
        // close text dismisses.
        int id = v.getId();
        if (id == R.id.dysdk_bind_phone_btn) {
            submitBindPhone();
        } else if (id == R.id.dysdk_bind_getphonecode_ttf) {
            requestPhoneCode();
        } else if (id == R.id.dysdk_bind_getphonecode_ttf_2) {
            requestMySmsCode();
        } else if (id == R.id.dysdk_bind_phone_btn_2) {
            verifyBoundPhone();
        } else if (id == R.id.dysdk_bind_close_ttf) {
            this.dismiss();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Legacy landscape gets the platform full-screen theme; otherwise the library's own
        // fragment style is applied.
        if (Dy.isLegacyLandscape(context)) {
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_NoTitleBar_Fullscreen);
        } else {
            setStyle(STYLE_NO_TITLE, R.style.dysdk_fragment);
        }
    }

    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a dialog, window or inflater no view is built and null is returned, so none of
        // the view fields below get assigned.
        if (getDialog() == null) {
            return null;
        }
        getDialog().setCanceledOnTouchOutside(false);
        // Outside touches and the back key cannot close the dialog. The close text and a
        // successful bind in handleBindResult are the only ways it dismisses itself.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key so the dialog stays open. Any other key
                // returns false and is handled normally.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window == null) {
            return null;
        }
        if (inflater == null) {
            return null;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // Slides in with the library's animation, with no dimming behind it and a transparent
        // window background, so only the inflated layout is drawn.
        params.windowAnimations = R.style.dysdk_dialog_right_animation;
        window.setDimAmount(0f);
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView textView;
        // Icon glyphs in the layout's text views rely on this asset font, which is loaded again
        // each time the view is created.
        final Typeface iconfont = Typeface.createFromAsset(getResources().getAssets(), "fonts/iconfont.ttf");
        View v = inflater.inflate(R.layout.dysdk_bind_phone_view, container);
        textView = v.findViewById(R.id.dysdk_bind_close_ttf);
        textView.setOnClickListener(this);
        textView.setTypeface(iconfont);
        textView = v.findViewById(R.id.dysdk_bind_phone_ttf);
        textView.setTypeface(iconfont);

        textView = v.findViewById(R.id.dysdk_bind_phonecode_ttf);
        textView.setTypeface(iconfont);

        getCodeText = v.findViewById(R.id.dysdk_bind_getphonecode_ttf);
        getCodeText.setOnClickListener(this);

        codeEdit = v.findViewById(R.id.dysdk_bind_phonecode_edit);
        phoneEdit = v.findViewById(R.id.dysdk_bind_phone_edit);
        phoneBindButton = v.findViewById(R.id.dysdk_bind_phone_btn);
        phoneBindButton.setOnClickListener(this);

        ViewGroup.LayoutParams btnLp = phoneBindButton.getLayoutParams();
        // Forces the first bind button to 46 sp, converted to pixels, whatever height the layout
        // declares.
        btnLp.height = Dy.sp2px(46f);
        phoneBindButton.setLayoutParams(btnLp);
        // Turns on hardware acceleration for the window only when the inflated view is not already
        // accelerated.
        if (!v.isHardwareAccelerated()) {
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        // The bound phone decides the starting layout. For example, null or "" shows layout 2 for
        // a new number, and "123" shows layout 1 with "123" in the bound-phone field.
        String bindPhone = Dy.info.getUserInfo().getBindPhone();
        LinearLayout layout1 = v.findViewById(R.id.dysdk_bind_phone_layout_1);
        LinearLayout layout2 = v.findViewById(R.id.dysdk_bind_phone_layout_2);
        textView = v.findViewById(R.id.dysdk_bind_phone_ttf_2);
        textView.setTypeface(iconfont);
        textView = v.findViewById(R.id.dysdk_bind_phonecode_ttf_2);
        textView.setTypeface(iconfont);
        getCodeText2 = v.findViewById(R.id.dysdk_bind_getphonecode_ttf_2);
        getCodeText2.setOnClickListener(this);
        phoneBindButton2 = v.findViewById(R.id.dysdk_bind_phone_btn_2);
        phoneBindButton2.setOnClickListener(this);

        codeEdit2 = v.findViewById(R.id.dysdk_bind_phonecode_edit_2);
        if (bindPhone==null || "".equals(bindPhone)) {
            layout2.setVisibility(View.VISIBLE);
            layout1.setVisibility(View.GONE);
        } else {
            layout1.setVisibility(View.VISIBLE);
            EditText editText =  v.findViewById(R.id.dysdk_bind_bind_phone);
            editText.setText(bindPhone);
            layout2.setVisibility(View.GONE);
            // Tells the user the bound phone has to be verified before a new one can be set.
            Dy.showToast(context, "需要验证已绑定的手机");
        }
        // Kept so handleBindPhoneResult can swap the two layouts later, after onCreateView has
        // returned.
        rootView = v;

        return v;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Cancels the timer before the dialog is torn down, so no tick touches its views
        // afterward.
        cancelTimerAndReportLogin();
        super.onDismiss(dialog);
    }

    public final void cancelTimerAndReportLogin() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Runs on every dismiss when closeShow is 1, whether the user closed the dialog or a bind
        // succeeded, and always reports code 0 under "login".
        if (closeShow == 1) {
            DysdkResBean res = new DysdkResBean();
            res.setCode(0);
            res.setMsg("登陆成功");
            Dy.onResult("login", res);
        }
    }

    public final void requestPhoneCode() {
        String phone = phoneEdit.getText().toString().trim();
        // The number is trimmed first, so input of only spaces counts as empty and sends no
        // request.
        if (phone.equals("")) {
            Dy.showToast(context, "手机号不能为空");
            return;
        }
        // postAsync appends this to Dy.info.getPostData(). For example, phone "123" adds
        // "&type=smscode&phoneAccount=123".
        String params = "&type=smscode&phoneAccount=" + phone;
        // Stays disabled while the request is out. Every branch re-enables it except the countdown
        // branch, where the timer's onFinish does so when it ends.
        getCodeText.setEnabled(false);
        HttpRequestManager.getInstance().post("get", params, new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean r) {
                // A code of 0 means ResultHandler got an HTTP 200 body. The JSON "code" inside it
                // is a separate, server-level status.
                if (r.getCode() == 0) {
                    try {
                        JSONObject js = new JSONObject(r.getReturnData());
                        int code = js.getInt("code");
                        switch (code) {
                            case 0:
                            case -44:
                                // For codes 0 and -44, "result" is read as the countdown length in
                                // seconds. For example, 60 gives a 60000 ms timer, and a tick at
                                // 59999 ms shows "59s".
                                int time = js.getInt("result");
                                countDownTimer = new CountDownTimer(time*1000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        // Greys the text on every tick, and onFinish turns it back
                                        // to blue.
                                        getCodeText.setTextColor(getResources().getColor(R.color.dysdkGray));
                                        String showText = millisUntilFinished / 1000 + "s";
                                        getCodeText.setText(showText);
                                    }
                                    @Override
                                    public void onFinish() {
                                        getCodeText.setEnabled(true);
                                        getCodeText.setTextColor(getResources().getColor(R.color.dysdkBlue));
                                        getCodeText.setText("获取验证码");
                                    }
                                };
                                // The dialog may have closed before the answer came.
                                if (isAdded()) countDownTimer.start();
                                break;
                            case -22:
                                // For -22 the SDK is re-initialised and the text is re-enabled. No
                                // timer is started.
                                Dy.reInit(context);
                                getCodeText.setEnabled(true);
                                break;
                            case -100:
                                // -100 opens the verification dialog. On success it calls
                                // requestPhoneCode again; the text is enabled for another tap if
                                // the user closes it.
                                showVerifyDialog();
                                getCodeText.setEnabled(true);
                                break;
                            default:
                                // Any other code shows the server's "result" string as the
                                // message.
                                Dy.showToast(context, js.getString("result"));
                                getCodeText.setEnabled(true);
                                break;
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON, or lacks "code" or "result", lands here and
                        // re-enables the text.
                        Dy.showToast(context, "解析数据失败");
                        getCodeText.setEnabled(true);
                        e.printStackTrace();
                    }
                } else {
                    Dy.showToast(context, r.getMsg());
                    getCodeText.setEnabled(true);
                }
            }
        });
    }

    public final void requestMySmsCode() {
        // Sends no phone number, unlike requestPhoneCode. It drives the verification form's
        // get-code text.
        String params = "&type=mysmscode";
        getCodeText2.setEnabled(false);
        HttpRequestManager.getInstance().post("get", params, new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean r) {
                if (r.getCode() == 0) {
                    try {
                        JSONObject js = new JSONObject(r.getReturnData());
                        int code = js.getInt("code");
                        switch (code) {
                            case 0:
                            case -44:
                                int time = js.getInt("result");
                                // Replaces the shared countDownTimer reference, so a later cancel
                                // stops this timer and resets getCodeText2.
                                countDownTimer = new CountDownTimer(time*1000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        getCodeText2.setTextColor(getResources().getColor(R.color.dysdkGray));
                                        String showText = millisUntilFinished / 1000 + "s";
                                        getCodeText2.setText(showText);
                                    }
                                    @Override
                                    public void onFinish() {
                                        getCodeText2.setEnabled(true);
                                        getCodeText2.setTextColor(getResources().getColor(R.color.dysdkBlue));
                                        getCodeText2.setText("获取验证码");
                                    }
                                };
                                // The dialog may have closed before the answer came.
                                if (isAdded()) countDownTimer.start();
                                break;
                            case -23:
                                // For -23 a background auto-login starts, and only its success
                                // shows a toast. The text is re-enabled right away instead of
                                // waiting for the login to finish.
                                Dy.autoLogin(context, new DysdkCallbackListener() {
                                    @Override
                                    public void callback(DysdkResBean res) {
                                        if (res.getCode()==0) {
                                            Dy.showToast(context, "自动登陆成功，请继续操作！");
                                        }
                                    }
                                });
                                getCodeText2.setEnabled(true);
                                break;
                            default:
                                Dy.showToast(context, js.getString("result"));
                                getCodeText2.setEnabled(true);
                                break;
                        }
                    } catch (JSONException e) {
                        Dy.showToast(context, "解析数据失败");
                        getCodeText2.setEnabled(true);
                        e.printStackTrace();
                    }
                } else {
                    Dy.showToast(context, r.getMsg());
                    getCodeText2.setEnabled(true);
                }
            }
        });
    }

    public final void showVerifyDialog() {
        VerifyCodeDialog dialog = new VerifyCodeDialog();
        // When the tag is already in use, no second dialog is shown, and the instance created
        // above is simply dropped.
        if (!Dy.isTagFree("dysdk_verigication_code_fragment")) {
            return;
        }
        dialog.setCallback(new DysdkCallbackListener() {
            @Override
            public void callback(DysdkResBean res) {
                // Only code 0 retries requestPhoneCode, which reads phoneEdit again and posts a
                // fresh request.
                if (res.getCode()==0) {
                    requestPhoneCode();
                }
            }
        });
        dialog.show(Dy.fragmentManager, "dysdk_verigication_code_fragment");
    }

    public final void verifyBoundPhone() {
        String code = codeEdit2.getText().toString().trim();
        // The code is trimmed first, so a blank or all-space entry is rejected before any request
        // is sent.
        if (code.isEmpty()) {
            Dy.showToast(context, "验证码不能为空");
            return;
        }
        phoneBindButton2.setEnabled(false);
        // Carries only the code plus stup=1 and no phoneAccount. For example, code "1234" sends
        // "&phonePassword=1234&type=bindphoneplus&stup=1" to "edit".
        String params = "&phonePassword=" + code + "&type=bindphoneplus&stup=1";
        HttpRequestManager.getInstance().post("edit", params, new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean r) {
                // Re-enabled before the result is handled, whatever the outcome, so the user can
                // retry.
                phoneBindButton2.setEnabled(true);
                if (r.getCode() == 0) {
                    handleBindPhoneResult(r.getReturnData());
                } else {
                    Dy.showToast(context, r.getMsg());
                }
            }
        });
    }

    public final void handleBindPhoneResult(String returnData) {
        // Cancelling a CountDownTimer does not call onFinish, so it is called here to reset the
        // get-code text.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Only called while attached, because onFinish calls getResources, which needs the
            // fragment to be attached.
            if (isAdded()) countDownTimer.onFinish();
        }
        try {
            JSONObject js = new JSONObject(returnData);
            int code = js.getInt("code");
            switch (code) {
                case -23:
                    Dy.autoLogin(context, new DysdkCallbackListener() {
                        @Override
                        public void callback(DysdkResBean res) {
                            if (res.getCode()==0) {
                                Dy.showToast(context, "自动登陆成功，请继续操作！");
                            }
                        }
                    });
                    break;
                // Code 1 means the bound phone has been verified, so the new-number form in layout
                // 2 replaces the verification layout 1.
                case 1:
                    rootView.findViewById(R.id.dysdk_bind_phone_layout_2).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.dysdk_bind_phone_layout_1).setVisibility(View.GONE);
                    break;
                default:
                    Dy.showToast(context, js.getString("result"));
                    break;
            }
        } catch (JSONException e) {
            Dy.showToast(context, "解析数据失败");
            e.printStackTrace();
        }
    }

    public final void submitBindPhone() {
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        // Both fields are trimmed, and either one being empty stops the request.
        if (phone.isEmpty() || code.isEmpty()) {
            Dy.showToast(context, "手机号和验证码均不能为空");
            return;
        }
        phoneBindButton.setEnabled(false);
        // For example, phone "123" and code "1234" send
        // "&phoneAccount=123&phonePassword=1234&type=bindphoneplus" to "edit".
        String params = "&phoneAccount=" + phone + "&phonePassword=" + code + "&type=bindphoneplus";
        HttpRequestManager.getInstance().post("edit", params, new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean r) {
                phoneBindButton.setEnabled(true);
                if (r.getCode() == 0) {
                    handleBindResult(r.getReturnData());
                } else {
                    Dy.showToast(context, r.getMsg());
                }
            }
        });
    }

    public final void handleBindResult(String returnData) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Resets the get-code text of whichever timer was created last, just as
            // handleBindPhoneResult does.
            if (isAdded()) countDownTimer.onFinish();
        }
        try {
            JSONObject js = new JSONObject(returnData);
            int code = js.getInt("code");
            switch (code) {
                case -22:
                    Dy.reInit(context);
                    break;
                case -23:
                    Dy.autoLogin(context, new DysdkCallbackListener() {
                        @Override
                        public void callback(DysdkResBean res) {
                            if (res.getCode()==0) {
                                Dy.showToast(context, "自动登陆成功，请继续操作！");
                            }
                        }
                    });
                    break;
                case 1:
                    // Saves the trimmed phone field into the user info before dismissing, so a
                    // later onCreateView starts in the verification layout.
                    Dy.info.getUserInfo().setBindPhone(phoneEdit.getText().toString().trim());
                    if (closeShow == 2) {
                        // When closeShow is 2, PhoneBindNotifier is passed 1, the phone and an
                        // empty string.
                        PhoneBindNotifier.instance.onPhoneBound(1, phoneEdit.getText().toString().trim(), "");
                    }
                    // dismiss leads to onDismiss, so cancelTimerAndReportLogin runs here,
                    // including the login report when closeShow is 1.
                    this.dismiss();
                    if (closeShow == 1) {
                        // Marks the floating ball's item as set, after the dialog has been
                        // dismissed.
                        Dy.floatingBall.setItemFlag("账号", "1");
                    }
                    break;
                default:
                    Dy.showToast(context, js.getString("result"));
                    break;
            }
        } catch (JSONException e) {
            Dy.showToast(context, "解析数据失败");
            e.printStackTrace();
        }
    }

}
