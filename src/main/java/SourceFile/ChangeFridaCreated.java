/*
 * Renames the labels "__Erzeugt am" and "__Erzeugt von" to "__Erstellt am" and "__Erstellt von" in
 * four places. These are the attid column of the string and date attribute tables, every
 * fachmetadata value, and the att text of fachatt rows for two view-configuration attids. For the
 * two text columns, each distinct value is read, rewritten in Java with String.replace, and
 * written back by an UPDATE matched on the old value, so all rows sharing that value change
 * together.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ChangeFridaCreated extends Migration {
	@Override
	public String getName() {
		return "change_frida_created";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2023, Calendar.SEPTEMBER, 19, 14, 17).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext context) throws SQLException {
		PreparedStatement prep = prepare(connection, sqlDialect, "UPDATE fragenkatalogattstring SET attid=? WHERE attid=?");
		prep.setString(1, "__Erstellt von");
		prep.setString(2, "__Erzeugt von");
		prep.executeUpdate();
		
		prep = prepare(connection, sqlDialect, "UPDATE fragenkatalogattdate SET attid=? WHERE attid=?");
		prep.setString(1, "__Erstellt am");
		prep.setString(2, "__Erzeugt am");
		prep.executeUpdate();
		
		PreparedStatement update = prepare(connection, sqlDialect, "UPDATE fachmetadata SET value=? WHERE value=?");
		
		// DISTINCT yields one UPDATE per different value rather than one per row.
		ResultSet rs = prepare(connection, sqlDialect, "SELECT DISTINCT(value) FROM fachmetadata").executeQuery();
		while (rs.next()) {
			String v = rs.getString(1);
			
			// A value containing neither label is written back unchanged, so the UPDATE runs but
			// leaves the text as it was.
			update.setString(1, v.replace("__Erzeugt am", "__Erstellt am")
					.replace("__Erzeugt von", "__Erstellt von"));
			
			update.setString(2, v);
			update.executeUpdate();
		}
		
		
		// The UPDATE repeats the attid filter of the SELECT, so rows with the same att text under
		// other attids stay as they are.
		PreparedStatement updateFachattAtt = prepare(connection, sqlDialect, "UPDATE fachatt SET att=? WHERE att=? AND (attid='fridaInspViewConf' OR attid='fridaPoolViewConf')");

		rs = prepare(connection, sqlDialect, "SELECT DISTINCT(att) FROM fachatt WHERE attid='fridaInspViewConf' OR attid='fridaPoolViewConf'").executeQuery();
		while (rs.next()) {
			String v = rs.getString(1);
			
			updateFachattAtt.setString(1, v.replace("__Erzeugt am", "__Erstellt am")
					.replace("__Erzeugt von", "__Erstellt von"));
			
			updateFachattAtt.setString(2, v);
			updateFachattAtt.executeUpdate();
		}
	}
}
