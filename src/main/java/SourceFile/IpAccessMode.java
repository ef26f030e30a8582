/*
 * Lists three access rules (token only, IP network limit only, and token required outside the
 * network limit), each with a stored id and a German display name.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public enum IpAccessMode implements Identifiable {
    BY_TOKEN("byToken", "Nur mittels Token"),
    BY_IP("", "Nur mittels IP-Netzbeschränkung"),
    TOKEN_IF_IP_REJECT("tokenIfNotIp", "Token nötig bei IP außerhalb der Netzbeschränkung");

    String dbId;
    String displayName;

    IpAccessMode(String dbId, String displayName) {
        this.dbId = dbId;
        this.displayName = displayName;
    }

    @Override
    @NotNull
    public String getDbId() {
        return dbId;
    }

    @Override
    @NotNull
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returns the display name instead of the constant name, so string conversion shows the German
     * label.
     */
    @Override
    public String toString() {
        return getDisplayName();
    }
}
