/*
 * Lists the data sets a deletion job can remove. Each has a numeric code, stored in
 * DeleteTaskSettings.scopeId, and a German description used in the mails.
 */
package SourceFile;

import one.util.streamex.StreamEx;

public enum DeletionScope {

    ALL(1, "Befragte, Bewertungen und hochgeladene Bilddateien"),
    RAW_DATA(2, "Bewertungen und hochgeladene Bilddateien"),
    PARTICIPANT_DATA(3, "Personenbezogene Daten (Ausnahme: Pseudonym)"),
    IMAGE_COMMENTS(4, "Hochgeladene Bilddateien");

    private final int code;

    private final String description;

    DeletionScope(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public static DeletionScope fromCode(int code) {
        // The codes 1 to 4 are unique, so at most one constant matches; an unknown code such as 5
        // makes orElseThrow throw NoSuchElementException.
        return StreamEx.of(values()).filterBy(DeletionScope::getCode, code).findAny().orElseThrow();
    }
}
