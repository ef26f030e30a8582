package SourceFile;

/**
 * Holds a row and its index.
 */
class RowEntry {
	PrintRow row;
	int index;

	RowEntry(PrintRow row, int index) {
		this.row = row;
		this.index = index;
	}

}
