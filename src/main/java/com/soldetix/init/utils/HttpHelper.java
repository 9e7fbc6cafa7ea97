/*
 * Sends form-encoded POST requests to the SDK server one at a time and delivers each outcome to
 * its callback on the main thread. post stores the listener in HttpDelegate, and postHelper
 * captures it and queues a task on a single background thread. The task builds the body from
 * GdInit.infoBean's base data plus the caller's params, sends the session cookie, and saves any
 * Set-Cookie reply. The result goes back as a Message with what 0 (HTTP 200, body attached), 1
 * (other status) or 2 (exception), which HttpHandler turns into an HttpBean on the main looper.
 */
package com.soldetix.init.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.soldetix.init.GdInit;
import com.soldetix.init.bean.HttpBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpHelper {

    /**
     * One worker thread, so requests run in the order they were posted and never overlap.
     */
    private final ExecutorService singleThreadExecutor;

    private static HttpHelper sInstance;
    private static HttpHandler sHandler;

    /**
     * 返回单例对象
     *
     * @return HttpHelper对象
     */
    public static HttpHelper getInstance() {
        // Double-checked locking: the lock is taken only while the instance may still be null.
        if (sInstance == null) {
            synchronized (HttpHelper.class) {
                if (sInstance == null) {
                    sInstance = new HttpHelper();
                }
            }
        }
        return sInstance;
    }

    private HttpHelper() {
        sHandler = new HttpHandler();
        singleThreadExecutor = Executors.newSingleThreadExecutor();//单线程顺序执行请求
    }

    public void post(String postType, String params, HttpCallbackListener listener) {
        // The listener passes through a shared static field, and postHelper copies it out before
        // queuing.
        HttpDelegate.listener = listener;
        postHelper(postType, params);
    }

    /**
     * 异步POST
     *
     * @param postType post请求地址
     * @param params post请求数据
     */
    private void postHelper(final String postType, final String params) {
        // Captured now, before queuing, so a later post that replaces HttpDelegate.listener does
        // not redirect this request's result.
        final HttpCallbackListener listener = HttpDelegate.listener;
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.obj = listener;//本次请求的回调
                HttpURLConnection conn = null;
                try {
                    // The body is the base post data followed by params; GdWebView's httpPost
                    // bridge passes params that start with '&'.
                    String postData = GdInit.infoBean.getPostData() + params;
                    LogUtil.i("POST data:" + postData);
                    byte[] data = postData.getBytes();
                    LogUtil.i("post url :" + GdInit.infoBean.getSdkUrl() + postType);
                    // Endpoint is the SDK base URL with postType appended, for example base plus
                    // "pay".
                    URL url = new URL(GdInit.infoBean.getSdkUrl() + postType);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);// 连接超时
                    conn.setReadTimeout(5000);// 读取超时
                    conn.setUseCaches(false);//不使用缓存
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestMethod("POST");   //设置请求方式为POST，默认为GET方式;
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("User-Agent", GdInit.infoBean.getAgent());
                    conn.addRequestProperty("Connection", "Keep-Alive");//设置是否使用长连接
                    //使用cookies保存会话状态
                    if (GdInit.infoBean != null) {
                        // Only the part before the first ';' is sent, so a stored "sid=abc;
                        // Path=/" goes out as "sid=abc".
                        if (!GdInit.infoBean.getCookieStr().equals("")) {
                            String setcookieString[] = GdInit.infoBean.getCookieStr().split(";");
                            conn.setRequestProperty("Cookie", setcookieString[0]);
                            LogUtil.i("setcookieString:" + setcookieString[0]);
                        }
                    }
                    conn.connect();
                    // The body is written after connect, and getResponseCode below waits for the
                    // reply.
                    OutputStream out = conn.getOutputStream();
                    out.write(data);
                    out.flush();
                    out.close();
                    // Only status 200 counts as success; any other status maps to what 1 with no
                    // body.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        InputStream is = conn.getInputStream();
                        while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                            bos.write(buffer, 0, len);
                        }
                        is.close();
                        // Set-Cookie replaces the stored cookie string, which the next request
                        // sends.
                        String cookieString = conn.getHeaderField("Set-Cookie");
                        if (cookieString != null) {
                            GdInit.infoBean.setCookieStr(cookieString);
                            LogUtil.i("getcookieString:" + cookieString);
                        }
                        // The whole body is buffered in memory through 1024-byte reads and decoded
                        // as UTF-8.
                        String rs = bos.toString("utf-8");
                        LogUtil.i("post rs:" + rs);
                        msg.what = 0;//请求成功
                        msg.getData().putString("rs", rs);
                    } else {
                        msg.what = 1;//网络状态异常
                        LogUtil.i("code:" + conn.getResponseCode() + ",msg:" + conn.getResponseMessage());
                    }
                    conn.disconnect();
                    sHandler.sendMessage(msg);
                } catch (Exception e) {
                    // Any thrown failure, including a bad URL or a timeout (5 s connect, 5 s
                    // read), ends as what 2.
                    if (conn != null) conn.disconnect();
                    msg.what = 2;//请求失败
                    sHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        });
    }

    private static class HttpHandler extends Handler {
        HttpHandler() {
            // Bound to the main looper, so callbacks run on the UI thread whatever thread sends
            // the message.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            HttpBean ret = new HttpBean();
            // An unknown what leaves ret as a fresh HttpBean with none of its fields set here.
            switch (msg.what) {
                case 0:
                    ret.setCode(0);
                    ret.setMsg("请求成功");
                    ret.setReturnData(msg.getData().getString("rs"));
                    break;
                case 1:
                    ret.setCode(1);
                    ret.setMsg("网络状态出错");
                    break;
                case 2:
                    ret.setCode(2);
                    ret.setMsg("请求失败");
                    break;
            }
            // The listener travels in msg.obj, so each queued request reaches its own callback.
            HttpCallbackListener listener = (HttpCallbackListener) msg.obj;
            if (listener != null){
                listener.callback(ret);
            }
        }
    }

}
