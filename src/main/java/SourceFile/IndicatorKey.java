/*
 * Value key made of a place number, scope and name, for use in hash maps and sets. Two keys are
 * equal when all three match, and a null scope or name equals only null.
 */
package SourceFile;

import java.util.Objects;

/**
 * Identifies an indicator of a questionnaire import by place, scope and name, so that the import
 * creates each indicator only once.
 */
public class IndicatorKey {
	private final int place;
	private final String scope;
	private final String name;

	public IndicatorKey(int place, String scope, String name) {
		this.place = place;
		this.scope = scope;
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof IndicatorKey)) {
			return false;
		}
		IndicatorKey other = (IndicatorKey) o;
		return place == other.place && Objects.equals(scope, other.scope) && Objects.equals(name, other.name);
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, so equal keys always have the same
		// hash.
		return Objects.hash(place, scope, name);
	}
}
