/*
 * Hidden, 40-wide text column that shows and edits the second-scale codeplan value of each
 * question in its CodeplanColumnModel. A cell is editable only when the model's flag is set, the
 * question has a second scale, and its parent does not use a shared codeplan; rows failing the
 * last two tests show "---". Edits pass through validateSecondScaleValue and are written with
 * asScaled().setPlanCode.
 */
package SourceFile;

import javax.swing.table.TableCellRenderer;

class CodeplanSecondScaleColumn extends TextColumn2 {

	CodeplanSecondScaleColumn(CodeplanColumnModel owner) {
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
		return owner.flag && owner.getItemAt(rowIndex).hasSecondScale()
				&& isCodeplanEnabled(rowIndex);
	}

	/**
	 * As in {@link CodeplanValueColumn3}: questions under a parent with a shared codeplan have no
	 * codeplan value of their own.
	 */
	private boolean isCodeplanEnabled(int rowIndex) {
		final AbstractQuestion question = owner.getItemAt(rowIndex);
		// A question without a parent always counts as enabled.
		return !(question.hasParent() && question.getParent().usesSharedCodeplan());
	}

	public void setSecondScaleValue(final String newValue, final int rowIndex) {
		// Writes to rows without a second scale are dropped silently, so asScaled is reached only
		// for questions that have one.
		if (!owner.getItemAt(rowIndex).hasSecondScale()) {
			return;
		}
		owner.getItemAt(rowIndex).asScaled().setPlanCode(newValue);
	}

	/**
	 * Validate codeplan value.
	 *
	 * @param rowIndex  index of editor question
	 * @param aValue value to validate
	 * @return Optional error message
	 */
	@SuppressWarnings("WeakerAccess")
	protected String validateSecondScaleValue(final int rowIndex, final String aValue) {
		// Length is checked before emptiness: a 33-character value is rejected at once, an empty
		// value passes, and a non-empty value of up to 32 characters goes on to the SPSS-name
		// check.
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
		if (owner.getItemAt(rowIndex).hasSecondScale() && isCodeplanEnabled(rowIndex)) {
			return owner.getItemAt(rowIndex).asScaled().getEffectivePlanCode();
		} else {
			return "---";
		}

	}

	@Override
	public String getName3() {
		return "Codeplan-Wert 2. Skala";
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	protected boolean usesTextEditor(int rowIndex) {
		// True only when there is a second scale that has no plan code; rows that show "---"
		// because of a shared codeplan can still be true here.
		return owner.getItemAt(rowIndex).hasSecondScale() && owner.getItemAt(
				rowIndex).asScaled().hasNoPlanCode();
	}

	@Override
	public TableCellRenderer getRenderer(int rowIndex) {
		// The condition is passed as a lambda, so it is evaluated each time the renderer calls it,
		// not when the renderer is created.
		return new FormattingCellRenderer(() -> usesTextEditor(rowIndex), AbstractDataTableModel.DEFAULT_HIGHLIGHT);
	}
	
	@Override
	protected String validate(int rowIndex, Object inputValue) {
		// Casts to String: a non-String input throws ClassCastException, and a null input fails on
		// length() in validateSecondScaleValue.
		return validateSecondScaleValue(rowIndex, (String) inputValue);
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public void setValueAt(final Object value, final int rowIndex) {
		setSecondScaleValue((String) value, rowIndex);
	}

	@Override
	public Object getValue(final int rowIndex) {
		return getDisplayValue(rowIndex);
	}
}
