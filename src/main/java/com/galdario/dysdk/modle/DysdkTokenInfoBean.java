/*
 * Holds a login token string, empty until set, with int time, uid, outTime and gid values that
 * start at 0. Every value is stored as given without checks.
 */
package com.galdario.dysdk.modle;

public class DysdkTokenInfoBean {
    private String token = "";
    private int time;
    private int uid;
    private int outTime;
    private int gid;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setOutTime(int outTime) {
        this.outTime = outTime;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }
}
