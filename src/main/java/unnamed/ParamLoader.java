/*
 * Returns a new map copying params with a "package" entry holding the app's package name, which
 * replaces any such key; the caller's map is not changed.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;

public final class ParamLoader {

    public static HashMap<Object, Object> load(Context context, HashMap params) {
        HashMap<Object, Object> result = new HashMap<Object, Object>(params);
        result.put("package", context.getPackageName());
        return result;
    }
}
