/*
 * Column of the exam result table that shows the participant's questionnaire id for the default
 * language. When the participant has no results, a localized "none" text is shown instead.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.Comparator;

public class QuestionnaireIdColumn extends TableColumn2 {

	protected QuestionnaireIdColumn(KlausResultTableModel model) {
		this.model = model;
	}

	final KlausResultTableModel model;

	@Override
	public String getValue(int r) {
		Course rd = model.getRow(r);
		if (rd.hasResults()) {
			return String.valueOf(rd.getLanguageId(Language.getDefaultLanguage()));
		}
		return Messages.getString("participantstable.tc.questionnaireid.none", new Object[0]);
	}

	@Override
	public String getName3() {
		return Messages.getString("participantstable.tc.questionnaireid", new Object[0]);
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public int getDefaultWidth() {
		return 60;
	}

	@Override
	public boolean isResizable() {
		return false;
	}

	@Override
	public Comparator<String> getComparator() {
		// Rows are sorted with AnswerDao.numericOrder instead of plain string order, even though
		// the cells hold strings.
		return AnswerDao.numericOrder;
	}
}
