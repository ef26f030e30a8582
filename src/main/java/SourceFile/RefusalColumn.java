/*
 * Table column showing each answer range's refusal text with all markup stripped, or "<leer>" when
 * it is empty. When a secondary range exists, its text follows after " / ". Ranges whose type does
 * not allow refusal show nothing. A cell is editable only when the model is editable, the range
 * has no secondary range and its type allows refusal. Edits go to the range through setRefuse.
 */
package SourceFile;

import de.talvano.common.Stuff;

public class RefusalColumn extends TableColumn2 {

	final AnswerRangeTableModel table;

	protected RefusalColumn(AnswerRangeTableModel table) {
		this.table = table;
	}

	@Override
	public int getDefaultWidth() {
		return 60;
	}

	@Override
	public boolean isCellEditable(int row) {
		return table.editable3 && !table.getAnswerAt(row).hasSecondary()
			&& table.getAnswerAt(row).getRangeType().allowsRefusal();
	}

	public String getText(int row) {
		DAnswerRange range = table.getAnswerAt(row);
		if (!range.getRangeType().allowsRefusal())
			return null;
		String text = refuseText(range);
		if (range.hasSecondary()) {
			text += " / " + refuseText(range.getSecondary());
		}
		return text;
	}

	private String refuseText(DAnswerRange range) {
		String text = range.getTexts().get(ScaleAnswer.REFUSE);
		if (!Stuff.isNullOrEmpty(text)) {
			return MarkupFormatter.stripAllMarkup(text);
		}
		return "<leer>";
	}

	@Override
	public String getName3() {
		return "Verweigerung";
	}

	@Override
	protected int getMaxWidth() {
		return 35;
	}

	protected void setRefuse(String value, int row) {
		// Edits are ignored while the model has no question.
		if (table.question == null)
			return;
		table.getAnswerAt(row).setRefuse(value);
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	protected void setValueAt(Object aValue, int row) {
		setRefuse((String) aValue, row);
	}

	@Override
	public Object getValue(int row) {
		return getText(row);
	}
}
