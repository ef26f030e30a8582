/*
 * Builds TokenMailLog entities for the instance cache and the INSERT queries that write new
 * tokenmaillog rows; selecting through this factory is unsupported.
 */
package SourceFile;

import de.talvano.common.Stuff;

class TokenMailLogFactory extends RecordInserter {

    @Override
    String getTableName() {
        return "tokenmaillogseq";
    }

    @Override
    AbstractQuery createSelectStatement(Area2 area2) {
        throw new UnsupportedOperationException();
    }


    @Override
    AbstractQuery createInsertStatement(Object data) {
        return buildInsert((TokenMailLogData) data);
    }

    /**
     * Creates an entity holding only its id and calls close() on it; get delegates here.
     */
    public TokenMailLog createWithId(Integer id) {
        TokenMailLog result = new TokenMailLog();
        result.data.id = id;
        result.close();
        return result;
    }

    /**
     * Binds the encoded email address, token, date and log parameter to placeholders 2 to 5; the
     * encoding matches the decode in fillFromRow.
     */
    AbstractQuery buildInsert(TokenMailLogData data) {
        AbstractQuery stmt = TokenMailLog.DB3.createQuery("INSERT INTO tokenmaillog (id,emailaddress," +
                "token,maildate,logparameter) VALUES (?,?,?,?,?)");
        stmt.setString(2, Stuff.getInstance().encode(data.emailAddress));
        stmt.setString(3, data.token);
        stmt.setTimestamp(4, data.mailDate);
        stmt.setIntParam(5, data.logParameter);
        return stmt;
    }

    /**
     * Lookup hook for the cache; the key must be an Integer.
     */
    @Override
    public KeyedEntity get(Object id) {
        return createWithId((Integer) id);
    }
}
