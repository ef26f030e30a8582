/*
 * Defines the one CSV column used by the return-slip import. validate checks a cell's text and, if
 * the text is valid, parses it into the row's ParticipantRef number, which the import task later
 * checks and stores. A value is formatted through the ParticipantRef's toString. Formatting a
 * source always throws, so the column can only read data and never write it.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

/**
 * Import column for a barcode ("Pseudonym").
 */
public class BarcodeCsvCol extends ImportColumn {
	public String barcodeColumnUnsupported(ParkedParticipants participant) {
		throw new IllegalStateException("Bc128CsvCol is only designed for imports");
	}

	/**
	 * Returns null on success or a German error text otherwise. The length test runs before
	 * parsing, so a code of the wrong length never reaches BarcodeUtil. The ref's number is set
	 * only when parsing succeeds.
	 */
	public String checkBarcodeValue(String barcode, ParticipantRef participantRef, List<ParticipantRef> parceRefs) {
		if (Stuff.isNullOrBlank(barcode, true)) {
			return "Barcode ist leer";
		}
		if (barcode.length() != BarcodeUtil.CODE_LENGTH) {
			return "Barcode fehlerhaft - die Länge muss genau " + BarcodeUtil.CODE_LENGTH + " Zeichen sein";
		}
		try {
			participantRef.setNumber(BarcodeUtil.parseBarcode(barcode));
		} catch (IllegalArgumentException iae) {
			return "Barcode fehlerhaft - Konvertierung schlug fehl";
		}
		return null;
	}

	public String barcodeToString(ParticipantRef participant) {
		return participant.toString();
	}

	@Override
	public String getTitle() {
		return "Pseudonym";
	}

	@Override
	public boolean isRequired() {
		return false;
	}

	@Override
	public String formatValue(Object value) {
		return barcodeToString((ParticipantRef) value);
	}

	@Override
	public String validate(String str, Object value, List cols) {
		return checkBarcodeValue(str, (ParticipantRef) value, cols);
	}

	@Override
	public String formatSource(Object source) {
		return barcodeColumnUnsupported((ParkedParticipants) source);
	}
}
