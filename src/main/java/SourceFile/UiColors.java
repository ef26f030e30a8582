package SourceFile;

import java.awt.Color;

/**
 * accentColor and highlightColor share the same value.
 */
public interface UiColors
{
	Color accentColor = new Color(0, 86, 122);
	Color greyColor = new Color(134, 134, 133);
	Color highlightColor = new Color(0, 86, 122);
}
