/*
 * Holds a colour as text, converting through Stuff.colorToString and Stuff.parseColor; getColor
 * falls back to the default colour when nothing is stored.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.awt.Color;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class ColorSetting extends Setting2 {

    public ColorSetting(@NonNls String name, String key, Color color) {
        this(name, key, color, null, null);
    }

    public ColorSetting(@NonNls String name, String key, Color color, String group) {
        this(name, key, color, group, null);
    }

    public ColorSetting(@NonNls String name, String key, Color color, String group, RowCondition condition) {
        // A Color default is turned into text here at construction, the String overload below
        // takes the text as given, and the provider overload leaves the default to be computed
        // later.
        super(name, key, Stuff.colorToString(color), null, ParamType.COLOR, group, null, condition, false, false, false, false);
    }

    public ColorSetting(@NonNls String name, String key, String color, String group, RowCondition condition) {
        super(name, key, color, null, ParamType.COLOR, group, null, condition, false, false, false, false);
    }

    public ColorSetting(@NonNls String name, String key, DefaultValueProvider defaultProvider, String group, RowCondition condition) {
        super(name, key, null, defaultProvider, ParamType.COLOR, group, null, condition, false, false, false, false);
    }

    public void setColor(TextStore params, @NotNull Color color) {
        writeValue(params, Stuff.colorToString(color));
    }

    public Color getColor(TextStore params) {
        String value = readValue(params);
        // An empty stored value reads the default instead of being parsed.
        if (Stuff.isEmpty(value)) return getDefaultColor();
        return Stuff.parseColor(value);
    }

    /**
     * Same as {@link #getColor(TextStore)}, for the settings of an evaluation.
     */
    public Color getValue(Evaluation evaluation) {
        return getColor(evaluation);
    }

    public Color getDefaultColor() {
        // Asks for the default with a null evaluation in the default language, so a default
        // provider gets no evaluation on this path.
        final String s = getDefaultText(null, Language.getDefaultLanguage());
        return Stuff.parseColor(s);
    }
}
