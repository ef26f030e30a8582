package SourceFile;

import java.util.List;

/**
 * The answer options of one variable read from a data file: their names and, at the same
 * positions, their codes.
 */
class OptionList {
	final List<String> names;
	final List<Integer> values;

	OptionList(List<String> names, List<Integer> values) {
		this.names = names;
		this.values = values;
	}
}
