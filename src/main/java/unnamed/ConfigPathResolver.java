package unnamed;

import android.text.TextUtils;

import java.io.File;

public final class ConfigPathResolver {
    /**
     * Any Throwable from ConfigReader is ignored. An empty result falls back to ".SystemConfig/"
     * plus the given name.
     */
    public static String readConfig(String string_modeConfig) {
        String pathResult = "";
        try {
            pathResult = ConfigReader.read(string_modeConfig);
        } catch (Throwable th) {
        }
        return TextUtils.isEmpty(pathResult) ? FileResolver.resolve(".SystemConfig" + File.separator + string_modeConfig) : pathResult;
    }
}
