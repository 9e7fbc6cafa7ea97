/*
 * Shows the first saved account and logs it in through Dy.autoLogin once a delay posted on the
 * main looper runs out. The switch button, or an empty account list when the task runs, dismisses
 * this dialog and calls Dy.showLoginDialog(0) instead. Dismissing removes the pending task, so a
 * login that has not started is cancelled. CallbackHolder.listener is read before the call and
 * written back in the result callback.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;
import com.galdario.dysdk.modle.DysdkResBean;
import com.galdario.dysdk.utils.DysdkCallbackListener;

/**
 * 自动登录窗口：显示上次的账号，LOGIN_DELAY 毫秒后登录，在此之前可以切换账号
 */
public class AutoLoginFragment extends DysdkDialogFragment {

    public static final long LOGIN_DELAY = 2000;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable loginTask = new Runnable() {
        @Override
        public void run() {
            login();
        }
    };

    public AutoLoginFragment() {
        super(R.layout.dysdk_auto_login_view);
        // Back cannot close it, so the wait ends in a login or a switch.
        blockBack = true;
    }

    @Override
    public void initView(View v) {
        TextView userText = v.findViewById(R.id.dysdk_auto_login_user);
        if (!Dy.accounts.isEmpty()) {
            userText.setText(Dy.accounts.get(0).getUsername() + "，正在登录...");
        }
        v.findViewById(R.id.dysdk_auto_login_switch).setOnClickListener(this);
        // Runs once, LOGIN_DELAY (2000 ms) after the view is built.
        handler.postDelayed(loginTask, LOGIN_DELAY);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dysdk_auto_login_switch) {
            switchAccount();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // switchAccount dismisses too, so switching also cancels the pending login.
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
                // The game's listener gets the result in both cases, after the dialog is gone.
                if (res.getCode() != 0) {
                    Dy.showLoginDialog(0);
                }
                gameListener.callback(res);
            }
        });
    }
}
