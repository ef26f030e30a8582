/*
 * Holds one group of choice strings, another list of excluded choices, an optional score range and
 * a sort position. Both lists start empty and are filled only through the add methods, and groups
 * sort by order.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

public class ChoiceGroup implements Comparable {
    private int code;
    private String title;
    private List<String> choices;
    private List<String> excludedChoices;
    private Integer minScore;
    private Integer maxScore;
    private int order;

    /**
     * Chains to the title constructor with a null title and then sets code. A group built this way
     * therefore has no title, and one built with a title keeps code at 0.
     */
    public ChoiceGroup(int order, int code, Integer minScore, Integer maxScore) {
        this(order, null, minScore, maxScore);
        this.code = code;
    }

    public ChoiceGroup(int order, String title, Integer minScore, Integer maxScore) {
        this.order = order;
        this.title = title;
        this.choices = new ArrayList<String>();
        this.excludedChoices = new ArrayList<String>();
        this.minScore = minScore;
        this.maxScore = maxScore;
    }

    public String getTitle() {
        return title;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the live list rather than a copy, so changes the caller makes alter the group
     * itself.
     */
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

    public void addChoice(String choice) {
        choices.add(choice);
    }

    public void addExcludedChoice(String choice) {
        excludedChoices.add(choice);
    }

    // A filter read from a questionnaire file uses the group in another role: the title holds
    // the id of the filter question, the two numbers the filter type and the relation to the
    // next filter, the choices the answers and the excluded choices the extra answers.

    public String getQuestionId() {
        return getTitle();
    }

    public Integer getFilterType() {
        return getMinScore();
    }

    public Integer getRelation() {
        return getMaxScore();
    }

    public List<String> getAnswers() {
        return getChoices();
    }

    public List<String> getExtraAnswers() {
        return getExcludedChoices();
    }

    /**
     * Only delegates, so answers and choices are one list: an added answer also shows up in
     * getChoices.
     */
    public void addAnswer(String answer) {
        addChoice(answer);
    }

    public void addExtraAnswer(String answer) {
        addExcludedChoice(answer);
    }

    /**
     * Sorts ascending by order: a group with order 2 compared with one of order 5 gives -3. A null
     * argument throws NullPointerException.
     */
    public int compareByOrder(final ChoiceGroup anotherFieldDescription) {
        if (anotherFieldDescription == null) {
            throw new NullPointerException();
        }
        return order - anotherFieldDescription.order;
    }

    /**
     * The raw Comparable forces a cast, so comparing with anything other than a ChoiceGroup throws
     * ClassCastException.
     */
    @Override
    public int compareTo(final Object o) {
        return compareByOrder((ChoiceGroup) o);
    }
}
