/*
 * Shows a web page in a borderless, undimmed dialog and decides where each link it opens goes.
 * Callers pass settings in the arguments Bundle. onCreateView reads those settings, sizes the
 * content box from them or from the screen height in GdInit.infoBean, sets up the close glyph and
 * loads the page with a Referer header. The inner WebViewClient hands payment-app schemes to other
 * apps, treats the startapp URL as a finished recharge and keeps other http links inside the same
 * WebView. onAttach has to run first because onCreate and the sizing code use the Context it
 * stores.
 */
package com.soldetix.init.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldetix.init.GdInit;
import com.soldetix.init.R;
import com.soldetix.init.utils.LogUtil;
import com.soldetix.init.widget.GdWebView;

import java.util.HashMap;
import java.util.Map;

public class WebViewDailogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Set in onAttach and used by onCreate, the portrait check and the toast, so it is valid only
     * while the fragment is attached.
     */
    private Context mContext;
    private String webUrl;
    private GdWebView webView;
    /**
     * 0 hides the close glyph, 1 shows it in the icon font, and 2 shows it blank as a 30sp square;
     * any other value leaves the layout's own visibility.
     */
    private int close_show = 0;
    private int webWidth;
    private int webHeight;
    private int isBackgroundColor;
    private int no_padding=0;

    @Override
    public void onAttach(@NonNull Context context) {
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's back/forward history in the same Bundle as the fragment's own
        // state.
        webView.saveState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // checkFrameStyle depends on mContext from onAttach. When it is true the dialog uses a
        // fullscreen no-title platform theme, otherwise the library's own style.
        if (GdInit.checkFrameStyle(mContext)) {
            //取消标题栏
            setStyle(STYLE_NO_TITLE,
                    android.R.style.Theme_NoTitleBar_Fullscreen);
        } else {
            setStyle(STYLE_NO_TITLE, R.style.gdint_fragment);
        }

    }

    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A DialogFragment added as a plain fragment has no dialog, and in that case no view is
        // built here.
        if (getDialog() == null) {
            return null;
        }
        // Missing keys read as null for webUrl and 0 for the ints, so a fragment without those
        // keys hides the close glyph and takes its height from the screen.
        if (getArguments() != null) {
            webUrl = getArguments().getString("webUrl");
            close_show = getArguments().getInt("close_show");
            webWidth = getArguments().getInt("webWidth");
            webHeight = getArguments().getInt("webHeight");
            isBackgroundColor = getArguments().getInt("isBackgroundColor");
            no_padding = getArguments().getInt("no_padding");
        }


        // Outside touches are ignored, which leaves closing to the close glyph, the link handlers
        // below and the back key.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window == null || inflater == null)
            return null;

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.gdint_dialog_right_animation;
        // 去除半透明蒙层
        window.setDimAmount(0.0f);
        window.setAttributes(lp);
        // A transparent window background lets the layout's own background and the sizing below
        // decide what is visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The font is applied only in close_show mode 1; mode 2 blanks the text instead.
        Typeface iconfont = Typeface.createFromAsset(getResources().getAssets(), "fonts/iconfont.ttf");
        View view = inflater.inflate(R.layout.gdint_webview_view, container);
        RelativeLayout rl = view.findViewById(R.id.gdint_webview_rl);
        ViewGroup.LayoutParams vlp = rl.getLayoutParams();
        //获取屏幕的最大高
        int height = GdInit.infoBean.getMetrics().heightPixels;
        // 指定了高度时使用指定宽高，否则按屏幕方向计算高度
        if (webHeight > 0) {
            // Both values are in dp and converted by GdInit.dip2px. webWidth is used only when
            // webHeight is positive; otherwise the layout keeps its own width.
            vlp.height = GdInit.dip2px(webHeight);
            vlp.width = GdInit.dip2px(webWidth);
        } else {
            if (isScreenOrientationPortrait(mContext)) {
                // In portrait, a sixth of the screen height (in pixels) is taken off.
                vlp.height = height - height / 6;
            } else {
                // In landscape only 10dp is taken off. On a screen 1080 pixels high in portrait,
                // the box is 1080 - 180 = 900 pixels tall.
                vlp.height = height - GdInit.dip2px(10);
            }
        }
        rl.setLayoutParams(vlp);
        LogUtil.e("rl:"+rl.getLayoutParams().width);
        // Any positive value counts, so 1 and 2 behave alike here and for no_padding below.
        if (isBackgroundColor > 0) {
            rl.setBackgroundColor(Color.TRANSPARENT);
        }
        if (no_padding >0){
            rl.setPadding(0,0,0,0);
        }
        TextView closeText = view.findViewById(R.id.gdint_web_close_ttf);

        // Modes 1 and 2 both register this fragment as the click listener, so a tap reaches
        // onClick and dismisses the dialog.
        if (close_show == 1) {
            closeText.setOnClickListener(this);
            closeText.setTypeface(iconfont);
            closeText.setVisibility(View.VISIBLE);

        } else if (close_show == 0) {
            closeText.setVisibility(View.GONE);
        } else if (close_show == 2) {
            closeText.setOnClickListener(this);
            closeText.setVisibility(View.VISIBLE);
            // Mode 2 leaves an empty 30sp square: a tap target with no glyph drawn.
            closeText.setText("");
            closeText.setHeight(GdInit.sp2px(30));
            closeText.setWidth(GdInit.sp2px(30));

        }
        webView = view.findViewById(R.id.gdint_webview);
        // The Referer goes only with this first load; later loads from shouldOverrideUrlLoading
        // call loadUrl without extra headers.
        Map<String, String> map = new HashMap<>(1);
        map.put("Referer", GdInit.infoBean.getSdkUrl());
        // The client is set before loadUrl so that links leaving the first page already go through
        // the handlers below.
        webView.setWebViewClient(new GdWebViewClient());
        webView.loadUrl(webUrl, map);

        return view;
    }

    private boolean isScreenOrientationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void onClick(View v) {
        // The close glyph is the only view registered with this listener, and any other view that
        // reaches it is ignored.
        if (v.getId() == R.id.gdint_web_close_ttf) {
            dismiss();
        }
    }

    /**
     * The WebView is destroyed however the dialog was closed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            webView.destroy();
        }
    }

    private class GdWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Cancelling stops the load on any certificate error, so such a page is not shown.
            sslErrorHandler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Because the method always returns true, the WebView never navigates on its own. Each
            // URL either goes to another app, ends the dialog or is loaded again explicitly, and a
            // URL that matches none of the prefixes is dropped.
            LogUtil.e("webview url:" + url);
            //拦截自定义a链接
            if (url.startsWith("weixin://")) {
                // The dialog closes whether or not an app accepted the intent.
                try {
                    startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse(url)));
                    dismiss();
                } catch (Exception e) {
                    dismiss();
                }
            } else if (url.startsWith("alipays://") || url.startsWith("alipay")) {
                try {

                    startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse(url)));
                    dismiss();
                } catch (Exception e) {

                }
            } else if (url.startsWith("https://sdk.example/startapp")) {

                // This check comes before the generic http branch because the URL also starts with
                // https; reversing the two would load it as a page instead.
                checkAliPayStatus();

            } else if (url.startsWith("http") || url.startsWith("https")) {
                // Loads in the same WebView, without the Referer header sent on the first load.
                view.loadUrl(url);
            }

            return true;
        }
    }

    /**
     * Reached only from the startapp URL: shows a long toast announcing a successful recharge and
     * closes the dialog, without checking any payment state.
     */
    private void checkAliPayStatus() {
        Toast.makeText(mContext, "充值成功", Toast.LENGTH_LONG).show();
        dismiss();
    }
}
