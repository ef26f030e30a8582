/*
 * Looks up a question id in the Frage cache and returns that question's attributes entity, or null
 * when no question is found.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

public class QuestionBlockLookup extends EntityProvider<Frage, LoadableEntity<Frage, TranslationRows>> {
    @Override
    public LoadableEntity<Frage, TranslationRows> get(Integer id){
        Frage quest = Frage.cache.find(id);
        if(quest==null) return null;
        return quest.attributes;
    }
}
