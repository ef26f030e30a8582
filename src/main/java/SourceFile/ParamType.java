/*
 * Describes a parameter type by wrapping a ParamKind and turning stored text into a value. Shared
 * constants are created once when the class initializes: every kind except SELECTION_ENUM has one,
 * and BOOLEAN is a BooleanParamType built with two stored spellings and two localized labels from
 * Messages. The base type reads text unchanged, and subclasses can change this by overriding
 * fromString.
 */
package SourceFile;

/**
 * Describes the type of a parameter.
 */
public class ParamType {

    public static final ParamType SHORT_STRING = new ParamType(ParamKind.SHORT_STRING);
    public static final ParamType BINARY = new ParamType(ParamKind.BINARY);
    public static final ParamType LONG_STRING = new ParamType(ParamKind.LONG_STRING);
    /**
     * The labels come from Messages.getString during class initialization, so they follow the
     * locale in effect the first time ParamType is loaded.
     */
    public static final ParamType BOOLEAN = new BooleanParamType(ParamKind.BOOLEAN,
            new String[] {"ja", "nein"},
            new String[] {Messages.getString("paramtype.bool.true"), Messages.getString("paramtype.bool.false")});
    public static final ParamType INTEGER = new ParamType(ParamKind.INTEGER);
    public static final ParamType PERCENT = new ParamType(ParamKind.PERCENT);
    public static final ParamType COLOR = new ParamType(ParamKind.COLOR);
    public static final ParamType DOUBLE = new ParamType(ParamKind.DOUBLE);
    public static final ParamType CHARACTER = new ParamType(ParamKind.CHARACTER);
    public static final ParamType FILE = new ParamType(ParamKind.FILE);
    public static final ParamType DATETIME = new ParamType(ParamKind.DATETIME);
    public static final ParamType QUESTIONNAIRE_IMAGE = new ParamType(ParamKind.QUESTIONNAIRE_IMAGE);
    public static final ParamType INT_MULTISELECT = new ParamType(ParamKind.INT_MULTISELECT);
    public static final ParamType OBJECT = new ParamType(ParamKind.OBJECT);
    public static final ParamType PDF_FONT_LIST = new ParamType(ParamKind.PDF_FONT_LIST);
    public static final ParamType STRING_MULTISELECT_ENTRIES = new ParamType(ParamKind.STRING_MULTISELECT_ENTRIES);
    public static final ParamType FRIDA_POINTS = new ParamType(ParamKind.FRIDA_POINTS);
    public static final ParamType CHANGEABLE_SELECTION = new ParamType(ParamKind.CHANGEABLE_SELECTION);
    public static final ParamType VOTE_FILTER = new ParamType(ParamKind.VOTE_FILTER);
    public static final ParamType CATALOG_FILTER = new ParamType(ParamKind.CATALOG_FILTER);

    private final ParamKind kind;

    /**
     * The constructor is package-private, so new types can only be made inside this package, as
     * BooleanParamType does.
     */
    ParamType(final ParamKind ik) {
        kind = ik;
    }

    public ParamKind getKind() {
        return kind;
    }

    /**
     * The base type returns the text as given, so "42" stays the string "42" even for INTEGER.
     */
    public Object fromString(String text) {
        return text;
    }

    /** The value of the stored text as this type reads it (see {@link #fromString}). */
    public Object format(String text) {
        // Delegates to fromString, so a subclass that overrides fromString changes format in the
        // same way.
        return fromString(text);
    }
}
