package com.pelvero.utils;

import android.content.Context;

public class ResourceUtils {

    /**
     * 按名称查找应用包内的字符串资源id，找不到时为0。
     */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
