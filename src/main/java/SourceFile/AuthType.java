/*
 * Enumerates the two authentication schemes; each constant pairs a fixed database identifier with
 * a display name, both returned through the DbEnum getters.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public enum AuthType implements DbEnum {

    BASIC("basic", "BasicAuth"),
    NTLM("ntlm", "NTLM");



    private final String dbId;
    private final String displayName;

    AuthType(String dbId, String displayName) {
        this.dbId = dbId;
        this.displayName = displayName;
    }

    @Override
    public @NotNull String getDisplayName() {
        return displayName;
    }

    @Override
    public @NotNull String getDbId() {
        return dbId;
    }
}
