package SourceFile;

import java.util.List;
import java.util.function.Consumer;

import one.util.streamex.StreamEx;

/**
 * Welche Änderungen sind eigentlich an der Tabelle vorgesehen.
 * <p>
 * This just shows for information purposes a change preview.
 */
class PlausibilitySummaryStep extends ImportPreviewReport<PlausibilityDataSet, SurveyParticipation, PlausibilityData> {

	/**
	 * Shows a heading plus either a no-data note or a table of changes.
	 */
	@Override
	protected void appendTable(StringBuilder htmlBuilder, List<ImportColumn<SurveyParticipation, PlausibilityData>> cols, List<PlausibilityData> changes) {
		htmlBuilder.append(HtmlUtils.wrapH3(Messages.getString("importfile.it.will.import")));
		if (changes.isEmpty()) {
			htmlBuilder.append(HtmlUtils.wrapParagraph(HtmlUtils.wrapItalic(Messages.getString("importfile.err.no.data.for.import"))));
		} else {
			htmlBuilder.append("<table border=\"1\">");
			appendHeader(cols, htmlBuilder);
			Consumer<PlausibilityData> data = change -> {
				appendChangeRow(change.getRawRecord(), change, cols, htmlBuilder);
			};
			// Vorschau auf die ersten 100 Zeilen begrenzt
			StreamEx.of(changes).sequential().limit(100).forEach(data);
			htmlBuilder.append("</table>");
		}
	}
}
