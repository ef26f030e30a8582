/*
 * Colour setting without a default, in which an empty stored value stands for no colour and reads
 * back as null.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;

public class NullableColorSetting extends ColorSetting {
    public NullableColorSetting(String name, String key, String group) {
        // The cast selects the String constructor among the overloads that a bare null would
        // match.
        super(name, key, (String) null, group, null);
    }

    @Override
    public void setColor(TextStore params, Color color) {
        // Null clears the value by writing empty text, which getColor then reads as null.
        if (color == null) writeValue(params, "");
        else super.setColor(params, color);
    }

    @Override
    public Color getColor(TextStore params) {
        String s = readValue(params);
        if (Stuff.isEmpty(s)) return null;
        return Stuff.parseColor(s);
    }
}
