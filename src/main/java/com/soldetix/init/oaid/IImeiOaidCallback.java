/*
 * Result callback for an oaid request: a map of values on success, a message on failure.
 */
package com.soldetix.init.oaid;

import java.util.HashMap;

public interface IImeiOaidCallback {
    void onSucceed(String msg, HashMap<String, String> datas);

    void onFailed(String msg);
}
