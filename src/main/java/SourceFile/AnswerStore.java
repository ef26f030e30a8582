/*
 * Keeps one respondent's answers in three maps keyed by question position: single selections,
 * multiple selections and free text. The single and multiple getters throw IllegalStateException
 * when nothing is stored at that position, while the text getter returns null instead.
 */
package SourceFile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnswerStore {
    private Map<Integer, Integer> singleAnswers = new HashMap<>();
    private Map<Integer, List<Integer>> multiAnswers = new HashMap<>();
    private Map<Integer, String> textAnswers = new HashMap<>();

    /**
     * Putting again at the same position replaces the earlier value.
     */
    public void putSingleAnswer(Question2 question, Integer value) {
        this.singleAnswers.put(question.getPosition(), value);
    }

    public void putMultiAnswer(Question2 question, List<Integer> values) {
        this.multiAnswers.put(question.getPosition(), values);
    }

    public void putTextAnswer(FreeTextQuestion2 question, String text) {
        this.textAnswers.put(question.getPosition(), text);
    }

    public Integer getSingleAnswer(Question2 question) {
        int position = question.getPosition();
        // An absent key throws rather than returning null, so callers may only ask for positions
        // stored through putSingleAnswer.
        if (!singleAnswers.containsKey(position)) {
            throw new IllegalStateException("Question " + position + " is a multiple selection question, use getAnswersForMultiQuestion()");
        }
        return singleAnswers.get(position);
    }

    public List<Integer> getMultiAnswers(Question2 question) {
        int position = question.getPosition();
        if (!multiAnswers.containsKey(position)) {
            throw new IllegalStateException("Question " + position + " is not a multiple selection question, use getAnswerForQuestion()");
        }
        return multiAnswers.get(position);
    }

    public String getTextAnswer(FreeTextQuestion2 question) {
        int position = question.getPosition();
        if (!textAnswers.containsKey(position)) {
            return null;
        }
        return textAnswers.get(position);
    }
}
