/*
 * Immutable pair of nullable range ids. Equals and hashCode both use the two ids in order, so (1,
 * 2) and (2, 1) are different keys, and a null id only matches another null id.
 */
package SourceFile;

import java.util.Objects;

/**
 * The ids of the two answer ranges of a dual scale; used as a map key, so pairs with equal ids
 * are equal.
 */
class RangePair {

	final Integer first;
	final Integer second;

	RangePair(Integer first, Integer second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		RangePair other = (RangePair) o;
		return Objects.equals(first, other.first) && Objects.equals(second, other.second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
