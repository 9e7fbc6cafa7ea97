/*
 * Holds the user's uid, name, gameId, bound phone and fcm value; name and phone start as empty
 * strings and the ints at 0. Values are stored as given, so an empty bindPhone can mean it was
 * never set.
 */
package com.galdario.dysdk.modle;

public class DysdkUserInfoBean {
    private int uid;
    private String uname = "";
    private int gameId;
    private String bindPhone = "";
    private int fcm;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public int getFcm() {
        return fcm;
    }

    public void setFcm(int fcm) {
        this.fcm = fcm;
    }
}
