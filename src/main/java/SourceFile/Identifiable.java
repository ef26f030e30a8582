/*
 * Requires implementers to expose a non-null database id and display name.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public interface Identifiable {

    @NotNull
    String getDbId();

    @NotNull
    String getDisplayName();

}
