/*
 * Inserts new stamp field rows and builds the id-only instances that the cache in
 * QuestionnaireStampField hands out.
 */
package SourceFile;

class StampFieldPersister extends RecordInserter<QuestionnaireStampField, StampFieldData> {

    /**
     * Creates a field holding only its id and calls close() on it. The remaining data is read when
     * a getter calls load().
     */
    public QuestionnaireStampField get(Integer id) {
        QuestionnaireStampField field = new QuestionnaireStampField();
        field.data.id = id;
        field.close();
        return field;
    }

    AbstractQuery createInsertStatement(StampFieldData data) {
        // Parameters 2 to 9 are set from data; parameter 1, the id, is not set in this method.
        // textvalue is set with its flag true, and fontsize may be null.
        AbstractQuery update = QuestionnaireStampField.db.createQuery("INSERT INTO questionnairestampfield (id, fieldname, questionnaireid, posx, posy, width, height, textvalue, fontsize) VALUES (?,?,?,?,?,?,?,?,?)");
        update.setString(2, data.fieldName);
        update.setIntParam(3, data.questionnaire.peekId());
        update.setIntParam(4, data.posX);
        update.setIntParam(5, data.posY);
        update.setIntParam(6, data.width);
        update.setIntParam(7, data.height);
        update.setStringWithFlag(8, data.textValue, true);
        update.setNullableInt(9, data.fontSize);
        return update;
    }

    @Override
    String getTableName() {
        // Returns the sequence name questionnairestampfieldseq, not the table name.
        return "questionnairestampfieldseq";
    }

    @Override
    AbstractQuery createSelectStatement(Area2 area) {
        // Selecting by area is unsupported for stamp fields.
        throw new UnsupportedOperationException();
    }
}
