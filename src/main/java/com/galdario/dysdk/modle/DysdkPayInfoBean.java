/*
 * Plain holder for one payment request: item name and id, a callback value, the player's id, name
 * and server, and the amount. Every field has a getter and setter with no checks; strings start
 * null and amount starts at 0.
 */
package com.galdario.dysdk.modle;

public class DysdkPayInfoBean {
    private String payName;
    private String goodsId;
    private String callback;
    private String playerId;
    private String playerName;
    private String serverId;
    /**
     * Stored as given; zero or negative values are not rejected here.
     */
    private int amount;

    public String getPayName() {
        return payName;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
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

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
