package SourceFile;

import com.lowagie.text.Rectangle;

import de.talvano.zensus.paper.DoublePoint;

import java.awt.Graphics2D;

/**
 * Super-Klasse für alle Marker-Typen, die auf das Papier (PDFTemplate)
 * gezeichnet werden können
 * 
 */
public abstract class PaperMark {
	/**
	 * Position des Markers (als Anteil von Breite und Höhe)
	 */
	protected DoublePoint position;

	/**
	 * Marker an gegebener Position erstellen
	 * 
	 * @param position
	 *            Position
	 */
	protected PaperMark(DoublePoint position) {
		// The position is stored as given; subclasses read position.x and position.y as fractions
		// of the drawing rectangle.
		this.position = position;
	}

	/**
	 * Funktion, über die der Marker mit einem Graphics2D-Objekt gezeichnet
	 * werden kann
	 * 
	 * @param g2
	 *            Graphics-Objekt, das benutzt werden soll
	 * @param r
	 *            Rechteck des zu zeichnenden Bereichs
	 */
	public abstract void draw(Graphics2D g2, Rectangle r);
}
