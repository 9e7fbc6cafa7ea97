/*
 * WebView that exposes a prompt-based bridge to pages served from the SDK URL: JavaScript calls
 * prompt(name, value) and the native side answers through JsPromptResult. The bridge returns
 * device identifiers from GdInit.infoBean, shows or hides a shared loading dialog, and forwards
 * pay and generic POST requests through HttpHelper. For those requests the prompt is confirmed
 * only when the asynchronous callback arrives on the main thread. Only the two-argument
 * constructor installs the settings, the chrome client and mContext.
 */
package com.soldetix.init.widget;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.soldetix.init.GdInit;
import com.soldetix.init.bean.HttpBean;
import com.soldetix.init.utils.HttpCallbackListener;
import com.soldetix.init.utils.HttpHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GdWebView extends WebView {

    /**
     * Set only by the attribute constructor; showLoading and the pay error toast need it.
     */
    Context mContext;
    ProgressDialog progressDialog;

    /**
     * Leaves mContext null and installs no settings or bridge.
     */
    public GdWebView(Context context) {
        super(context);
        this.setBackgroundColor(0x14E75);
    }

    public GdWebView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initWebViewSettings();
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onJsPrompt(final WebView webView, String url, String message, String defaultValue, final JsPromptResult res) {
                //只应答SDK自己的页面
                if (url == null || !url.startsWith(GdInit.infoBean.getSdkUrl())) {
                    return super.onJsPrompt(webView, url, message, defaultValue, res);
                }

                // Maps the prompt message to a case number; unknown names stay -1 and reach the
                // default handling at the end.
                int type = -1;
                switch (message) {
                    case "getDid":
                        type = 0;
                        break;
                    case "getMac":
                        type = 1;
                        break;
                    case "showLoading":
                        type = 2;
                        break;
                    case "hideLoading":
                        type = 3;
                        break;
                    case "pay":
                        type = 4;
                        break;
                    case "httpPost":
                        type = 5;
                        break;
                }

                // Each case returns true so the WebView treats the prompt as handled and waits for
                // res.confirm instead of showing a dialog.
                switch (type) {
                    //获取设备码
                    case 0:
                        res.confirm(GdInit.infoBean.getImeiId());
                        return true;
                    //获取mac地址
                    case 1:
                        res.confirm(GdInit.infoBean.getMacAddr());
                        return true;
                    //显示loading
                    case 2:
                        showLoading();
                        res.confirm("ok");
                        return true;
                    //隐藏loading
                    case 3:
                        hideLoading();
                        res.confirm("ok");
                        return true;
                    //支付接口
                    case 4:
                        showLoading();
                        // defaultValue is sent as the POST params unchanged, and the prompt stays
                        // pending until the callback confirms "ok" or "err".
                        HttpHelper.getInstance().post("pay", defaultValue, new HttpCallbackListener() {
                            @Override
                            public void callback(HttpBean rs) {
                                hideLoading();
                                if (rs.getCode() == 0) {
                                    try {
                                        JSONObject json = new JSONObject(rs.getReturnData());
                                        // A server code of 1 means the order was created;
                                        // result.pay_type then picks the page to open in this same
                                        // WebView.
                                        if (json.getInt("code") == 1) {
                                            JSONObject json_pay = json.getJSONObject("result");
                                            String payType = json_pay.getString("pay_type");
                                            if ("wxpay".equals(payType)) {
                                                //微信支付
                                                JSONObject wx_data = json_pay.getJSONObject("data");
                                                Map extraHeaders = new HashMap(1);
                                                extraHeaders.put("Referer", "https://"+wx_data.getString("safe_url"));
                                                webView.loadUrl(wx_data.getString("mweb_url") + "&redirect_url=" + wx_data.getString("safe_url") +  "%3A%2F%2F", extraHeaders);
                                            } else if ("alipay".equals(payType)) {
                                                //支付宝支付
                                                JSONObject order_data = json_pay.getJSONObject("data");
                                                webView.loadUrl(order_data.getString("url"));
                                            }
                                            // Confirms "ok" after starting the load, also for an
                                            // unrecognized pay_type, which loads nothing.
                                            res.confirm("ok");
                                        } else {
                                            // On a server refusal, the result field is shown as
                                            // toast text and the page gets "err".
                                            Toast.makeText(mContext, json.getString("result"), Toast.LENGTH_LONG).show();
                                            res.confirm("err");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        res.confirm("err");
                                    }
                                } else {
                                    //请求失败或异常
                                    res.confirm("err");
                                }
                            }
                        });
                        return true;
                    //http post 接口
                    case 5:
                        // Value format is postType@@@params: "login@@@user=a&pw=b" posts to base
                        // plus "login" with params "&user=a&pw=b"; with no @@@ the params are just
                        // "&".
                        String[] tmp_data = defaultValue.split("@@@");
                        if (tmp_data[0] == null) {
                            return true;
                        }
                        String postType = tmp_data[0];
                        String postData = "&";
                        if (tmp_data.length > 1) {
                            postData += tmp_data[1];
                        }
                        HttpHelper.getInstance().post(postType, postData, new HttpCallbackListener() {
                            @Override
                            public void callback(HttpBean rs) {
                                if (rs.getCode() == 0) {
                                    // On success the raw response body becomes the prompt's return
                                    // value; any failure returns "err".
                                    res.confirm(rs.getReturnData());
                                } else {
                                    res.confirm("err");
                                }
                            }
                        });
                        return true;
                    default:
                        break;
                }
                return super.onJsPrompt(webView, url, message, defaultValue, res);
            }
        });
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSettings() {
        // Enables JavaScript, DOM storage, database and app cache with no size cap; file access
        // ends up enabled because the later setAllowFileAccess(true) overrides the earlier false.
        android.webkit.WebSettings webSetting = this.getSettings();
        webSetting.setRenderPriority(android.webkit.WebSettings.RenderPriority.HIGH);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSavePassword(false);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setMinimumFontSize(webSetting.getMinimumFontSize());
        webSetting.setAllowFileAccess(false);
        webSetting.setTextSize(android.webkit.WebSettings.TextSize.NORMAL);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(android.webkit.WebSettings.PluginState.ON_DEMAND);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSetting.setDomStorageEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setAllowFileAccess(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);

        webSetting.setDefaultTextEncodingName("UTF-8");
        // Wide viewport plus overview mode lays the page out at its viewport width and zooms it
        // out to fit the view.
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
    }

    private void showLoading() {
        // One dialog is created lazily and reused, so repeated showLoading calls do not stack
        // dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置风格为圆形进度条
        }
        progressDialog.setMessage("请求中...");
        // The user can dismiss it with back, independently of the request finishing.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    private void hideLoading() {
        // Does nothing when the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
