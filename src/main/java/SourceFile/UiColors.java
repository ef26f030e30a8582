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

	/**
	 * Recognition states in the crosses views: red undecided, blue marked, amber empty; the light
	 * variants fill the boxes. They are the colours the annotated page view uses.
	 */
	Color RED = new Color(204, 0, 0);
	Color RED_LIGHT = new Color(204, 0, 0, 100);
	Color BLUE = new Color(0, 130, 186);
	Color BLUE_LIGHT = new Color(0, 130, 186, 100);
	Color WARNING_AMBER = new Color(207, 153, 13, 170);
	Color WARNING_AMBER_LIGHT = new Color(207, 153, 13, 100);

	Color SLATE = UiConstants.DARK_SLATE;
	Color SELECTION_COLOR = UiConstants.SELECTION_COLOR;
}
