/*
 * Preview report for the clause matriculation import that adds a note below the usual table: only
 * the listed candidates join the reference group, and existing assignments are dropped.
 */
package SourceFile;

import java.util.List;

public class ClauseMatriculationSummary extends ImportPreviewReport<ClauseImportConfig,Course,MatriculationEntry> {

	@Override
	protected void appendTable(StringBuilder msgText, List<ImportColumn<Course, MatriculationEntry>> columns,
		List<MatriculationEntry> records) {
		super.appendTable(msgText, columns, records);
		msgText.append("<br/>");
		msgText.append(HtmlTags.wrapH3("Hinweis"));
		msgText.append(HtmlTags.wrapParagraph("Nur die obigen Prüflinge werden zur Referenzgruppe zugeordnet. Bestehende Zuordnungen entfallen."));
	}
}
