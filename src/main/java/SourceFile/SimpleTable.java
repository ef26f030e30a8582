/*
 * Registers the named table for copying, with a null second name.
 */
package SourceFile;

class SimpleTable extends SchemaMigration {
	SimpleTable(TableCopyTask mig, String table) {
		super(mig, table, null);
	}
}
