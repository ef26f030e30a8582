/*
 * Reads a single separator character and accepts the escaped forms of tab and newline.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public class CharSetting extends AbstractSetting {
    public CharSetting(@NonNls String name, String key, String defaultString, String group) {
        super(name, key, defaultString, ParamType.CHARACTER, group);
    }

    /**
     * Same as {@link #getChar(TextStore)}.
     */
    public char get(TextStore params) {
        return getChar(params);
    }

    /**
     * The two-character texts \t and \n map to tab and newline, empty text gives ';', and longer
     * text gives its first character, so 'ab' yields 'a'.
     */
    public char getChar(TextStore params) {
        String s = readValue(params);
        if ("\\t".equals(s))
            return '\t';
        if ("\\n".equals(s))
            return '\n';
        if (s.isEmpty())
            return ';';
        return s.charAt(0);
    }
}
