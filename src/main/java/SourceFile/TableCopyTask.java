package SourceFile;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class copies data from one database to another. It uses custom SQL queries to do
 * this, and calls overridable methods to change the copied data.
 */
public abstract class TableCopyTask extends ActionTask {
	private static final Logger logger = Logger.getLogger(TableCopyTask.class.getName());

	protected DatabaseConfig sourceConfig;
	protected DatabaseConfig targetConfig;
	protected Connection sourceConnection;
	protected Connection targetConnection;

	private static Connection openConnection(DatabaseConfig config) throws DatabaseException, SQLException {
		try {
			Class.forName(config.getDriverName());
		} catch (ClassNotFoundException e) {
			throw new DatabaseException("Database driver not found!", e);
		}

		Connection result = DriverManager.getConnection(config.getDatabase(), config.toProperties());
		// Autocommit is off, so all copied rows are committed together by the single commit after
		// the loop.
		result.setAutoCommit(false);
		return result;
	}

	@Override
	public void execute() throws DataException {

		try {
			sourceConnection = openConnection(sourceConfig);
			targetConnection = openConnection(targetConfig);
			targetConnection.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE); // ensure we can not get phantom insert/update DB errors ...

			createSchema();

			ArrayList<SchemaMigration> migrations = new ArrayList<>();

			migrations.add(new SequenceMigration(this, "fach"));

			// evaluation
			migrations.add(new GlobalEvaluationTable(this));
			migrations.add(new EvaluationTable(this));

			migrations.add(new SimpleTable(this, "evaluationlanguages"));
			migrations.add(new SimpleTable(this, "evaluationatt"));

			// fragen
			migrations.add(new SequenceMigration(this, "fragenkatalog"));
			migrations.add(new SequenceMigration(this, "antwortrange"));

			migrations.add(new SimpleTable(this, "antwortalt"));
			migrations.add(new SimpleTable(this, "antwortrangei18n"));

			// questionblock references itself; its constraint is dropped while copying
			migrations.add(new QuestionBlockTable(this));

			migrations.add(new SimpleTable(this, "questionblockatt"));

			migrations.add(new SequenceMigration(this, "frage"));

			migrations.add(new SimpleTable(this, "fragei18n"));
			migrations.add(new SimpleTable(this, "frageatt"));

			migrations.add(new SimpleTable(this, "filterquestion"));
			migrations.add(new SimpleTable(this, "filteranswer"));

			migrations.add(new SimpleTable(this, "fragenkatalogi18n"));
			migrations.add(new SimpleTable(this, "fragenkatalogatt"));

			migrations.add(new SequenceMigration(this, "sekretariat"));

			migrations.add(new SequenceMigration(this, "person"));
			migrations.add(new SimpleTable(this, "personatt"));

			migrations.add(new SequenceMigration(this, "vatyp"));

			migrations.add(new SequenceMigration(this, "category"));
			migrations.add(new SimpleTable(this, "categoryatt"));

			migrations.add(new SequenceMigration(this, "webbox"));

			migrations.add(new SimpleTable(this, "pagetowebbox"));
			migrations.add(new SimpleTable(this, "evalpagetowebbox"));

			migrations.add(new SequenceMigration(this, "veranstaltung"));

			migrations.add(new SimpleTable(this, "veranstaltunglanguages"));

			migrations.add(new SequenceMigration(this, "authdomain"));

			migrations.add(new SimpleTable(this, "eval2domain"));
			migrations.add(new SimpleTable(this, "va2domain"));

			migrations.add(new TokenConstraintMigration(this));

			migrations.add(new SimpleTable(this, "isttutor"));
			migrations.add(new SimpleTable(this, "istmoeglich"));
			migrations.add(new SimpleTable(this, "wurdebenutzt"));

			migrations.add(new NamedTable(this, "mailtemplate"));

			migrations.add(new SequenceMigration(this, "participant"));

			migrations.add(new SimpleTable(this, "participantsurveyevent"));
			migrations.add(new SimpleTable(this, "participantsurveyparked"));

			migrations.add(new SequenceMigration(this, "personmaillog"));
			migrations.add(new SequenceMigration(this, "tokenmaillog"));

			migrations.add(new RawDataVlTable(this));

			migrations.add(new SimpleTable(this, "rawdatastate"));

			migrations.add(new NamedTable(this, "scans"));
			migrations.add(new NamedTable(this, "documents"));
			migrations.add(new NamedTable(this, "rawdata"));

			migrations.add(new SimpleTable(this, "rawdataperson"));

			migrations.add(new SequenceMigration(this, "kommentar"));

			migrations.add(new NamedTable(this, "resultparam"));

			migrations.add(new SimpleTable(this, "auth"));
			migrations.add(new SimpleTable(this, "istdozent"));

			migrations.add(new SimpleTable(this, "defaultcatalog"));
			migrations.add(new SimpleTable(this, "vatokatalog"));
			migrations.add(new SimpleTable(this, "linkedcatalogs"));
			migrations.add(new SimpleTable(this, "vaatt"));

			migrations.add(new NamedTable(this, "imagecomment"));
			migrations.add(new NamedTable(this, "tombola"));
			migrations.add(new SimpleTable(this, "questionimage"));

			migrations.add(new SequenceMigration(this, "questionnare"));

			migrations.add(new SequenceMigration(this, "gewinn"));

			migrations.add(new SequenceMigration(this, "indikator"));
			migrations.add(new SimpleTable(this, "indikatortofragen"));
			migrations.add(new SimpleTable(this, "indikatoratt"));

			migrations.add(new SimpleTable(this, "evalimage"));

			migrations.add(new SequenceMigration(this, "stampfield"));

			migrations.add(new SequenceMigration(this, "questionnairestampfield"));

			migrations.add(new NamedTable(this, "shortlink"));

			migrations.add(new SimpleTable(this, "indikatori18n"));
			migrations.add(new SimpleTable(this, "indikatorvalue"));

			migrations.add(new SimpleTable(this, "webboxi18n"));
			migrations.add(new SimpleTable(this, "questionnaireatt"));

			migrations.add(new SequenceMigration(this, "mailsetting"));
			migrations.add(new SequenceMigration(this, "serverjob"));
			migrations.add(new SequenceMigration(this, "serverjoblog"));

			preCopy();

			for (int i = 0; i < migrations.size(); i++) {
				SchemaMigration migration = migrations.get(i);

				logger.log(Level.FINE, "Verarbeite tabelle: " + migration.tableName);

				// let's estimate the number of rows to be processed by just
				// counting
				int amount = 1;
				// The row count is only used for progress reporting; an empty table gives 0.
				try (ResultSet rs = sourceConnection.createStatement().executeQuery(
						"SELECT count(*) FROM " + migration.tableName)) {
					rs.next();
					amount = rs.getInt(1);
				}

				// the SchemaMigration may patch the schema on the target
				// database temporarilly in order to make the process work.
				// Call the undo method to reverse these changes.
				migration.undo(targetConnection);

				int rowsInserted = 0;
				try (ResultSet rs = sourceConnection.createStatement()
						.executeQuery("SELECT * FROM " + migration.tableName)) {

					// read the column names and create an appropriate "INSERT
					// INTO" SQL statement
					List<String> columns = readColumnNames(rs);
					PreparedStatement dest = prepareInsert(migration, columns);

					// read the column types of the target database in order to
					// be able to cast to the right type
					HashMap<String, Integer> types = readColumnTypes(migration);

					// copy content into the target database
					while (rs.next()) {
						HashMap<String, Object> transactionData = new HashMap<>();

						// read all the data of the current row in one go.
						for (int c = 0; c < columns.size(); c++) {
							String col = columns.get(c);
							Object data = rs.getObject(c + 1);

							transactionData.put(col, data);
						}

						// overridable: check if this row may be skipped.
						if (shouldSkipRow(migration, transactionData)) {
							continue;
						}

						// Skipped rows are not counted, so progress may never reach the estimated
						// amount.
						fireProgress(rowsInserted++, amount, "Verarbeite Tabelle", migration.tableName);

						// insert the current row
						insertRow(columns, types, dest, transactionData);
					}
				}

				// the SchemaMigration may patch the schema on the target
				// database temporarilly in order to make the process work.
				// Call the apply method to put back these changes.
				migration.apply(targetConnection);
			}

			targetConnection.commit();

			postCopyTables(migrations);

			postCopy();

		} catch (DatabaseException e) {
			throw new DataException("Verbindungsaufbau fehlgeschlagen.", e);
		} catch (SQLException | IOException e) {
			throw new DataException("Datenbankzugriff fehlgeschlagen.", e);
		}

