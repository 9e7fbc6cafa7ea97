/*
 * Plain holder for one reported log entry: an int type, the player's id and name, the server id
 * and a free-form data string. Values pass through the accessors without validation; strings start
 * null and type starts at 0.
 */
package com.galdario.dysdk.modle;

public class DysdkReportingLogBean {
    private int type;
    private String playerId;
    private String playerName;
    private String data;
    private String serverId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
