/*
 * Carries the key that matched several rows to its DuplicateKeyException base.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

/**
 * Thrown by a lookup that should find at most one row but finds several for the given key.
 */
public class Finder2 extends DuplicateKeyException {

    public Finder2(@NonNls String primaryKey) {
        super(primaryKey);
    }
}
