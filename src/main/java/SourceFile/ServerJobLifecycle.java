/*
 * Gives a ServerJob's change tracker its delete rules. A job without an id counts as unsaved, and
 * references are checked against runningserverjobs. Its log rows are deleted with it. Afterwards
 * the job is marked not found and the log cache is cleared.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

class ServerJobLifecycle implements QuestionTask {
    final ServerJob job;

    ServerJobLifecycle(ServerJob job) {
        this.job = job;
    }

    @Override
    public boolean isUnsaved() {
        return this.job.getId() == null;
    }

    @Override
    public boolean hasNoReferences(Connection db) {
        String[] queries = {Initializer.getDbmsSettings().getQuery("SELECT * FROM runningserverjobs WHERE jobid=?")};
        return this.job.noReferencingRows(db, queries);
    }

    @Override
    public PreparedStatement[] createDeleteStatements(Connection db) throws SQLException {
        // The log rows are placed before the job row they refer to.
        PreparedStatement logs = db.prepareStatement("DELETE FROM serverjoblog WHERE jobid=?");
        logs.setInt(1, this.job.getId().intValue());
        PreparedStatement ret = db.prepareStatement("DELETE FROM serverjob WHERE id=?");
        ret.setInt(1, this.job.getId().intValue());
        return new PreparedStatement[]{logs, ret};
    }

    @Override
    public void cleanUp(Connection db) {
    }

    @Override
    public void afterDelete() {
        // Clearing the id makes isUnsaved() true; the log cache is cleared so deleted entries are
        // not served.
        this.job.onNotFound();
        this.job.close();
        ServerJobLog.clearCache();
    }
}
