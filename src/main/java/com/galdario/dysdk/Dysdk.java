/*
 * Singleton facade through which the host game configures the SDK, requests runtime permissions,
 * logs in and out, pays, reports game events and shows a floating menu ball. It keeps little state
 * of its own and mostly reads and writes static fields on Dy and CallbackHolder. Login data flows
 * from the "gdt" HTTP post in checkGdt into parseLoginResponse, which fills Dy.info and reports
 * through Dy.onResult. initData should run before checkGdt because each parsed token copies
 * Dy.gameId. The host activity must forward its permission callback to dysdkPermissionsResult,
 * since for request code 85 that is what finally calls Dy.initSdk.
 */
package com.galdario.dysdk;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.res.ResourcesCompat;

import com.galdario.dysdk.floating.DysdkFloatingMenuView;
import com.galdario.dysdk.modle.DysdkHttpBean;
import com.galdario.dysdk.modle.DysdkInfoBean;
import com.galdario.dysdk.modle.DysdkPayInfoBean;
import com.galdario.dysdk.modle.DysdkReportingLogBean;
import com.galdario.dysdk.modle.DysdkResBean;
import com.galdario.dysdk.modle.DysdkResultBean;
import com.galdario.dysdk.modle.DysdkTokenInfoBean;
import com.galdario.dysdk.modle.DysdkUserInfoBean;
import com.galdario.dysdk.utils.DysdkCallbackListener;
import com.galdario.dysdk.utils.DysdkHttpCallbackListener;
import com.galdario.dysdk.utils.DysdkLogoutListener;
import com.galdario.dysdk.utils.DysdkRegListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ExtraEntry;
import unnamed.FloatingBall;
import unnamed.CallbackHolder;
import unnamed.HttpRequestManager;
import unnamed.PayDialogFragment;

public class Dysdk {

  public static Dysdk instance;

  /**
   * Lazily creates the shared instance under a class lock; quit() resets instance to null, so the
   * next call builds a fresh one.
   */
  public static Dysdk getInstance() {
    if (instance == null) {
      synchronized (Dysdk.class) {
        if (instance == null) {
          instance = new Dysdk();
        }
      }
    }
    return instance;
  }

  public Dysdk() {
  }

  public void setShanYan() {
    Dy.altRegMode = true;
  }

  public void setOaid(String oaid) {
    Dy.oaid = oaid;
  }

  public DysdkInfoBean getDysdkInfos() {
    return Dy.info;
  }

  public static void handleLogin(Context context, String returnData, String user, String pwd) {
    parseLoginResponse(context, returnData, user, pwd);
  }

  /**
   * Parses the server's login JSON. Code 1 fills the result url, user info and token info into
   * Dy.info, reports code 0 through Dy.onResult("login") and moves loginStatus to 1. Code -22
   * calls Dy.reInit and reports nothing to the caller. Any other code reports code 1 with the
   * server's "result" string as the message. A missing key or malformed body is reported as code 1
   * with a parse-failure message, but beans already set on Dy.info before the failing key stay
   * set.
   */
  public static void parseLoginResponse(Context context, String returnData, String user, String pwd) {
    DysdkResBean resBean = new DysdkResBean();
    try {
      JSONObject json = new JSONObject(returnData);
      int code = json.getInt("code");
      if (code == 1) {
        DysdkResultBean resultBean = new DysdkResultBean();
        resultBean.setUrl(json.getJSONObject("result").getString("url"));
        Dy.info.setResult(resultBean);

        DysdkUserInfoBean userInfoBean = new DysdkUserInfoBean();
        JSONObject userJson = json.getJSONObject("userInfo");
        userInfoBean.setUid(userJson.getInt("uid"));
        userInfoBean.setUname(userJson.getString("uname"));
        userInfoBean.setGameId(userJson.getInt("gid"));
        userInfoBean.setBindPhone(userJson.getString("bind_phone"));
        userInfoBean.setFcm(userJson.getInt("fcm"));
        Dy.info.setUserInfo(userInfoBean);

        DysdkTokenInfoBean tokenBean = new DysdkTokenInfoBean();
        JSONObject tokenjson = json.getJSONObject("tokenInfo");
        tokenBean.setToken(tokenjson.getString("token"));
        tokenBean.setTime(tokenjson.getInt("time"));
        tokenBean.setUid(tokenjson.getInt("uid"));
        tokenBean.setOutTime(tokenjson.getInt("out_time"));
        tokenBean.setGid(Dy.gameId);
        Dy.info.setTokenInfo(tokenBean);

        // checkGdt passes an empty user or pwd when no temporary account was cached, so nothing is
        // saved in that case.
        if (!"".equals(user) && !"".equals(pwd)) Dy.saveAccount(context, user, pwd);

        resBean.setCode(0);
        resBean.setMsg("登陆成功");
        Dy.onResult("login", resBean);

        //判断是否使用了临时用户名密码
        if (!"".equals(Dy.cache.getString("gdsdk_tmp_user", ""))) {
          // Clearing the entry after a successful login makes the next checkGdt call fall back to
          // dygdtsdk_tmp_user.
          Dy.cache.put("gdsdk_tmp_user", "");
          Dy.cache.commit();
        }

        // Status 3 is the state in which login() opens the register dialog. The listener stored by
        // setRegcallback fires once here, before the status becomes 1.
        if (Dy.loginStatus == 3) Dy.regListener.callback();
        Dy.loginStatus = 1;
      } else if (code == -22) {
        Dy.reInit(context);
      } else {
        resBean.setCode(1);
        resBean.setMsg(json.getString("result"));
        Dy.onResult("login", resBean);
      }
    } catch (JSONException e) {
      resBean.setCode(1);
      resBean.setMsg("解析数据失败");
      Dy.onResult("login", resBean);
      e.printStackTrace();
    }
  }

