/*
 * Lists every kind of parameter value, each paired with a short lowercase identifier string kept
 * in dbValue. The identifier need not match the constant's name: SELECTION_ENUM is paired with
 * "selection", PDF_FONT_LIST with "fonts" and CHANGEABLE_SELECTION with "metadata_selection".
 */
package SourceFile;

public enum ParamKind {

    SHORT_STRING("short_string"),
    LONG_STRING("long_string"),
    SELECTION_ENUM("selection"),
    BOOLEAN("boolean"),
    COLOR("color"),
    INTEGER("integer"),
    PERCENT("percent"),
    DOUBLE("double"),
    BINARY("binary"),
    CHARACTER("character"),
    FILE("file"),
    DATETIME("datetime"),
    QUESTIONNAIRE_IMAGE("questionnaire_image"),
    INT_MULTISELECT("int_multiselect"),
    OBJECT("object"),
    PDF_FONT_LIST("fonts"),
    STRING_MULTISELECT_ENTRIES("string_multiselect_entries"),
    FRIDA_POINTS("points"),
    CHANGEABLE_SELECTION("metadata_selection"),
    VOTE_FILTER("vote_filter"),
    CATALOG_FILTER("catalog_filter");

    private final String dbValue;

    /**
     * Stores the identifier given in the constant's declaration; enum constructors are private, so
     * the set of kinds is fixed at compile time.
     */
    private ParamKind(final String sk) {
        dbValue = sk;
    }

}
