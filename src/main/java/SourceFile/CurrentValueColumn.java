/*
 * Text column, hidden by default, showing each parameter's display text computed against the
 * evaluation from Application.getDatabase(); it reads the owner's items array by row, so rows
 * exist only after load.
 */
package SourceFile;

public class CurrentValueColumn extends TableColumn2 {
	final ParamTableModel owner;

	protected CurrentValueColumn(ParamTableModel owner) {
		this.owner = owner;
	}

	@Override
	public String getName3() {
		return "Aktueller Wert";
	}

	@Override
	public String getLabel() {
		return "Wert in der aktuellen Evaluation";
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	public String getCurrentValue(int row) {
		return owner.items[row].getDisplayText(Application.getDatabase());
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public Object getValue(int row) {
		return getCurrentValue(row);
	}
}
