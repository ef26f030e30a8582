/*
 * Button look with fixed colours: accent and selected are UiColors.SLATE and disabled is white,
 * whatever highlight colour the constructor passes on to ShadowButtonUI.
 */
package SourceFile;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public class DefaultColorScheme extends ShadowButtonUI
{
    private static final Color highlightColor = UiColors.SLATE;
    private static final Color backgroundColor = Color.WHITE;

    public DefaultColorScheme(Color highlightColor, int cornerRadius, int strokeWidth)
    {
        super(highlightColor, cornerRadius, strokeWidth);
    }

    @Override
    @NotNull
    Color getAccentColor()
    {
        return highlightColor;
    }

    @Override
    @NotNull
    Color getDisabledColor()
    {
        return backgroundColor;
    }

    @Override
    @NotNull
    Color getSelectedColor()
    {
        return highlightColor;
    }
}
