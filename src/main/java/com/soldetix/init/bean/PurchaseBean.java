/*
 * Carries one recharge order from the game (server, player, VIP level, goods, amount, order id and
 * callback data) and turns it into a query fragment through toString. Setters store values as
 * given, with no checks. Every String field starts null and amount starts at 0. The fragment
 * begins with '&' rather than '?', so it has to follow an existing parameter to form a valid
 * query.
 */
package com.soldetix.init.bean;

import android.support.annotation.NonNull;

//充值 内容
public class PurchaseBean {
    /**
     * 游戏服务器名  必填
     */
    private String serverName;
    /**
     * VIP 等级  必填
     */
    private String vipLevel;
    /**
     * 玩家等级  必填
     */
    private String level;
    /**
     * 订单id  必填
     */
    private String orderId;
    /**
     * 商品名 （客户端）
     */
    private String goodsName;
    /**
     * 商品id （客户端）
     */
    private String goodsId;
    /**
     * 充值金额
     */
    private int amount;
    /**
     * 角色id
     */
    private String playerId;
    /**
     * 角色名
     */
    private String playerName;
    /**
     * 服务器id
     */
    private String serverId;
    /**
     * 回调参数
     */
    private String callback;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * Stored as a plain int with no range or sign check; the unit is whatever the caller uses, and
     * toString prints the number unchanged.
     */
    public void setAmount(int amount) {
        this.amount = amount;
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

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getCallback() {
        return callback;
    }

    /**
     * Becomes the last parameter of the fragment and is written verbatim, so its text goes out
     * exactly as set here.
     */
    public void setCallback(String callback) {
        this.callback = callback;
    }


    @NonNull
    @Override
    public String toString() {
        // Values are joined without URL encoding, and a field never set prints as the text "null".
        // For goodsId "g1" and amount 600 with everything else unset, the result begins
        // "&goodsName=null&goodsId=g1" and contains "&amount=600".
        return (
                "&goodsName=" + goodsName
                        + "&goodsId=" + goodsId
                        + "&level=" + level
                        + "&vipLevel=" + vipLevel
                        + "&amount=" + amount
                        + "&playerId=" + playerId
                        + "&playerName=" + playerName
                        + "&serverId=" + serverId
                        + "&serverName=" + serverName
                        + "&callback=" + callback);
    }
}
