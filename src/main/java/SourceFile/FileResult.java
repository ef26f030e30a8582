/*
 * Pairs a file with a list of messages; both are stored as passed, returned by the getters, and
 * never replaced afterwards.
 */
package SourceFile;

import java.io.File;
import java.util.List;

public class FileResult {
    private File file;
    private List<String> messages;

    public FileResult(File file, List<String> messages) {
        this.file = file;
        this.messages = messages;
    }

    public File getFile() {
        return file;
    }

    public List<String> getMessages() {
        return messages;
    }
}
