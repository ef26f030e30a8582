/*
 * Adds housenumber and faxnumber columns to participant and, for each distinct id in
 * evaluationatt, stores the attributes partcol_13 and partcol_14 with the value 'false'.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AddHouseAndFaxToParticipants extends Migration {

    @Override
    public String getName() {
        return "addhouseandfax2participants";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2014,Calendar.JUNE,2,18,30).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        executeUpdate3(connection,dialect, "ALTER TABLE participant ADD COLUMN housenumber VARCHAR");
        executeUpdate3(connection,dialect, "ALTER TABLE participant ADD COLUMN faxnumber VARCHAR");
        // The value 'false' is written into the SQL, so only id and attid are bound for each
        // insert.
        PreparedStatement stm = prepare(connection, dialect, "INSERT INTO evaluationatt(id,attid,att) VALUES(?,?,'false')");
        ResultSet rs = executeQuery3(connection,dialect, "SELECT DISTINCT(id) FROM evaluationatt");
        while (rs.next()) {
            // The id stays bound across both executes and only attid changes, which gives two rows
            // per distinct id: id 5 gets (5,partcol_13,false) and (5,partcol_14,false).
            stm.setInt(1, rs.getInt(1));
            stm.setString(2, "partcol_13"); // house
            stm.executeUpdate();
            stm.setString(2, "partcol_14"); // faxnumber
            stm.executeUpdate();
        }
    }
}
