/*
 * Creates the sequence degreeseq, starting at one, and two tables: degree, whose rows each
 * reference one evaluation, and va2degree, which links a veranstaltung to a degree with a place
 * value.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CreateDegreeTable extends Migration {
    @Override
    public String getName() {
        return "degree_table";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2012, Calendar.NOVEMBER, 18, 8, 30).getTime();
    }

    @Override
    public void migrate(final Connection con, final SqlDialect dialect, final MigrationContext context) throws SQLException {
        dialect.createSequenceStartingAtOne(con, "degreeseq");

        executeUpdate3(con, dialect,
                "CREATE TABLE degree (" + "id INT NOT NULL," + "evalid INT NOT NULL," + "name VARCHAR NOT NULL," + "shortname VARCHAR NOT NULL," +
                        "CONSTRAINT degree_evaluation_ref FOREIGN KEY(evalid) REFERENCES evaluation," + "CONSTRAINT degree_pkey PRIMARY KEY(id))");

        // degree is created first because va2degree's degreeid foreign key references it. The
        // composite primary key allows each degree at most once per veranstaltung.
        executeUpdate3(con, dialect,
                "CREATE TABLE va2degree (" + "veranstaltungid INT NOT NULL," + "degreeid INT NOT NULL," + "place INT NOT NULL," +
                        "CONSTRAINT va2degree_pkey PRIMARY KEY(veranstaltungid, degreeid)," +
                        "CONSTRAINT va2degree_veranstaltung_ref FOREIGN KEY(veranstaltungid) REFERENCES veranstaltung," + "CONSTRAINT va2degree_degree_ref FOREIGN KEY(degreeid) REFERENCES degree)");
    }
}
