/*
 * Package-private rule whose only code passes null to the ParallelEventRule constructor.
 */
package SourceFile;

/**
 * The rule used where no rule is given (raw data export, score statistics): every question passes,
 * as with a {@link ParallelEventRule} that has no lecturer choice.
 */
class DefaultQuestionRule extends ParallelEventRule {

	DefaultQuestionRule() {
		super(null);
	}
}
