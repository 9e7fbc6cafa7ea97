/*
 * Holds a login outcome as an int status and a JSON object of details; status starts at 0 and data
 * stays null until setData runs.
 */
package com.soldetix.init.bean;

import org.json.JSONObject;

/**
 * 返回给游戏的登录结果：status 0 为成功，data 含 uid、time、token、gid。
 */
public class LoginInfoBean {
    private int status;
    private JSONObject data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
