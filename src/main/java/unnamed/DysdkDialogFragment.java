/*
 * Base class for the dialogs. A subclass passes its layout id to the constructor, may set
 * dimBehind or blockBack there, and fills the view in initView, which onCreateView calls once the
 * window is configured. onAttach stores the activity as context before onCreate reads it to pick
 * the theme. iconClose and optionalClose send their clicks to the subclass's onClick. Answer wraps
 * HTTP callbacks so that request buttons are re-enabled and errors are shown the same way
 * everywhere.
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
import com.galdario.dysdk.modle.DysdkHttpBean;
import com.galdario.dysdk.utils.DysdkHttpCallbackListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 窗口：旧版横屏用全屏主题，无标题、点外面不关闭、从右边滑入、背景透明，装入 layout 后交给 initView
 */
public abstract class DysdkDialogFragment extends DialogFragment implements View.OnClickListener {

    public final int layout;
    /**
     * Set only in onAttach, before onCreate, which needs it for Dy.isLegacyLandscape.
     */
    public Context context;
    /** 保留主题的背景变暗 */
    public boolean dimBehind;
    /** 返回键不关闭窗口 */
    public boolean blockBack;

    /**
     * Subclasses must set dimBehind and blockBack in their constructor, since onCreateView reads
     * them while building the dialog.
     */
    public DysdkDialogFragment(int layout) {
        this.layout = layout;
    }

    public abstract void initView(View v);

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
        getDialog().setCanceledOnTouchOutside(false);
        if (blockBack) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the back key is consumed; every other key is handled as usual.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.windowAnimations = R.style.dysdk_dialog_right_animation;
        // Dim is zeroed unless dimBehind is set, so by default the dialog casts no shade.
        if (!dimBehind) {
            window.setDimAmount(0f);
        }
        // The changed windowAnimations only takes effect once the params are written back here.
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(layout, container);
        // initView runs inside onCreateView, so subclasses can already use getArguments and
        // context there.
        initView(v);
        return v;
    }

    public final void iconClose(View v, int id) {
        TextView closeTtf = v.findViewById(id);
        // Loads the font asset again on every call.
        closeTtf.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/iconfont.ttf"));
        closeTtf.setOnClickListener(this);
    }

    /**
     * 关闭按钮只在参数 close_show 为 1 时显示
     */
    public final void optionalClose(View v, int id) {
        View closeTtf = v.findViewById(id);
        closeTtf.setOnClickListener(this);
        // Missing arguments or any close_show value other than 1 hides the button as GONE, taking
        // no space.
        closeTtf.setVisibility(getArguments() != null && getArguments().getInt("close_show") == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * A server answer: the button that sent the request is enabled again, then the answer's JSON goes to
     * on(); a failed request or an unreadable answer is shown as a toast instead.
     */
    public abstract class Answer implements DysdkHttpCallbackListener {
        private final View button;

        public Answer(View button) {
            this.button = button;
        }

        public abstract void on(JSONObject js) throws JSONException;

        @Override
        public void callback(DysdkHttpBean r) {
            // The button is re-enabled first whatever the outcome, so callers disable it before
            // sending.
            if (button != null) button.setEnabled(true);
            if (r.getCode() != 0) {
                Dy.showToast(context, r.getMsg());
                return;
            }
            try {
                // A JSONException thrown inside on(), such as a missing key, also ends in the
                // parse-failure toast, not only malformed JSON.
                on(new JSONObject(r.getReturnData()));
            } catch (JSONException e) {
                Dy.showToast(context, "解析数据失败");
                e.printStackTrace();
            }
        }
    }
}
