/*
 * SAX handler that fills the owning SheetXmlReader's four corner points, frame and bounds while a
 * sheet layout document is parsed. Corner points come from MARK elements. The frame is taken from
 * the first POSITION after an ID element, but only when the owner had no frame at that ID. The
 * bounds come from the POSITION inside a BC128 element. With markOnly set, ID and POSITION are
 * handled only inside BC128, so the frame is not read.
 */
package SourceFile;

import de.talvano.zensus.paper.DoublePoint;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class MarkXmlHandler extends DefaultHandler {
	final SheetXmlReader owner;

	boolean markOnly;
	private boolean inBc128;
	private boolean awaitingId;

	MarkXmlHandler(SheetXmlReader owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		if ("MARK".equals(qName)) {
			parseMark(atts);
		} else if ("BC128".equals(qName)) {
			/* store frame bounds */
			inBc128 = true;
		}

		// MARK and BC128 are handled before this check, so corner marks and barcode bounds are
		// still read in markOnly mode.
		if (markOnly && !inBc128) {
			/* no more data interesting */
			return;
		}

		if ("ID".equals(qName)) {
			if (owner.frame == null) {
				awaitingId = true;
			}
		} else if ("POSITION".equals(qName)) {
			if (awaitingId) {
				owner.frame = SheetXmlReader.parseRectangle(atts, false);
				awaitingId = false;
			}

			if (inBc128) {
				owner.bounds = SheetXmlReader.parseRectangle(atts, false);
				inBc128 = false;
			}
		}
	}

	private void parseMark(Attributes atts) throws SAXException {
		// Each corner is moved inward by markOffset on both axes. A corner already set on the
		// owner is kept, so the first mark for each POS wins. For example, POS "BottomLeft" fills
		// topLeft from X and Y, while "TopLeft" fills bottomLeft using Y + H.
		float markOffset = UnitConverter.toPoints(7.0F);
		String pos = atts.getValue("POS");

		double w = SheetXmlReader.parseDouble(atts, "W");
		double h = SheetXmlReader.parseDouble(atts, "H");
		double x = SheetXmlReader.parseDouble(atts, "X");
		double y = SheetXmlReader.parseDouble(atts, "Y");

		if (pos.equals("BottomLeft")) {
			if (owner.topLeft == null) {
				owner.topLeft = new DoublePoint(x + markOffset, y + markOffset);
			}
		} else if (pos.equals("BottomRight")) {
			if (owner.topRight == null) {
				owner.topRight = new DoublePoint(x + w - markOffset, y + markOffset);
			}
		} else if (pos.equals("TopLeft")) {
			if (owner.bottomLeft == null) {
				owner.bottomLeft = new DoublePoint(x + markOffset, y + h - markOffset);
			}
		} else if (pos.equals("TopRight")) {
			if (owner.bottomRight == null) {
				owner.bottomRight = new DoublePoint(x + w - markOffset, y + h - markOffset);
			}
		} else {
			throw new SAXException("unknown mark position");
		}
	}
}
