package SourceFile;

import com.lowagie.text.Rectangle;

import de.talvano.zensus.paper.DoublePoint;

import java.awt.Graphics2D;

/**
 * Kreuzmarker, bestehend aus einem "\"-Strich und einem "/"-Strich, die
 * jeweils aus mehreren Blöcken doppelter Linien bestehen können
 * 
 */
public class CrossMark extends PaperMark {
	/**
	 * Parameter für den "\"-Strich
	 */
	private int firstCount;

	private double firstStep;

	private double lineGap;

	/**
	 * Parameter für den "/"-Strich
	 */
	private int secondCount;

	private double secondStep;

	private double secondGap;

	/**
	 * Kreuzmarker an gegebener Position erstellen
	 * 
	 * @param position
	 *            Position
	 * @param firstCount
	 *            Anzahl der Blöcke im "\"-Strich
	 * @param firstStep
	 *            Abstand der Blöcke im "\"-Strich (in pt)
	 * @param lineGap
	 *            Abstand der beiden Linien im "\"-Strich (in pt)
	 * @param secondCount
	 *            Anzahl der Blöcke im "/"-Strich
	 * @param secondStep
	 *            Abstand der Blöcke im "/"-Strich (in pt)
	 * @param secondGap
	 *            Abstand der beiden Linien im "/"-Strich (in pt)
	 */
	public CrossMark(DoublePoint position, int firstCount, double firstStep,
			double lineGap, int secondCount, double secondStep, double secondGap) {

		super(position);
		this.firstCount = firstCount;
		this.firstStep = firstStep;
		this.lineGap = lineGap;
		this.secondCount = secondCount;
		this.secondStep = secondStep;
		this.secondGap = secondGap;
	}

	/**
	 * Den Kreuzmarker zeichnen
	 * 
	 * @param g2d
	 *            Graphics-Objekt, das benutzt werden soll
	 * @param r
	 *            Rechteck des zu zeichnenden Bereichs
	 */
	@Override
	public void draw(Graphics2D g2d, Rectangle r) {
		double pageHeight = r.getHeight();
		double pageWidth = r.getWidth();
		double x = r.getLeft() + pageWidth * position.x;
		// The y value is flipped against the page height because Rectangle uses PDF coordinates
		// and Graphics2D counts downward.
		double y = CalibrationSheetGenerator.pageHeightPoints
				- (r.getTop() - pageHeight * position.y);

		// totalWidth and totalHeight are each 80% of the rectangle, and they are half-extents: the
		// cross spans 2*totalWidth around (x, y).
		double totalWidth = pageWidth * 0.8;
		double totalHeight = pageHeight * 0.8;

		// The gaps between blocks take count-1 steps. For example, 3 blocks with step 2 use 4 pt,
		// and the rest of the length is split among the blocks.
		double totalStepLength1 = firstStep * (firstCount - 1);
		double totalStepLength2 = secondStep * (secondCount - 1);

		// With firstCount 0 this divides by zero, giving Infinity, but the loop below then draws
		// nothing. The block sizes shrink as the steps grow and turn negative once the steps use
		// up more than the full length.
		double firstStepWidth = (2 * totalWidth - totalStepLength1) / firstCount;
		double secondStepWidth = (2 * totalWidth - totalStepLength2)
				/ secondCount;

		double firstStepHeight = (2 * totalHeight - totalStepLength1)
				/ firstCount;
		double secondStepHeight = (2 * totalHeight - totalStepLength2)
				/ secondCount;

		// Oberer linker Punkt des "\"
		double xStart = x - totalWidth;
		double yStart = y - totalHeight;

		// Unterer linker Punkt des "/"
		double yEnd = y + totalHeight;

		// Each block of the "\" stroke is two parallel segments, offset by ±lineGap/2 in opposite
		// x and y directions, so that they sit beside each other across the diagonal.
		for (int i = 0; i < firstCount; i++) {
			g2d.drawLine(
					(int) Math.round(xStart - (lineGap / 2) + firstStepWidth
							* i + i * firstStep),
					(int) Math.round(yStart + (lineGap / 2) + firstStepHeight
							* i + i * firstStep), (int) Math.round(xStart
							- (lineGap / 2) + firstStepWidth * (i + 1) + i
							* firstStep), (int) Math.round(yStart
							+ (lineGap / 2) + firstStepHeight * (i + 1) + i
							* firstStep));
			g2d.drawLine((int) Math.round(xStart + (lineGap / 2) + firstStepWidth
					* i + i * firstStep), (int) Math.round(yStart - (lineGap / 2) + firstStepHeight
					* i + i * firstStep), (int) Math.round(xStart + (lineGap / 2) + firstStepWidth
					* (i + 1) + i * firstStep), (int) Math.round(yStart
					- (lineGap / 2) + firstStepHeight * (i + 1) + i * firstStep));
		}

		// The "/" stroke starts at the lower left (yEnd) and climbs, so its y terms are subtracted
		// where the "\" stroke adds them.
		for (int i = 0; i < secondCount; i++) {
			g2d.drawLine(
					(int) Math.round(xStart + (secondGap / 2) + secondStepWidth
							* i + i * secondStep),
					(int) Math.round(yEnd + (secondGap / 2) - secondStepHeight
							* i - i * secondStep), (int) Math
							.round(xStart + (secondGap / 2) + secondStepWidth
									* (i + 1) + i * secondStep),
					(int) Math.round(yEnd + (secondGap / 2) - secondStepHeight
							* (i + 1) - i * secondStep));
			g2d.drawLine(
					(int) Math.round(xStart - (secondGap / 2) + secondStepWidth
							* i + i * secondStep),
					(int) Math.round(yEnd - (secondGap / 2) - secondStepHeight
							* i - i * secondStep), (int) Math
							.round(xStart - (secondGap / 2) + secondStepWidth
									* (i + 1) + i * secondStep),
					(int) Math.round(yEnd - (secondGap / 2) - secondStepHeight
							* (i + 1) - i * secondStep));
		}
	}

	/**
	 * Eindeutiger String für den Markertyp
	 */
	@Override
	public String toString() {
		// The string lists all six parameters, so every distinct cross layout gets its own key.
		return "cross_" + firstCount + "_" + firstStep + "_" + lineGap + "_"
				+ secondCount + "_" + secondStep + "_" + secondGap;
	}
}
