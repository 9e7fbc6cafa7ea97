/*
 * Mutable holder for device details, the shared request query string, display data and the
 * session's user and token data, filled through setters. String fields start as empty strings
 * except agent, which starts null, and object fields start null.
 */
package com.galdario.dysdk.modle;

import android.util.DisplayMetrics;

import org.json.JSONArray;

import unnamed.KefuInfo;

public class DysdkInfoBean {
    /**
     * Fixed base address for requests; it has no setter, so it cannot change at run time.
     */
    private final String sdkUrl = "https://sdk.example/";
    /**
     * GdInit.buildPostData fills this with key=value pairs joined by '&'.
     */
    private String postData = "";
    /**
     * Starts null until setAgent runs, unlike the other strings here.
     */
    private String agent;
    private String macAddr = "";
    private String androidId = "";
    private String imeiId = "";
    /**
     * Orientation code: GdInit stores 1 for landscape, 2 for portrait and 0 otherwise.
     */
    private int ori;
    /**
     * GdInit.dip2px and sp2px read density from here, so this must be set before either is called.
     */
    private DisplayMetrics metrics;
    private KefuInfo kefuInfo;
    private JSONArray xzs;
    /**
     * These int values default to 0 until their setters run.
     */
    private int needBind;
    private int needFcm;
    private int is_ptb;
    private int is_sign;
    private String sdk_tips = "";
    private int yybCutoverLogin;
    private int yybCutoverPay;
    /**
     * Session objects stay null until set, so readers must check for null before use.
     */
    private DysdkResultBean result;
    private DysdkUserInfoBean userInfo;
    private DysdkTokenInfoBean tokenInfo;

    public String getSdkUrl() {
        return sdkUrl;
    }

    public String getPostData() {
        return postData;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getImeiId() {
        return imeiId;
    }

    public void setImeiId(String imeiId) {
        this.imeiId = imeiId;
    }

    public void setOri(int ori) {
        this.ori = ori;
    }

    public DisplayMetrics getMetrics() {
        return metrics;
    }

    public void setMetrics(DisplayMetrics metrics) {
        this.metrics = metrics;
    }

    public KefuInfo getKefuInfo() {
        return kefuInfo;
    }

    public void setKefuInfo(KefuInfo kefuInfo) {
        this.kefuInfo = kefuInfo;
    }

    public JSONArray getXzs() {
        return xzs;
    }

    public void setXzs(JSONArray xzs) {
        this.xzs = xzs;
    }

    public int getNeedBind() {
        return needBind;
    }

    public void setNeedBind(int needBind) {
        this.needBind = needBind;
    }

    public int getNeedFcm() {
        return needFcm;
    }

    public void setNeedFcm(int needFcm) {
        this.needFcm = needFcm;
    }

    public int getIs_ptb() {
        return is_ptb;
    }

    public void setIs_ptb(int is_ptb) {
        this.is_ptb = is_ptb;
    }

    public int getIs_sign() {
        return is_sign;
    }

    public void setIs_sign(int is_sign) {
        this.is_sign = is_sign;
    }

    public void setSdk_tips(String sdk_tips) {
        this.sdk_tips = sdk_tips;
    }

    public void setYybCutoverLogin(int yybCutoverLogin) {
        this.yybCutoverLogin = yybCutoverLogin;
    }

    public void setYybCutoverPay(int yybCutoverPay) {
        this.yybCutoverPay = yybCutoverPay;
    }

    public void setResult(DysdkResultBean result) {
        this.result = result;
    }

    public DysdkUserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(DysdkUserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    public DysdkTokenInfoBean getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(DysdkTokenInfoBean tokenInfo) {
        this.tokenInfo = tokenInfo;
    }
}
