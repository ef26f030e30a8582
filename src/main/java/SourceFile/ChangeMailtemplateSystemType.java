/*
 * Reclassifies a fixed list of built-in mail templates: every mailtemplate row whose name is in
 * the list and whose type is '0' gets type '2'. The names are joined into one parenthesised OR
 * clause and sent as a single UPDATE through executeUpdate3. Rows of any other type are left
 * alone, so a second run changes nothing.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class ChangeMailtemplateSystemType extends Migration {
	@Override
	@NonNls
	public String getName() {
		return "change_mailtemplate_system_type";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2022, Calendar.AUGUST, 2, 16, 59).getTime();
	}

	@Override
	public void migrate(final Connection con, final SqlDialect dialect, final MigrationContext context)
			throws SQLException {
		final String[] systemtemplatelist = new String[] { "Aufgaben: Archivierungshinweis",
				"Aufgaben: Inaktive Konten melden", "Aufgaben: Problematische Aufgaben melden",
				"Aufgaben: Hinweis zu aktiven Aufgaben", "An Lehrende: Voransicht der Fragebögen online verfügbar",
				"An Lehrende: Die Online-Evaluation hat begonnen", "An Lehrende: Ihr Fragebogen zur Evaluation",
				"An Lehrende: Tokens für Ihre Veranstaltung", "An Lehrende: Tokens für mehrere Veranstaltungen",
				"An Teilnehmende: Die Evaluation hat begonnen (inkl. Token)",
				"An Teilnehmende: Die Evaluation hat begonnen (inkl. Veranstaltungsuniversaltoken)",
				"An Lehrende: Universaltoken für Ihre Veranstaltung",
				"An Teilnehmende: Erinnerung an die Evaluation (inkl. Token)",
				"An Lehrende: Die Ergebnisse der Evaluation sind verfügbar",
				"An Lehrende: Ihr interaktives Ergebnis", "An Teilnehmende: Die Ergebnisse sind online abrufbar",
				"An anonyme Befragte Zugangsdaten senden", "Anonyme Befragte an die Teilnahme erinnern",
				"An bekannte Befragte Zugangsdaten senden", "An bekannte Befragte Zugangsdaten senden (ohne Anrede)",
				"Bekannte Befragte an die Teilnahme erinnern",
				"Bekannte Befragte an die Teilnahme erinnern (ohne Anrede)", "Gesamtauswertung der Befragung versenden",
				"Detailauswertung der Befragung versenden (Welle)",
				"Detailauswertung der Befragung versenden (Kategorie)",
				"Rohdatenexport der Befragung versenden (Welle)", "Rohdatenexport der Befragung versenden (Kategorie)",
				"Aufgaben: Rücklaufbericht", "Aufgaben: Rücklaufbericht (Wellen/Kategorien)",
				"Aufgaben: Unterevaluierte Lehrende", "Aufgaben: Abgerufene Prüfungen löschen",
				"Aufgaben: Erinnerung an Prüfende", "Aufgaben: Überblick für Verantwortliche" };
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("(");
		for (String name : systemtemplatelist) {
			// On the first pass the builder holds only "(", so the first name gets no leading OR.
			// For names A and B the clause becomes (name='A' OR name='B'). Names are inlined as
			// quoted literals.
			String newsb = (sBuilder.length() == 1) ? "name='" + name + "'" : " OR name='" + name + "'";
			sBuilder.append(newsb);
		}
		sBuilder.append(")");
		// The parentheses matter: AND binds tighter than OR, so without them every name after the
		// first would be retyped whatever its current type.
		executeUpdate3(con, dialect, "UPDATE mailtemplate SET type='2' WHERE type='0' AND " + sBuilder);
	}
}
