/*
 * A final subclass that adds nothing to ColorValues; its constructor hands the three colours over
 * unchanged.
 */
package SourceFile;

import org.jetbrains.annotations.Nullable;

/**
 * The three default colors of a style group under the name that the web style tables use; the
 * colors are held by {@link ColorValues}.
 */
public final class ColorTriple extends ColorValues {

    public ColorTriple(String text, String background, @Nullable String border) {
        super(text, background, border);
    }
}
