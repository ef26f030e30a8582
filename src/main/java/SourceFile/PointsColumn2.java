/*
 * Column of the exam result table that shows each participant's total points from the score cache.
 * The total is converted with Frage.toScaledDouble and drawn by the shared result cell renderer.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import javax.swing.table.TableCellRenderer;

public class PointsColumn2 extends TableColumn2 {

	protected PointsColumn2(KlausResultTableModel model) {
		this.model = model;
	}

	@Override
	public Double getValue(int r) {
		Course rd = model.getRow(r);
		// A participant with no answers at all shows NaN instead of a total of 0.
		if (!ScoreCache.hasAnyAnswer(rd)) {
			return Double.NaN;
		}
		int iPoints = ScoreCache.getTotalPoints(rd);
		return Frage.toScaledDouble(iPoints);
	}

	@Override
	public String getName3() {
		return Messages.getString("gradecolums.points",new Object[0]);
	}

	@Override
	protected Class<Double> getType() {
		return Double.class;
	}

	@Override
	public int getDefaultWidth() {
		return 50;
	}

	@Override
	public TableCellRenderer getRenderer(int rowIndex) {
		return KlausResultTableModel.CELL_RENDERER;
	}

	final KlausResultTableModel model;
}
