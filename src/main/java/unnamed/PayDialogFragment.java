/*
 * Shows a payment dialog for the goods and amount in Dy.payInfo, with a WeChat button, an Alipay
 * button and a dypay button. Each button posts a "pay" request through HttpRequestManager with the
 * same query fields and a different type, then acts on the reply. WeChat pages load in the
 * embedded GdWebView. Alipay goes to the PayTask SDK on a worker thread that reports back through
 * PayHandler, or to an external app, the web view or a WebViewDailogFragment. Dypay opens password
 * dialogs. orderId, payUrl, returnScheme and needsOrderQuery are shared between the request
 * callbacks, the web view client and onResume, which passes orderId to Dy.checkPayResult once
 * after the user returns.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;
import com.galdario.dysdk.modle.DysdkHttpBean;
import com.galdario.dysdk.modle.DysdkResBean;
import com.galdario.dysdk.utils.DysdkCallbackListener;
import com.galdario.dysdk.utils.DysdkHttpCallbackListener;
import com.soldetix.init.fragment.WebViewDailogFragment;
import com.soldetix.init.utils.LogUtil;
import com.soldetix.init.widget.GdWebView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付窗口
 */
public class PayDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Set in onAttach to the host activity, so it is non-null by the time onCreate and
     * onCreateView read it.
     */
    public Context context;
    public Activity activity;
    /**
     * Created in onCreateView on the UI thread, so messages posted to it from the Alipay worker
     * thread are handled on that thread.
     */
    public PayHandler payHandler;
    public ImageView weixinButton;
    public ImageView alipayButton;
    public ImageView dypayButton;
    public GdWebView webView;
    // 加载窗口
    public LoadingFragment loadingFragment;
    /**
     * Referer header sent with most pages the web view loads itself. It is rebuilt in onCreateView
     * from the SDK URL.
     */
    public HashMap<String, String> headers;
    // 支付宝支付地址
    public String payUrl;
    //支付订单号
    public String orderId;
    //是否用脚本跳转微信支付页面
    public boolean redirectedToApp = false;
    //返回后是否需要查询支付结果
    public boolean needsOrderQuery = false;
    //微信支付返回域名
    public String returnScheme = "";

    @Override
    public void onAttach(@NonNull Activity activity) {
        // The same activity is kept twice, as a Context for toasts and lookups and as an Activity
        // for PayTask and startActivity.
        this.context = activity;
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Legacy landscape mode gets a plain full-screen theme. Every other case uses the SDK's
        // own dialog style.
        if (Dy.isLegacyLandscape(context)) {
            setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_NoTitleBar_Fullscreen);
        } else {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dysdk_fragment);
        }
    }

    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no dialog, for example when the fragment is embedded instead of shown, nothing is
        // built and every field stays null.
        if (getDialog() == null) {
            return null;
        }
        payHandler = new PayHandler(context);
        headers = new HashMap<>(1);
        headers.put("Referer", Dy.info.getSdkUrl());
        getDialog().setCanceledOnTouchOutside(false);
        // The listener returns true for every back-key event, so back never closes the dialog.
        // Only the close icon or a successful payment dismisses it.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        // Returning null here leaves the buttons and webView unset, so later clicks and callbacks
        // depend on this point being passed.
        if (window == null || inflater == null) {
            return null;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.windowAnimations = R.style.dysdk_dialog_right_animation;
        // Zero dim keeps the screen behind the dialog undarkened. The transparent background below
        // lets the layout draw its own frame.
        window.setDimAmount(0);
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // An icon font loaded from assets. The close TextView renders its text as a glyph from it.
        Typeface iconfont = Typeface.createFromAsset(getResources().getAssets(), "fonts/iconfont.ttf");
        View view = inflater.inflate(R.layout.dysdk_pay_view, container);
        TextView closeTtf = view.findViewById(R.id.dysdk_pay_close_ttf);
        closeTtf.setOnClickListener(this);
        closeTtf.setTypeface(iconfont);
        TextView payNameTxt = view.findViewById(R.id.dysdk_pay_name_txt);
        payNameTxt.setText(Dy.payInfo.getPayName());
        TextView payAmountTxt = view.findViewById(R.id.dysdk_pay_amount_txt);
        // The int amount goes through formatAmount and then %.2f. For example, 30 becomes 30.0 and
        // is shown as "30.00元". An int never carries fractions, so the rounding does not change
        // the value.
        payAmountTxt.setText(String.format(Locale.CHINA, "%.2f元", formatAmount(Dy.payInfo.getAmount())));
        weixinButton = view.findViewById(R.id.dysdk_pay_weixin);
        weixinButton.setOnClickListener(this);
        alipayButton = view.findViewById(R.id.dysdk_pay_alipay);
        alipayButton.setOnClickListener(this);
        dypayButton = view.findViewById(R.id.dysdk_pay_dypay);
        // When is_ptb is positive, the dypay button is hidden and gets no click listener, so
        // payDypay cannot be reached from the UI.
        if (Dy.info.getIs_ptb() > 0) {
            dypayButton.setVisibility(View.GONE);
        } else {
            dypayButton.setOnClickListener(this);
        }
        webView = view.findViewById(R.id.dysdk_pay_webview);
        webView.setWebViewClient(new PayWebViewClient());
        // A new LoadingFragment for each view. showLoading and hideLoading both use this instance.
        loadingFragment = new LoadingFragment();
        return view;
    }

    @SuppressLint("HandlerLeak")
    public class PayHandler extends Handler {
        public Context context;
        public PayHandler(Context context) {
            this.context = context;
        }
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                PayResult payResult = new PayResult((Map<String, String>)msg.obj);
                String resultStatus = payResult.getResultStatus();
                // Status "4000" restarts the payment through the H5 flow. "9000" is treated as
                // success: the dialog closes and a floating-ball item flag is set. Any other
                // status only shows the memo text.
                if ("4000".equals(resultStatus)) {
                    payAlipayH5();
                } else if ("9000".equals(resultStatus)) {
                    Dy.showToast(context, "支付成功");
                    dismiss();
                    Dy.floatingBall.setItemFlag("账号", "1");
                } else {
                    Dy.showToast(context, payResult.getMemo());
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the check, so one return from WeChat, Alipay or the browser
        // triggers exactly one Dy.checkPayResult call with the current orderId.
        if (needsOrderQuery) {
            needsOrderQuery = false;
            Dy.checkPayResult(context, orderId);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dysdk_pay_close_ttf) {
            dismiss();
        } else if (id == R.id.dysdk_pay_weixin) {
            // WeChat requires the app to be installed. Alipay instead falls back to the H5 flow
            // when its app is missing.
            if (isWeixinInstalled(context)) {
                payWeixin();
            } else {
                Dy.showToast(context, "没有安装微信");
            }
        } else if (id == R.id.dysdk_pay_alipay) {
            if (isAlipayInstalled(context)) {
                payAlipay();
            } else {
                payAlipayH5();
            }
        } else if (id == R.id.dysdk_pay_dypay) {
            payDypay();
        }
    }

    /**
     * 隐藏加载窗口
     */
    public final void hideLoading() {
        // isAdded guards against dismissing a loading dialog that was never shown or is already
        // gone, for example when a callback runs after the page finished.
        if (loadingFragment != null && loadingFragment.isAdded()) {
            loadingFragment.dismiss();
        }
    }

    /**
     * 显示加载窗口
     */
    public final void showLoading() {
        // The loading dialog is shown only when Dy.isTagFree allows the tag, so repeated requests
        // do not stack loading dialogs.
        if (Dy.isTagFree("dysdk_loading_fragment")) {
            loadingFragment.show(Dy.fragmentManager, "dysdk_loading_fragment");
        }
    }

    /**
     * Steers every navigation in the embedded web view. Payment-app schemes open external apps,
     * return URLs set needsOrderQuery, and ordinary pages are reloaded with the Referer header.
     */
    public class PayWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.i("url:" + url);
            // WeChat deep links are handed to the system. If no app can take the intent,
            // startActivity throws and a "not installed" toast is shown instead.
            if (url.startsWith("weixin://")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception exception) {
                    Dy.showToast(context, "没有安装微信");
                }
                return true;
            }
            // Alipay links are opened the same way. A failure to start is ignored and the web view
            // stays on the current page.
            if (url.startsWith("alipays://") || url.startsWith("alipay")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception exception) {

                }
                return true;
            }
            // The return scheme came from safe_url in the WeChat order reply. Reaching it means
            // the payment page handed control back, so the result is queried on the next onResume.
            if (url.startsWith(returnScheme + "://")) {
                needsOrderQuery = true;
                return true;
            }
            // A fixed start-app URL is treated like a return URL. The page is not loaded, and the
            // order is queried on the next onResume.
            if (url.startsWith("https://cpdata.sdk.example/startapp")) {
                needsOrderQuery = true;
                return true;
            }
            // Any remaining non-http(s) scheme is swallowed so the web view never tries to load
            // it.
            if (!(url.startsWith("http") || url.startsWith("https"))) {
                return true;
            }
            // Pages outside wx.tenpay.com are reloaded by hand so the Referer header goes with
            // them.
            if (!url.contains("wx.tenpay.com")) {
                view.loadUrl(url, headers);
                return true;
            }
            // On Android releases 4.4.3 and 4.4.4, tenpay pages are left to the web view by
            // returning false. When redirectedToApp is set, the page is first replaced by a script
            // that assigns window.location, and the flag is then cleared.
            if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
                if (redirectedToApp) {
                    view.loadDataWithBaseURL(Dy.info.getSdkUrl(), "<script>window.location.href=\"" + url + "\";</script>", "text/html", "utf-8", null);
                    redirectedToApp = false;
                }
                return false;
            }
            // On every other release, tenpay pages are loaded with the Referer header.
            view.loadUrl(url, headers);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The end of any page load re-enables the WeChat button and closes the loading dialog.
            // On WeChat success this is the only place that undoes what payWeixin set.
            weixinButton.setEnabled(true);
            hideLoading();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Pages with SSL errors are never shown, because the load is cancelled.
            handler.cancel();
        }
    }

    /**
     * 是否安装了微信
     */
    public static boolean isWeixinInstalled(Context context) {
        Uri uri = Uri.parse("weixin://");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * 处理金额
     * @param amount int（元以下为0）
     * @return double（元以下为0.00）
     */
    public final double formatAmount(int amount) {
        // The amount goes through Double.toString so the BigDecimal holds the exact decimal text.
        // For example, 6 becomes "6.0", then scale 2 gives 6.00, returned as 6.0.
        return new BigDecimal(Double.toString(amount)).setScale(
                2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public final void payWeixin() {
        showLoading();
        // The query string starts with "&" and is passed as-is to post. Only payname and
        // player_name are URL-encoded, so the other values are placed in the query unencoded.
        String args = "&type=wxpay&amount=" + Dy.payInfo.getAmount() +
                "&goodsid=" + Dy.payInfo.getGoodsId() +
                "&payname=" + Uri.encode(Dy.payInfo.getPayName());
        args += "&uid=" + Dy.info.getUserInfo().getUid() +
                "&server_id=" + Dy.payInfo.getServerId();
        args += "&player_id=" + Dy.payInfo.getPlayerId() +
                "&player_name=" + Uri.encode(Dy.payInfo.getPlayerName());
        args += "&callback=" + Dy.payInfo.getCallback();
        // Disabled until either a failure branch below or onPageFinished turns it back on, which
        // blocks double submissions.
        weixinButton.setEnabled(false);
        HttpRequestManager.getInstance().post("pay", args, new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean res) {
                // Code 0 on the HTTP bean means the request went through. The JSON "code" field
                // then decides the business result: 1 is an order, anything else is an error text
                // in "result".
                if (res.getCode() == 0) {
                    try {
                        JSONObject json = new JSONObject(res.getReturnData());
                        int code = json.getInt("code");
                        if (code == 1) {
                            JSONObject result = json.getJSONObject("result");
                            JSONObject reyun = json.getJSONObject("reyun");
                            orderId = reyun.getString("orderId");
                            // This local map hides the headers field, so the WeChat page gets a
                            // Referer built from the return scheme instead of the SDK URL.
                            HashMap<String, String> headers = new HashMap<>(1);
                            returnScheme = result.optString("safe_url");
                            headers.put("Referer", "https://" + returnScheme);
                            webView.loadUrl(result.getString("mweb_url") + "&redirect_url=" + returnScheme + "%3A%2F%2F", headers);
                        } else {
                            Dy.showToast(context, json.getString("result"));
                            weixinButton.setEnabled(true);
                            hideLoading();
                        }
                    } catch (JSONException e) {
                        Dy.showToast(context, "解析数据失败");
                        weixinButton.setEnabled(true);
                        hideLoading();
                        e.printStackTrace();
                    }
                } else {
                    Dy.showToast(context, res.getMsg());
                    weixinButton.setEnabled(true);
                    hideLoading();
                }
            }
        });
    }

    public final void payDypay() {
        // An account with no bound phone is stopped here, before any request or loading dialog.
        if ("".equals(Dy.info.getUserInfo().getBindPhone())) {
            Dy.showToast(context, "你还未绑定手机");
            return;
        }
        showLoading();
        String args = "&type=dypay&amount=" + Dy.payInfo.getAmount() +
                "&goodsid=" + Dy.payInfo.getGoodsId() +
                "&payname=" + Uri.encode(Dy.payInfo.getPayName());
        args += "&uid=" + Dy.info.getUserInfo().getUid() +
                "&server_id=" + Dy.payInfo.getServerId();
        args += "&player_id=" + Dy.payInfo.getPlayerId() +
                "&player_name=" + Uri.encode(Dy.payInfo.getPlayerName());
        args += "&callback=" + Dy.payInfo.getCallback();
        dypayButton.setEnabled(false);
        HttpRequestManager.getInstance().post("pay", args, new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean res) {
                // Unlike WeChat, the loading dialog and button are reset as soon as the reply
                // arrives, because nothing is loaded into the web view.
                hideLoading();
                dypayButton.setEnabled(true);
                if (res.getCode() == 0) {
                    try {
                        JSONObject json = new JSONObject(res.getReturnData());
                        int code = json.getInt("code");
                        if (code == 1) {
                            // On code 1, "result" holds the order id, which is passed to the
                            // password dialog in its arguments.
                            orderId = json.getString("result");
                            DialogFragment payPasswordFragment = new PayPasswordFragment();
                            if (Dy.isTagFree("dysdk_pay_pwd_fragment")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("orderId", orderId);
                                payPasswordFragment.setArguments(bundle);
                                payPasswordFragment.show(Dy.fragmentManager, "dysdk_pay_pwd_fragment");
                            }
                        } else if (code == 2) {
                            DialogFragment setPayPasswordFragment = new SetPayPasswordFragment();
                            if (Dy.isTagFree("dysdk_pay_setpwd_fragment")) {
                                setPayPasswordFragment.show(Dy.fragmentManager, "dysdk_pay_setpwd_fragment");
                            }
                        } else if (code == -23) {
                            Dy.autoLogin(context, new DysdkCallbackListener() {
                                @Override
                                public void callback(DysdkResBean res) {
                                    if (res.getCode() == 0) {
                                        Dy.showToast(context, "自动登陆成功，请继续操作！");
                                    }
                                }
                            });
                        } else {
                            Dy.showToast(context, json.getString("result"));
                        }
                    } catch (JSONException e) {
                        Dy.showToast(context, "解析数据失败");
                        e.printStackTrace();
                    }
                } else {
                    Dy.showToast(context, res.getMsg());
                }
            }
        });
    }

    /**
     * 支付宝账号支付
     */
    public final void payAlipay() {
        showLoading();
        String args = "&type=alipay&amount=" + Dy.payInfo.getAmount() +
                "&goodsid=" + Dy.payInfo.getGoodsId() +
                "&payname=" + Uri.encode(Dy.payInfo.getPayName());
        args += "&uid=" + Dy.info.getUserInfo().getUid() +
                "&server_id=" + Dy.payInfo.getServerId();
        args += "&player_id=" + Dy.payInfo.getPlayerId() +
                "&player_name=" + Uri.encode(Dy.payInfo.getPlayerName());
        args += "&callback=" + Dy.payInfo.getCallback();
        alipayButton.setEnabled(false);
        HttpRequestManager.getInstance().post("pay", args, new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean res) {
                alipayButton.setEnabled(true);
                hideLoading();
                if (res.getCode() == 0) {
                    try {
                        JSONObject json = new JSONObject(res.getReturnData());
                        int code = json.getInt("code");
                        if (code == 1) {
                            // On code 1, "result" is the payment string or URL, and reyun.pay_type
                            // picks how it is used. An absent pay_type falls through to the SDK
                            // path.
                            payUrl = json.getString("result");
                            JSONObject reyun = json.getJSONObject("reyun");
                            orderId = reyun.getString("orderId");
                            String pay_type = reyun.optString("pay_type", "");
                            // "xzapp" opens payUrl in an external app and marks the order for a
                            // query on return. If no activity can open it, the page is loaded in
                            // the web view instead.
                            if ("xzapp".equals(pay_type)) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl));
                                    startActivity(intent);
                                    needsOrderQuery = true;
                                    // This return leaves only the HTTP callback, so the SDK thread
                                    // below is not started.
                                    return;
                                } catch (Exception e) {
                                    webView.loadUrl(payUrl);
                                    return;
                                }
                            }
                            if ("xzh5".equals(pay_type)) {
                                webView.loadUrl(payUrl);
                                return;
                            }
                            // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new
                            // thread. Its result map reaches PayHandler as a what == 1 message.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(activity);
                                    Map<String, String> result = alipay.payV2(payUrl, true);
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = result;
                                    payHandler.sendMessage(msg);
                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            Dy.showToast(context, json.getString("result"));
                        }
                    } catch (JSONException e) {
                        Dy.showToast(context, "解析数据失败");
                        e.printStackTrace();
                    }
                } else {
                    Dy.showToast(context, res.getMsg());
                }
            }
        });
    }

    /**
     * 是否安装了支付宝
     */
    public static boolean isAlipayInstalled(Context context) {
        // Same check as isWeixinInstalled, but for the alipays scheme, and it selects between the
        // app flow and the H5 flow.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * 支付宝H5支付
     */
    public final void payAlipayH5() {
        showLoading();
        // The type alih5pay asks for a web payment page instead of an SDK order string.
        String args = "&type=alih5pay&amount=" + Dy.payInfo.getAmount() +
                "&goodsid=" + Dy.payInfo.getGoodsId() +
                "&payname=" + Uri.encode(Dy.payInfo.getPayName());
        args += "&uid=" + Dy.info.getUserInfo().getUid() +
                "&server_id=" + Dy.payInfo.getServerId();
        args += "&player_id=" + Dy.payInfo.getPlayerId() +
                "&player_name=" + Uri.encode(Dy.payInfo.getPlayerName());
        args += "&callback=" + Dy.payInfo.getCallback();
        alipayButton.setEnabled(false);
        HttpRequestManager.getInstance().post("pay", args, new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean res) {
                hideLoading();
                alipayButton.setEnabled(true);
                if (res.getCode() == 0) {
                    try {
                        JSONObject json = new JSONObject(res.getReturnData());
                        int code = json.getInt("code");
                        if (code == 1) {
                            JSONObject reyun = json.getJSONObject("reyun");
                            orderId = reyun.getString("orderId");
                            // On code 1, the payment page in "result" opens in its own web dialog.
                            // close_show=1 and the order id are passed as arguments, and the
                            // dialog is shown only when the tag is free.
                            DialogFragment webViewFragment = new WebViewDailogFragment();
                            if (Dy.isTagFree("dysdk_webview_fragment")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("webUrl", json.getString("result"));
                                bundle.putInt("close_show", 1);
                                bundle.putString("payOrderId", orderId);
                                webViewFragment.setArguments(bundle);
                                webViewFragment.show(Dy.fragmentManager, "dysdk_webview_fragment");
                            }
                        } else {
                            Dy.showToast(context, json.getString("result"));
                        }
                    } catch (JSONException e) {
                        Dy.showToast(context, "解析数据失败");
                        e.printStackTrace();
                    }
                } else {
                    Dy.showToast(context, res.getMsg());
                }
            }
        });
    }
}
