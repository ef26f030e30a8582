/*
 * Creates indikatorvalue, which stores a value and a standard deviation per indicator,
 * veranstaltung and person referenced by dozentid.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CreateIndicatorValue extends Migration {
    @Override
    public String getName() {
        return "createindicatorvalue";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2015, Calendar.AUGUST, 12, 19, 0).getTime();
    }

    @Override
    public void migrate(final Connection con, final SqlDialect dialect, final MigrationContext context) throws SQLException {
        // The composite key allows one row per indikatorid, veranstaltungid and dozentid. Each of
        // these three columns is a foreign key, so the referenced rows must exist, while maxrawid
        // is a plain integer without a reference.
        executeUpdate3(con, dialect, "CREATE TABLE indikatorvalue ( " +
                " indikatorid     INT NOT NULL," +
                "  veranstaltungid INT NOT NULL," +
                "  dozentid        INT NOT NULL," +
                "  maxrawid        INT NOT NULL," +
                "  indivalue       DOUBLE PRECISION NOT NULL," +
                "  indistddev      DOUBLE PRECISION NOT NULL," +
                "  CONSTRAINT indikatorvalue_pkey PRIMARY KEY (indikatorid, veranstaltungid, dozentid)," +
                "  CONSTRAINT indikatorvalue_indikator_ref FOREIGN KEY (indikatorid) REFERENCES indikator," +
                "  CONSTRAINT indikatorvalue_veranstaltung_ref FOREIGN KEY (veranstaltungid) REFERENCES veranstaltung," +
                "  CONSTRAINT indikatorvalue_person_ref FOREIGN KEY (dozentid) REFERENCES person)"
        );
    }
}
