/*
 * Creates four typed attribute tables for catalogs (string, date, integer and double), each keyed
 * by catalog id plus attribute name. It also creates a fachmetadata table that holds timestamped
 * text entries per fach along with their creator. The five statements run one after another
 * through executeUpdate3, so a failure stops the creates that follow it.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class FachMetadataMigration extends Migration {
  @Override
  public @NonNls String getName() {
    return "add_fach_metadata";
  }

  @Override
  public Date getDate() {
    return new GregorianCalendar(2022, Calendar.OCTOBER, 13, 17, 30).getTime();
  }

  @Override
  public void migrate(Connection db, SqlDialect dialect, MigrationContext ctx)
      throws SQLException {
    // The primary key (id, attid) gives each catalog at most one value per attribute name in each
    // table; attid may be up to 200 characters long.
    executeUpdate3(db,
                   dialect,
                   "CREATE TABLE fragenkatalogattstring (\n" +
                   "  id    INT          NOT NULL,\n" +
                   "  attid VARCHAR(200) NOT NULL,\n" +
                   "  att   VARCHAR(max) NOT NULL,\n" +
                   "  CONSTRAINT fragenkatalogattstring_pkey PRIMARY KEY (id, attid),\n" +
                   "  CONSTRAINT fragenkatalogattstring_fragenkatalog_ref FOREIGN KEY (id) REFERENCES fragenkatalog\n" +
                   ");\n");
    executeUpdate3(db,
                   dialect,
                   "CREATE TABLE fragenkatalogattdate (\n" +
                   "  id    INT          NOT NULL,\n" +
                   "  attid VARCHAR(200) NOT NULL,\n" +
                   "  att   TIMESTAMP    NOT NULL,\n" +
                   "  CONSTRAINT fragenkatalogattdate_pkey PRIMARY KEY (id, attid),\n" +
                   "  CONSTRAINT fragenkatalogattdate_fragenkatalog_ref FOREIGN KEY (id) REFERENCES fragenkatalog\n" +
                   ");\n");
    // Here att is BIGINT, so integer values beyond the INT range used for the ids can be stored.
    executeUpdate3(db,
                   dialect,
                   "\n" +
                   "CREATE TABLE fragenkatalogattint (\n" +
                   "  id    INT          NOT NULL,\n" +
                   "  attid VARCHAR(200) NOT NULL,\n" +
                   "  att   BIGINT       NOT NULL,\n" +
                   "  CONSTRAINT fragenkatalogattint_pkey PRIMARY KEY (id, attid),\n" +
                   "  CONSTRAINT fragenkatalogattint_fragenkatalog_ref FOREIGN KEY (id) REFERENCES fragenkatalog\n" +
                   ");\n");
    // Unlike the other three attribute tables, att carries no NOT NULL, so a double attribute may
    // be stored as null.
    executeUpdate3(db,
                   dialect,
                   "CREATE TABLE fragenkatalogattdouble (\n" +
                   "  id    INT              NOT NULL,\n" +
                   "  attid VARCHAR(200)     NOT NULL,\n" +
                   "  att   DOUBLE PRECISION,\n" +
                   "  CONSTRAINT fragenkatalogattdouble_pkey PRIMARY KEY (id, attid),\n" +
                   "  CONSTRAINT fragenkatalogattdouble_fragenkatalog_ref FOREIGN KEY (id) REFERENCES fragenkatalog\n" +
                   ");\n");
    // No primary key is declared, so a fach can have any number of entries, even identical ones.
    // id must match an existing fach row.
    executeUpdate3(db,
                   dialect,
                   "CREATE TABLE fachmetadata (\n" +
                   "   id       INT           NOT NULL,\n" +
                   "   value    VARCHAR(MAX)  NOT NULL,\n" +
                   "   created  TIMESTAMP     NOT NULL,\n" +
                   "   creator  VARCHAR(50)   NOT NULL,\n" +
                   "   CONSTRAINT fachmetadata_fach_ref FOREIGN KEY (id) REFERENCES fach (id)\n" +
                   ")\n");

  }
}
