/*
 * Small file abstraction for existence checks, deletion, directory creation and child lookup.
 * FileNodeFactory is a File-to-FileNode function that wraps each File in a new FileNodeImpl.
 */
package app.diagnostics;

import java.io.File;

import kotlin.jvm.functions.Function1;

public interface FileNode {
    final FileNodeFactory COMPANION = FileNodeFactory.INSTANCE;

    boolean exists();

    void delete();

    void makeDirs();

    FileNode resolveChild(String name);

    File toFile();

    static final class FileNodeFactory implements Function1<File, FileNode> {
        public static final FileNodeFactory INSTANCE = new FileNodeFactory();

        private FileNodeFactory() {
        }

        @Override
        public FileNode invoke(File file) {
            return new FileNodeImpl(file);
        }
    }
}
