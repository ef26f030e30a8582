package SourceFile;

import de.talvano.zensus.model.Frage;

public class QuestionFilterLookup extends EntityProvider<Frage, LoadableEntity<Frage, QuestionTextRows>> {
    /**
     * Returns null for uncached questions instead of loading them.
     */
    @Override
    public LoadableEntity<Frage, QuestionTextRows> get(Integer id){
        Frage quest = Frage.cache.find(id);
        if(quest==null) return null;
        return quest.texts;
    }
}
