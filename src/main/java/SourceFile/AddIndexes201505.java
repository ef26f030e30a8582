/*
 * Passes participant.token to setColumnDefaultImpl, then drops token_textrep_upper and passes
 * token_textrep_upper_idx with the same column and expression.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AddIndexes201505 extends Migration {
    
    @Override
    public String getName() {
        return "addindexes201505";
    }
    
    @Override
    public Date getDate() {
        return new GregorianCalendar(2015,Calendar.JUNE,4,21,0).getTime();
    }
    
    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        dialect.setColumnDefaultImpl(connection,"participant_token_idx", "participant","token",null);
        // Both this drop and the next call pass the template UPPER($$) along with the column
        // textrep, instead of the null used for plain column lists.
        dialect.dropIndex(connection,"token_textrep_upper","token","textrep","UPPER($$)");
        dialect.setColumnDefaultImpl(connection,"token_textrep_upper_idx", "token","textrep","UPPER($$)");
    }
}
