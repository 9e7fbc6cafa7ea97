package unnamed;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 登录后广告：网络加载图片，点击打开活动页面
 */
public class AdFragment extends DialogFragment implements View.OnClickListener {

    public Activity activity;
    public ImageView adImage;
    public String eventUrl = "";
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttach(@NonNull Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Dy.isLegacyLandscape(activity)) {
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_NoTitleBar_Fullscreen);
        } else {
            setStyle(STYLE_NO_TITLE, R.style.dysdk_fragment);
        }
    }

    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() == null) {
            return null;
        }
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window == null || inflater == null) {
            return null;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.windowAnimations = R.style.dysdk_dialog_right_animation;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dysdk_ad_view, container);
        TextView closeTtf = v.findViewById(R.id.dysdk_ad_close_ttf);
        closeTtf.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/iconfont.ttf"));
        closeTtf.setOnClickListener(this);
        adImage = v.findViewById(R.id.dysdk_ad_img);
        adImage.setOnClickListener(this);
        Bundle args = getArguments();
        if (args != null) {
            eventUrl = args.getString("event_url", "");
            ViewGroup.LayoutParams lp = adImage.getLayoutParams();
            lp.width = Dy.dp2px(args.getInt("img_width"));
            lp.height = Dy.dp2px(args.getInt("img_height"));
            adImage.setLayoutParams(lp);
            loadImage(args.getString("img_url"));
        }
        return v;
    }

    public final void loadImage(final String imgUrl) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(imgUrl).openConnection();
                    conn.setConnectTimeout(5000);
                    InputStream is = conn.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    conn.disconnect();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adImage.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        executor.shutdown();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dysdk_ad_img) {
            Dy.showWebViewUrl(eventUrl);
        }
        dismiss();
    }
}
