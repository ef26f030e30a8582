/*
 * Picks AnnotatedPageView's thick stroke for BOLD and the thin stroke otherwise.
 */
package SourceFile;

import java.awt.Stroke;

enum LineStyle
{
	NORMAL, BOLD;

	Stroke getStroke()
	{
		if (this == BOLD)
		{
			return AnnotatedPageView.THICK_STROKE;
		}
		else
		{
			return AnnotatedPageView.THIN_STROKE;
		}
	}
}
