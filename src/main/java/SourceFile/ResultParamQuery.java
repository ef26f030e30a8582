/*
 * Builds the lookup for one stored binary result parameter, selecting its value, MIME type and
 * modification time by setting key, evaluation id, language code and index.
 */
package SourceFile;

class ResultParamQuery extends FileContentCache {

    public AbstractQuery createQuery(final ParamKey key) {

        // binaryvalue is aliased to value, the column name BinaryParam reads.
        final String q2 = "SELECT binaryvalue AS value,mimetype,lastmodified FROM resultparam WHERE keyrep=? AND evalid=? AND lang=? AND idx=?";

        final AbstractQuery param = DataAccess.db.prepare(q2);
        param.setString(1, key.key.setting.getKey());
        param.setIntParam(2, key.key.evaluation.getEvalId());
        param.setString(3, key.language.getTwoLetterCode());
        param.setIntParam(4, key.index);

        return param;
    }

    @Override
    public int getMaxAgeHours() {
        // Reports a maximum age of one hour to the cache.
        return 1;
    }

    @Override
    public AbstractQuery createStatement(Object key) {
        return createQuery((ParamKey) key);
    }
}
