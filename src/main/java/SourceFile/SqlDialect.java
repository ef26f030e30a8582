package SourceFile;

import com.zaxxer.hikari.HikariConfig;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;

/**
 * Base for database-specific SQL generation. A subclass passes its regex rewrite rules to the
 * constructor and implements the abstract operations; the defaults here emit generic SQL.
 */
public abstract class SqlDialect {
	private String[][] rules;

	/**
	 * Each rule is a {pattern, replacement} pair. Rules run in array order, so a later rule sees
	 * the output of the earlier ones. Null disables rewriting.
	 */
	protected SqlDialect(@NonNls String[][] rules) {
		this.rules = rules;
	}

	@NonNls
	public synchronized static SqlDialect forUrl(String jdbcUrl) {
		if (jdbcUrl == null) throw new IllegalArgumentException("Must specify an url");
		String[] urlParts = jdbcUrl.split(":");
		if (urlParts.length < 2) throw new IllegalArgumentException("Too few ':' in url");
		String dbms = urlParts[1];
		if (dbms.equals("hsqldb")) {
			return new HsqldbDialect();
		}
		if (dbms.equals("postgresql")) {
			return new PostgresDialect();
		}
		if (dbms.equals("sqlserver")) {
			return new SqlServerDialect();
		}

		throw new IllegalArgumentException("dbms not supported: "+dbms);
	}

	/**
	 * Rewrites the SQL with the replacement rules of this dialect.
	 * Dialects may override this method to convert further dialect-specific constructs.
	 *
	 * @param sql The SQL command to rewrite. This is usually a CREATE and/or INSERT statement
	 * @return the rewritten SQL
	 */
	@NonNls
	public String applyRules(@NonNls String sql) {
		// Null or blank SQL (as judged by Stuff.isEmpty with its flag set) comes back unchanged
		// without compiling any pattern.
		if (rules == null || Stuff.isEmpty(sql, true))
			return sql;

		String rewrittenSql = sql;

		for (String[] rule : rules) {
			String from = rule[0];
			// Patterns are compiled again on every call and for every rule, so the cost grows with
			// the number of rules times the number of calls.
			Pattern pattern = compileRule(from);
			String to = rule[1];
			// The replacement goes through Matcher.replaceAll, so "$n" and backslashes in the "to"
			// string are treated as group references and escapes, not literal text.
			rewrittenSql = pattern.matcher(rewrittenSql).replaceAll(to);
		}
		return rewrittenSql;
	}

	public String quoteName(@NonNls String name) {
		return name;
	}

	/**
	 * Queries the next available value in a sequence
	 *
	 * @param sequenceName name of the sequence
	 * @return the next value
	 */
	@NonNls
	public abstract int nextSequenceValue(@NonNls String sequenceName);

	@NonNls
	public int nextSequenceValueOn(Connection connection, @NonNls String sequenceName) throws SQLException {
		return nextSequenceValue(sequenceName);
	}

	@NonNls
	public int currentSequenceValue(@NonNls String sequence) {
		throw new UnsupportedOperationException();
	}

	public void restartSequence(@NonNls String sequenceName, int value) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The number of rows of the table; 0 when the count yields no row.
	 */
	public int countRows(@NonNls String tableName) {
		try (AbstractQuery query = Initializer.getDbmsConfig().prepareQuery("SELECT COUNT(*) FROM " + tableName)) {
			ResultSetWrapper result = query.executeQuery();
			return result.next() ? result.getInt(1) : 0;
		}
	}

	/** The current value of the sequence, see {@link #currentSequenceValue(String)}. */
	public int getValue(@NonNls String sequenceName) {
		return currentSequenceValue(sequenceName);
	}

	/** Restarts the sequence at the value, see {@link #restartSequence(String, int)}. */
	public void setValue(@NonNls String sequenceName, int value) {
		restartSequence(sequenceName, value);
	}

	/**
	 * Statement to query the current system timestamp
	 *
	 * @return statement
	 */
	@NonNls
	public abstract String currentTimestampSql();

	/**
	 * the jdbc driver class name for this dbms
	 *
	 * @return driver class name
	 */
	@NonNls
	public abstract String driverClassName();

