/*
 * Replaces the id-based key of kommentar with a composite primary key over rawdataid, frageid,
 * antwortid, person and layer. Along the way it drops the kommentarseq sequence and the id column.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

public class RemoveKommentarSeqMigration extends Migration {
  public static final Logger logger = Logger.getLogger(RemoveKommentarSeqMigration.class.getName());

  @Override
  public @NonNls String getName() {
    return "remove_kommentar_seq";
  }

  @Override
  public Date getDate() {
    return new GregorianCalendar(2021, Calendar.JUNE, 18, 12, 0).getTime();
  }

  @Override
  public void migrate(Connection connection, SqlDialect dialect, MigrationContext ctx) throws SQLException {
    dialect.dropSequence(connection, "kommentarseq");
    // The old primary key must go before id is dropped. The unique constraint over the new key
    // columns may be absent and is also removed first.
    dialect.dropConstraint(connection, "kommentar", "kommentar_pkey");
    dialect.dropConstraintIfExists(connection, "kommentar", "kommentar_rawdataid_frageid_antwortid_person_layer_unique");
    executeUpdate3(connection, dialect, "ALTER TABLE kommentar DROP COLUMN id");
    // Adding this key fails if existing rows repeat the same five-column combination.
    executeUpdate3(connection, dialect, "ALTER TABLE kommentar ADD CONSTRAINT kommentar_pkey PRIMARY KEY(rawdataid, frageid, antwortid, person, layer)");
  }
}
