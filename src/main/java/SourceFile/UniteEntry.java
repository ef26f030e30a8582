/*
 * Holds one free-text answer with the id of its record and decides whether two answers count as
 * the same: isNotIn looks for an exact duplicate in a list, and matches compares two entries under
 * a UniteMode, either by string equality or by Levenshtein edit distance.
 */
package SourceFile;

import java.util.List;

import org.apache.commons.text.similarity.LevenshteinDistance;

/**
 * One free-text answer that may be united with equal or similar answers before it is printed: the
 * answer text and the id of the raw data record it comes from.
 */
public class UniteEntry {

	private final String text;

	private final Integer id;

	public UniteEntry(String text, Integer id) {
		this.text = text;
		this.id = id;
	}

	public String getText() {
		return text;
	}

	/**
	 * The answer text, printed as the comment of its answer option.
	 */
	public String getComment() {
		return text;
	}

	/**
	 * @return the id of the raw data record the answer comes from
	 */
	public Integer getValue() {
		return id;
	}

	/**
	 * @return true if no entry of the list has exactly the same text
	 */
	public boolean isNotIn(List<UniteEntry> entries) {
		// An empty list gives true, and the comparison is case-sensitive, unlike
		// UNITE_IGNORE_CASE.
		for (UniteEntry entry : entries) {
			if (text.equals(entry.text)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Tells whether this entry is united with the other one under the given mode: equal texts
	 * ignoring case, or texts within the Levenshtein distance the mode names (1 for very similar, 3
	 * for similar).
	 */
	public boolean matches(UniteMode mode, UniteEntry other) {
		switch (mode) {
			case UNITE_CASE_SENSITIVE:
				return text.equals(other.text);
			case UNITE_IGNORE_CASE:
				return text.equalsIgnoreCase(other.text);
			case UNITE_VERY_SIMILAR:
				// Edit distance counts single-character insertions, deletions and substitutions:
				// "Bahn" and "Bahnn" are 1 apart and match here, while "Bahn" and "Bus" are 3
				// apart and match only under UNITE_SIMILAR.
				return LevenshteinDistance.getDefaultInstance().apply(text, other.text) <= 1;
			case UNITE_SIMILAR:
				return LevenshteinDistance.getDefaultInstance().apply(text, other.text) <= 3;
			default:
				return false;
		}
	}
}
