/*
 * Parses a key as an Integer after removing its first plus sign with following digits, and indexes
 * a Frage by its record id.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

public class DefaultTransformProvider implements QuestionResolver {
    @Override
    public Integer resolve(String key) {
        return Integer.valueOf(key
                .replaceFirst("\\+\\d+", ""));
    }

    @Override
    public int indexOf(Frage frage) {
        return frage.getRecordId();
    }
}
