package SourceFile;

import de.talvano.zensus.model.Frage;

/**
 * Helper interface to return a question id in recognized pdf
 */
public interface QuestionResolver {
    /**
     * Maps an index string from a recognised PDF to a question record id.
     */
    Integer resolve(String index);
    int indexOf(Frage q);
}
