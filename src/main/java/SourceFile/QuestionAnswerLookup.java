/*
 * Looks up a question id in the Frage cache and returns that question's answers entity, or null
 * when no question is found.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

public class QuestionAnswerLookup extends EntityProvider<Frage, LoadableEntity<Frage, FilterList>> {
    @Override
    public LoadableEntity<Frage, FilterList> get(Integer id){
        Frage quest = Frage.cache.find(id);
        if(quest==null) return null;
        return quest.answers;
    }
}
