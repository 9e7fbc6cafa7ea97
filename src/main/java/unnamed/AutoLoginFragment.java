package unnamed;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;
import com.galdario.dysdk.modle.DysdkResBean;
import com.galdario.dysdk.utils.DysdkCallbackListener;

/**
 * 自动登录窗口：显示上次的账号，LOGIN_DELAY 毫秒后登录，在此之前可以切换账号
 */
public class AutoLoginFragment extends DialogFragment implements View.OnClickListener {

    public static final long LOGIN_DELAY = 2000;
    public Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable loginTask = new Runnable() {
        @Override
        public void run() {
            login();
        }
    };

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
        View v = inflater.inflate(R.layout.dysdk_auto_login_view, container);
        TextView userText = v.findViewById(R.id.dysdk_auto_login_user);
        if (!Dy.accounts.isEmpty()) {
            userText.setText(Dy.accounts.get(0).getUsername() + "，正在登录...");
        }
        v.findViewById(R.id.dysdk_auto_login_switch).setOnClickListener(this);
        handler.postDelayed(loginTask, LOGIN_DELAY);
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dysdk_auto_login_switch) {
            switchAccount();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        handler.removeCallbacks(loginTask);
        super.onDismiss(dialog);
    }

    public final void switchAccount() {
        dismiss();
        Dy.showLoginDialog(0);
    }

    /**
     * Dy.autoLogin keeps the listener it is given as the game's listener, so the game's own one is
     * put back before the result is handed on. A failed login opens the login dialog.
     */
    public final void login() {
        if (Dy.accounts.isEmpty()) {
            switchAccount();
            return;
        }
        final DysdkCallbackListener gameListener = CallbackHolder.listener;
        Dy.autoLogin(context, new DysdkCallbackListener() {
            @Override
            public void callback(DysdkResBean res) {
                CallbackHolder.listener = gameListener;
                dismiss();
                if (res.getCode() != 0) {
                    Dy.showLoginDialog(0);
                }
                gameListener.callback(res);
            }
        });
    }
}
