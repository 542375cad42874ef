/*
 * Resolves file paths inside the app's external files directory for one storage spec, building
 * each path from the directory, a separator, the name and the spec's extension.
 */
package app.scene;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ExternalStorage {
    /**
     * Static, so every instance shares them and the latest constructor that finds mounted storage
     * overwrites them; when storage is unmounted or the directory is null they keep their earlier
     * values.
     */
    private static String directory;
    private static String extension;

    public ExternalStorage(Context context, StorageSpec storageSpec) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // The spec's enum name is used as the subdirectory type.
            File dir = context.getExternalFilesDir(storageSpec.name());
            if (dir != null) {
                directory = dir.getPath();
                extension = storageSpec.getExtension();
            }
        }
    }

    String pathFor(String filename) {
        return directory + File.separator + filename + extension;
    }

    boolean exists(String filename) {
        return new File(pathFor(filename)).exists();
    }
}
