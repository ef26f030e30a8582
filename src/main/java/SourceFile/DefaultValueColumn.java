/*
 * Column that renders each parameter row with ValueDisplayBase.displayValue, passing the owner
 * model's group as context.
 */
package SourceFile;

public class DefaultValueColumn extends TableColumn2 {
	final ParamTableModel owner;

	protected DefaultValueColumn(ParamTableModel owner) {
		this.owner = owner;

	}

	@Override
	public String getName3() {
		return "Vorgabe";
	}

	public String getText(int row) {
		return ValueDisplayBase.displayValue(owner.items[row], owner.group);
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public Object getValue(int i) {
		return getText(i);
	}
}
