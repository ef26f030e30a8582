/*
 * Imports indicator elements into the catalog: each lists its questions as comma-separated 1-based
 * indices and is saved only if every listed question has editable answers. Once one indicator
 * fails this test, the handler skips every later indicator too, adding a not-imported notice.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.StringTokenizer;

import org.xml.sax.Attributes;

/**
 * Importiert Indikatoren zu den Fragen des Fragenkatalogs.
 */
public class IndicatorHandler extends SectionHandler {
	/** wird gesetzt, sobald ein Indikator nicht importiert werden kann; weitere Indikatoren werden dann uebergangen */
	boolean skipIndicator;
	/** wird gesetzt, wenn Indikatoren importiert wurden, die nachgeprueft werden muessen */
	boolean needsCheck;

	public IndicatorHandler(QuestionnaireImportTask task) {
		super(task);
	}

	@Override
	protected void startIndicator(Attributes attrs) {
		if (!skipIndicator) {
			// The check notice is added for each indicator reached, before its questions are
			// tested.
			needsCheck = true;
			addErrorMessage(OqfImportMessage.INDIKATOREN_NEED_CHECK.format());
			String name = attrs.getValue("NAME");
			String importerId = attrs.getValue("USERID");
			String code = attrs.getValue("TYPE");
			Integer weight = readIntAttribute(attrs, "IMPORTANCE");
			String qIndicesAttribute = attrs.getValue("QUESTIONINDICES");
			// This first pass only validates: index 0 or a question without editable answer stops
			// it. Indices are 1-based, so "3,5" refers to survey.getQuestion(2) and
			// getQuestion(4).
			StringTokenizer tok = new StringTokenizer(qIndicesAttribute, ",");
			while (tok.hasMoreTokens()) {
				int idx = Integer.parseInt(tok.nextToken());
				if (idx == 0) {
					skipIndicator = true;
				} else {
					if (!survey.getQuestion(idx - 1).isEditableAnswer()) {
						skipIndicator = true;
					}
				}
				if (skipIndicator) {
					addErrorMessage(OqfImportMessage.INDIKATOREN_NOT_IMPORTED.format());
					break;
				}
			}
			if (!skipIndicator) {
				// A second pass over the same list attaches the questions to the indicator built
				// with the default language.
				tok = new StringTokenizer(qIndicesAttribute, ",");
				EvaluationRecord data = new EvaluationRecord(name, Language.getDefaultLanguage(), importerId, IndicatorType.findByCode(code), ReportType2.findByImportance(weight),
						0, null, null, null, null);
				Indicator indicator = Indicator.fromData(data);
				while (tok.hasMoreTokens()) {
					int idx = Integer.parseInt(tok.nextToken());
					indicator.addQuestion(survey.getQuestion(idx - 1));
				}
				indicator.save();
			}
		}
	}
}
