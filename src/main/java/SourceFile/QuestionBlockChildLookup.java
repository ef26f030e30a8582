/*
 * Looks up a cached question block by id and returns its attributes, or null when it is not
 * cached.
 */
package SourceFile;

class QuestionBlockChildLookup extends EntityProvider<QuestionBlock3, LoadableEntity<QuestionBlock3, TranslationRows>> {
    @Override
    public TranslationStore<QuestionBlock3> get(Integer id) {
        QuestionBlock3 qb = QuestionBlock3.cache.find(id);
        if (qb == null) return null;
        return qb.attributes;
    }
}
