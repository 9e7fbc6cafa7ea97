/*
 * Adds the server's raw payload to the code and message of DysdkResBean; returnData starts as an
 * empty string, not null.
 */
package com.galdario.dysdk.modle;

/**
 * 请求结果：code、msg 之外带上服务端返回的原始数据
 */
public class DysdkHttpBean extends DysdkResBean {
    private String returnData = "";

    public String getReturnData() {
        return returnData;
    }

    public void setReturnData(String returnData) {
        this.returnData = returnData;
    }
}
