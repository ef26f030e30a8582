/*
 * Column of the exam result table for one question block, showing each participant's part points
 * for that block under the block's own name. It has a fixed width of 50, cannot be resized and
 * uses the shared result renderer.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import javax.swing.table.TableCellRenderer;

class QuestionScoreColumn extends TableColumn2 {

	QuestionScoreColumn(KlausResultTableModel model, QuestionBlock3 question) {
		this.model = model;
		this.question = question;
	}

	@Override
	public Double getValue(int r) {
		Course rd = model.getRow(r);
		// A participant without any answer gets NaN, not 0.
		if (!ScoreCache.hasAnyAnswer(rd)) {
			return Double.NaN;
		}
		int iPoints = ScoreCache.getPartPoints(rd, question);
		return Frage.toScaledDouble(iPoints);
	}

	@Override
	public String getName3() {
		return question.getName();
	}

	@Override
	protected Class<Double> getType() {
		return Double.class;
	}

	@Override
	public int getWidth() {
		return 50;
	}

	@Override
	public boolean isResizable() {
		return false;
	}

	@Override
	public TableCellRenderer getRenderer(int rowIndex) {
		return KlausResultTableModel.CELL_RENDERER;
	}

	private QuestionBlock3 question;

	final KlausResultTableModel model;
}
