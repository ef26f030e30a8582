package SourceFile;

import com.lowagie.text.Rectangle;

import de.talvano.zensus.paper.DoublePoint;

import java.awt.Graphics2D;

/**
 * Korrekturmarker, um ausgestrichene Antwortfelder zu kennzeichnen
 * 
 */
class CorrectedMark extends PaperMark {
	/**
	 * Größe des Korrekturmarkers
	 */
	private double scale;

	/**
	 * Korrekturmarker an gegebener Position und mit gegebener Größe erzeugen
	 * 
	 * @param position
	 *            Position
	 * @param scale
	 *            Größe (1 ist Standardgröße)
	 */
	public CorrectedMark(DoublePoint position, double scale) {
		super(position);
		this.scale = scale;
	}

	/**
	 * Den Korrekturmarker zeichnen, und zwar Zickzag-Zeilen in den gegebenen
	 * Bereich
	 * 
	 * @param g2d
	 *            Graphics-Objekt, das benutzt werden soll
	 * @param r
	 *            Rechteck des zu zeichnenden Bereichs
	 */
	@Override
	public void draw(Graphics2D g2d, Rectangle r) {
		double x = r.getLeft();
		// The y axis is flipped against the page height because the rectangle uses PDF coordinates
		// with the origin at the bottom, while Graphics2D counts downward from the top.
		double y = CalibrationSheetGenerator.pageHeightPoints - r.getTop()
				+ r.getHeight() * 0.05;
		double h = r.getHeight() * 1.5;
		double w = r.getWidth() * 1.5;
		// Each pass draws one zigzag "V" of width 0.2*w*scale. A scale of 0 or below never
		// advances ofs, so the loop would not end.
		for (double ofs = 0; ofs < w; ofs += w * 0.2 * scale) {
			// Every x is shifted left by w/8 and every y up by h/4, so the 1.5-times enlarged
			// zigzag stays roughly centred on the rectangle.
			g2d.drawLine((int) Math.round(x + ofs * scale - (w / 8)),
					(int) Math.round(y - h / 4),
					(int) Math.round(x + (ofs + w * 0.1) * scale - (w / 8)),
					(int) Math.round(y + h - h / 4));
			g2d.drawLine(
					(int) Math.round(x + (ofs + w * 0.1) * scale - (w / 8)),
					(int) Math.round(y + h - h / 4),
					(int) Math.round(x + (ofs + w * 0.2) * scale - (w / 8)),
					(int) Math.round(y - h / 4));
		}
	}

	/**
	 * Eindeutiger String für den Markertyp
	 */
	@Override
	public String toString() {
		// The value goes into the marker type key, so two corrected marks with the same scale give
		// the same string.
		return "corrected_" + scale;
	}
}
