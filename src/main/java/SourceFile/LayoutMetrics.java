/*
 * Holds constants only, and the private constructor prevents instances. BOX_PADDING is converted
 * from 0.2 through UnitConverter.spacingUnits once, when the class loads.
 */
package SourceFile;

/**
 * Distances of the paper layout that CheckboxClearance offers for the space between a checkbox
 * and the borders around it, in points.
 */
public final class LayoutMetrics {

	/** No space beyond the checkbox itself ("Mindestabstand"). */
	public static final float MIN_BOX_PADDING = 0f;

	/** The padding the PDF tables give their cells (PdfDocumentUtils), 0.2 cm ("Normaler Abstand"). */
	public static final float BOX_PADDING = UnitConverter.spacingUnits(0.2f);

	private LayoutMetrics() {
	}
}
