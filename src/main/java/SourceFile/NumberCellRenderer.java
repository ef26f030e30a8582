/*
 * Table cell renderer that formats Double values with the number of decimal places set by the exam
 * model's rounding interval and right-aligns them. The digit count is updated whenever
 * onItemChecked passes a new interval.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

class NumberCellRenderer extends FormattingCellRenderer implements SelectionListener2 {
	
	private int digits;

	public NumberCellRenderer() {
		super(false);
		// The initial digit count comes from the rounding interval that is active when the
		// renderer is built.
		digits = KlausApplication.getExamModel().getRoundingInterval().getDecimalPlaces();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		boolean align = false;
		if ((value instanceof Double)) {
			Double number = (Double) value;
			// NaN and non-Double values pass through unformatted and keep the default alignment.
			if (!number.isNaN()) {
				value = Stuff.formatNumber(number.doubleValue(), digits);
				align = true;
			}
		}
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// formatted numbers are right-aligned
		if ((align) && ((c instanceof JLabel))) {
			((JLabel) c).setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return c;
	}

	@Override
	public void onItemChecked(ExamCourse roundingInterval, boolean checked) {
		digits = roundingInterval.getDecimalPlaces();
	}
}
