/*
 * Inserts course type rows and makes the empty CourseType instances that CourseType's cache hands
 * out. createInsertStatement binds name, display name, evaluation id and paper settings id from a
 * CatalogEntry. get builds an instance that carries only its id, and selects by area are not
 * supported.
 */
package SourceFile;

class CourseTypeFactory extends RecordInserter {
    public CourseType createEmpty(Integer id) {
        // Only the id is set here; the other columns are read through the instance's own loading.
        CourseType data = new CourseType();
        data.data.id = id;
        data.close();
        return data;
    }

    AbstractQuery insertStatement(CatalogEntry data) {
        AbstractQuery stmt =
                CourseType.db.createQuery(
                        "INSERT INTO VATyp (id,name,displayname,evalid,pqsid) " +
                                "VALUES (?,?,?,?,?)");
        // Texts are shortened by CatalogEntry before they are bound.
        data.truncateTexts();
        stmt.setString(2, data.name);
        stmt.setString(3, data.text);
        // The entry must have an evaluation; a null one fails here.
        stmt.setIntParam(4, data.evaluation.getId());
        if (data.paperSettings == null) {
            stmt.setNull(5, java.sql.Types.INTEGER);
        } else {
            stmt.setIntParam(5, data.paperSettings.getId());
        }
        return stmt;
    }

    @Override
    String getTableName() {
        return "vatypseq";
    }

    @Override
    AbstractQuery createSelectStatement(Area2 subject) {
        throw new UnsupportedOperationException();
    }

    @Override
    AbstractQuery createInsertStatement(Object data) {
        return insertStatement((CatalogEntry)data);
    }

    @Override
    public KeyedEntity get(Object key) {
        return createEmpty((Integer)key);
    }
}