  /**
   * Stores the game identifiers in Dy statics; gameId is later copied into every parsed token.
   */
  public void initData(int gId, int tgId, String gameName, String channel) {
    Dy.gameId = gId;
    Dy.tgId = tgId;
    Dy.gameName = gameName;
    Dy.channel = channel;
  }

  /**
   * On Android 6.0 and later it collects ungranted permissions and requests them with code 85. In
   * that case SDK initialization waits for dysdkPermissionsResult. When nothing is missing, or on
   * older versions where permissions are granted at install time, it calls Dy.initSdk at once.
   */
  public void initSdk(Activity activity, DysdkCallbackListener callbackListener) {
    Dy.callbackListener = callbackListener;
    Dy.fragmentManager = activity.getFragmentManager();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {          //兼容android6.0权限管理
      List<String> permissionList = new ArrayList<>();
      // Phone state is requested only up to API 28; storage and fine location are checked on every
      // version from 6.0 on.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
          permissionList.add(Manifest.permission.READ_PHONE_STATE);
      if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);

      if (permissionList.size() > 0) {
        ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[0]), 85);
      } else {
        Dy.initSdk(activity);
      }
    } else {
      Dy.initSdk(activity);
    }
  }

  /**
   * Routes results by request code: 85 comes from initSdk, 86 saves a pending screenshot, 87 runs
   * Dy.callKefu, 88 saves a QR image and 89 starts one-key login. Codes 86 to 88 look only at the
   * first grant result.
   */
  public void dysdkPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode == 85) {
      for (int i = 0; i < permissions.length; i++) {
        // A denial or a rationale flag turns off imeiAllowed for phone state and useLocalStore for
        // storage. Location results are ignored, and Dy.initSdk runs afterwards whatever was
        // granted.
        if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
          if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
            Dy.imeiAllowed = false;
          }
          if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
            Dy.imeiAllowed = false;
          }
        } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
          if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
            Dy.useLocalStore = false;
          }
          if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
            Dy.useLocalStore = false;
          }
        }
      }
      Dy.initSdk(activity);
    }

    if (requestCode == 86) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        // A grant saves the bitmap only if one is waiting; a denial drops it so it cannot be saved
        // later.
        if (Dy.pendingBitmap != null) Dy.savePendingImage(activity);
      } else {
        Dy.pendingBitmap = null;
        Dy.showToast(activity, "由于没有授权，账号截图保存失败");
      }
    }

    if (requestCode == 87) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        Dy.callKefu(activity);
      } else {
        Dy.showToast(activity, "需要权限才能拨打电话");
      }
    }

    if (requestCode == 88) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        Dy.saveWechatQr(activity);
      } else {
        Dy.showToast(activity, "由于没有授权，公众号保存失败");
      }
    }

    if (requestCode == 89) {
      // One-key login proceeds whether or not the permission was granted.
      Dy.oneKeyLogin(activity);
    }
  }

  public void checkGdt(final Context context, int platform, String openId, String accToken, DysdkCallbackListener callbackListener) {
    String params = "&type=login&platform=" + platform + "&open_id=" + openId + "&access_token=" + accToken + "&status=" + Dy.loginStatus;
    CallbackHolder.listener = callbackListener;
    String pwd = "";
    final String cachedUser;
    //判断是否使用了临时用户名密码
    String tmpUser = Dy.cache.getString("gdsdk_tmp_user", "");
    if (!"".equals(tmpUser)) {
      // Without the separator, split yields one element, so only the user is sent and pwd stays
      // empty, which also skips saving.
      String[] s = tmpUser.split("@@@@");
      params += "&user=" + s[0];
      cachedUser = s[0];
      if (s.length > 1) {
        pwd = s[1];
        params += "&pwd=" + s[1] + "&status=3";            //设定为注册状态
      }
    } else {
      String dyuser = Dy.cache.getString("dygdtsdk_tmp_user", "");
      if (!"".equals(dyuser)) params += "&user=" + dyuser;
      cachedUser = "";
    }
    // The anonymous callback needs an effectively final copy because pwd may be reassigned above.
    final String pwd1 = pwd;
    HttpRequestManager.getInstance().post("gdt", params, new DysdkHttpCallbackListener() {
      @Override
      public void callback(DysdkHttpBean bean) {
        if (bean.getCode() == 0) {
          handleLogin(context, bean.getReturnData(), cachedUser, pwd1);
        } else {
          DysdkResBean resBean = new DysdkResBean();
          resBean.setCode(1);
          resBean.setMsg("验证失败");
          Dy.onResult("login", resBean);
        }
      }
    });
  }

  /**
   * Reads the user info stored by the last code-1 parseLoginResponse; no other path sets it.
   */
  public int getFcm() {
    return Dy.info.getUserInfo().getFcm();
  }

  /**
   * Stores the order in Dy.payInfo, then shows the pay dialog under the tag dysdk_pay_fragment
   * only when Dy.isTagFree returns true for it. The dialog uses the fragment manager taken in
   * initSdk.
   */
  public void pay(DysdkPayInfoBean payBean) {
    Dy.payInfo = payBean;
    DialogFragment newFragment = new PayDialogFragment();
    if (Dy.isTagFree("dysdk_pay_fragment")) newFragment.show(Dy.fragmentManager, "dysdk_pay_fragment");
  }

  /**
   * A zero HTTP code sets loginStatus to 2, so the next login() opens the plain login dialog. Both
   * outcomes go to the passed callback, not to Dy.onResult.
   */
  public void logout(final DysdkCallbackListener callback) {
    HttpRequestManager.getInstance().post("logout", "", new DysdkHttpCallbackListener() {
      @Override
      public void callback(DysdkHttpBean httpBean) {
        DysdkResBean resBean = new DysdkResBean();
        if (httpBean.getCode() == 0) {
          Dy.loginStatus = 2;
          resBean.setCode(0);
          resBean.setMsg("成功退出当前登陆");
          callback.callback(resBean);
        } else {
          resBean.setCode(1);
          resBean.setMsg("退出失败");
          callback.callback(resBean);
        }
      }
    });
  }

  public void setLogoutcallback(DysdkLogoutListener callback) {
    Dy.logoutListener = callback;
  }

  /**
   * After this, Dy.fragmentManager is null until initSdk runs again, which pay relies on.
   */
  public void quit() {
    instance = null;
    if (Dy.fragmentManager != null) {
      Dy.dismissLoginDialogs();
      Dy.fragmentManager = null;
    }

    //关闭悬浮球
    if (Dy.floatingBall != null) {
      Dy.floatingBall.destroy();
      Dy.floatingBall = null;
    }
  }

  /**
   * Only the player name and data are URI-encoded. The MD5 sign is built from uid, server id, the
   * millisecond time and a fixed salt, and that same time is sent alongside. The response is
   * ignored.
   */
  public void gameLog(DysdkReportingLogBean bean) {
    String params = "&type=" + bean.getType() + "&server_id=" + bean.getServerId()
        + "&player_id=" + bean.getPlayerId()
        + "&player_name=" + Uri.encode(bean.getPlayerName())
        + "&data=" + Uri.encode(bean.getData());
    params += "&uid=" + Dy.info.getUserInfo().getUid();
    long time = new Date().getTime();
    String sign = Dy.md5(Dy.info.getUserInfo().getUid() + bean.getServerId() + time + "YOUR_SIGN_SALT");
    params += "&sign=" + sign;
    params += "&time=" + time;
    HttpRequestManager.getInstance().post("gamelog", params, new DysdkHttpCallbackListener() {
      @Override
      public void callback(DysdkHttpBean httpBean) {

      }
    });
  }

  public void setRegcallback(DysdkRegListener regListener) {
    Dy.regListener = regListener;
  }

  public void saveCookie() {
    HttpRequestManager.getInstance().saveCookie();
  }

  public void showToast(Context context, String msg) {
    Dy.showToast(context, msg);
  }

  /**
   * Registers the callback and picks a dialog by loginStatus: 1 auto-login, 2 login, 3 register.
   * Any other value shows nothing.
   */
  public void login(DysdkCallbackListener callback) {
    CallbackHolder.listener = callback;
    if (Dy.loginStatus == 1) {
      Dy.showAutoLoginDialog();
    } else if (Dy.loginStatus == 2) {
      Dy.showLoginDialog(0);
    } else if (Dy.loginStatus == 3) {
      Dy.showRegisterDialog(1);
    }
  }

  /**
   * Builds the menu entries only while extraItems is empty: account and support first, then
   * sign-in for is_sign 1 or top-up for 2, then one entry per xzs item. Later calls reuse the same
   * list, so a changed is_sign does not alter the entries. Any existing ball is destroyed before
   * the new one is built.
   */
  public void createIcon(final Activity activity) {
    int is_sign = Dy.info.getIs_sign();

    if (Dy.extraItems.isEmpty()) {
      String[] icons = {"\ue75d", "\ue604"};
      String[] titles = {"账号", "客服"};
      for (int i = 0; i < 2; i++) {
        ExtraEntry entry = new ExtraEntry(titles[i], 0x99000000, 0x99000000, icons[i], "0");
        Dy.extraItems.add(entry);
      }
      if (is_sign == 1) Dy.extraItems.add(new ExtraEntry("签到", 0x99000000, 0x99000000, "\uea18", "0"));
      else if (is_sign == 2) Dy.extraItems.add(new ExtraEntry("充值", 0x99000000, 0x99000000, "\uea18", "0"));

      if (Dy.info.getXzs() != null && Dy.info.getXzs().length() > 0) {
        JSONArray xzs = Dy.info.getXzs();
        try {
          // Each xzs element is reparsed from its string form. A missing title or icon stops the
          // loop but keeps the entries already added. An item titled 分享 also sets Dy.webUrl.
          for (int i = 0; i < xzs.length(); i++) {
            JSONObject xz = new JSONObject(xzs.get(i).toString());
            String title = xz.getString("title");
            String url = xz.optString("url", "");
            Dy.extraItems.add(new ExtraEntry(title, 0x99000000, 0x99000000, xz.getString("icon"), "0", url));
            if ("分享".equals(title)) Dy.webUrl = url;
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }

    //关闭之前创建的悬浮球
    if (Dy.floatingBall != null) {
      Dy.floatingBall.destroy();
      Dy.floatingBall = null;
    }

    FloatingBall ball = new FloatingBall.Builder()
        .setActivity(activity)
        .setLogo(BitmapFactory.decodeResource(activity.getResources(), R.drawable.dysdk_dylogo))
        .setMovable(true)
        .setBackgroundColor(0x60ffffff)
        .setBackgroundDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.dysdk_float_black_bg, null))
        .setMode(1)
        .setAutoHide(true)
        .build(new DysdkFloatingMenuView.OnMenuItemClickListener() {
          @Override
          public void onItemClick(int pos, String title, String url) {
            if ("账号".equals(title)) {
              Dy.showUserDialog();
            } else if ("客服".equals(title)) {
              Dy.showWechatDialog();
            } else if ("签到".equals(title)) {
              Dy.showSignDialog();
            } else if ("充值".equals(title)) {
              Dy.showPtbPayDialog();
            } else if ("分享".equals(title)) {
              Dy.showWebView();
            } else if (url != null && !"".equals(url)) {  //小功能设置了url地址的单独使用url打开
              Dy.showWebViewUrl(url);
            }
          }

          @Override
          public void dismiss() {

          }
        });

    Dy.floatingBall = ball;

    // Marks whichever of the sign-in or top-up entries was added, using the same is_sign value.
    if (is_sign == 1) ball.setItemFlag("签到", "1");
    else if (is_sign == 2) ball.setItemFlag("充值", "1");
  }

}
