/*
 * Pairs a row with an integer index in two mutable fields.
 */
package SourceFile;

class RowEntry {
	QuestionItem2 row;
	int index;

	RowEntry(QuestionItem2 row, int index) {
		this.row = row;
		this.index = index;
	}

}
