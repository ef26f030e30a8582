/*
 * Hidden, 40-wide text column for each question's own codeplan value in a CodeplanColumnModel.
 * Questions whose parent uses a shared codeplan show "---", cannot be edited and are never
 * highlighted; for all other questions, editing follows the model's flag. Input is checked by
 * validateCodeplanValue and stored with setPlanValue.
 */
package SourceFile;

import javax.swing.table.TableCellRenderer;

class CodeplanValueColumn3 extends TextColumn2 {

	CodeplanValueColumn3(CodeplanColumnModel owner) {
		super();
		this.owner = owner;
	}

	final CodeplanColumnModel owner;

	@Override
	public int getDefaultWidth() {
		return 40;
	}

	@Override
	public boolean isCellEditable(int rowIndex) {
		final AbstractQuestion question = owner.getItemAt(rowIndex);
		if (question.hasParent() && question.getParent().usesSharedCodeplan()) {
			return false;
		}
		return owner.flag;
	}

	public void setCodeplanValue(final String newValue, final int rowIndex) {
		// Writes without the shared-codeplan check; only isCellEditable keeps such rows from being
		// edited through the table.
		owner.getItemAt(rowIndex).setPlanValue(newValue);
	}

	/**
	 * Validate codeplan value.
	 *
	 * @param rowIndex  index of editor question
	 * @param aValue value to validate
	 * @return Optional error message
	 */
	@SuppressWarnings("WeakerAccess")
	protected String validateCodeplanValue(final int rowIndex, final String aValue) {
		// The same rules as the second-scale column: "abc" goes on to the SPSS-name check, an
		// empty value is accepted without that check, and 33 or more characters are rejected.
		if (aValue.length() > 32) {
			return "Der Codeplan-Wert darf maximal 32 Zeichen haben.";
		}
		if (aValue.isEmpty()) {
			return null;
		} else {
			return NameNormalizer.validateSpssName(aValue, false);
		}
	}

	public String getDisplayValue(final int rowIndex) {
		AbstractQuestion question = owner.getItemAt(rowIndex);
		if (question.hasParent() && question.getParent().usesSharedCodeplan()) {
			return "---";
		} else {
			return question.getPlanValueOrCode();
		}
	}

	@Override
	public String getName3() {
		return "Codeplan-Wert";
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	protected boolean usesTextEditor(int rowIndex) {
		final AbstractQuestion question = owner.getItemAt(rowIndex);
		if (question.hasParent() && question.getParent().usesSharedCodeplan()) {
			return false;
		}
		// Highlights rows that have no plan value of their own; shared-codeplan rows return false
		// first, so they are never highlighted.
		return question.hasNoPlanValue();
	}

	@Override
	public TableCellRenderer getRenderer(int rowIndex) {
		return new FormattingCellRenderer(() -> usesTextEditor(rowIndex), AbstractDataTableModel.DEFAULT_HIGHLIGHT);
	}
	
	@Override
	protected String validate(int rowIndex, Object inputValue) {
		return validateCodeplanValue(rowIndex, (String) inputValue);
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public void setValueAt(final Object value, final int rowIndex) {
		setCodeplanValue((String) value, rowIndex);
	}

	@Override
	public Object getValue(final int rowIndex) {
		return getDisplayValue(rowIndex);
	}
}
