/*
 * Text style constants with two helpers returning immutable sets: italic, underline and text
 * colour, or every constant.
 */
package SourceFile;

import java.util.Set;

public enum TextStyle2 {
    NORMAL, BOLD, UNDERLINE, ITALIC, SUPERSCRIPT, SUBSCRIPT, TEXTCOLOR;

    public static Set<TextStyle2> getPartialStyles() {
        return Set.of(ITALIC, UNDERLINE, TEXTCOLOR);
    }

    public static Set<TextStyle2> getAllStyles() {
        return Set.of(values());
    }
}
