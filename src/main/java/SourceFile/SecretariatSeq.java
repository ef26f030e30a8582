/*
 * Inserts secretariat rows and turns keys into Secretariat objects for the cache in Secretariat.
 * createInsertStatement casts to SecretariatData, truncates the place, replaces a null or empty
 * email with an empty string and binds the subject's id. get builds a Secretariat that holds only
 * the key's id. Selecting by subject is not supported and throws.
 */
package SourceFile;

import de.talvano.common.Stuff;

class SecretariatSeq extends RecordInserter {
    public SourceFile.Secretariat createSecretariat(Integer id) {
        SourceFile.Secretariat s = new SourceFile.Secretariat();
        s.data.id = id;
        s.close();
        return s;
    }

    @Override
    String getTableName() {
        return "sekretariatseq";
    }

    AbstractQuery buildInsert(SourceFile.SecretariatData sa) {
        sa.truncateOrt();
        // A null or empty email is stored as an empty string rather than null.
        String email = Stuff.isNullOrEmpty(sa.email) ? "" : sa.email;
        AbstractQuery p = SourceFile.Secretariat.db.prepare("INSERT INTO sekretariat (id,ort,email,fachid) VALUES (?,?,?,?)");
        p.setString(2, sa.ort);
        p.setString(3, email);
        // Parameter 1, the id, is not bound in this method; a null subject throws
        // NullPointerException here.
        p.setIntParam(4, sa.subject.getId());
        return p;
    }

    @Override
    AbstractQuery createSelectStatement(SourceFile.Area2 a) {
        throw new UnsupportedOperationException("use Fach#getSekretariate instead");
    }

    @Override
    AbstractQuery createInsertStatement(Object o) {
        return buildInsert((SourceFile.SecretariatData) o);
    }

    @Override
    public KeyedEntity get(Object key) {
        return createSecretariat((Integer) key);
    }
}
