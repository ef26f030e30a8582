/*
 * Loads lazily, for one evaluation, the time and kind of the newest response without a token. The
 * latest timerep row gives the date and, through its duration, whether the response was paper,
 * external or online. The entity is read-only, so saving and row deletion do nothing.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Date;

class RawDataInfo extends LoadableEntity<Evaluation, Object> {
    private Date date;
    private ResponseCountType kind;

    public RawDataInfo(Evaluation evaluation) {
        super(evaluation);
    }

    @Override
    protected boolean loadData(Object argument) {
        // An evaluation without a database id cannot have stored responses, so the load fails.
        if (entity.getDbId() == null)
            return false;
        // Reset first so that an evaluation without responses reports null for both values.
        date = null;
        kind = null;
        // The query runs only when responses exist; otherwise both values stay null and the load
        // succeeds.
        if (entity.countByResponseType(ResponseCountType.ALL) > 0) {
            try (AbstractQuery query = loaderCache
                    .createQuery(Initializer.getDbmsSettings().formatQuery("" +
                            "SELECT timerep,durationseconds " +
                            "FROM rawdatavl rv, veranstaltung v " +
                            "WHERE token IS NULL " +
                            "AND v.id=rv.veranstaltungid " +
                            "AND v.evalid=? " +
                            "ORDER BY timerep DESC"))) {
                query.setIntParam(1, entity.getId());
                ResultSetWrapper results = query.executeQuery();
                // If responses exist but no row without a token is found, the load counts as
                // failed.
                if (query.hasError() || !results.next())
                    return false;

                Timestamp timestamp = results.getTimestamp(1);
                if (timestamp != null)
                    date = new Date(timestamp.getTime());
                else
                    date = null;

                // the duration marks paper (-1) and external (-3) ratings
                int durationSeconds = results.getInt(2);
                // A duration of -1 gives PAPER, -3 gives EXTERN, and any other value, such as 120,
                // gives ONLINE.
                if (durationSeconds == -1)
                    kind = ResponseCountType.PAPER;
                else if (durationSeconds == -3)
                    kind = ResponseCountType.EXTERN;
                else
                    kind = ResponseCountType.ONLINE;
                return true;
            }
        }
        return true;
    }

    @Override
    protected boolean saveData() {
        return true;
    }

    public Date getDate() {
        load();
        return date;
    }

    public ResponseCountType getKind() {
        load();
        return kind;
    }

    @Override
    protected void deleteRows(Connection connection) {
    }
}
