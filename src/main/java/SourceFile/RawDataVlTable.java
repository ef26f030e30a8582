/*
 * Registers the rawdatavl table for copying, paired with the name rawdataseq.
 */
package SourceFile;

class RawDataVlTable extends SchemaMigration {
	RawDataVlTable(TableCopyTask mig) {
		super(mig, "rawdatavl", "rawdataseq");
	}
}
