/*
 * An immutable implementation of ColorDefaults: the three colours are fixed in the constructor and
 * returned exactly as given.
 */
package SourceFile;

import org.jetbrains.annotations.Nullable;

/**
 * The three default colors of a style group: text, background and border.
 */
public class ColorValues implements ColorDefaults {

    private final String text;
    private final String background;
    /**
     * Only the border is marked nullable. The constructor does not check the text or background
     * values either.
     */
    @Nullable
    private final String border;

    public ColorValues(String text, String background, @Nullable String border) {
        this.text = text;
        this.background = background;
        this.border = border;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getBackground() {
        return background;
    }

    @Override
    @Nullable
    public String getBorder() {
        return border;
    }
}
