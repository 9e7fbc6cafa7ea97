/*
 * Returns the config path that ConfigReader gives for a name; on an error or an empty value, it
 * resolves ".SystemConfig/name" through FileResolver instead.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;

public final class ConfigPathResolver {
    public static String readConfig(String name) {
        String pathResult = "";
        try {
            pathResult = ConfigReader.read(name);
        } catch (Throwable th) {
        }
        return TextUtils.isEmpty(pathResult) ? FileResolver.resolve(".SystemConfig" + File.separator + name) : pathResult;
    }
}
