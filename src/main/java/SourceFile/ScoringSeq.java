/*
 * Inserts scoring rows and builds ScoringScheme objects from keys for the record inserter it
 * extends. createInsertStatement casts its argument to Scoring and prepares an INSERT through
 * ScoringScheme.DB2. get turns a key into a ScoringScheme that carries only that id and has been
 * closed. The select statement lists all ids by lowercase name and ignores its argument.
 */
package SourceFile;

import de.talvano.common.Stuff;

class ScoringSeq extends RecordInserter {

    public SourceFile.ScoringScheme createScoring(Integer id) {
        SourceFile.ScoringScheme s = new SourceFile.ScoringScheme();
        s.data.id = id;
        s.close();
        return s;
    }

    @Override
    String getTableName() {
        return "scoringseq";
    }

    AbstractQuery buildInsert(SourceFile.Scoring sa) {
        // Parameter 1, the id, is not bound in this method. The description is sanitized first,
        // and updateTimestamp both restamps the rule with the current time and supplies that
        // value.
        AbstractQuery p = SourceFile.ScoringScheme.DB2.prepare("INSERT INTO scoring (id, name, description, expression, typ, lastModification) VALUES (?,?,?,?,?,?)");
        p.setString(2, sa.name);
        p.setString(3, Stuff.sanitize(sa.description));
        p.setString(4, sa.rule);
        p.setIntParam(5, sa.type.getValue());
        p.setTimestamp(6, sa.updateTimestamp());
        return p;
    }

    @Override
    AbstractQuery createSelectStatement(Area2 a) {
        return SourceFile.ScoringScheme.DB2.prepare("SELECT id FROM scoring ORDER BY LOWER(name)");
    }

    @Override
    AbstractQuery createInsertStatement(Object o) {
        return buildInsert((SourceFile.Scoring) o);
    }

    @Override
    public KeyedEntity get(Object key) {
        return createScoring((Integer) key);
    }
}
