/*
 * Pairs a check whether an object may be removed with removing it.
 */
package SourceFile;

public interface Deletable {
    boolean canDelete();
    void delete();
}
