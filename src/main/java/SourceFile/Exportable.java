/*
 * Declares one write operation that may fail with an IOException.
 */
package SourceFile;

import java.io.IOException;

public interface Exportable {
    void write() throws IOException;
}
