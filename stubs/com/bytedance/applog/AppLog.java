// Stand-in for the ad-report SDK's AppLog: keeps the config it was started with and the events it was told.
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppLog {
    public static boolean enableLog;
    public static InitConfig config;
    public static final List<String> events = new ArrayList<>();

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
    }

    static void record(String event, Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("event", event);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        events.add(new JSONObject(map).toString());
    }
}
