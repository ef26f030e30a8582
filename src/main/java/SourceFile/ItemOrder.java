package SourceFile;

/**
 * Describes the order of an item: first or second.
 */
public enum ItemOrder {
	
	/**
	 * The codes are the strings that fromCode accepts.
	 */
	FIRST("1"),
	SECOND("2");
	
	private String code;
	
	private ItemOrder(String code) {
		this.code = code;		
	}
	
	
	
	/**
	 * Returns the order for the given code, or null if there is none
	 */
	public static ItemOrder fromCode(String code) {
		for (ItemOrder item : ItemOrder.values()) {
			// Comparison is exact. A null or unknown code yields null.
			if (item.code.equals(code)) {
				return item;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the code of the order, "1" for first order and "2" for second order
	 */
	public String getCode() {
		return code;
	}
	
}