	/**
	 * Configures data source properties.
	 * @param extraProperties these properties will be set via {@link HikariConfig#addDataSourceProperty(String, Object)}
	 * @param hikariConfig the config to configure
	 */
	public final void applyDataSourceProperties(Map<String, String> extraProperties, HikariConfig hikariConfig) {
		// Every entry is passed as-is to HikariConfig. A null map throws NullPointerException.
		extraProperties.forEach(hikariConfig::addDataSourceProperty);
	}

	/**
	 * Returns data source properties that should be set via {@link HikariConfig#addDataSourceProperty(String, Object)}.
	 * Defaults to an empty map.
	 * @return properties
	 */
	public Map<String, String> dataSourceProperties() {
		return Map.of();
	}

	/**
	 * Uses {@link #applyLimit} for Limit 1
	 *
	 * @param sql the unlimited statement
	 * @return limited statement
	 */
	@NonNls
	public String limitOne(@NonNls String sql) {
		return applyLimit(sql, 1);
	}

	/**
	 * Statement command to limit the result number
	 *
	 * @param sql   the unlimited statement
	 * @param limit max number of rows in result
	 * @return limited statement
	 */
	@NonNls
	public abstract String applyLimit(@NonNls String sql, int limit);

	/**
	 * Statement command to limit and offset the results
	 *
	 * @param sql        the unlimited statement
	 * @param limit      max number of rows
	 * @param offset     number of rows to skip
	 * @param orderCol   column for row order
	 * @param ascendOrder should the rows be ascending ordered?
	 * @return limited statement
	 */
	@NonNls
	public abstract String paginate(@NonNls String sql, int limit, int offset, @NonNls String orderCol,
			boolean ascendOrder);

	/**
	 * Escapes % and _ in a string passed as a like pattern parameter
	 *
	 * @param str string to escape
	 * @return escaped string
	 */
	@NonNls
	public abstract String escapeLike(@NonNls String str);

	/**
	 * Clause to append to a like-statment in order to avoid % and _ to be used as wildcards
	 *
	 * @return escape clause
	 * @see #escapeLike(String)
	 */
	@NonNls
	public String likeEscapeClause() {
		return "";
	}

	/**
	 * Statement to search a string case-insensitively
	 *
	 * @param where    where to check
	 * @param likeexpr expression
	 * @return the like expression
	 */
	@NonNls
	public String caseInsensitiveLike(@NonNls String where, @NonNls String likeexpr) {
		return "LOWER(" + where + ") LIKE LOWER(" + likeexpr + ")";
	}

	@NonNls
	public String concatSql(@NonNls String firstArg, @NonNls String secArg, @NonNls String... otherArgs) {
		// With arguments a, b, c this produces " (a||b||c) ". The surrounding spaces let the
		// result be spliced straight into other SQL.
		StringBuilder sb = new StringBuilder(" (");
		sb.append(firstArg).append("||").append(secArg);

		// A varargs parameter is normally an empty array, but an explicit null array is also
		// tolerated here.
		if (otherArgs != null) {
			for (String otherArg : otherArgs) {
				sb.append("||").append(otherArg);
			}
		}
		sb.append(") ");
		return sb.toString();
	}

	public void shutdown() {
		//dummy implementation
	}


	/**
	 * Returns the statements needed to add a column to a table
	 *
	 * @param table       Table to alter
	 * @param column      Name of the new column
	 * @param type        SQL type for the new column
	 * @param requireCopy whether the data of the existing column is copied
	 * @return An array with SQL statements
	 */
	@NonNls
	public abstract String[] addColumnStatements(@NonNls String table, @NonNls String column, @NonNls String type,
			boolean requireCopy);

	@NonNls
	public final void addColumn(Connection conn, @NonNls String table, @NonNls String column, @NonNls String type) throws SQLException {
		String finalType = applyRules(type);
		String[] stmts = addColumnStatements(table, column, finalType, true);
		executeUpdates(conn, stmts);
	}

	@NonNls
	public final void addColumnWithCopy(Connection conn, @NonNls String table, @NonNls String column, @NonNls String type, boolean copy) throws SQLException {
		String finalType = applyRules(type);
		String[] stmts = addColumnStatements(table, column, finalType, copy);
		executeUpdates(conn, stmts);
	}

