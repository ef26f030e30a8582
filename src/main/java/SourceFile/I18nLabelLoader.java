/*
 * Resolves an answer range id to its translated-label entity through the shared AnswerRange cache,
 * or returns null when the range is not cached.
 */
package SourceFile;

class I18nLabelLoader extends EntityProvider<AnswerRange, LoadableEntity<AnswerRange, I18nLabelData>> {

    @Override
    public LoadableEntity<AnswerRange, I18nLabelData> get( Integer id) {
        AnswerRange r = AnswerRange.cache.find(id);
        if (r==null){
            return null;
        } else {
            return r.titleTexts;
        }
    }

}
