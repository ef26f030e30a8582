/*
 * Job states stored as integer codes in serverjob.active, each with a German display label.
 */
package SourceFile;

import one.util.streamex.StreamEx;

public enum ServerJobState {
    NOT_ACTIVE(0, "Inaktiv"),
    ACTIVE(1, "Aktiv"),
    PROBLEMATIC(2, "Problematisch");
    
    private final int code;
    private final String label;

    ServerJobState(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return this.code;
    }

    public static ServerJobState fromCode(int code) {
        // Searches all values by code; an unknown code such as 3 returns null instead of throwing.
        return StreamEx.of(values()).filterBy(ServerJobState::getCode, code).findAny().orElse(null);
    }

    public String getLabel() {
        return this.label;
    }
}
