package SourceFile;

import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfContentByte;

import de.talvano.common.Language;

import java.awt.image.BufferedImage;

/**
 * Anbieter für umgewandelte Graphen.
 */
public interface ChartRenderer
{
	/**
	 * Zeichnet den Graphen in eine Canvas in einer PDF-Datei.
	 * @param canvas Beschreibbares, 2-dimensionales Grafiklayer einer PDF-Datei.
	 * @param startEvaluation Auswertung, deren Graph dargestellt werden soll.
	 * @param st Sprache.
	 * @return Bild für den Graphen.
	 */
	Image renderPdf(PdfContentByte canvas, Evaluation startEvaluation, Language st);

	/**
	 * Same as {@link #renderPdf(PdfContentByte, Evaluation, Language)}.
	 */
	default Image createImage(PdfContentByte canvas, Evaluation startEvaluation, Language st)
	{
		return renderPdf(canvas, startEvaluation, st);
	}

	/**
	 * Zeichnet den Graphen in ein Bild.
	 * @param startEvaluation Auswertung, deren Graph dargestellt wird.
	 * @param st Sprache.
	 * @return BufferedImage mit dem Graphen.
	 */
	BufferedImage renderToImage(Evaluation startEvaluation, Language st);

	/**
	 * Liefert die Ausrichtung des Graphen.
	 * @param evaluation  Auswertung, für deren Graph die Ausrichtung geliefert werden soll.
	 * @return Ausrichtung des Graphen.
	 */
	AlignmentEnum getAlignment(Evaluation evaluation);

	/**
	 * @param evaluation Auswertung, für die die Auflösung geliefert wird.
	 * @return Auflösung in DPI, mit der die Graphik gerastert wird.
	 */
	int dpi(Evaluation evaluation);
}
