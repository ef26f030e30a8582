/*
 * Returns the filters entity of the cached question block with the given id, or null when it is
 * not cached.
 */
package SourceFile;

class QuestionBlockFilterLookup extends EntityProvider<QuestionBlock3, LoadableEntity<QuestionBlock3, FilterRows>> {
    @Override
    public LoadableEntity<QuestionBlock3, FilterRows> get(Integer id) {
        QuestionBlock3 qb = QuestionBlock3.cache.find(id);
        if (qb == null) return null;
        return qb.filters;
    }
}
