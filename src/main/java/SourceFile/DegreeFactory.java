/*
 * Makes Degree instances for the cache and builds the insert statement for new degree rows; the
 * sequence name given is degreeseq.
 */
package SourceFile;

class DegreeFactory extends RecordInserter<Degree, DegreeData> {

    public Degree createWithId(Integer id) {
        Degree p = new Degree();
        // The new object carries only its id; the other fields fill from the row on first load.
        p.data.id = id;
        p.close();
        return p;
    }

    AbstractQuery insertStatement(DegreeData params) {
        AbstractQuery statement;
        // Parameter 1, the id, is not set in this method; only name, short name and evaluation id
        // are bound here.
        statement = Degree.database.prepare("INSERT INTO degree (id,NAME,shortname,evalid) VALUES (?,?,?,?)");
        statement.setString(2, params.name);
        statement.setString(3, params.shortName);
        statement.setIntParam(4, params.evaluation.getId());
        return statement;
    }

    @Override
    String getTableName() {
        return "degreeseq";
    }

    @Override
    AbstractQuery createSelectStatement(Area2 params) {
        // Selecting by area is not supported and always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    AbstractQuery createInsertStatement(DegreeData params) {
        return insertStatement(params);
    }

    @Override
    public Degree get(Integer key) {
        return createWithId(key);
    }
}
