/*
 * Resolves an answer range id to its alt-text entity through the shared AnswerRange cache,
 * returning null when the range is not cached.
 */
package SourceFile;

class AltTextLoader extends EntityProvider<AnswerRange, LoadableEntity<AnswerRange, AltTextData>> {

    @Override
    public LoadableEntity<AnswerRange, AltTextData> get( Integer id) {
        AnswerRange r = AnswerRange.cache.find(id);
        if (r==null){
            return null;
        } else {
            return r.valueTexts;
        }
    }

}
