package unnamed;

import android.os.Environment;

import java.io.File;

public final class FileResolver {

    /**
     * The relative path resolved against the shared storage directory.
     */
    public static String resolve(String relativePath) {
        return new File(Environment.getExternalStorageDirectory(), relativePath).getAbsolutePath();
    }
}
