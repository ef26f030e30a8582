/*
 * Registers the named table for copying, with a null second name.
 */
package SourceFile;

class NamedTable extends SchemaMigration {
	NamedTable(TableCopyTask mig, String table) {
		super(mig, table, null);
	}
}
