/*
 * Checkbox column, hidden by default, that shows and edits whether the row's question is in the
 * owner's selected set.
 */
package SourceFile;

class ChooseQuestionSelectColumn extends TableColumn2 {
	final ChooseQuestionTableModel owner;

	ChooseQuestionSelectColumn(ChooseQuestionTableModel owner) {
		this.owner = owner;
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	protected int getWidth() {
		return 40;
	}

	@Override
	protected int getMaxWidth() {
		return 70;
	}

	@Override
	protected boolean isSelectable(int row) {
		return true;
	}

	@Override
	protected Class<Boolean> getType() {
		return Boolean.class;
	}

	/**
	 * Membership is checked by the set's equals and hashCode, so equal questions on different rows
	 * share one checkbox state.
	 */
	public Boolean isSelected(int row) {
		if(owner.selected.contains(owner.getQuestionAt(row))) return Boolean.TRUE;
		return Boolean.FALSE;
	}

	@Override
	public String getName3() {
		return "Auswählen";
	}

	/**
	 * Ticking adds the question and unticking removes it; adding it twice or removing an absent
	 * one changes nothing.
	 */
	protected void setSelected(Boolean value, int row) {
		if(value) 
			owner.selected.add(owner.getQuestionAt(row));
		 else
			owner.selected.remove(owner.getQuestionAt(row));
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	protected void setRowValue(Object value, int row) {
		setSelected((Boolean)value, row);
	}

	@Override
	public Object getValue(int row) {
		return isSelected(row);
	}
}
