/*
 * Holds three nullable strings that cannot change after construction. Each part can be read
 * through three equivalent getters, and equality and hashing cover all three parts with null-safe
 * comparison.
 */
package SourceFile;

public class StringTriple {
    private String first;
    private String second;
    private String third;

    public StringTriple(String first, String second, String third) {
        this.third = third;
        this.second = second;
        this.first = first;
    }

    /**
     * Leaves the second and third parts null.
     */
    public StringTriple(String first) {
		this(first, null, null);
	}

	public String getThird() {
    	return third;
    }

    public String getSecond() {
    	return second;
     }

    public String getFirst() {
    	return first;
    }

    public String first() {
        return first;
    }

    public String second() {
        return second;
    }

    public String third() {
        return third;
    }

    /**
     * @return the question text, the first part
     */
    public String getText() {
        return first;
    }

    /**
     * @return the title, the second part
     */
    public String getTitle() {
        return second;
    }

    /**
     * @return the description (note), the third part
     */
    public String getDescription() {
        return third;
    }

    @Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Comparing exact classes means an instance of a subclass is never equal to a plain
		// StringTriple.
		if (o == null || getClass() != o.getClass()) return false;

		StringTriple that = (StringTriple)o;

		// Two nulls count as equal; a null and a non-null string do not.
		if (third != null ? !third.equals(that.third) : that.third != null)
			return false;
		if (second != null ? !second.equals(that.second) : that.second != null)
			return false;
		if (first != null ? !first.equals(that.first) : that.first != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Example: ("a", null, null) hashes to 97, then 31*97 = 3007, then 31*3007 = 93217.
		int result = first != null ? first.hashCode() : 0;
		result = 31 * result + (second != null ? second.hashCode() : 0);
		result = 31 * result + (third != null ? third.hashCode() : 0);
		return result;
	}

}