	@NonNls
	protected static void executeUpdates(Connection conn, String... stmts) throws SQLException {
		// Null entries are skipped. This lets addColumnStatements leave an optional step, such as
		// the copy, empty. The created Statements are not closed here.
		for (String stmt : stmts) {
			if (stmt != null) conn.createStatement().executeUpdate(stmt);
		}
	}

	/**
	 * Adds a column and sets a default to all exisiting records
	 *
	 * @param connection Db connection
	 * @param table      Target table
	 * @param column     New Column name
	 * @param type       Sql-Type (ansi sql)
	 * @param value      defaul value
	 */
	@NonNls
	public final void addColumnWithDefault(Connection connection, @NonNls String table, @NonNls String column, @NonNls String type, @NonNls String value) throws SQLException {
		// The type is rewritten here, so addColumnWithDefaultImpl receives the dialect-specific
		// type rather than the original one.
		type = applyRules(type);
		addColumnWithDefaultImpl(connection, table, column, type, value);
	}

	protected abstract void addColumnWithDefaultImpl(Connection connection, @NonNls String table, @NonNls String column, @NonNls String type, @NonNls String value) throws SQLException;

	@NonNls
	abstract String[] addColumnStatementsWithDefault(@NonNls String table, @NonNls String column, @NonNls String type, String value, boolean requireCopy);


	/**
	 * Alters the type of a column, using an empty value for the existing records
	 *
	 * @param conn   Db connection
	 * @param table  table with the column
	 * @param column column to alter
	 * @param type   new Type (ansi sql)
	 */
	@NonNls
	public final void createIndex(Connection conn, @NonNls String table, @NonNls String column, @NonNls String type) throws SQLException {
		alterColumnType(conn, table, column, type, "");
	}

	/**
	 * Alters the type of a column
	 *
	 * @param conn   Db connection
	 * @param table  table with the column
	 * @param column column to alter
	 * @param type   new Type (ansi sql)
	 * @param value  value to write to the existing records
	 */
	@NonNls
	public final void alterColumnType(Connection conn, @NonNls String table, @NonNls String column, @NonNls String type, String value) throws SQLException {
		String finalType = applyRules(type);

		// requireCopy is always true here. The value is passed through as given, and an empty
		// string is not the same as null.
		String[] stmts = addColumnStatementsWithDefault(table, column, finalType, value, true);
		executeUpdates(conn, stmts);
	}

	/**
	 * Alters the column, using the value 'zero' for the existing records
	 *
	 * @param conn     Db connection
	 * @param table    table name
	 * @param column   column name
	 * @param dataType datatype for the alter
	 */
	@NonNls
	public final void setDefaultZero(Connection conn, @NonNls String table, @NonNls String column, @NonNls String dataType) throws SQLException {
		String finalType = applyRules(dataType);
		String[] stmts = addColumnStatementsWithDefault(table, column, finalType, "0", true);
		executeUpdates(conn, stmts);
	}

	@NonNls
	public final void setColumnDefault(Connection conn, @NonNls String table, @NonNls String column, @NonNls String dataType, int value) throws SQLException {
		String finalType = applyRules(dataType);
		String[] stmts = addColumnStatementsWithDefault(table, column, finalType, String.valueOf(value), true);
		executeUpdates(conn, stmts);
	}

	@NonNls
	public final void setDefaultZeroNotNull(Connection conn, @NonNls String table, @NonNls String column, @NonNls String datatype) throws SQLException {
		// This goes through alterColumnType, which applies the rules to the type itself, so the
		// type is not rewritten twice here.
		alterColumnType(conn, table, column, datatype, "0");
	}

	@NonNls
	public abstract void setColumnDefaultImpl(Connection conn, @NonNls String table, @NonNls String column, @NonNls String value, @NonNls String columnType) throws SQLException;

	public final void createSequenceStartingAtOne(Connection conn, @NonNls String sequenceName) throws SQLException {
		createSequence(conn, sequenceName, 1);
	}

	@NonNls
	protected static Pattern compileRule(@NonNls String from) {
		// Each whitespace run in a rule matches any run of whitespace, and a trailing ";" may have
		// whitespace before it. For example, "CREATE  TABLE x;" becomes the regex
		// "CREATE\s+TABLE\s+x\s*;". Other regex metacharacters in the rule stay active.
		String fromRule = from
				.replaceAll("\\s+", "\\\\s+") // Allow arbitrary whitespace
				.replaceFirst(";$", "\\\\s*;"); // Allow whitespace before optional semicolon
		// Ignore case
		return Pattern.compile(fromRule, Pattern.CASE_INSENSITIVE);
	}

