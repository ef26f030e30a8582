/*
 * Maps a stored integer code to a repeat scope, with 0 for VERANSTALTUNG and 1 for DOZENT.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

public enum RepeatScope {
    VERANSTALTUNG(0),
    DOZENT(1);
    private int code;

    RepeatScope(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static RepeatScope fromCode(Integer i) {
        // Returns DOZENT only when isQuestorPro() is false and the code is 1; every other case
        // gives VERANSTALTUNG. A null code throws on unboxing.
        if (!Initializer.isQuestorPro() && i.intValue() == 1) {
            return DOZENT;
        }
        return VERANSTALTUNG;
    }

    @Override
    public String toString() {
        return this.code == 1 ? "Wiederholend pro Lehrperson" : "Keine";
    }
}
