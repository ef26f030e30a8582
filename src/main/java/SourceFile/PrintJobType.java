/*
 * Names five kinds of print jobs, as plain constants with no data.
 */
package SourceFile;

public enum PrintJobType {
	ALL_QUESTION_SHEETS, ALL_ANSWER_SHEETS, ALL_IN_ONE, INDIVIDUAL, PERMUTATION;
}