		logger.log(Level.FINE, "Done");
	}

	/**
	 * Called just before the copy process begins
	 */
	protected abstract void preCopy() throws SQLException;

	/**
	 * Called after all tables have been migrated
	 */
	protected abstract void postCopyTables(ArrayList<SchemaMigration> migrations) throws SQLException;

	/**
	 * Called before each row will be inserted
	 */
	protected boolean shouldSkipRow(SchemaMigration s, HashMap<String, Object> trans) {
		if (s.tableName.equals("fach")) {
			// The row of "fach" whose id is 1 is skipped; a null id here would throw.
			if (trans.get("id").toString().equals("1")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Called once, before the copy process
	 */
	abstract void createSchema() throws IOException, SQLException;

	/**
	 * @return a list of mapped column names
	 */
	private List<String> readColumnNames(ResultSet rs) throws SQLException {
		List<String> result = new ArrayList<>();
		ResultSetMetaData md = rs.getMetaData();
		for (int i = 0; i < md.getColumnCount(); i++) {
			String colName = md.getColumnName(i + 1);
			result.add(mapColumnName(colName));
		}
		return result;
	}

	/**
	 * @return a mapping of column names to column types
	 */
	private HashMap<String, Integer> readColumnTypes(SchemaMigration s) throws SQLException {
		HashMap<String, Integer> result = new HashMap<>();
		DatabaseMetaData metaData = targetConnection.getMetaData();
		try (ResultSet destColumns = metaData.getColumns(null, null, mapTableName(s.tableName), null)) {
			while (destColumns.next()) {
				// Keys are lowercased; column names that are looked up in this map must be
				// lowercase too, or the type is null.
				result.put(destColumns.getString("COLUMN_NAME").toLowerCase(), destColumns.getInt("DATA_TYPE"));
			}
		}
		return result;
	}

	/**
	 * Prepares the INSERT statement required to copy data from the source
	 * database into the target database
	 */
	private PreparedStatement prepareInsert(SchemaMigration s, List<String> columns) throws SQLException {
		StringBuilder sb = new StringBuilder();

		sb.append("INSERT INTO ");
		// The unmapped source table name is used here, while column types are read through the
		// mapped name.
		sb.append(s.tableName);
		sb.append(" (");
		for (String column : columns) {
			// The columns "min" and "max" are quoted so they can be used as identifiers.
			if (column.equals("min")) {
				sb.append("\"min\"");
			} else if (column.equals("max")) {
				sb.append("\"max\"");
			} else {
				sb.append(column);
			}
			sb.append(",");
		}
		// Removes the trailing comma; an empty column list would yield invalid SQL.
		sb.delete(sb.length() - 1, sb.length());

		sb.append(") VALUES (");
		for (int i = 0; i < columns.size(); i++) {
			sb.append("?");
			sb.append(",");
		}
		sb.delete(sb.length() - 1, sb.length());
		sb.append(")");
		return targetConnection.prepareStatement(sb.toString());
	}

	/**
	 * Performs the actual row insert using the given data
	 */
	private void insertRow(List<String> columns, HashMap<String, Integer> types, PreparedStatement dest,
			HashMap<String, Object> trans) throws SQLException {
		int idx = 1;
		for (String column : columns) {
			Integer type = types.get(column);
			Object val = trans.get(column);
			if (val == null) {
				// Each row reuses the same prepared statement, so every parameter index is set
				// again.
				dest.setNull(idx++, type);
			} else {
				dest.setObject(idx++, val, type);
			}
		}

		// print out the current transaction for debugging
		String sql = dest.toString();
		logger.log(Level.FINE, "Executing: " + sql);

		dest.execute();
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	abstract String mapColumnName(String column);

	abstract String mapTableName(String tableName);

	protected abstract void postCopy() throws DataException;
}
