package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

/**
 * Renames mail template names to gender-neutral forms by rewriting a fixed prefix of the name
 * column.
 */
public class GenderMailTemplatesMigration extends Migration {

	@Override
	public @NonNls String getName() {
		return "gender_mailtemplates";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2018, Calendar.DECEMBER, 17, 13, 0).getTime();
	}

	@Override
	public void migrate(Connection aConnection, SqlDialect aDialect, MigrationContext aContext) throws SQLException {
		// The long forms are renamed first and unconditionally; rows with other names are left
		// unchanged.
		executeUpdate3(aConnection, aDialect,
				"UPDATE mailtemplate SET name=REPLACE(name, 'An Dozentinnen und Dozenten: ', 'An Lehrende: ') WHERE name LIKE 'An Dozentinnen und Dozenten: %'");
		// Renames only when the NOT EXISTS subquery finds no matching row. The inner REPLACE reads
		// the outer row's name column, so each row is compared against its renamed form in the
		// same evaluation (the key is name and evalid).
		executeUpdate3(
				aConnection,
				aDialect,
				"UPDATE mailtemplate SET name=REPLACE(name, 'An Dozenten: ', 'An Lehrende: ') WHERE name LIKE 'An Dozenten: %' AND NOT EXISTS (SELECT * FROM mailtemplate t WHERE t.name=REPLACE(mailtemplate.name, 'An Dozenten: ', 'An Lehrende: ') AND t.evalid=mailtemplate.evalid)");
		executeUpdate3(
				aConnection,
				aDialect,
				"UPDATE mailtemplate SET name=REPLACE(name, 'An Teilnehmerinnen und Teilnehmer: ', 'An Teilnehmende: ') WHERE name LIKE 'An Teilnehmerinnen und Teilnehmer: %'");
		// Follows the same guarded pattern as the second statement, applied to the participant
		// prefix.
		executeUpdate3(
				aConnection,
				aDialect,
				"UPDATE mailtemplate SET name=REPLACE(name, 'An Teilnehmer: ', 'An Teilnehmende: ') WHERE name LIKE 'An Teilnehmer: %' AND NOT EXISTS (SELECT * FROM mailtemplate t WHERE t.name=REPLACE(mailtemplate.name, 'An Teilnehmer: ', 'An Teilnehmende: ') AND t.evalid=mailtemplate.evalid)");
	}
}
