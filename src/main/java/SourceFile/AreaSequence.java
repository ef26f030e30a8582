/*
 * Acts as the record inserter for areas: it builds the INSERT for a new fach row and turns an id
 * into an Area2 that holds only that id. Selecting rows through it is unsupported.
 */
package SourceFile;

class AreaSequence extends RecordInserter {
    public Area2 createArea(Integer value) {
        Area2 area2 = new Area2();
        area2.data.id = value;
        area2.close();
        return area2;
    }

    /**
     * truncateName first shortens the record's name in place. Parameters 2 to 5 are bound here,
     * and a missing parent or note becomes SQL NULL, as in Area2's update.
     */
    AbstractQuery buildInsertStatement(SortableItem2 record) {
        // Nicht zu lange Namen zulassen
        record.truncateName();

        AbstractQuery q = Area2.database.createQuery("INSERT INTO fach (id, name, archived, parentid, note) VALUES (?,?,?,?,?)");

        q.setString(2, record.getName());
        q.setIntParam(3, record.getFlag() ? 1 : 0);
        if (record.owner != null)
            q.setIntParam(4, record.owner.getId());
        else
            q.setNull(4, java.sql.Types.INTEGER);
        if (record.description != null)
            q.setString(5, record.description);
        else
            q.setNull(5, java.sql.Types.VARCHAR);
        return q;
    }

    @Override
    AbstractQuery createSelectStatement(Area2 id) {
        throw new UnsupportedOperationException();
    }

    @Override
    String getTableName() {
        return "fachseq";
    }

    @Override
    AbstractQuery createInsertStatement(Object record) {
        return buildInsertStatement((SortableItem2) record);
    }

    @Override
    public Area2 get(Object value) {
        return createArea((Integer) value);
    }
}
