/*
 * Holds one url string that starts empty and is set through setUrl.
 */
package com.galdario.dysdk.modle;

public class DysdkResultBean {
    private String url = "";

    public void setUrl(String url) {
        this.url = url;
    }
}
