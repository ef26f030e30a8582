/*
 * Column of the exam result table for one question position, showing a participant's points for
 * the question the model finds at that index. It owns a SelectedQuestionRenderer registered with
 * ExamStructurePerspective, and the column is hidden by default.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import javax.swing.table.TableCellRenderer;

public class QuestionPointsColumn2 extends TableColumn2 {

	protected QuestionPointsColumn2(KlausResultTableModel model, int index) {
		this.model = model;
		this.index = index;
		renderer = new SelectedQuestionRenderer(model, index);
		ExamStructurePerspective.addListener(renderer);
	}

	@Override
	public Double getValue(int r) {
		Course rd = model.getRow(r);
		if (!ScoreCache.hasAnyAnswer(rd)) {
			return Double.NaN;
		}
		// The question is resolved for each row, because findFrage takes the participant as well
		// as the index.
		int iPoints = ScoreCache.getPoints(rd, model.findFrage(rd, index));
		return Frage.toScaledDouble(iPoints);
	}

	@Override
	public String getName3() {
		// The header is the one-based position; for example, index 0 shows "1".
		return String.valueOf(index + 1);
	}

	@Override
	protected Class<Double> getType() {
		return Double.class;
	}

	@Override
	public int getDefaultWidth() {
		return 34;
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
	public TableCellRenderer getRenderer(int rowIndex) {
		// A single renderer serves every row, so the current row is set on it each time before it
		// is handed out.
		renderer.setCurrentRow(rowIndex);
		return renderer;
	}

	int index;

	private SelectedQuestionRenderer renderer;

	final KlausResultTableModel model;
}
