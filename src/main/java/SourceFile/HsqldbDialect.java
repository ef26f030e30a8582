/*
 * Adapts the program's generic SQL to HSQLDB. The constructor hands the type and keyword rewrites
 * to SqlDialect, whose applyRules runs them before this class's own regex passes for sequences,
 * VARCHAR lengths, case-function indexes and cached tables. Sequence helpers use the shared
 * connection from Initializer.getDbmsConfig(), while schema changes run on the Connection passed
 * in. The statement builders return arrays that SqlDialect's final methods run in order through
 * executeUpdates, which skips null entries.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;

public class HsqldbDialect extends SqlDialect {
	private final static Logger logger = Logger.getLogger(HsqldbDialect.class.getName());
	/**
	 * Each pair is a regex and its replacement. The base applyRules compiles each regex
	 * case-insensitively, lets whitespace match any run of whitespace, and applies the pairs in
	 * this order.
	 */
	@NonNls
	private static final String[][] typeRewrites = {
			{"BYTEA", "LONGVARBINARY"},
			{"VARCHAR\\(MAX\\)", "LONGVARCHAR"},
			{"grouping", "\"GROUPING\""}, //grouping is a reserved word in this db
	};
	/**
	 * Runs before nextvalPattern so that a whole select nextval('s') query becomes a call rather
	 * than leaving select in front. Group 1 is the name without quotes or parenthesis.
	 */
	@NonNls
	private static final Pattern selectNextvalPattern = Pattern.compile("select nextval\\('?([^')]*)'?\\)", Pattern.CASE_INSENSITIVE);
	@NonNls
	private static final Pattern nextvalPattern = Pattern.compile("nextval\\('?([^')]*)'?\\)", Pattern.CASE_INSENSITIVE);
	@NonNls
	private static final Pattern createSequencePattern = Pattern.compile("CREATE SEQUENCE (.*);", Pattern.CASE_INSENSITIVE);
	/**
	 * The match includes the character after VARCHAR, and LONG$0 writes it back. So "name
	 * VARCHAR," becomes "name LONGVARCHAR,", while VARCHAR(50) stays. LONGVARCHAR from
	 * typeRewrites is not matched again, since G precedes its VARCHAR.
	 */
	@NonNls
	private static final Pattern createInsertTypePattern = Pattern.compile("(?<=\\s)VARCHAR(?:$|[^(])", Pattern.CASE_INSENSITIVE);
	@NonNls
	private static final Pattern createTablePattern = Pattern.compile("CREATE TABLE ([^( ]*)(.*)", Pattern.CASE_INSENSITIVE);
	@NonNls
	private static final String[] cachedTableNames = {"imagecomment", "documents", "questionimage"};
	@NonNls
	private static final Pattern createIndexPattern = Pattern.compile("CREATE INDEX.*(UPPER|LOWER)\\(.*", Pattern.CASE_INSENSITIVE);


	public HsqldbDialect() {
		super(typeRewrites);
	}

	/**
	 * The sequence name is pasted into the SQL. The method returns 0 when the call yields no row.
	 */
	public int nextSequenceValue(String sequenceName) {
		try (AbstractQuery stm = Initializer.getDbmsConfig().prepareStatement("CALL NEXT VALUE FOR " + sequenceName);) {
			ResultSetWrapper rs = stm.executeQuery();
			if (rs.next()) {
				return rs.getInt(1);
			} else {
				return 0;
			}
		}
	}

	/**
	 * Reads next_value without advancing the sequence. The name is upper-cased because HSQLDB
	 * stores unquoted identifiers in upper case. An unknown sequence gives 0.
	 */
	@NonNls
	public int currentSequenceValue(@NonNls String sequence) {
		try (AbstractQuery stm = Initializer.getDbmsConfig().prepareStatement("SELECT next_value FROM INFORMATION_SCHEMA.SEQUENCES WHERE sequence_name=?")) {
			stm.setString(1, sequence.toUpperCase());
			ResultSetWrapper rs = stm.executeQuery();
			if (rs.next()) {
				return rs.getInt(1);
			} else {
				return 0;
			}
		}
	}

	/**
	 * A value of zero or below is ignored.
	 */
	public void restartSequence(@NonNls String sequenceName, int value) {
		if (value > 0) {
			Initializer.getDbmsConfig().executeUpdate("ALTER SEQUENCE " + sequenceName + " RESTART WITH " + value);
		}
	}

	public String applyRules(String sql) {
		String appliedRules = super.applyRules(sql);
		if (Stuff.isEmpty(appliedRules, true))
			return appliedRules;

		// "select nextval('s')" becomes "call next value for s"; a nextval(s) inside an INSERT
		// becomes next value for s.
		String filteredSql = selectNextvalPattern.matcher(appliedRules).replaceAll("call next value for $1");
		filteredSql = nextvalPattern.matcher(filteredSql).replaceAll("next value for $1");

		// contains is case-sensitive and checks the whole input, so one START WITH anywhere leaves
		// every CREATE SEQUENCE unchanged.
		if (!filteredSql.contains("START WITH")) {
			//Sequences without START WITH get START WITH 1
			filteredSql = createSequencePattern.matcher(filteredSql).replaceAll("CREATE SEQUENCE $1 START WITH 1;");
		}

		filteredSql = createInsertTypePattern.matcher(filteredSql).replaceAll("LONG$0");

		//Filter indices on upper/lower case columns
		Matcher mp = createIndexPattern.matcher(filteredSql);
		// matches needs the whole statement to fit the pattern. Such an index on UPPER or LOWER is
		// dropped by returning an empty string.
		if (mp.matches()) {
			return "";
		}

		// For "CREATE TABLE documents (id INT)", group 1 is documents, giving "CREATE CACHED TABLE
		// documents  (id INT)". Non-matching input keeps its whole lowercased text.
		String tableName = createTablePattern.matcher(filteredSql).replaceAll("$1").toLowerCase();
		for (String cachedTableName : cachedTableNames) {
			// The listed tables are created as CACHED tables
			if (cachedTableName.equals(tableName)) {
				filteredSql = createTablePattern.matcher(filteredSql).replaceAll("CREATE CACHED TABLE $1 $2");
				break;
			}
		}
		logger.log(Level.FINE, "post-filterCreator(): " + filteredSql);

		return filteredSql;
	}

	public String currentTimestampSql() {
		return "CALL current_timestamp";
	}

	public String driverClassName() {
		return "org.hsqldb.jdbc.JDBCDriver";
	}

	public String applyLimit(@NonNls String sql, int maxRows) {
		return sql + " LIMIT " + maxRows;
	}

	/**
	 * paginate("SELECT * FROM t", 10, 20, "id", false) gives "SELECT * FROM t ORDER BY id DESC
	 * LIMIT 10 OFFSET 20", so the input carries no ORDER BY of its own.
	 */
	public String paginate(@NonNls String sql, int limit, int offset, String orderCol, boolean ascendOrder) {
		return sql + " ORDER BY " + orderCol + (ascendOrder ? "" : " DESC") + " LIMIT " + limit + " OFFSET " + offset;
	}

	/**
	 * Output is " CONCAT(a,b,c) ". A null varargs array gives just the two arguments.
	 */
	@NonNls
	public String concatSql(String firstArg, String secArg, String... otherArgs) {
		StringBuilder sb = new StringBuilder(" CONCAT(");
		sb.append(firstArg).append(",").append(secArg);

		if (otherArgs != null) {
			for (String otherArg : otherArgs) {
				sb.append(",").append(otherArg);
			}
		}
		sb.append(") ");
		return sb.toString();
	}


	/**
	 * Backslashes are doubled first so that the escapes added for _ and % are not doubled too.
	 * "5%_a\b" becomes "5\%\_a\\b", using the escape character named by likeEscapeClause.
	 */
	public String escapeLike(String str) {
		return str
				.replace("\\", "\\\\")
				.replace("_", "\\_")
				.replace("%", "\\%");
	}

	public String likeEscapeClause() {
		return " ESCAPE '\\'";
	}

	public void shutdown() {
		// SHUTDOWN COMPACT closes the database itself, so later statements through the same
		// database fail. A database that an HSQLDB server serves to other programs too stays open.
		if (!Initializer.getDbmsConfig().getConfig().getUrl().matches("jdbc:hsqldb:(hsqls?|https?)://.*")) {
			Initializer.getDbmsConfig().executeUpdate("SHUTDOWN COMPACT");
		}
	}

	/**
	 * Order is create, copy, drop, rename. A tmp column of the new type is filled by CONVERT from
	 * the old column, the old column is dropped, and the tmp column takes its name. A leading
	 * quote stays in front, so "Name" in quotes gives "tmpName" in quotes. Without requireCopy the
	 * copy entry is null, so the old data is not carried over.
	 */
	public String[] addColumnStatements(String table, String column, String type, boolean requireCopy) {
		String tmpColumn;
		if (column.startsWith("\"")) {
			tmpColumn = "\"tmp" + column.substring(1);
		} else {
			tmpColumn = "tmp" + column;
		}

		String create = "ALTER TABLE " + table + " ADD COLUMN " + tmpColumn + " " + type;
		String copy = null;
		String rulesColumn = applyRules(column);

		if (requireCopy) {
			copy = "UPDATE " + table + " SET " + tmpColumn + " = CONVERT(" + rulesColumn + "," + type + ")";
		}

		String delete = "ALTER TABLE " + table + " DROP COLUMN " + rulesColumn;
		String rename = "ALTER TABLE " + table + " ALTER COLUMN " + tmpColumn + " RENAME TO " + rulesColumn;

		return new String[]{create, copy, delete, rename};
	}

	/**
	 * Adds the column as nullable, then fills it and sets its type and NOT NULL through
	 * addColumnStatementsWithDefault.
	 */
	@Override
	protected void addColumnWithDefaultImpl(Connection conn, String table, String column, String type, String value) throws SQLException {
		conn.createStatement().executeUpdate("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
		String[] addColumnStatement = addColumnStatementsWithDefault(table, column, type, value, true);
		executeUpdates(conn, addColumnStatement);
	}

	/**
	 * NULL rows are filled before SET NOT NULL, which would otherwise fail on them. A null value
	 * yields only the two ALTER statements. For example, t, c, INT, "0" gives UPDATE t SET c='0'
	 * WHERE c IS NULL, then SET DATA TYPE INT, then SET NOT NULL. The value is not quoted when
	 * Messages.equalsLoosely matches the type with BOOLEAN.
	 */
	@Override
	String[] addColumnStatementsWithDefault(@NonNls String table, @NonNls String column, @NonNls String type, String value, boolean requireCopy) {
		String[] s = new String[value != null ? 3 : 2];
		int i = 0;
		if (value != null) {
			if (!Messages.equalsLoosely("BOOLEAN", type)) {
				value = "'" + value + "'";
			}
			s[i++] = "UPDATE " + table + " SET " + column + "=" + value + " WHERE " + column + " IS NULL";
		}
		s[i++] = "ALTER TABLE " + table + " ALTER COLUMN " + column + " SET DATA TYPE " + type;
		s[i] = "ALTER TABLE " + table + " ALTER COLUMN " + column + " SET NOT NULL";
		return s;
	}


	public void setColumnDefaultImpl(Connection conn, String table, String column, String value, String columnType) throws SQLException {
		if (columnType != null) {
			return;
		}
		conn.createStatement().executeUpdate("CREATE INDEX " + table + " ON " + column + " (" + value + ")");
	}

	@Override
	public void createSequence(Connection conn, @NonNls String sequenceName, int startNo) throws SQLException {
		conn.createStatement().executeUpdate("CREATE SEQUENCE " + sequenceName + " START WITH " + startNo);
	}

	@Override
	public void dropSequence(Connection conn, String sequenceName) throws SQLException {
		// With IF EXISTS after the name, a missing sequence raises no error.
		conn.createStatement().executeUpdate(String.format("DROP SEQUENCE %s IF EXISTS", sequenceName));
	}

	@Override
	public String renameColumnSql(String table, String oldColumn, String newColumn) {
		return "ALTER TABLE " + table + " ALTER COLUMN " + oldColumn + " RENAME TO " + newColumn;
	}

	@Override
	public void dropIndex(Connection conn, @NonNls String indexName, @NonNls String table, @NonNls String column, @NonNls String type) throws SQLException {
		// Only the index name is used.
		conn.createStatement().executeUpdate("DROP INDEX " + indexName + " IF EXISTS");
	}

	public void dropTable(Connection conn, String table) throws SQLException {
		conn.createStatement().executeUpdate("DROP TABLE " + table + " IF EXISTS");
	}

	public boolean supportsSchemaChange() {
		return true;
	}

	public boolean supportsTransactionalDdl() {
		return true;
	}

	public int maxInListSize() {
		return 5000;
	}

	@Override
	public void dropConstraint(Connection conn, @NonNls String table, @NonNls String constraintName) throws SQLException {
		// A constraint missing from all three views checked by hasConstraint is skipped without
		// error.
		if (hasConstraint(conn, constraintName)) {
			String query = "ALTER TABLE " + table + " DROP CONSTRAINT " + constraintName;
			conn.createStatement().executeUpdate(query);
		}
	}

	@Override
	public String byteLength(String expr) {
		return " OCTET_LENGTH(" + expr + ") ";
	}

	@Override
	public void dropConstraintIfExists(Connection conn, String table, String constraintName) throws SQLException {
		if (hasConstraint(conn, constraintName)) {
			String query = "ALTER TABLE " + table + " DROP CONSTRAINT " + constraintName;
			conn.createStatement().executeUpdate(query);
		}
	}

	/**
	 * Both sides are upper-cased, so the case of the arguments does not matter.
	 */
	public boolean columnExists(Connection conn, @NonNls String table, @NonNls String columnName) throws SQLException {
		String b = "SELECT 1 " +
				" FROM INFORMATION_SCHEMA.SYSTEM_COLUMNS WHERE UPPER(table_name)=UPPER(?) " +
				"  AND UPPER(column_name)=UPPER(?)";
		try (PreparedStatement statement = conn.prepareStatement(b)) {
			statement.setString(1, table);
			statement.setString(2, columnName);
			try (ResultSet s = statement.executeQuery()) {
				return s.next();
			}
		}
	}

	@Override
	public boolean tableExists(Connection conn, @NonNls String table) throws SQLException {
		String b = "SELECT 1 " +
				" FROM INFORMATION_SCHEMA.SYSTEM_TABLES WHERE UPPER(table_name)=UPPER(?)";
		try (PreparedStatement statement = conn.prepareStatement(b)) {
			statement.setString(1, table);
			try (ResultSet s = statement.executeQuery()) {
				return s.next();
			}
		}
	}

	@Override
	public boolean supportsIfExists() {
		return true;
	}

	private boolean hasConstraint(Connection connection, String constraint) throws SQLException {
		return existsInInformationSchema(connection, constraint, "CHECK_CONSTRAINTS")
				|| existsInInformationSchema(connection, constraint, "TABLE_CONSTRAINTS")
				|| existsInInformationSchema(connection, constraint, "REFERENTIAL_CONSTRAINTS");
	}

	private boolean existsInInformationSchema(Connection connection, String constraint, String informationSchemaTable) throws SQLException {
		// The view name is pasted into the SQL, while the constraint name is bound. Only the fixed
		// names from hasConstraint reach it.
		try (PreparedStatement statement = connection.prepareStatement("SELECT * FROM INFORMATION_SCHEMA." + informationSchemaTable + " WHERE UPPER(CONSTRAINT_NAME)=UPPER(?)")) {
			statement.setString(1, constraint);
			try (ResultSet set = statement.executeQuery()) {
				return set.next();
			}
		}
	}
}
