package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Drops the table tokentyp, deletes the tokens of type 2 and 4 with their auth domains and renumbers
 * the remaining token types.
 */
public class TokenTypToEnum extends Migration {

    @Override
    public String getName() {
        return "tokentyp_to_enum";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2017, Calendar.OCTOBER, 9, 15, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext migrationContext) throws SQLException {

        // drop constrain
        dialect.dropConstraintIfExists(connection, "token", "token_tokentyp_ref");  //$NON-NLS-1$ //$NON-NLS-2$
        dialect.dropSequence(connection, "tokentypseq"); //$NON-NLS-1$
        executeUpdate3(connection, dialect, "DROP TABLE tokentyp");   //$NON-NLS-1$

        PreparedStatement delVA2Domain =
            prepare(connection, dialect, "DELETE FROM va2domain WHERE authdomainid=?");
        PreparedStatement delEVAL2Domain =
            prepare(connection, dialect, "DELETE FROM eval2domain WHERE authdomainid=?");
        PreparedStatement delDomain =
            prepare(connection, dialect, "DELETE FROM authdomain WHERE id=?");

        ResultSet tokensToDeleteRs =
            executeQuery3(connection, dialect, "SELECT authdomainid FROM token WHERE tokentyp=2 OR tokentyp=4");
        // For each token of type 2 or 4, the link rows are deleted before the authdomain row
        // itself.
        while (tokensToDeleteRs.next()) {
            // drop the authdomain of the token and its links
            int authdomainid = tokensToDeleteRs.getInt("authdomainid");
            delVA2Domain.setInt(1, authdomainid);
            delVA2Domain.executeUpdate();

            delEVAL2Domain.setInt(1, authdomainid);
            delEVAL2Domain.executeUpdate();

            delDomain.setInt(1, authdomainid);
            delDomain.executeUpdate();
        }

        // drop the tokens of type 2 and 4
        executeUpdate3(connection, dialect, "DELETE FROM token WHERE tokentyp=2 OR tokentyp=4");  //$NON-NLS-1$  //$NON-NLS-2$

        // update token
        executeUpdate3(connection, dialect, "UPDATE token SET tokentyp=2 WHERE tokentyp=3");  //$NON-NLS-1$ 
        executeUpdate3(connection, dialect, "UPDATE token SET tokentyp=(tokentyp-2) WHERE tokentyp>=5");  //$NON-NLS-1$     
        // This assumes that no type above 7 existed before the update.
        dialect.addConstraint(connection, "token", "tokentyp_valid", "CHECK ((tokentyp >= 1) AND (tokentyp <= 5))"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
