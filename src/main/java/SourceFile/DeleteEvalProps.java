/*
 * Migration that retires the evalproperties table. It first converts quest.multiperpdf into
 * questMultiPerPdf, with values normalised to "ja" or "nein", and deletes the old key from
 * properties. It then deletes a fixed list of obsolete keys from both evalproperties and
 * properties. After the foreign key to evaluation is dropped, any rows still left in
 * evalproperties are copied into a new orphanevalproperties table without foreign keys. Finally
 * evalproperties is dropped.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeleteEvalProps extends Migration {

	@Override
	public String getName() {
		return "deleteevalprops";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2023, Calendar.MAY, 22, 15, 30).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
		// zuerst quest.multiperpdf nach questMultiPerPdf übernehmen
		migrateQuestMultiPerPdf(connection, dialect);

		deleteObsoleteKeys(connection, dialect);

		// evalproperties wird gedroppt
		dialect.dropConstraintIfExists(connection, "evalproperties", "evalproperties_evaluation_ref");
		// count(*) without GROUP BY returns exactly one row, so the single next() call is enough.
		ResultSet rst = executeQuery3(connection,dialect, "SELECT count(*) FROM evalproperties");
		rst.next();
		// wenn doch einträge in evalproperties sind, dann muss diese Tabelle als orphan weitergeführt werden
		if (rst.getInt(1) > 0) {
			// neue Tabelle ohne Foreign Keys anlegen
			executeUpdate3(connection, dialect, "CREATE TABLE orphanevalproperties ("+
					"  keyrep VARCHAR(50) NOT NULL,"+
					"  evalid INT NOT NULL,"+
					"  value VARCHAR(4000) )");

			// alle Werte aus evalproperties übernehmen
			ResultSet rst2 = executeQuery3(connection, dialect, "SELECT * FROM evalproperties");
			PreparedStatement stmt2 = connection.prepareStatement("INSERT INTO orphanevalproperties (keyrep, evalid, value) VALUES (?,?,?)");
			while (rst2.next()) {
				stmt2.setString(1, rst2.getString("keyrep"));
				stmt2.setInt(2, rst2.getInt("evalid"));
				stmt2.setString(3, rst2.getString("value"));
				stmt2.executeUpdate();
			}
		}
		executeUpdate3(connection, dialect, "DROP TABLE evalproperties");
	}

	/**
	 * These keys are removed before the copy step in migrate, so they never reach
	 * orphanevalproperties.
	 */
	private void deleteObsoleteKeys(final Connection connection, final SqlDialect dialect) throws SQLException {
		List<String> tobeDeleted = List.of("qp_ending_url",
				"user.has.already.generated.preview",
				"user.has.already.configured.online");

		deleteFromEvalProperties(connection, dialect, tobeDeleted);
		deleteFromProperties(connection, dialect, tobeDeleted);
	}


	private void migrateQuestMultiPerPdf(final Connection connection, final SqlDialect dialect) throws SQLException {
		Map<String, String> changedKeywords = new HashMap<>();
		changedKeywords.put("quest.multiperpdf", "questMultiPerPdf");


		// convert receives normalizeBoolean as its value mapping. A key is added to convertedKeys
		// only after convert returns without an exception, and only those keys are later deleted
		// from properties.
		EvalPropertyConverter mover = new EvalPropertyConverter(connection, dialect);
		List<String> convertedKeys = new ArrayList<>();

		for (Map.Entry<String, String> entry : changedKeywords.entrySet()) {
			String key = entry.getKey();
			mover.convert(key, entry.getValue(), this::normalizeBoolean);
			convertedKeys.add(key);
		}

		// alten eintrag löschen
		deleteFromProperties(connection, dialect, convertedKeys);

	}

	private void deleteFromProperties(final Connection connection, final SqlDialect dialect, List<String> keywords) throws SQLException {
		deleteKeys(connection, dialect, "properties", keywords);

	}

	private void deleteFromEvalProperties(final Connection connection, final SqlDialect dialect, List<String> keywords) throws SQLException {
		deleteKeys(connection, dialect, "evalproperties", keywords);

	}

	/**
	 * Builds one DELETE with the first key in WHERE and each further key joined by OR. For the
	 * keys a and b the result is DELETE FROM t WHERE keyrep = 'a' OR keyrep = 'b'. The list must
	 * hold at least one key, because get(0) is read unconditionally.
	 */
	private static void deleteKeys(final Connection connection, final SqlDialect dialect, String tablename, List<String> keywords) throws SQLException {
		StringBuilder sql = new StringBuilder("DELETE FROM " + tablename + " ");
		sql.append("WHERE keyrep = '%s' ".formatted(keywords.get(0)));

		for (int i = 1; i < keywords.size(); i++) {
			final String keyword = keywords.get(i);
			sql.append(" OR keyrep = '%s' ".formatted(keyword));
		}

		executeUpdate3(connection, dialect, sql.toString());
	}

	/**
	 * The match ignores case: "JA" or "True" give "ja", and "Nein" or "FALSE" give "nein". Any
	 * other string throws IllegalArgumentException.
	 */
	private String normalizeBoolean(String val) {
		if (val.equalsIgnoreCase("ja") || val.equalsIgnoreCase(String.valueOf(true))) {
			return "ja";
		}
		else if (val.equalsIgnoreCase("nein") || val.equalsIgnoreCase(String.valueOf(false))) {
			return "nein";
		}
		else {
			throw new IllegalArgumentException("bad boolean property value: " + val);
		}
	}



}
