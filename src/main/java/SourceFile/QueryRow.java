/*
 * Immutable pair of a row index and an owner key, fixed at construction and read through getters.
 */
package SourceFile;

/**
 * A row found by a result parameter lookup: its index and the id of the evaluation that owns it.
 */
public class QueryRow {

	private final int index;
	private final int ownerKey;

	public QueryRow(int index, int ownerKey) {
		this.index = index;
		this.ownerKey = ownerKey;
	}

	public int getIndex() {
		return index;
	}

	public int getOwnerKey() {
		return ownerKey;
	}
}
