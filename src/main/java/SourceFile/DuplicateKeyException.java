/*
 * Checked exception whose message names the duplicate primary key.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public class DuplicateKeyException extends Exception {
    public DuplicateKeyException(@NonNls String primaryKey) {
        super("Duplicate key: " + primaryKey);
    }
}
