/*
 * Replaces the German help text of the ldapResAccInfo result parameter with a longer version. Only
 * rows whose value still equals the old default word for word are changed, so edited texts keep
 * their wording. The new text names the link "Auswertungszugang" and says the listed courses
 * depend on an online status that can be configured per evaluation.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ChangeLdapHelpText extends Migration {
	@Override
	public String getName() {
		return "change_dbparam_result_login_ldap_help";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2022, Calendar.NOVEMBER, 8, 14, 0).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext context) throws SQLException {
		// The escaped quotes are part of the compared text, so the stored value must contain
		// straight double quotes around Auswertungsportal and Veröffentlichen to match.
		String old = "Die Lehrenden gelangen über den Link \"Auswertungsportal\" rechts unten im Web auf eine Anmeldeseite. Hier können sie sich mit ihren normalen LDAP-Anmeldedaten anmelden und erhalten dann Zugang auf alle Auswertungen aller Evaluationen. Dafür muss der Online-Status der Veranstaltung bzw. der Evaluation auf \"Veröffentlichen\" stehen. Die Zuordnung eines Logins zu den Personen geschieht über die E-Mail-Adresse, die im LDAP hinterlegt ist. Eine Lehrperson hat Zugriff auf alle Lehrveranstaltungen, bei denen sie als Hauptlehrperson oder Zusatzlehrperson eingetragen ist.";
		
		String _new = "Die Lehrenden gelangen über den Link \"Auswertungszugang\" rechts unten im Web auf eine Anmeldeseite. Hier können sie sich mit ihren normalen LDAP-Anmeldedaten anmelden und erhalten dann Zugang zu ihren Auswertungen. Aufgelistet werden dabei alle Veranstaltungen mit einem Online-Status, der dem je Evaluation konfigurierbaren gewünschten Status entspricht (nur die mit Status \"Ergebnisse veröffentlichen\", oder auch die mit Status \"Durchführen\" oder überhaupt alle inklusive \"Nicht im Portal\"). Die Zuordnung eines Logins zu den Personen geschieht über die E-Mail-Adresse, die im LDAP hinterlegt ist. Ein Lehrender hat Zugriff auf seine Auswertungen von Veranstaltungen, bei denen er oder sie als Lehrperson eingetragen, oder in den Zusatzlehrenden enthalten ist.";
		
		// Parameter 1 is the new text and parameter 3 the old one. Any difference in spacing,
		// quotes or umlaut encoding between this literal and the stored value means no row is
		// updated, and executeUpdate just returns 0 without error.
		PreparedStatement prep = prepare(connection, sqlDialect, "UPDATE resultparam SET value=? WHERE keyrep=? AND value=?");
		prep.setString(1, _new);
		prep.setString(2, "ldapResAccInfo");
		prep.setString(3, old);
		prep.executeUpdate();
	}
}
