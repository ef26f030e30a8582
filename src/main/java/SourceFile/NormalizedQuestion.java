/*
 * Question copy that rewrites its labels on each read: an all-numeric label list gets a "Y."
 * prefix, and any other list is lowercased into a new list.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class NormalizedQuestion extends Question2 {
	public NormalizedQuestion(Question2 original) {
		super(original);
	}

	@Override
	public List<String> getLabels() {
		List<String> labels = super.getLabels();
		if (labels.isEmpty()) {
			return new ArrayList<>();
		} else if (labels.stream().allMatch(StringUtils::isNumeric)) {
			return labels.stream().map(label -> "Y." + label).collect(Collectors.toList());
		} else {
			return labels.stream().map(String::toLowerCase).collect(Collectors.toList());
		}
	}
}
