/*
 * Editable, fixed-width column for each row's participant id. Edits store the trimmed text on the
 * course, and the displayed text goes through KlausApplication.showOverlayMessage. Rows whose id
 * is missing or ambiguous under two-sheet printing use the model's error renderer.
 */
package SourceFile;

import javax.swing.table.TableCellRenderer;

class ParticipantIdColumn
		extends TableColumn2 {
	final KlausResultTableModel model;

	/**
	 * Create a new instance of the participant id column.
	 */
	ParticipantIdColumn(KlausResultTableModel model) {
		super();
		this.model = model;
	}

	@Override
	public String getName3() {
		return Messages.getString("klausresult.tc.participant.id.no"); //$NON-NLS-1$
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	public String getCell(int row) {
		return model.getRow(row).getKvvId();
	}

	protected String formatParticipantId(int rowIndex, String pid) {
		if (pid == null) {
			return null;
		} else {
			// Trimmed before display, so ids stored with surrounding spaces show the same as
			// trimmed ones; a null id shows as null.
			return KlausApplication.showOverlayMessage(pid.trim());
		}
	}

	@Override
	public boolean isResizable() {
		return false;
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	/**
	 * Stores the trimmed participant id; null values are ignored.
	 */
	public void setParticipantId(String value, int rowIndex) {
		if (value != null) {
			model.getRow(rowIndex).setKvvId(value.trim());
		}
	}

	@Override
	public TableCellRenderer getRenderer(int rowIndex) {
		// Checked each time a renderer is requested for the row, so the error look follows the
		// id's current state.
		if (KlausResultTableModel.isParticipantIdInvalid(model.getRow(rowIndex))) {
			return KlausResultTableModel.ERROR_RENDERER;
		} else {
			return super.getRenderer(rowIndex);
		}
	}

	@Override
	public String getText(int rowIndex, Object value) {
		return formatParticipantId(rowIndex, (String) value);
	}

	@Override
	public void setValue(Object value, int rowIndex) {
		setParticipantId((String) value, rowIndex);
	}

	@Override
	public Object getValue(int rowIndex) {
		return getCell(rowIndex);
	}
}
