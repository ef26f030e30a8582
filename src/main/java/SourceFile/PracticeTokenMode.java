/*
 * Lists the three password modes an evaluation can use, each pairing a stored id such as
 * "fixedPass" with a display name read from Messages when the enum is initialized. PasswordUtils
 * compares modes by identity against these constants.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public enum PracticeTokenMode implements Identifiable {

    NO_PASS("noPass", Messages.getString("qp.token.practice.no.password")),
    FIXED_PASS("fixedPass", Messages.getString("qp.token.practice.fixed.password")),
    GLOBAL_TOKEN("globalToken", Messages.getString("qp.token.practice.global.token"));

    private final String dbId;
    private final String displayName;

    PracticeTokenMode(String dbId, String displayName) {
        this.dbId = dbId;
        this.displayName = displayName;
    }

    @Override
    @NotNull
    public String getDbId() {
        return this.dbId;
    }

    @Override
    @NotNull
    public String getDisplayName() {
        return this.displayName;
    }


}
