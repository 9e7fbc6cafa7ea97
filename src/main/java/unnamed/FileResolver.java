/*
 * Turns a relative path into an absolute one under the root directory of external storage.
 */
package unnamed;

import android.os.Environment;

import java.io.File;

public final class FileResolver {

    public static String resolve(String relativePath) {
        return new File(Environment.getExternalStorageDirectory(), relativePath).getAbsolutePath();
    }
}
