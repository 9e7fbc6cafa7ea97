/*
 * Holds device and request details for the library in one mutable object: display metrics, device
 * identifiers, agent string, cookie, post body and two int codes, plus a fixed send address and a
 * constant key string. String fields start as "" and the two ints start at -1, so getters return
 * these rather than null until a setter runs; metrics alone starts null. WebViewDailogFragment
 * reads getMetrics() for the screen height and getSdkUrl() for its Referer header, so metrics must
 * be set before that dialog builds its view.
 */
package com.soldetix.init.bean;

import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

public class InfoBean {
    /**
     * 发送地址
     */
    private final String sdkUrl = "https://sdk.example/";
    /**
     * post内容
     */
    private String postData = "";
    /**
     * 手机 功能参数
     */
    private int ori = -1;
    /**
     * 手机分辨率信息
     */
    private DisplayMetrics metrics;
    /**
     * 手机imei 信息
     */
    private String imeiId = "";
    /**
     * 手机Agent
     */
    private String agent = "";
    /**
     * 手机mac
     */
    private String macAddr = "";
    /**
     * 手机AndroidId
     */
    private String androidId = "";
    /**
     * 手机cookie
     */
    private String cookieStr = "";
    /**
     * 手机 型号
     */
    private int phoneType = -1;

    /**
     * Returns -1 until setPhoneType is called; the setter accepts any int without a range check.
     */
    public int getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    public String getCookieStr() {
        return cookieStr;
    }

    public void setCookieStr(String cookieStr) {
        this.cookieStr = cookieStr;
    }

    /**
     * Returns a constant rather than a field, so no setter can change it and toString does not
     * print it.
     */
    public String getSdkGar() {
        return "YOUR_SDK_KEY";
    }


    public String getSdkUrl() {
        return sdkUrl;
    }

    public String getPostData() {
        return postData;
    }

    public void setPostData(String data) {
        this.postData = data;
    }

    public int getOri() {
        return ori;
    }

    public void setOri(int data) {
        this.ori = data;

    }

    public DisplayMetrics getMetrics() {
        return metrics;
    }

    /**
     * Must run before WebViewDailogFragment builds its view, which reads heightPixels from the
     * stored metrics; passing null here puts the field back in its starting state.
     */
    public void setMetrics(DisplayMetrics data) {
        this.metrics = data;

    }

    public String getImeiId() {
        return imeiId;
    }

    public void setImeiId(String data) {
        this.imeiId = data;

    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(String data) {
        this.agent = data;

    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String data) {
        this.macAddr = data;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String data) {
        this.androidId = data;

    }


    @NonNull
    @Override
    public String toString() {
        // Meant for logging; every value, the ints included, is wrapped in single quotes, and
        // metrics prints through DisplayMetrics.toString or as the text "null" while unset.
        return "InfoBean{" +
                "sdkUrl='" + sdkUrl + '\'' +
                ", postData='" + postData + '\'' +
                ", ori='" + ori + '\'' +
                ", metrics='" + metrics + '\'' +
                ", imeiId='" + imeiId + '\'' +
                ", agent='" + agent + '\'' +
                ", macAddr='" + macAddr + '\'' +
                ", androidId='" + androidId + '\'' +
                ", phoneType='" + phoneType + '\'' +
                '}';
    }


}