	public abstract void createSequence(Connection conn, @NonNls String sequenceName, int startNo) throws SQLException;

	public abstract void dropSequence(Connection conn, @NonNls String sequenceName) throws SQLException;

	@NonNls
	public String renameColumnSql(@NonNls String table, @NonNls String oldColumn, @NonNls String newColumn) {
		return "ALTER TABLE " + table + " RENAME COLUMN " + oldColumn + " TO " + newColumn;
	}

	public void dropIndex(Connection conn, @NonNls String indexName, @NonNls String table, @NonNls String column, @NonNls String type) throws SQLException {
		conn.createStatement().executeUpdate("DROP INDEX " + indexName);
	}

	public void dropTable(Connection conn, @NonNls String table) throws SQLException {
		conn.createStatement().executeUpdate("DROP TABLE IF EXISTS " + table);
	}

	@NonNls
	public String dataExistsExpression(@NonNls String column) {
		return " (" + column + " IS NOT NULL) AS dataexists ";
	}


	/**
	 * Hook for dialect specific actions. Does nothing by default.
	 *
	 * @param conn db connection
	 * @param stageDescription description of the current update stage
	 * @param stageParameter Parameter to the update stage
	 * @throws SQLException in case of sql error
	 */
	public void noopHook(Connection conn, @NonNls String stageDescription, @NonNls String stageParameter) throws SQLException {
	}

	/**
	 * Does this dbms support changing the type of an existing column in an existing table
	 * @return yes or no
	 */
	public boolean supportsAlterColumnType() {
		return false;
	}


	public abstract boolean supportsSchemaChange();

	public abstract boolean supportsTransactionalDdl();

	public boolean supportsCheckConstraints() {
		return false;
	}

	/**
	 * Whether one INSERT may carry several rows (VALUES (...), (...)); HSQLDB and PostgreSQL
	 * both allow it.
	 */
	public boolean supportsMultiRowInsert() {
		return true;
	}

	/**
	 * Whether a log is read with one LEFT JOIN query instead of one query per joined part (see
	 * AnonymousParticipantMailLog); HSQLDB, PostgreSQL and SQL Server all support outer joins.
	 */
	public boolean isEnabled() {
		return true;
	}

	/**
	 * Whether many rows are inserted in batches of multi-row statements, see
	 * {@link #supportsMultiRowInsert()}.
	 */
	public boolean isBatchEnabled() {
		return supportsMultiRowInsert();
	}

	/**
	 * Whether cached entities are kept without a timeout, see {@link de.talvano.zensus.Initializer#isCachingWithoutTimeout()}.
	 */
	public boolean isCachingWithoutTimeout() {
		return de.talvano.zensus.Initializer.isCachingWithoutTimeout();
	}

	/**
	 * Max. number of values allowed in "IN (...)" clauses.
	 */
	public abstract int maxInListSize();

	public abstract void dropConstraint(Connection conn, @NonNls String table, @NonNls String constraintName) throws SQLException;

	public void addPrimaryKey(Connection conn, @NonNls String table, @NonNls String column, @NonNls String type) throws SQLException {
		// The "column" argument fills the constraint-name slot, and "type" is appended after
		// PRIMARY KEY as-is. The type is therefore expected to carry the parenthesised column
		// list.
		String qry = String.format("ALTER TABLE %s ADD CONSTRAINT %s PRIMARY KEY %s", table, column, type);
		conn.createStatement().executeUpdate(qry);
	}

	@NonNls
	public String byteLength(@NonNls String expr) {
		return " LENGTH(" + expr + ") ";
	}

	@NonNls
	public String lenFunction(@NonNls String str) {
		return "LEN(" + str + ")";
	}

	public abstract void dropConstraintIfExists(Connection conn, @NonNls String table, @NonNls String constraintName) throws SQLException;

	public void addConstraint(Connection conn, @NonNls String table, @NonNls String constraintName, String body) throws SQLException {
		String query = String.format("ALTER TABLE %s ADD CONSTRAINT %s %s", table, constraintName, body);
		conn.createStatement().executeUpdate(query);
	}

