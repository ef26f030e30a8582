/*
 * Image button with the default colour scheme, passing 6 and 160 as corner radius and stroke
 * width. Its font is a plain 12-point copy of the look-and-feel's toggle button font, read once
 * when the class loads.
 */
package SourceFile;

import java.awt.Font;

import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;

public class ToggleFontItem extends ImageButton
{
    private static final Font toggleFont = new Font(UIManager.getFont("ToggleButton.font").getFontName(), Font.PLAIN, 12);

    public ToggleFontItem(String icon, String toolTipText, int selectedIndex)
    {
        super(icon, toolTipText, new DefaultColorScheme(null, 6, 160), selectedIndex);
    }

    @Override
    @NotNull
    protected Font getButtonFont()
    {
        return toggleFont;
    }
}
