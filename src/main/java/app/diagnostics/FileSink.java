/*
 * Anything that can write its content to a given File, failing with IOException.
 */
package app.diagnostics;

import java.io.File;
import java.io.IOException;

public interface FileSink {
    void writeTo(File file) throws IOException;
}
