/*
 * Adds checks for the free column that tells categories apart. For one survey type, the row of
 * that column becomes a key selection panel. getErrorMessage runs the base validation first and
 * then, in order, checks that the column exists, validates the field, checks the allowed
 * characters and, if the survey type requires it, checks uniqueness among courses. Each step runs
 * only while no error has been found, so the first message wins.
 */
package SourceFile;

import de.talvano.common.Stuff;

/**
 * Adds special behaviour for the free-value column in categories.
 */
public class FreeValueCategoryEditor extends CategoriesEditor {

	@Override
	AnswerRow createRow(final int row) {
		// Rows are counted from 0 and the free column index from 1 (0 means not found), so row 2
		// matches index 3.
		final boolean showCourseNames = Application.getDatabase().getSurveyType() == SurveyType.CATEGORIES_NONUNIQUE_KEYS_ONE_PER_PARTICIPANT;
		if (showCourseNames && (row + 1 == getFreeColumnIndex())) {
			return new KeySelectionPanel(20, 200, this, createRowAction());
		}
		else {
			return super.createRow(row);
		}
	}

	@Override
	boolean stopTimer() {
		// refreshCodeRows passes this value to setHelpVisible, so here the help of the free column
		// row is hidden.
		return false;
	}

	/**
	 * Disallows any special characters in the free column value and checks its uniqueness where required.
	 */
	@Override
	public String getErrorMessage() {
		String errorMsg = super.getErrorMessage();
		if (errorMsg == null) {
			final int col = getFreeColumnIndex();
			if (col == 0) {
				return "Freie Spalte zur Kategorienunterscheidung nicht gefunden.";
			}
			final String value = this.rows[col - 1].getValue();
			errorMsg = Stuff.validateField(value,
					Messages.getString("tablemodelparticipantscategories.colname.freeval",
							Application.getDatabase().getColumnName(col)));

			// disallow any special characters
			if (errorMsg == null && !value.matches("^[a-zA-Z_0-9-äöüßÄÖÜ]*$")) {
				errorMsg = Messages.getString("tablemodelparticipantscategories.er.freeval.invalid.char",
						Application.getDatabase().getColumnName(col));
			}

			if (errorMsg == null) {
				errorMsg = checkUniqueness(col);
			}
		}
		return errorMsg;
	}

	private String checkUniqueness(final int col) {
		final Evaluation ev = Application.getDatabase();
		if (!ev.getSurveyType().requiresUniqueFreeValues()) {
			return null;
		}
		final String fieldValue = this.rows[col - 1].getValue();
		// Any course already holding this value in the column makes the value fail.
		if (!Course.findByFreeField(ev, col, fieldValue).isEmpty()) {
			return Messages
					.getString("tablemodelparticipantscategories.er.freeval.not.unique", ev.getColumnName(col));
		}
		return null;
	}

}
