/*
 * Creates GlobalEvaluation rows and instances for the shared insert table. insertStatement
 * truncates the data and binds every column except the id, and get builds an entity for a key. It
 * reports globevseq as its table name.
 */
package SourceFile;

class GlobalEvaluationTable2 extends RecordInserter {
    @Override
    String getTableName() {
        return "globevseq";
    }

    AbstractQuery insertStatement(final GlobalEvaluationData data) {

        // Truncation to 60 and 500 characters changes the caller's data object as well, before the
        // values are bound.
        data.truncateFields();

        final AbstractQuery pst = GlobalEvaluation.db.prepare(
                "INSERT INTO globalevaluation (id, name,fromdate,todate,description,locked,preset) VALUES (?,?,?,?,?,?,?)");

        // Parameter 1, the id, is not bound here.
        pst.setString(2, data.name);
        pst.setDate(3, data.fromDate);
        pst.setDate(4, data.toDate);
        pst.setString(5, data.description);
        pst.setIntParam(6, data.locked ? 1 : 0);
        pst.setIntParam(7, data.preset ? 1 : 0);

        return pst;
    }

    @Override
    AbstractQuery createSelectStatement(Area2 tb) {
        throw new UnsupportedOperationException();
    }

    @Override
    AbstractQuery createInsertStatement(Object key) {

        return insertStatement((GlobalEvaluationData) key);
    }

    @Override
    public KeyedEntity get(Object key) {

        return createEval((Integer) key);
    }

    public GlobalEvaluation createEval(Integer id) {

        GlobalEvaluation glob = new GlobalEvaluation();
        glob.data.id = id;
        // close also clears GlobalEvaluation's shared name buffer.
        glob.close();

        return glob;
    }
}
