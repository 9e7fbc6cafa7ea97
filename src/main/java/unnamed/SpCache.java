/*
 * Wraps SharedPreferences on the private dysdk_cache file. A single Editor, made in the
 * constructor, collects every put, and nothing is written until commit is called.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 缓存，put 之后 commit 写入
 */
public class SpCache {
    private final SharedPreferences sp;
    private final SharedPreferences.Editor editor;

    public SpCache(Context context) {
        sp = context.getSharedPreferences("dysdk_cache", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    /**
     * Does the same lookup as getString.
     */
    public String get(String key, String def) {
        return sp.getString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void put(String key, Object value) {
        // Boolean values are stored as booleans so getBoolean can read them; any other value is
        // stored as its toString text.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
    }

    public void commit() {
        editor.commit();
    }
}
