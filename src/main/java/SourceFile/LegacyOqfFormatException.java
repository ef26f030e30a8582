/*
 * Unchecked exception whose message puts a fixed outdated-format notice before the given detail.
 */
package SourceFile;

public class LegacyOqfFormatException extends RuntimeException {
    public LegacyOqfFormatException(String msg) {
        super("Veraltetes Oqf v15 Format: " + msg);
    }
}
