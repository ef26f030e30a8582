/*
 * Wraps one entry of a question block, either a question or a nested block, so both kinds can be
 * sorted in one list. Each constructor sets only one of the two fields. getPosition takes the
 * question's order, or else the block's place, and compareTo orders by that value.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.logging.Logger;

public class QuestionBlockChild implements Comparable {

    private static final Logger LOG = Logger.getLogger(QuestionBlockChild.class.getName());

    private Frage question;
    private QuestionBlock3 block;

    public QuestionBlockChild(Frage q) {
        super();
        question = q;
    }

    public QuestionBlockChild(QuestionBlock3 qb) {
        super();
        block = qb;
    }

    public boolean hasQuestion() {
        return question != null;
    }

    public boolean hasBlock() {
        return block != null;
    }

    public Frage getQuestion() {
        return question;
    }

    public QuestionBlock3 getBlock() {
        return block;
    }

    public Integer getPosition() {
        // When a question is set, the block is ignored; otherwise block must be non-null or this
        // throws a NullPointerException.
        if (question != null) return question.getOrder();
        return block.getPlace();
    }

    public int comparePosition(QuestionBlockChild other) {
        return getPosition() - other.getPosition();
    }

    @Override
    public String toString() {
        if (question != null) {
            return question.toString();
        }
        return block.toString();
    }

    @Override
    public int compareTo(Object o) {
        // The cast means comparing with an object of another type throws ClassCastException.
        return comparePosition((QuestionBlockChild) o);
    }

    /**
     * The position of this child within its block, as an int.
     */
    public int getIndex() {
        return getPosition();
    }
}
