/*
 * Contract for objects that hold a File through a setter and a getter.
 */
package SourceFile;

import java.io.File;

public interface FileHolder {
    void    setFile(File file);
    File    getFile();
}
