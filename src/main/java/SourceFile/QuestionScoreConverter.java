/*
 * Resolves a string value by integer parsing, which throws NumberFormatException on non-numeric
 * input, and indexes a question by its record id.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

class QuestionScoreConverter implements QuestionResolver {

    @Override
    public Integer resolve(String value) {
        return Integer.parseInt(value);
    }

    @Override
    public int indexOf(Frage question) {
        return question.getRecordId();
    }
}
