/*
 * Holds only Pnx; getExtension returns the suffix with its dot, so file names need no separator
 * added.
 */
package app.scene;

/**
 * A kind of file kept in external storage: the constant's name is the folder, the extension
 * (with its dot) is appended to each file name.
 */
enum StorageSpec {
    Pnx(".pnx");

    private final String extension;

    StorageSpec(String extension) {
        this.extension = extension;
    }

    String getExtension() {
        return extension;
    }
}
