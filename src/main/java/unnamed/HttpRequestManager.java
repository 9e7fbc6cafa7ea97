/*
 * Sends form POSTs to the SDK base URL on one background thread and hands each result back on the
 * main thread. post stores the callback in HttpCallbackHolder, and postAsync captures it before
 * queueing the work. The worker builds the body from Dy.info's post data plus the caller's params,
 * sends the stored cookie, and records any Set-Cookie it gets back. It then posts a Message
 * holding the callback to ResultHandler, which turns msg.what into a DysdkHttpBean. The cookie
 * lives in Dy.cookie and is loaded from Dy.cache on construction; it goes back there only through
 * saveCookie.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.modle.DysdkHttpBean;
import com.soldetix.init.utils.LogUtil;
import com.galdario.dysdk.utils.DysdkHttpCallbackListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Http请求管理类
 */
public class HttpRequestManager {
    public static HttpRequestManager instance;
    /**
     * Static, but assigned only in the constructor, so getHandler returns null until getInstance
     * has created the instance.
     */
    public static ResultHandler handler;
    /**
     * A single thread, so requests run one at a time in the order they were queued.
     */
    public final ExecutorService executor;

    /**
     * 构造函数，在构造的时候创建Handler和线程池
     */
    public HttpRequestManager() {
        handler = new ResultHandler();
        executor = Executors.newSingleThreadExecutor();
        // Loads the saved cookie, defaulting to "", so requests after a restart reuse it.
        Dy.cookie = Dy.cache.get("my_cookie_data","");
    }

    public static class ResultHandler extends Handler {

        public ResultHandler() {
            // Bound to the main looper, so every callback runs on the UI thread and can touch
            // views.
            super(Looper.getMainLooper());
        }
        /**
         * 处理消息队列函数
         *
         * @param msg 传递警醒处理的消息对象
         */
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            DysdkHttpBean res = new DysdkHttpBean();
            // The value 0 is an HTTP 200 with its body under "rs", 1 is any other status, and 2 is
            // an exception. Only 0 sets return data, so callbacks must check the code before
            // reading it.
            switch (msg.what) {
                case 0:
                    res.setCode(0);
                    res.setMsg("请求成功");
                    res.setReturnData(msg.getData().getString("rs"));
                    break;
                case 1:
                    res.setCode(1);
                    res.setMsg("网络状态出错");
                    break;
                case 2:
                    res.setCode(2);
                    res.setMsg("请求失败");
                    break;
                default:
                    break;
            }
            // Each message carries the callback of its own request.
            DysdkHttpCallbackListener callback = (DysdkHttpCallbackListener) msg.obj;
            if (callback != null) {
                callback.callback(res);
            }
        }
    }

    /**
     * 获取handler
     *
     * @return : ResultHandler
     */
    public static ResultHandler getHandler() {
        return handler;
    }

    /**
     * 获取类实例
     *
     * @return : HttpRequestManager
     */
    public static HttpRequestManager getInstance() {
        // Double-checked creation, so concurrent first calls still build only one instance and one
        // executor.
        if (instance == null) {
            synchronized (HttpRequestManager.class) {
                if (instance == null) {
                    instance = new HttpRequestManager();
                }
            }
        }
        return instance;
    }

    public String getCookie() {
        return Dy.cookie;
    }

    /**
     * 将Cookie保存到缓存
     */
    public void saveCookie() {
        try {
            // commit is what makes the cookie outlast the process; until then it exists only in
            // Dy.cookie.
            Dy.cache.put("my_cookie_data", Dy.cookie);
            Dy.cache.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * post请求
     *
     * @param path     : 请求链接
     * @param params   : Post提交的数据
     * @param callback : 回调
     */
    public void post(final String path, final String params, final DysdkHttpCallbackListener callback) {
        // The callback passes through this shared static field; postAsync reads it straight away
        // on the calling thread.
        HttpCallbackHolder.callback = callback;
        postAsync(path, params);
    }

    /**
     * 使用线程池异步发起请求
     * @param path : 路径
     * @param params : 数据参数
     */
    public final void postAsync(final String path, final String params) {
        // Captured before execute, and each Message carries this captured listener rather than
        // reading the field later.
        final DysdkHttpCallbackListener callback = HttpCallbackHolder.callback;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                Message msg = new Message();
                msg.obj = callback;
                try {
                    // Params are appended to the common post data as-is. For example, "a=1" plus
                    // "&type=x" gives "a=1&type=x".
                    String data = Dy.info.getPostData() + params;
                    LogUtil.i("POST data:" + data);
                    // Encoded with the platform default charset, which is UTF-8 on Android.
                    byte[] encoderResult = data.getBytes();
                    LogUtil.i("post url :" + Dy.info.getSdkUrl() + path);
                    URL url = new URL(Dy.info.getSdkUrl() + path);
                    conn = (HttpURLConnection) url.openConnection();
                    // The same timeout for connecting and for each read.
                    int timeout = 5000;
                    conn.setConnectTimeout(timeout);
                    conn.setReadTimeout(timeout);
                    conn.setUseCaches(false);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("User-Agent", Dy.info.getAgent());
                    conn.addRequestProperty("Connection", "Keep-Alive");
                    if (Dy.cookie != null && !Dy.cookie.equals("")) {
                        String[] cookieParts = Dy.cookie.split(";");
                        // Only the part before the first ";" is sent. For example, "sid=abc;
                        // Path=/" becomes "sid=abc".
                        conn.setRequestProperty("Cookie", cookieParts[0]);
                        LogUtil.i("setcookieString");
                    }
                    conn.connect();
                    OutputStream os = conn.getOutputStream();
                    os.write(encoderResult);
                    os.flush();
                    os.close();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] buf = new byte[1024];
                        InputStream is = conn.getInputStream();
                        int len;
                        // Reads the body in 1024-byte chunks until end of stream, then decodes it
                        // all as UTF-8.
                        while ((len = is.read(buf, 0, buf.length)) != -1) {
                            bos.write(buf, 0, len);
                        }
                        is.close();
                        // Replaced by every 200 response that sets one, and kept when the header is
                        // absent. It is kept only in memory until saveCookie runs.
                        String cookie = conn.getHeaderField("Set-Cookie");
                        if (cookie != null) Dy.cookie = cookie;
                        LogUtil.i("getcookieString");
                        String rs = bos.toString("utf-8");
                        LogUtil.i("post rs:" + rs);
                        msg.what = 0;
                        msg.getData().putString("rs", rs);
                    } else {
                        // Non-200 statuses only log the code and message, and no body is read.
                        msg.what = 1;
                        LogUtil.i("code:" + conn.getResponseCode() + ",msg:" + conn.getResponseMessage());
                    }
                    conn.disconnect();
                    HttpRequestManager.getHandler().sendMessage(msg);
                } catch (Exception e) {
                    // Any failure, including a bad URL, a timeout or a write error, becomes
                    // message 2 after the connection is closed.
                    if (conn != null) conn.disconnect();
                    msg.what = 2;
                    HttpRequestManager.getHandler().sendMessage(msg);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置Cookie
     *
     * @param cookie：cookie
     */
    public void setCookie(String cookie) {
        // Changes only the in-memory cookie, and saveCookie is what persists it.
        Dy.cookie = cookie;
    }
}
