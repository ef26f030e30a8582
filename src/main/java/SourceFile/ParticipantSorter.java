/*
 * Describes a participant table export for the audit log: the event type is always
 * EXPORT_PARTICIPANTS, and the title is the row count followed by the plural participant name.
 */
package SourceFile;

import javax.swing.JTable;

/**
 * Describes the export of a participant table for the audit log: the export is logged as
 * {@link AuditEventType#EXPORT_PARTICIPANTS}, with the number of exported rows as its details.
 */
class ParticipantSorter implements TableColumnDescriptor {
	private final ParticipantTableModel2 model;

	ParticipantSorter(ParticipantTableModel2 model) {
		this.model = model;
	}

	@Override
	public AuditEventType getColumnSpec() {
		return AuditEventType.EXPORT_PARTICIPANTS;
	}

	/**
	 * The rows shown in the table, which are the ones written; without a table the rows of the
	 * model count.
	 */
	@Override
	public String getTitle(JTable table) {
		// Example: a table filtered to 12 rows gives "12 " followed by the plural name.
		int rows = table != null ? table.getRowCount() : model.getRowCount();
		return rows + " " + Participant.getPluralName();
	}
}
