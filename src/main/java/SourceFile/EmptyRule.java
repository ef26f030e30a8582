/*
 * A ParallelEventRule fixed to a null argument, with no behaviour of its own.
 */
package SourceFile;

/**
 * The rule without any constraint, {@link QuestionRule#EMPTY_RULE}: every question passes, as
 * with a {@link ParallelEventRule} that has no lecturer choice.
 */
class EmptyRule extends ParallelEventRule {

	EmptyRule() {
		super(null);
	}
}
