/*
 * Caches, for one evaluation, the newest lastmodified of its result parameters and falls back to
 * the epoch, Timestamp 0, when there is none. getLastModified loads on its first call, and the
 * value is never saved.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.Timestamp;

import org.jetbrains.annotations.NotNull;

/**
 * Stores the latest modification date of the result parameters.
 */
class ResultParamTimestamp extends LoadableEntity<Evaluation, Object> {
    private Timestamp lastModified = new Timestamp(0);

    ResultParamTimestamp(Evaluation evaluation) {
        super(evaluation);
    }

    @Override
    protected boolean loadData(Object o) {
        // Reset first so that a failed or empty load reports the epoch instead of an old value;
        // getLastModified therefore never returns null.
        lastModified = new Timestamp(0);
        if (entity.getDbId() == null)
            return false;
        try (AbstractQuery query = loaderCache.createQuery("SELECT MAX(lastmodified) FROM resultparam WHERE evalid=?")) {
            query.setIntParam(1, entity.getId());
            ResultSetWrapper results = query.executeQuery();
            if (results.next()) {
                Timestamp timestamp = results.getTimestamp(1);
                if (timestamp != null)
                    this.lastModified = timestamp;
            }
            return true;
        }
    }

    @Override
    protected boolean saveData() {
        return true;
    }

    @NotNull
    public Timestamp getLastModified() {
        load();
        return lastModified;
    }

    @Override
    protected void deleteRows(Connection connection) {

    }
}
