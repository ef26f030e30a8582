/*
 * Opens a PDF and reads its form fields by name, including the hidden version ID and verify fields
 * that PdfFormBuilder writes. Close it after use to release the PdfReader. The constructor
 * rethrows I/O errors unchecked through SneakyThrows.
 */
package SourceFile;

import lombok.SneakyThrows;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;

import java.io.File;

/**
 * Liest die Formularfelder eines PDF-Fragebogens.
 */
public class PdfFormReader implements AutoCloseable {

	private final PdfReader reader;
	private final AcroFields fields;

	@SneakyThrows
	public PdfFormReader(File pdf) {
		reader = new PdfReader(pdf.getAbsolutePath());
		fields = reader.getAcroFields();
	}

	public String getId() {
		return getField("_QS_ID");
	}

	public String getVerify() {
		return getField("_QS_VRFY");
	}

	public String getField(String name) {
		return fields.getField(name);
	}

	@Override
	public void close() {
		reader.close();
	}

}
