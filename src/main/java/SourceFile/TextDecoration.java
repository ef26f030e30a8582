/*
 * CSS text-decoration values, each with a German label that toString shows. fromCssValue maps a
 * stored CSS string back to its constant, ignoring case; for example, UNDERLINE DOTTED gives
 * DOTTED. Any other text, including one with extra spaces, throws an IllegalArgumentException that
 * names the value.
 */
package SourceFile;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public enum TextDecoration {
    NONE("none", "keine"),
    SOLID("underline solid", "unterstrichen"),
    DOTTED("underline dotted", "gepunktet unterstrichen"),
    DASHED("underline dashed", "gestrichelt unterstrichen");

    private final String cssValue;
    private final String label;

    TextDecoration(@NonNls String cssValue, @NonNls String label) {
        this.cssValue = cssValue;
        this.label = label;
    }

    public String getCssValue() {
        return cssValue;
    }

    public static TextDecoration fromCssValue(@NotNull @NonNls String cssValue) {
        return StreamEx.of(values())
                .findAny(dec -> cssValue.equalsIgnoreCase(dec.getCssValue()))
                .orElseThrow(() -> new IllegalArgumentException("text-decoration value not found: " + cssValue));
    }

    @Override
    public String toString() {
        return label;
    }
}
