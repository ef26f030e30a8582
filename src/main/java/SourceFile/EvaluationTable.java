/*
 * Registers the evaluation table for copying, paired with the name evalseq.
 */
package SourceFile;

class EvaluationTable extends SchemaMigration {
	EvaluationTable(TableCopyTask mig) {
		super(mig, "evaluation", "evalseq");
	}
}
