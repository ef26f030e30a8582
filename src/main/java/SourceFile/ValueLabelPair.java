/*
 * Holds parallel lists of names and integer values, stored as given.
 */
package SourceFile;

import java.util.List;

class ValueLabelPair {
	List<String> names;
	List<Integer> values;

	public ValueLabelPair(List<String> names, List<Integer> values) {
		this.names = names;
		this.values = values;
	}
}
