/*
 * Creates authdomain rows and bare AuthDomain entities for the shared cache: inserts get a
 * statement binding name and usages, and get builds an entity holding only its id.
 */
package SourceFile;

class AuthDomainFactory extends RecordInserter<AuthDomain, AuthDomainData> {
    AbstractQuery buildInsert(AuthDomainData input) {

        // Parameter 1, the id, is left unset here; only name and usages are bound.
        AbstractQuery ps = AuthDomain.database.prepare( "INSERT INTO authdomain (id, name, usages) VALUES (?,?,?)");

        ps.setString(2, input.name);
        ps.setIntParam(3, input.usages);
        return ps;
    }

    @Override
    AbstractQuery createSelectStatement(Area2 candidate) {
        return null;
    }

    @Override
    String getTableName() {
        // Returns the sequence name authdomainseq, the same sequence insertDomain draws ids from.
        return "authdomainseq";
    }

    public AuthDomain createWithId( Integer id)
    {
        // Only the id is set; name and usages stay empty until the entity reads its row.
        AuthDomain domain = new AuthDomain();
        domain.data.id = id;
        domain.close();
        return domain;
    }

    @Override
    AbstractQuery createInsertStatement(AuthDomainData candidate) {
        return buildInsert(candidate);
    }

    @Override
    public AuthDomain get(Integer key) {
        return createWithId(key);
    }
}
