package SourceFile;

/**
 * Values are group counts, except CORRELATION at 0 and GROUPS_FLEXIBLE at -23.
 */
public enum GroupingType {
	CORRELATION(0), ONE_GROUP(1), TWO_GROUPS(2), GROUPS_FLEXIBLE(-23);
	
	int value;

	GroupingType(int value) {
		this.value = value;
	}
	/**
	 * 0 if the type is correlation
	 */
	public int getValue() {
		return value;
	}
}
