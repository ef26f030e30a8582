/*
 * Inserts stampfield rows from StampFieldData2 and builds the id-only StampField stubs the cache
 * hands out.
 */
package SourceFile;

class StampFieldFactory extends RecordInserter {

    /**
     * Sets only the id and calls close() before the stub is returned. All other values stay at
     * their defaults here.
     */
    public StampField createStub(Integer key) {
        StampField newField = new StampField();
        newField.data.id = key;
        newField.close();
        return newField;
    }

    /**
     * Binds parameters 2 to 11 from data, in the same column order as the SQL. Parameter 1, the
     * id, is not set in this method.
     */
    AbstractQuery createInsertStatement(StampFieldData2 data) {
        AbstractQuery insertStmt = StampField.database.prepare("INSERT INTO stampfield (id,fieldname,evalid,active,posx,posy,width,height,textvalue,fontsize,target) VALUES (?,?,?,?,?,?,?,?,?,?,?)");

        insertStmt.setString(2, data.fieldName);
        insertStmt.setIntParam(3, data.evaluation.getId());
        insertStmt.setBoolean(4, data.active);
        insertStmt.setIntParam(5, data.posX);
        insertStmt.setIntParam(6, data.posY);
        insertStmt.setIntParam(7, data.width);
        insertStmt.setIntParam(8, data.height);
        insertStmt.setStringWithFlag(9, data.textValue, true);
        insertStmt.setNullableInt(10, data.fontSize);
        insertStmt.setIntParam(11, data.target.getCode());
        return insertStmt;
    }


    @Override
    String getTableName() {
        // Returns the sequence name stampfieldseq, not the table name stampfield.
        return "stampfieldseq";
    }

    @Override
    AbstractQuery createSelectStatement(Area2 area) {
        // Selecting by area is not supported and always throws.
        throw new UnsupportedOperationException();
    }

    /**
     * Casts to StampFieldData2, so any other data type throws ClassCastException.
     */
    @Override
    AbstractQuery createInsertStatement(Object data) {
        return createInsertStatement((StampFieldData2) data);
    }


    /**
     * Delegates to createStub; the key must be an Integer.
     */
    @Override
    public KeyedEntity get(Object key) {
        return createStub((Integer) key);
    }
}
