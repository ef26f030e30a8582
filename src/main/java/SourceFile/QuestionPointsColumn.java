/*
 * Hidden String column, one for each question of the exam-structure view, headed by that
 * question's formatted label. Its cell joins the row's free-text answers to the question, or is
 * empty when the row has no answer at all.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

/**
 * Ziel: Antworten auf eine Frage der Klausurstruktur
 */
class QuestionPointsColumn
		extends TableColumn2 {
	private int columnIndex;

	final KlausResultTableModel model;

	QuestionPointsColumn(KlausResultTableModel model, int columnIndex) {
		super();
		this.model = model;
		this.columnIndex = columnIndex;
	}

	public String getCell(int row) {
		Course course = model.getRow(row);

		if (!ScoreCache.hasAnyAnswer(course)) {
			return ""; //$NON-NLS-1$
		}

		// The question is looked up at each call, so a list shorter than columnIndex + 1 makes get
		// throw.
		return ScoreCache.joinFreeTextAnswers(course, ExamStructurePerspective.activateView().get(columnIndex));
	}

	@Override
	public String getName3() {
		return ExamStructurePerspective.formatLabel(Integer.valueOf(columnIndex + 1));
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public int getDefaultWidth() {
		return 100;
	}

	@Override
	public int getScreenWidth() {
		return getDefaultWidth();
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public Object getValue(int rowIndex) {
		return getCell(rowIndex);
	}
}
