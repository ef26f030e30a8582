/*
 * Read-only, fixed-size column showing the questionnaire id of a participant's results in the
 * default language, or a localized text meaning none while there are no results.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.Comparator;

class QuestionnaireColumn2 extends TableColumn2 {

	final ParticipantsTableModel table;

	QuestionnaireColumn2(ParticipantsTableModel table) {
		super();
		this.table = table;
	}


	public String getValue28(final int row) {
		final Course participant = table.getRow(row);
		if (participant.hasResults()) {
			return String.valueOf(participant.getLanguageId(Language.getDefaultLanguage()));
		} else {
			return Messages.getString("participantstable.tc.questionnaireid.none");
		}
	}

	@Override
	public Comparator<String> getComparator() {
		// Sorts cells with AnswerDao.numericOrder instead of the default order; the cells hold
		// either String.valueOf of an id or the none text.
		return AnswerDao.numericOrder;
	}

	@Override
	public String getName3() {
		return Messages.getString("participantstable.tc.questionnaireid");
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
	public Object getValue(int row) {
		return getValue28(row);
	}
}