	public boolean columnExists(Connection conn, @NonNls String table, @NonNls String columnName) throws SQLException {
		// The table and column names are compared exactly as given, so the result depends on how
		// the database stores identifier case.
		String b = "SELECT 1 FROM information_schema.columns WHERE table_name=? and column_name=?";
		try (PreparedStatement statement = conn.prepareStatement(b)) {
			statement.setString(1, table);
			statement.setString(2, columnName);
			try (ResultSet s = statement.executeQuery()) {
				return s.next();
			}
		}
	}

	public boolean tableExists(Connection conn, @NonNls String table) throws SQLException {
		String b = "SELECT 1 FROM information_schema.tables WHERE table_name=?";
		try (PreparedStatement statement = conn.prepareStatement(b)) {
			statement.setString(1, table);
			try (ResultSet s = statement.executeQuery()) {
				return s.next();
			}
		}
	}

	public boolean supportsIfExists() {
		return false;
	}

	public String trimLeading(@NonNls String expression, char trimChar) {
		// The character is placed between single quotes without escaping.
		return "TRIM (LEADING '" + trimChar + "' FROM " + expression + ")";
	}

	/**
	 * The statement written in generic SQL, adapted to this dialect; see {@link #applyRules(String)}.
	 */
	@NonNls
	public String adaptSql(@NonNls String sql) {
		return applyRules(sql);
	}

	@NonNls
	public String adaptQuery(@NonNls String sql) {
		return applyRules(sql);
	}

	@NonNls
	public String toDialect(@NonNls String sql) {
		return applyRules(sql);
	}

	@NonNls
	public String translate(@NonNls String sql) {
		return applyRules(sql);
	}

	@NonNls
	public String translateSql(@NonNls String sql) {
		return applyRules(sql);
	}

	@NonNls
	public String withPrefix(@NonNls String sql) {
		return applyRules(sql);
	}

	@NonNls
	public String formatQuery(@NonNls String sql) {
		return applyRules(sql);
	}

	@NonNls
	public String formatSql(@NonNls String sql) {
		return applyRules(sql);
	}

	@NonNls
	public String getQuery(@NonNls String sql) {
		return applyRules(sql);
	}

	@NonNls
	public String concat(@NonNls String firstArg, @NonNls String secArg, @NonNls String[] otherArgs) {
		return concatSql(firstArg, secArg, otherArgs);
	}

	@NonNls
	public String escapeClause() {
		return likeEscapeClause();
	}

	/**
	 * @return the case-insensitive LIKE of the column with the pattern (a parameter or literal)
	 */
	@NonNls
	public String likeExpression(@NonNls String column, @NonNls String pattern) {
		return caseInsensitiveLike(column, pattern);
	}

	@NonNls
	public String formatColumn(@NonNls String name) {
		return quoteName(name);
	}

	/**
	 * @return the length in bytes of the column's value
	 */
	@NonNls
	public String lengthExpression(@NonNls String column) {
		return byteLength(column);
	}

	/**
	 * @return a select column telling whether the column holds a value
	 */
	@NonNls
	public String isNotNullExpression(@NonNls String column) {
		return dataExistsExpression(column);
	}

	@NonNls
	public String getTimestampQuery() {
		return currentTimestampSql();
	}

	@NonNls
	public String getCurrentTimestampQuery() {
		return currentTimestampSql();
	}

	/**
	 * @return the next value of the sequence, used as id of a new row
	 */
	public int nextId(@NonNls String sequenceName) {
		return nextSequenceValue(sequenceName);
	}

	public int nextSequence(@NonNls String sequenceName) {
		return nextSequenceValue(sequenceName);
	}

	public int nextRowId(@NonNls String sequenceName) {
		return nextSequenceValue(sequenceName);
	}

	/**
	 * @return how many values one statement may bind, as in its IN lists
	 */
	public int getParameterLimit() {
		return maxInListSize();
	}

	public int getMaxInParameters() {
		return maxInListSize();
	}

	public int getMaxParameterCount() {
		return maxInListSize();
	}

	public int getBatchSize() {
		return maxInListSize();
	}

	public int getInListBlockSize() {
		return maxInListSize();
	}
}
