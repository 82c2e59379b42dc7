/*
 * Forwards each FileNode call to the wrapped java.io.File and stores its absolute path at
 * construction.
 */
package app.diagnostics;

import java.io.File;

public final class FileNodeImpl implements FileNode {
    private final String absolutePath;
    private final File file;

    public FileNodeImpl(File file) {
        this.file = file;
        this.absolutePath = file.getAbsolutePath();
    }

    @Override
    public boolean exists() {
        File file = this.file;
        return file.exists();
    }

    @Override
    public void delete() {
        File file = this.file;
        // A missing file is skipped. File.delete reports other failures, such as a non-empty
        // directory, only through its boolean result, which is not read.
        if (file.exists()) {
            this.file.delete();
        }
    }

    @Override
    public void makeDirs() {
        File file = this.file;
        if (!file.exists()) {
            this.file.mkdirs();
        }
    }

    @Override
    public FileNode resolveChild(String name) {
        // The child node is created whether or not the child exists.
        return new FileNodeImpl(new File(this.file, name));
    }

    @Override
    public File toFile() {
        File file = this.file;
        return file;
    }
}
