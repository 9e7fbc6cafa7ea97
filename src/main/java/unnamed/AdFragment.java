/*
 * Shows a dimmed dialog with a close icon and one image downloaded over HTTP. initView reads the
 * arguments bundle (event_url, img_width, img_height, img_url), sizes the image view through
 * Dy.dp2px and starts loadImage. loadImage downloads and decodes on a single-use background thread
 * and posts the bitmap back through handler. A tap on the image calls Dy.showWebViewUrl with
 * eventUrl, and a tap on either the image or the close icon dismisses the dialog.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
public class AdFragment extends DysdkDialogFragment {

    public ImageView adImage;
    public String eventUrl = "";
    /**
     * Bound to the main looper so the bitmap is set on the UI thread, where views may be touched.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public AdFragment() {
        super(R.layout.dysdk_ad_view);
        dimBehind = true;
    }

    @Override
    public void initView(View v) {
        iconClose(v, R.id.dysdk_ad_close_ttf);
        adImage = v.findViewById(R.id.dysdk_ad_img);
        adImage.setOnClickListener(this);
        Bundle args = getArguments();
        // Without arguments the image keeps its layout size, eventUrl stays empty and nothing is
        // loaded.
        if (args != null) {
            eventUrl = args.getString("event_url", "");
            ViewGroup.LayoutParams lp = adImage.getLayoutParams();
            lp.width = Dy.dp2px(args.getInt("img_width"));
            lp.height = Dy.dp2px(args.getInt("img_height"));
            adImage.setLayoutParams(lp);
            loadImage(args.getString("img_url"));
        }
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
        // shutdown lets the queued download finish and then ends the executor's thread, so no idle
        // thread is left behind by a call.
        executor.shutdown();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dysdk_ad_img) {
            Dy.showWebViewUrl(eventUrl);
        }
        // Also reached from the close icon, because iconClose registers this fragment as that
        // icon's click listener.
        dismiss();
    }
}
