/*
 * Holds a named pair of string groups with a label and a map from strings to integer lists. All
 * values are set only in the constructor and are stored and returned as passed, without copies.
 */
package SourceFile;

import java.util.List;
import java.util.Map;

public class PairSpec {

	private String name;
	private String label;
	private List<String> firstGroup;
	private List<String> secondGroup;
	private Map<String, List<Integer>> answerMap;

	/**
	 * The label comes last in the argument list even though the name comes first.
	 */
	public PairSpec(String name2, List<String> group1, List<String> group2, Map<String, List<Integer>> mappings,
			String label2) {
		this.name = name2;
		this.firstGroup = group1;
		this.secondGroup = group2;
		this.answerMap = mappings;
		this.label = label2;
	}

	public List<String> getFirstGroup() {
		return firstGroup;
	}

	public List<String> getSecondGroup() {
		return secondGroup;
	}

	public String getName() {
		return name;
	}

	public Map<String, List<Integer>> getAnswerMap() {
		return answerMap;
	}

	public String getLabel() {
		return label;
	}
}
