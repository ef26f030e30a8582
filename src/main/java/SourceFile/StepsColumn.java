/*
 * Column showing and editing the step count of each answer range, shown as "primary / secondary"
 * when a secondary range exists. A cell is editable only when the model is editable and the range
 * has neither scale labels nor a secondary range. validateValue runs the inherited check and then
 * requires a whole number from 2 to 12. setValueAt writes the parsed value to the range.
 */
package SourceFile;

public class StepsColumn extends TableColumn2 {

	final AnswerRangeTableModel table;

	protected StepsColumn(AnswerRangeTableModel table) {
		this.table = table;
	}

	@Override
	public int getDefaultWidth() {
		return 60;
	}

	@Override
	protected boolean isCellEditable(int row) {
		return table.editable3 && !table.getAnswerAt(row).hasScaleLabels() &&
			!table.getAnswerAt(row).hasSecondary();
	}

	public String getText(int row) {
		DAnswerRange answerRange = table.getAnswerAt(row);
		String text = String.valueOf(answerRange.getSteps());
		if (answerRange.hasSecondary()) {
			text += " / " + answerRange.getSecondary().getSteps();
		}
		return text;
	}

	protected String validateSteps(int row, String value) {
		String errorString = super.validateValue(row, value);
		if (errorString != null)
			return errorString;

		try {
			int steps = Integer.parseInt(value);
			// Inclusive bounds: 2 and 12 pass, while 1 and 13 are refused.
			if (steps < 2 || steps > 12)
				return "Die Anzahl der Schritte muss zwischen 2 und 12 liegen.";
		} catch (NumberFormatException ex) {
			return "Die Anzahl der Schritte muss numerisch sein.";
		}
		return null;
	}

	@Override
	public String getName3() {
		return "Schritte";
	}

	protected void setSteps(String value, int row) {
		// Skipped while the model has no question or the value is null. A non-numeric value leaves
		// the steps unchanged.
		if (table.question == null || value == null) {
			return;
		}
		DAnswerRange range = table.getAnswerAt(row);
		try {
			range.setSteps(Integer.parseInt(value));
		} catch (NumberFormatException e) {
			return;
		}
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	protected String validateValue(int row, Object aValue) {
		return validateSteps(row, (String) aValue);
	}

	@Override
	protected void setValueAt(Object aValue, int row) {
		setSteps((String) aValue, row);
	}

	@Override
	public Object getValue(int row) {
		return getText(row);
	}
}
