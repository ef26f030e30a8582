/*
 * Registers the globalevaluation table for copying, paired with the name globevseq.
 */
package SourceFile;

class GlobalEvaluationTable extends SchemaMigration {
	GlobalEvaluationTable(TableCopyTask mig) {
		super(mig, "globalevaluation", "globevseq");
	}
}
