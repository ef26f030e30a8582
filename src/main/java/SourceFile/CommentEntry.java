/*
 * An immutable holder of one answer's text and id. Equality is object identity, since equals and
 * hashCode are not overridden.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

/**
 * One free-text answer of the load test, compared with what the database holds for the same
 * answer. The course, person and question are the keys under which the validator files the entry;
 * the entry itself keeps the answer id and the text.
 */
class CommentEntry {

    private final String text;
    private final int answerId;

    CommentEntry(String text, Course course, Person person, Frage question, int answerId) {
        this.text = text;
        this.answerId = answerId;
    }

    String getText() {
        return text;
    }

    int getAnswerId() {
        return answerId;
    }
}
