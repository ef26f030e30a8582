/*
 * Creates Indicator instances for ids taken from the indikatorseq table and builds the insert
 * statement for a new indicator row from an EvaluationRecord.
 */
package SourceFile;

class IndikatorSequence extends RecordInserter {

    public Indicator create(Integer id){
        Indicator indicator = new Indicator();
        // The id is set directly on the data, then a change is fired for the new instance.
        indicator.data.id = id;
        indicator.fireChanged();
        return indicator;
    }

    @Override
    String getTableName() {
        return "indikatorseq";
    }

    AbstractQuery prepareInsert(EvaluationRecord record) {
        // Parameter 1, the id column, is left unbound here and must be set before the statement
        // runs.
        AbstractQuery query = Indicator.database.prepareQuery("INSERT INTO indikator (id,userid,name,type,importance,place,lang,templatetext,fixedtext,refvalue,maxdiff) VALUES (?,?,?,?,?,?,?,?,?,?,?)");

        query.setString(2,record.code);
        query.setString(3,record.name);
        query.setString(4,record.category.getLabel());
        query.setIntParam(5,record.importance);
        query.setIntParam(6,record.position);
        query.setString(7,record.language.getTwoLetterCode());
        query.setString(8,record.details.toText());
        query.setString(9,record.comment);
        // lowerBound and upperBound fill the refvalue and maxdiff columns and may be null.
        query.setNullableDouble(10,record.lowerBound);
        query.setNullableDouble(11,record.upperBound);

        return query;
    }

    @Override
    AbstractQuery createSelectStatement(Area2 scope) {
        // Selecting by area always throws here.
        throw new UnsupportedOperationException();
    }

    @Override
    AbstractQuery createInsertStatement(Object rec) {
        return prepareInsert((EvaluationRecord)rec);
    }

    @Override
    public KeyedEntity get(Object key) {
        return create((Integer)key);
    }
}
