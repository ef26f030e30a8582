/*
 * Holds one authentication domain row and compares rows by value, so two rows with equal id, name
 * and usage count count as one in hashed collections.
 */
package SourceFile;

import java.util.Objects;

/**
 * The raw row of an authentication domain: its id, its name and how many courses use it. Two rows
 * are equal when all three agree.
 */
class AuthDomainData {

	/**
	 * Null until the row has an id; the two-argument constructor leaves it unset.
	 */
	Integer id;
	String name;
	int usages;

	AuthDomainData() {
	}

	AuthDomainData(String name, int usages) {
		this.name = name;
		this.usages = usages;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof AuthDomainData)) return false;
		AuthDomainData that = (AuthDomainData) o;
		return usages == that.usages && Objects.equals(id, that.id) && Objects.equals(name, that.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, name, usages);
	}
}
