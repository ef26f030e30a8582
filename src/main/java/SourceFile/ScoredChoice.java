/*
 * Holds a named choice group with its included and excluded choice lists, an optional score range
 * and a sort position, and has no setters. The lists are kept as passed, so the caller can still
 * change them. A list of these is what writeOptionGroup takes.
 */
package SourceFile;

import java.util.List;

public class ScoredChoice implements Comparable {
    private String name;
    private List<String> choices;
    private List<String> excludedChoices;
    private Integer minScore;
    private Integer maxScore;
    private int order;

    public ScoredChoice(int order, String name, List<String> choices, List<String> excludedChoices, Integer minScore, Integer maxScore) {
        this.order = order;
        this.name = name;
        this.choices = choices;
        this.excludedChoices = excludedChoices;
        this.minScore = minScore;
        this.maxScore = maxScore;
    }

    public String getName() {
        return name;
    }

    public List<String> getChoices() {
        return choices;
    }

    public List<String> getExcludedChoices() {
        return excludedChoices;
    }

    public Integer getMinScore() {
        return minScore;
    }

    public Integer getMaxScore() {
        return maxScore;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Sorts ascending by order, as in ChoiceGroup. A null argument throws NullPointerException,
     * and a non-ScoredChoice passed to compareTo throws ClassCastException.
     */
    public int compareByOrder(final ScoredChoice anotherFieldDescription) {
        if (anotherFieldDescription == null) {
            throw new NullPointerException();
        }
        return order - anotherFieldDescription.order;
    }

    @Override
    public int compareTo(final Object o) {
        return compareByOrder((ScoredChoice) o);
    }
}
