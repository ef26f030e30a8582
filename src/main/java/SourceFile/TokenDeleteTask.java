/*
 * Deletion task for one access token. It builds the statements that remove the token's rows from
 * three tables by its text form. It reports no pending changes and no blocking references, and
 * after deletion it refreshes the token's authentication domain.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

class TokenDeleteTask implements QuestionTask {

    final AccessToken token;

    TokenDeleteTask(AccessToken token) {
        this.token = token;
    }

    @Override
    public boolean isUnsaved() {
        return false;
    }

    @Override
    public boolean hasNoReferences(Connection c) {
        return true;
    }

    @Override
    public PreparedStatement[] createDeleteStatements(Connection c) throws SQLException {
        // The rows in shortlink and tokenmaillog refer to the token, and their statements come
        // before the one that removes the token row itself.
        PreparedStatement ps1= c.prepareStatement("DELETE FROM shortlink WHERE token=?");
        ps1.setString(1, token.getTextrep());
        PreparedStatement ps2= c.prepareStatement("DELETE FROM tokenmaillog WHERE token=?");
        ps2.setString(1, token.getTextrep());
        PreparedStatement ps3= c.prepareStatement("DELETE FROM token WHERE textrep=?");
        ps3.setString(1, token.getTextrep());
        return new PreparedStatement[] {ps1, ps2, ps3};
    }

    @Override
    public void cleanUp(Connection c) {
        // no action
    }


    @Override
    public void afterDelete() {
        // evict all related tokens in domain
        AccessToken.refreshDomain(token.getAuthDomain());
    }
}
