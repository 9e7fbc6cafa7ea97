/*
 * Holds one player event report: an int type code, player and server identity, level, VIP level,
 * power, registration time and two recharge amounts. toString turns it into a query fragment.
 * String fields start as "" and numbers start as 0, so an untouched field prints as empty or zero
 * rather than "null". Setters store values as given, with no checks.
 */
package com.soldetix.init.bean;

import android.net.Uri;
import android.support.annotation.NonNull;

public class ReportingLogBean {
    /**
     * 上报行为 必填
     */
    private int type;

    /**
     * 角色 id  必填
     */
    private String playerId = "";
    /**
     * 角色名称  必填
     */
    private String playerName = "";
    /**
     * 角色注册时间  必填
     */
    private long playerTime = 0;
    /**
     * 服务器id  必填
     */
    private String serverId = "";
    /**
     * 游戏服务器名  必填
     */
    private String serverName="";
    /**
     * 玩家等级  必填
     */
    private String level="";
    /**
     * Defaults to "" like the other strings, so an untouched VIP level comes out as "&vipLevel="
     * with nothing after it.
     */
    private String vipLevel="";

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    /**
     * 玩家战力
     */
    private int power=0;

    /**
     * totalAmount and firstAmount are declared further down with no initializer, so both start at
     * the int default of 0.
     */
    public int getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setFirstAmount(int firstAmount) {
        this.firstAmount = firstAmount;
    }
    public int getFirstAmount() {
        return firstAmount;
    }
    //累计充值	用户的累计充值金额
    private int totalAmount;
    //首次充值金额
    private int firstAmount;

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }
    public long getPlayerTime() {
        return playerTime;
    }

    /**
     * Stored as a long with no unit conversion; toString prints the raw number, so the caller's
     * unit reaches the fragment unchanged.
     */
    public void setPlayerTime(long playerTime) {
        this.playerTime = playerTime;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLevel() {
        return level;
    }

    public int getType() {
        return type;
    }

    /**
     * Any int is accepted; type has no initializer, so a report whose type was never set carries
     * "&type=0".
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }


    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    /**
     * Builds the same '&'-prefixed query fragment as PurchaseBean, covering all eleven fields in a
     * fixed order. The player and server names are URL-encoded. With type 2 and power 1500, it yields
     * "&type=2&playerId=...&power=1500&firstAmount=0&totalAmount=0" when the amounts are unset.
     */
    @NonNull
    @Override
    public String toString() {
        // Only playerName and serverName go through Uri.encode. For playerName "Ann Lee" the
        // fragment carries "&playerName=Ann%20Lee", while ids, levels and numbers go in verbatim.
        return
                "&type=" + type
                        +"&playerId=" + playerId
                        +"&playerName=" + Uri.encode(playerName)
                        +"&playerTime=" + playerTime
                        +"&level=" + level
                        +"&vipLevel=" + vipLevel
                        +"&serverId=" + serverId
                        +"&serverName=" + Uri.encode(serverName)
                        +"&power=" + power
                        +"&firstAmount=" + firstAmount
                        +"&totalAmount=" +totalAmount;

    }



}
