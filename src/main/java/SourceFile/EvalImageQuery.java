/*
 * Supplies FileContentCache with the query that fetches one language's stored bytes, mime type and
 * last-modified time from evalimage. createStatement casts the cache key and delegates to query.
 */
package SourceFile;

class EvalImageQuery extends FileContentCache {

    public AbstractQuery query(EvalLanguageKey key) {
        AbstractQuery query = EvalImage.database.createQuery("" +
                "SELECT value,mimetype,lastmodified " +
                "FROM evalimage " +
                "WHERE keyrep=? AND evalid=? " +
                "AND typ=? AND lang=?");
        query.setString(1, key.keyrep);
        query.setIntParam(2, key.evaluation.getId());
        query.setIntParam(3, key.type.getCode());
        query.setString(4, key.language.getTwoLetterCode());
        return query;
    }

    @Override
    public int getMaxAgeHours() {
        // The cache is told to treat its copies as valid for at most one hour.
        return 1;
    }

    @Override
    public AbstractQuery createStatement(Object key) {
        return query((EvalLanguageKey) key);
    }
}
