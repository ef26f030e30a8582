/*
 * Sets out how exam sheets are exported: generate returns an ActionTask that writes the chosen
 * course variants, collectFiles maps course groups to file names for each PrintJobType, and the
 * getters expose the chosen layout options. The default registerPdfFiles tells a report field
 * which PDFs to delete, based on getBaseName and the non-default participants.
 */
package SourceFile;

import de.talvano.common.actions.CancelListener;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface SheetExporter {

	ActionTask generate(OutputMode mode, File targetDir, CancelListener cancel, List<Course> variants,
			PrintOption lockLevel, boolean assignToParticipants);

	Map<PrintJobType, List<String>> collectFiles(Map<String, List<Course>> groups, File targetDirectory);

	ExamLayout getLayout();

	PdfCompositionMode getPdfMode();

	DuplexAdjustment getDuplexMode();

	CalibrationPosition getNamingScheme();

	String getFolderName();

	String getBaseName();

	default void registerPdfFiles(ReportFileField pdfFileField) {
		// The names are computed once, when this method runs, so the supplier does not see
		// participants added or removed later.
		List<String> names = KlausApplication.renderExamSheets(getBaseName(),
				KlausApplication.getNonDefaultParticipants());
		// Each name gets ".pdf" appended every time the supplier is called.
		pdfFileField.setFilesToDeleteSupplierFromArg(() -> names.stream().map(p -> p.concat(".pdf")).toList());
	}

}
