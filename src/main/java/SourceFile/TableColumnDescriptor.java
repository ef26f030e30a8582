package SourceFile;

import javax.swing.JTable;

/**
 * Supplies an audit event type as the column specification and a title computed for a given table.
 */
public interface TableColumnDescriptor {
	AuditEventType getColumnSpec();

	String getTitle(JTable table);
}
