/*
 * Column of the exam result table that sums each participant's points over the questions chosen by
 * the model's positive filter. It uses the shared result cell renderer and a fixed, non-resizable
 * width of 80.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import javax.swing.table.TableCellRenderer;

public class PositivePointsColumn extends TableColumn2 {

	protected PositivePointsColumn(KlausResultTableModel model) {
		this.model = model;
	}

	final KlausResultTableModel model;

	@Override
	public Double getValue(int r) {
		Course rd = model.getRow(r);
		// NaN marks a participant without any answer, which keeps that row distinct from a real
		// sum of 0.
		if (!ScoreCache.hasAnyAnswer(rd)) {
			return Double.NaN;
		}
		int iSum = ScoreCache.getPointsForGroup(rd, KlausResultTableModel.POSITIVE_FILTER);
		return Frage.toScaledDouble(iSum);
	}

	@Override
	public String getName3() {
		return Messages.getString("klausresult.sum.positive.points", new Object[0]);
	}

	@Override
	protected Class<Double> getType() {
		return Double.class;
	}

	@Override
	public int getWidth() {
		return 80;
	}

	@Override
	public boolean isResizable() {
		return false;
	}

	@Override
	public TableCellRenderer getRenderer(int rowIndex) {
		return KlausResultTableModel.CELL_RENDERER;
	}
}
