/*
 * Counts the answers recorded for one evaluation by joining rawdata, rawdatavl and veranstaltung
 * rows on the evaluation id. The count is loaded lazily on the first getCount and is never written
 * back, so saving and row deletion do nothing.
 */
package SourceFile;

import java.sql.Connection;

class AnswerCount extends LoadableEntity<Evaluation, Object> {
    private int count;

    public AnswerCount(Evaluation evaluation) {
        super(evaluation);
    }

    @Override
    protected boolean saveData() {
        return true;
    }

    @Override
    protected void deleteRows(Connection connection) {
    }

    @Override
    protected boolean loadData(Object argument) {
        try (AbstractQuery query = loaderCache.createQuery("SELECT count(r.antwort) " +
                "FROM rawdata r, rawdatavl rv,  veranstaltung v " +
                "WHERE r.id = rv.id AND rv.veranstaltungid = v.id AND v.evalid = ?")
        ) {
            query.setIntParam(1, entity.getId());
            ResultSetWrapper results = query.executeQuery();
            if (query.hasError())
                return false;
            // An aggregate count always yields exactly one row, so the result of next() is not
            // checked.
            results.next();
            count = results.getInt(1);
            return true;
        }
    }

    public int getCount() {
        load();
        return count;
    }
}
