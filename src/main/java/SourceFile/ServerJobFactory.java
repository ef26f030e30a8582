/*
 * Inserts new serverjob rows and builds id-only ServerJob shells for the cache. The typed methods
 * adapt the raw RecordInserter signatures by casting.
 */
package SourceFile;

class ServerJobFactory extends RecordInserter {
    AbstractQuery createInsertStatement(ServerJob job) {
        // Placeholder 1, the id, is not bound here; only positions 2 to 7 are filled from the job.
        AbstractQuery stmt = ServerJob.db.prepareQuery("INSERT INTO serverjob (id, evalid, active, classname, config, note, notification) VALUES (?,?,?,?,?,?,?)");
        stmt.setIntParam(2, job.evalId.intValue());
        stmt.setIntParam(3, job.state2.getCode());
        stmt.setString(4, job.className);
        stmt.setStringParam(5, job.config);
        stmt.setStringParam(6, job.note);
        stmt.setStringParam(7, job.notification);
        return stmt;
    }

    @Override
    String getTableName() {
        // Names the sequence "serverjobseq", not the serverjob table that the INSERT targets.
        return "serverjobseq";
    }

    public ServerJob newWithId(Integer id) {
        ServerJob ret = new ServerJob();
        // Only the id is set; the other fields are filled once the job loads its row.
        ret.id = id;
        ret.close();
        return ret;
    }

    @Override
    AbstractQuery createSelectStatement(Area2 area) {
        throw new UnsupportedOperationException();
    }

    @Override
    AbstractQuery createInsertStatement(Object entity) {
        return createInsertStatement((ServerJob) entity);
    }

    @Override
    public KeyedEntity get(Object key) {
        return newWithId((Integer) key);
    }
}
