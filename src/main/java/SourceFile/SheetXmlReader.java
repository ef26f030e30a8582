/*
 * Reads a sheet layout XML through two SAX handlers that both use this reader as owner. read
 * parses questions and answers into the current page and stores the highest page seen as its total
 * page count. readWithFlag parses corner marks, frame and bounds into this reader's fields.
 */
package SourceFile;

import de.talvano.zensus.paper.DoubleRectangle;

import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

/**
 * Recognition
 */
public final class SheetXmlReader extends RecognizedPaperXml {
	private static final Logger log = Logger.getLogger(SheetXmlReader.class.getName());

	private QuestionXmlHandler questionHandler;
	private MarkXmlHandler markHandler;

	public SheetXmlReader() {
		questionHandler = new QuestionXmlHandler(this);
		markHandler = new MarkXmlHandler(this);
	}

	/**
	 * Reads X, Y, W and H and passes them with swapFlipped to createBounds; each attribute must be
	 * present and numeric.
	 */
	public static DoubleRectangle parseRectangle(Attributes atts, boolean swapFlipped) {
		double x = parseDouble(atts, "X");
		double y = parseDouble(atts, "Y");
		double x2 = parseDouble(atts, "W");
		double y2 = parseDouble(atts, "H");

		return createBounds(x, y, x2, y2, swapFlipped);
	}

	@Override
	public void read(InputSource source) throws ImportException {
		questionHandler.resetMaxPage();
		questionHandler.setPage(page);
		AnswerDao.parseXml(source, questionHandler);
		// When no PAGE attribute was seen, this stores Integer.MIN_VALUE.
		page.setTotalPages(questionHandler.getMaxPage());
	}

	@Override
	public void readWithFlag(InputSource source, boolean markOnly) throws ImportException {
		markHandler.markOnly = markOnly;

		AnswerDao.parseXml(source, markHandler);
	}

	/**
	 * A missing attribute makes Double.parseDouble throw NullPointerException, and a non-numeric
	 * one throws NumberFormatException.
	 */
	public static double parseDouble(Attributes atts, String key) {
		String value = atts.getValue(key);
		return Double.parseDouble(value);
	}

}
