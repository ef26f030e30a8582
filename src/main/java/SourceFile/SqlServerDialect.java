/*
 * Adapts the shared SqlDialect to SQL Server. The constructor registers pattern rules that rewrite
 * generic DDL into SQL Server types and forms. quoteName and applyRules then rewrite whole
 * statements: sequences become one-row tables with a curseqval column, UPPER/LOWER indexes become
 * a computed column plus an index, and unique constraints become filtered unique indexes.
 * nextSequenceValueOn reads and increments that table under UPDLOCK and commits; nextSequenceValue
 * wraps it with a connection taken from and released to Initializer.getDbmsConfig. Drop and
 * existence methods guard their DDL with IF EXISTS or OBJECT_ID checks inside the SQL batch
 * itself.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;

public class SqlServerDialect extends SqlDialect {
  /**
   * Case-insensitive SELECT anchored at the start, so applyLimit and paginate rewrite only the
   * leading keyword.
   */
  @NonNls
  private static final Pattern selectPattern = Pattern.compile("^(?i:SELECT)");
  public SqlServerDialect() {
    // VARCHAR sized as a nonzero digit followed by four or more zeros (10000, 20000, 100000, but
    // not 15000), or MAX, becomes NVARCHAR(max); another sized VARCHAR keeps its size; a bare
    // VARCHAR gets 4000. The unique-constraint rules cover exactly three columns, exactly two
    // columns, and then any list.
    super(new String[][]{
            {"VARCHAR\\(([1-9]0000+|MAX)\\)", "NVARCHAR(max)"},
            {"VARCHAR\\(([0-9]*)\\)", "NVARCHAR($1)"},
            {" VARCHAR", " NVARCHAR(4000)"},
            {"BOOLEAN", "BIT"},
            {"\\bTIMESTAMP\\b", "DATETIME2"},
            {"ADD\\s+COLUMN", "ADD"},
            {"BYTEA", "VARBINARY(max)"},
            {"CREATE INDEX (.*) ON (.*)\\(UPPER\\((.*)\\)\\)", "ALTER TABLE $2 ADD upper_$3 AS UPPER($3);CREATE INDEX $1 ON $2 (upper_$3)"},
            {"CREATE INDEX (.*) ON (.*)\\(LOWER\\((.*)\\)\\)", "ALTER TABLE $2 ADD lower_$3 AS LOWER($3);CREATE INDEX $1 ON $2 (lower_$3)"},
            {"ALTER TABLE (.*) ADD CONSTRAINT (.*) UNIQUE \\(([^,]+), ([^,]+), ([^,]+)\\)", "CREATE UNIQUE INDEX $2 ON $1($3,$4,$5) WHERE $3 IS NOT NULL;"},
            {"ALTER TABLE (.*) ADD CONSTRAINT (.*) UNIQUE \\(([^,]+), ([^,]+)\\)", "CREATE UNIQUE INDEX $2 ON $1($3,$4) WHERE $3 IS NOT NULL;"},
            {"ALTER TABLE (.*) ADD CONSTRAINT (.*) UNIQUE \\((.*)\\)", "CREATE UNIQUE INDEX $2 ON $1($3) WHERE $3 IS NOT NULL;"},
            {"ALTER TABLE (.*) DROP CONSTRAINT (.*unique)", "DROP INDEX $2 ON $1;"}
    });
  }

  @Override
  public int nextSequenceValue(String sequence) {
    // A caught SQLException is kept so the finally block can hand it to releaseConnection; on
    // failure the method returns 0 instead of throwing.
    SQLException se = null;
    Connection dbConnection = null;
    Database dbmsConfig = Initializer.getDbmsConfig();
    try {
      dbConnection = dbmsConfig.getConnection(SqlServerDialect.class);
      return nextSequenceValueOn(dbConnection, sequence);
    } catch (SQLException e) {
      se = e;
    } finally {
      dbmsConfig.releaseConnection(dbConnection, se);
    }
    return 0;
  }

  @Override
  public int nextSequenceValueOn(Connection dbConnection, String sequence) throws SQLException {
    // UPDLOCK holds the row so concurrent callers wait for the commit. The value returned is the
    // one before the increment; e.g. curseqval 5 returns 5 and leaves 6. The commit also ends any
    // other work pending on the caller's connection.
    int val = 0;
    try (Statement statement = dbConnection.createStatement();
         ResultSet result = statement.executeQuery("SELECT curseqval FROM " + sequence + " WITH (UPDLOCK)")) {
      if (result.next()) {
        val = result.getInt(1);
        statement.executeUpdate("UPDATE " + sequence + " SET curseqval=curseqval+1");
        dbConnection.commit();
      }
    }
    return val;
  }

  @Override
  public void restartSequence(@NonNls String name, int value) {
    if (value > 0) {
      // Writes the next value to hand out directly into the table; non-positive values are
      // ignored.
      Initializer.getDbmsConfig().executeUpdate("UPDATE " + name + " SET curseqval=" + value);
    }
  }

  @Override
  public String quoteName(@NonNls String statement) {
    // Works on the text produced by the base quoteName, and each pattern includes the trailing
    // semicolon, so a statement without one falls through unchanged.
    statement = super.quoteName(statement);
    // CREATE SEQUENCE seq START WITH 7; becomes a table seq with one curseqval row holding 7.
    Pattern p = compileRule("CREATE SEQUENCE (\\w+) START WITH (\\d+);");
    Matcher m = p.matcher(statement);
    if (m.matches()) {
      String name = m.group(1);
      return "CREATE TABLE " + name + " (curseqval INT NOT NULL);INSERT INTO " + name + "(curseqval) VALUES (" + m.group(2) + ")";
    }
    // Without a start value the table is seeded with 1.
    p = compileRule("CREATE SEQUENCE (\\w+);");
    m = p.matcher(statement);
    if (m.matches()) {
      String name = m.group(1);
      return "CREATE TABLE " + name + " (curseqval INT NOT NULL);INSERT INTO " + name + "(curseqval) VALUES (1)";
    }
    p = Pattern.compile("CREATE INDEX (.*) ON (.*)\\(UPPER\\((.*)\\)\\);", Pattern.CASE_INSENSITIVE);
    m = p.matcher(statement);
    if (m.matches()) {
      String table = m.group(2).trim();
      String col = m.group(3).trim();
      // The computed column is upper_ plus the column name, lowercased; e.g. UPPER(Name) on table
      // t adds upper_name and indexes it.
      String tmp_col = ("upper_" + col).toLowerCase();
      return "ALTER TABLE " + table + " ADD COLUMN " + tmp_col + " AS UPPER(" + col + ");" +
              "CREATE INDEX " + m.group(1).trim() + " ON " + table + " (" + tmp_col + ")";
    }
    p = Pattern.compile("CREATE INDEX (.*) ON (.*)\\(LOWER\\((.*)\\)\\);", Pattern.CASE_INSENSITIVE);
    m = p.matcher(statement);
    if (m.matches()) {
      String table = m.group(2).trim();
      String col = m.group(3).trim();
      String tmp_col = ("lower_" + col).toLowerCase();
      return "ALTER TABLE " + table + " ADD COLUMN " + tmp_col + " AS LOWER(" + col + ");" +
              "CREATE INDEX " + m.group(1).trim() + " ON " + table + " (" + tmp_col + ")";
    }
    // The three- and two-column forms filter only on the first column being non-null, while the
    // open-ended form below requires every listed column to be non-null.
    p = Pattern.compile("ALTER TABLE (.*) ADD CONSTRAINT (.*) UNIQUE *\\(([^,]+), *([^,]+), *([^,]+)\\);", Pattern.CASE_INSENSITIVE);
    m = p.matcher(statement);
    if (m.matches()) {
      return "CREATE UNIQUE INDEX " + m.group(2) + " ON " + m.group(1) + "(" + m.group(3) + "," + m.group(4) + "," + m.group(5) + ")" +
              " WHERE " + m.group(3) + " IS NOT NULL;";
    }
    p = Pattern.compile("ALTER TABLE (.*) ADD CONSTRAINT (.*) UNIQUE *\\(([^,]+), *([^,]+)\\);", Pattern.CASE_INSENSITIVE);
    m = p.matcher(statement);
    if (m.matches()) {
      return "CREATE UNIQUE INDEX " + m.group(2) + " ON " + m.group(1) + "(" + m.group(3) + "," + m.group(4) + ")" +
              " WHERE " + m.group(3) + " IS NOT NULL;";
    }
    p = compileRule("ALTER TABLE (.*) ADD CONSTRAINT (.*) UNIQUE \\((.*)\\);");
    m = p.matcher(statement);
    if (m.matches()) {
      // E.g. (a, b, c, d) yields WHERE a IS NOT NULL AND b IS NOT NULL AND c IS NOT NULL AND d IS
      // NOT NULL; with the original column list kept in the index.
      String cols = m.group(3);
      String[] split = cols.split(",");
      StringBuilder condition = new StringBuilder();
      boolean first = true;
      for (String s : split) {
        if (!first) condition.append(" AND ");
        condition.append(s.trim()).append(" IS NOT NULL");
        first = false;
      }
      condition.append(";");
      return "CREATE UNIQUE INDEX " + m.group(2) + " ON " + m.group(1) + "(" + cols + ") WHERE " + condition;
    }
    // Statements matching no pattern are returned exactly as the base quoteName produced them.
    return statement;
  }

  @Override
  public String applyRules(String statement) {
    // A null or blank result from the base rules is returned as is, before any pattern work.
    String updated = super.applyRules(statement);
    if (updated == null || updated.trim().isEmpty()) {
      return updated;
    }

    // unique constraints become unique indices with "where column is not null" for every column
    Pattern p = compileRule("ALTER TABLE (.*) ADD CONSTRAINT (.*) UNIQUE \\((.*)\\)");
    Matcher m = p.matcher(updated);
    if (m.matches()) {
      String cols = m.group(3);
      String[] split = cols.split(",");
      StringBuilder condition = new StringBuilder();
      boolean first = true;
      for (String s : split) {
        if (!first) condition.append(" AND ");
        condition.append(s.trim()).append(" IS NOT NULL");
        first = false;
      }
      // Unlike the same rewrite in quoteName, no semicolon is appended to the condition here.
      updated = updated.replaceFirst(updated, "CREATE UNIQUE INDEX " + m.group(2) + " ON " + m.group(1) + "(" + cols + ") WHERE " + condition);
    }
    return updated;
  }

  @Override
  public void createSequence(Connection connection, @NonNls String name, int startWith) throws SQLException {
    // Seeds the one-row table that nextSequenceValueOn reads and increments.
    connection.createStatement().executeUpdate("CREATE TABLE " + name + " (curseqval INT NOT NULL)");
    connection.createStatement().executeUpdate("INSERT INTO " + name + "(curseqval) VALUES (" + startWith + ")");
  }

  @Override
  public void dropSequence(Connection connection, String name) throws SQLException {
    // A sequence here is a table, so dropTable's existence check makes a missing one a no-op.
    dropTable(connection, name);
  }

  @Override
  public String renameColumnSql(@NonNls String table, @NonNls String prevName, @NonNls String newName) {
    return "EXEC sp_rename '" + table + "." + prevName + "', '" + newName + "', 'COLUMN'";
  }

  @Override
  public void dropIndex(Connection connection, @NonNls String name, @NonNls String table, @NonNls String tmp, @NonNls String expression) throws SQLException {
    // The IF EXISTS inside the batch, scoped to the table, turns a missing index into a no-op.
    connection.createStatement().executeUpdate("IF EXISTS(SELECT * FROM sys.indexes " +
            "  WHERE object_id = object_id('" + table + "') AND NAME = '" + name + "') " +
            "   DROP INDEX " + name + " ON " + table);

    if (tmp != null && expression != null) {
      // Builds the computed-column name the way setColumnDefaultImpl does, with tmp as the suffix:
      // cut at $$, strip trailing non-word characters, turn inner non-word runs into underscores,
      // lowercase. E.g. LOWER($$) with tmp title gives lower_title.
      String virtualColName = expression.replaceFirst(Pattern.quote("$$") + ".*", "")
              .replaceFirst("[^\\w]+$", "")
              .replaceAll("[^\\w]+", "_").toLowerCase() + "_" + tmp;
      connection.createStatement().executeUpdate("IF EXISTS(SELECT * FROM sys.columns " +
              " WHERE Name = N'" + virtualColName + "' and Object_ID = Object_ID(N'" + table + "')) " +
              "   ALTER TABLE " + table + " DROP COLUMN " + virtualColName);
    }
  }

  @Override
  public void dropTable(Connection connection, String name) throws SQLException {
    // The type 'U' restricts the check to user tables.
    connection.createStatement().executeUpdate("IF OBJECT_ID('" + name + "', 'U') IS NOT NULL "
            + "DROP TABLE " + name);
  }

  @Override
  public String currentTimestampSql() {
    return "SELECT CURRENT_TIMESTAMP";
  }

  @Override
  public String driverClassName() {
    return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
  }

  @Override
  public String applyLimit(String selectSql, int limit) {
    // E.g. select a from t with limit 10 gives SELECT TOP 10 a from t; input without a leading
    // SELECT comes back trimmed but otherwise unchanged.
    return selectPattern.matcher(selectSql.trim()).replaceFirst("SELECT TOP " + limit);
  }

  @Override
  public String paginate(@NonNls String selectSql, int limit, int offset, String orderColumn, boolean orderAsc) {
    // Numbers rows with ROW_NUMBER inside a derived table xx and keeps at most limit rows numbered
    // above offset; e.g. limit 20, offset 40 takes rows numbered above 40. The r_n_n column
    // appears in the output.
    return "SELECT TOP "
            + limit
            + " * FROM ("
            + selectPattern.matcher(selectSql.trim()).replaceFirst("SELECT ROW_NUMBER() OVER (ORDER BY " + orderColumn + (orderAsc ? "" : " DESC") + ") as r_n_n,")
            + ") xx WHERE r_n_n>"
            + offset;
  }

  @Override
  @NonNls
  public String concatSql(String expr1, String expr2, String... expressions) {
    // Each operand is cast to VARCHAR(max) before joining with +, so non-text values concatenate
    // as text. E.g. a, b gives (CAST(a AS VARCHAR(max))+CAST(b AS VARCHAR(max))) with a space on
    // each side. A null varargs array adds nothing.
    StringBuilder sb = new StringBuilder(" (CAST(");
    sb.append(expr1);
    sb.append(" AS VARCHAR(max))+CAST(");
    sb.append(expr2);
    sb.append(" AS VARCHAR(max))");
    if (expressions != null) {
      for (String expression : expressions) {
        sb.append("+CAST(");
        sb.append(expression);
        sb.append(" AS VARCHAR(max))");
      }
    }
    sb.append(") ");
    return sb.toString();
  }

  @Override
  public String escapeLike(String query) {
    // Brackets make _ and % literal inside LIKE; e.g. 5% becomes 5[%].
    return query.replace("_", "[_]").replace("%", "[%]");
  }

  @Override
  public String[] addColumnStatements(String table, String colName, String type, boolean withDataCopy) {
    // One quote is stripped from each end so tmp can be prefixed and the name re-quoted below;
    // e.g. "Name" gives copy column tmpName.
    if (colName.startsWith("\"")) {
      colName = colName.substring(1);
    }
    if (colName.endsWith("\"")) {
      colName = colName.substring(0, colName.length() - 1);
    }
    String copyCol = "tmp" + colName;

    // Same four-step order as the PostgreSQL dialect, with sp_rename for the final rename; the
    // second entry is null when withDataCopy is false.
    String s1 = "ALTER TABLE " + table + " ADD " + copyCol + " " + type;
    String s2 = null;
    if (withDataCopy) {
      s2 = "UPDATE " + table + " SET " + copyCol + " = CAST(\"" + colName + "\" AS " + type + ")";
    }
    String s3 = "ALTER TABLE " + table + " DROP COLUMN \"" + colName + "\"";
    String s4 = "EXEC sp_rename '" + table + "." + copyCol + "', '" + colName + "', 'COLUMN'";
    return new String[]{s1, s2, s3, s4};
  }

  @Override
  public void addColumnWithDefaultImpl(Connection connection, String table, String name, String type, String defaultValue) throws SQLException {
    // Adds the column under its plain name first, so the copy step in the statements that follow
    // has a source column.
    connection.createStatement().executeUpdate("ALTER TABLE " + table + " ADD " + name + " " + type);
    executeUpdates(connection, addColumnStatementsWithDefault(table, name, type, defaultValue, true));
  }

  @Override
  String[] addColumnStatementsWithDefault(@NonNls String table, @NonNls String name, @NonNls String type, String defaultValue, boolean copy) {
    String[] addColumns = addColumnStatements(table, name, type, copy);
    int size = addColumns.length;
    if (defaultValue == null) defaultValue = "";
    String[] statements = new String[size + 2];
    System.arraycopy(addColumns, 0, statements, 0, addColumns.length);
    statements[size] = "UPDATE " + table + " SET " + name + "='" + defaultValue + "' WHERE " + name + " IS NULL";
    // SQL Server needs the type repeated in ALTER COLUMN to change nullability.
    statements[size + 1] = "ALTER TABLE " + table + " ALTER COLUMN " + name + " " + type + " NOT NULL";
    return statements;
  }

  @Override
  public void setColumnDefaultImpl(Connection connection, String name, String table, String column, String expression) throws SQLException {
    // Creates an index called name. With an expression, a computed column is added first and
    // indexed instead; e.g. LOWER($$) on column title adds lower_title AS LOWER(title). dropIndex
    // rebuilds the same name to remove it.
    String source = column;
    if (expression != null) {
      String virtualColName = expression.replaceFirst(Pattern.quote("$$") + ".*", "")
              .replaceFirst("[^\\w]+$", "")
              .replaceAll("[^\\w]+", "_").toLowerCase() + "_" + column;
      String expr = expression.replaceFirst(Pattern.quote("$$"), column);
      connection.createStatement().executeUpdate("ALTER TABLE " + table + " ADD " + virtualColName + " AS " + expr);
      source = virtualColName;
    }
    connection.createStatement().executeUpdate("CREATE INDEX " + name + " ON " + table + " (" + source + ")");
  }

  @Override
  @NonNls
  public String dataExistsExpression(String column) {
    // Yields a BIT column named dataexists: 1 when the column is non-null, 0 when it is null.
    return " CAST((CASE WHEN " + column + " IS NULL THEN 0 ELSE 1 END) AS BIT) AS dataexists ";
  }

  @Override
  public boolean supportsSchemaChange() {
    return true;
  }

  @Override
  public boolean supportsTransactionalDdl() {
    return true;
  }

  @Override
  public int maxInListSize() {
    return 2000;
  }

  @Override
  public void dropConstraint(Connection connection, String table, String constraint) throws SQLException {
    // drops the constraint only if a primary key with this name exists
    connection.createStatement().executeUpdate("IF (OBJECT_ID('" + constraint + "', 'PK') IS NOT NULL) BEGIN " +
            "    ALTER TABLE " + table + " DROP CONSTRAINT " + constraint + " END");
  }

  @Override
  public String byteLength(String expr) {
    // DATALENGTH counts bytes, not characters.
    return " DATALENGTH(" + expr + ") ";
  }

  @Override
  public void dropConstraintIfExists(Connection connection, String table, String constraint) throws SQLException {
    // drops it as a constraint if it exists, then as an index if one with this name exists
    connection.createStatement().executeUpdate("IF (OBJECT_ID('" + constraint + "') IS NOT NULL) BEGIN " +
            "    ALTER TABLE " + table + " DROP CONSTRAINT " + constraint + " END");
    // The index check is scoped to the table by object_id, while the constraint check by OBJECT_ID
    // uses the name alone.
    connection.createStatement().executeUpdate("IF EXISTS ( " +
            " SELECT * FROM sys.indexes " +
            "    WHERE name='" + constraint + "' AND object_id = OBJECT_ID('" + table + "')) " +
            " BEGIN " +
            "    DROP INDEX " + constraint + " ON " + table + " END");
  }

  @Override
  public boolean columnExists(Connection connection, @NonNls String table, @NonNls String column) throws SQLException {
    try (ResultSet result = connection.createStatement().executeQuery("SELECT * FROM sys.columns " +
            "WHERE Name = N'" + column + "' AND Object_ID = Object_ID(N'" + table + "')")) {
      // True when at least one matching row exists.
      return result.next();
    }
  }

  @Override
  public boolean tableExists(Connection connection, @NonNls String table) throws SQLException {
    try (ResultSet result = connection.createStatement().executeQuery("SELECT * FROM sys.tables " +
            "WHERE Name = N'" + table + "' AND Type = N'U'")) {
      // Type U keeps the match to user tables.
      return result.next();
    }
  }

  @Override
  public String trimLeading(String field, char trim) {
    // Starts at the first character that differs from trim; the length is LEN, which reaches the end.
    return "SUBSTRING(" + field + ", PATINDEX('%[^" + trim + "]%', " + field + "), LEN(" + field + "))";
  }

  @Override
  public void noopHook(Connection connection, String table, String column) throws SQLException {
    // drops the default constraint of the column, if there is one
    String st = "" +
            "DECLARE @ConstraintName nvarchar(200) ";
    st += "SELECT @ConstraintName = Name FROM SYS.DEFAULT_CONSTRAINTS ";
    st += String.format("WHERE PARENT_OBJECT_ID = OBJECT_ID('%s') ", table);
    st += "AND PARENT_COLUMN_ID = (SELECT column_id FROM sys.columns ";
    st += String.format("WHERE NAME = N'%s' ", column);
    st += String.format("AND object_id = OBJECT_ID(N'%s')) ", table);
    st += "IF @ConstraintName IS NOT NULL ";
    st += String.format("EXEC('ALTER TABLE %s DROP CONSTRAINT ' + @ConstraintName)", table);
    // Runs as one batch so the variable declared first is still in scope; EXEC is needed because
    // the constraint name is only known at run time.
    connection.createStatement().executeUpdate(st);
  }

  @Override
  public boolean supportsCheckConstraints() {
    return true;
  }
}
