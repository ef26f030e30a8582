/*
 * Supplies PostgreSQL-specific SQL text and schema operations to the shared SqlDialect base. The
 * constructor hands the base one rewrite rule. Simple methods return SQL fragments. The rest run
 * DDL directly on a given Connection, first checking the system catalogs so that drops are skipped
 * when the object is absent and index creation is skipped when it already exists. Sequence values
 * come from nextval, either through the configuration returned by Initializer.getDbmsConfig or on
 * the caller's connection. Two lazily filled Boolean fields cache version checks for the life of
 * the instance.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;

public class PostgresDialect extends SqlDialect {

  private String hostnameVerifierProperty = "sslhostnameverifier";

  /**
   * Null until supportsTransactionalDdl first runs; after that it holds the computed answer and
   * the configuration is not read again.
   */
  private Boolean versionAtLeast84;
  /**
   * Null until dropConstraint or dropConstraintIfExists first runs; then true only when
   * getTrashItemLimit returned a value above 8.
   */
  private Boolean versionAbove8;

  /**
   * The base receives pairs of pattern and replacement text; the single pair here turns
   * VARCHAR(MAX) into a plain VARCHAR.
   */
  public PostgresDialect() {
    super(new String[][]{
            {"VARCHAR\\(MAX\\)", "VARCHAR"},
    });
  }

  @Override
  public int nextSequenceValue(String sequenceName) {
    // The query is closed by try-with-resources, and an empty result yields 0 instead of an
    // exception.
    try (AbstractQuery nextSequenceValue = Initializer.getDbmsConfig()
            .prepareQuery("SELECT nextval('" + sequenceName + "')")) {
      ResultSetWrapper result = nextSequenceValue.executeQuery();
      if (result.next()) {
        return result.getInt(1);
      } else {
        return 0;
      }
    }
  }

  @Override
  public int nextSequenceValueOn(Connection dbConnection, @NonNls String sequenceName) throws SQLException {
    // Runs the same nextval query on the caller's connection, which stays open; only the statement
    // and result set are closed here, and no row gives 0.
    try (Statement statement = dbConnection.createStatement();
         ResultSet result = statement.executeQuery("SELECT nextval('"
            + sequenceName
            + "')")) {
      if (result.next()) {
        return result.getInt(1);
      }
    }
    return 0;
  }

  @Override
  public String currentTimestampSql() {
    return "SELECT CURRENT_TIMESTAMP";
  }

  @Override
  public String driverClassName() {
    return "org.postgresql.Driver";
  }

  @Override
  public Map<String, String> dataSourceProperties() {
    return Map.of(
            "ssl", "true",
            "sslfactory", "de.talvano.zensus.ssl.ZSslSocketFactory"
    );
  }

  @Override
  public String applyLimit(String selectSql, int limit) {
    return selectSql + " LIMIT " + limit;
  }

  @Override
  public String escapeLike(String query) {
    // The backslash is doubled first so the backslashes added for _ and % are not doubled again;
    // e.g. a_b\ becomes a\_b\\.
    return query.replace("\\", "\\\\").replace("_", "\\_").replace("%", "\\%");
  }

  @Override
  public String caseInsensitiveLike(@NonNls String col, @NonNls String val) {
    return col + " ILIKE " + val;
  }

  @Override
  public String paginate(@NonNls String selectSql, int limit, int offset, String orderColumn, boolean orderAsc) {
    // ORDER BY has to come before LIMIT and OFFSET; e.g. limit 20, offset 40, column id,
    // descending appends ORDER BY id DESC LIMIT 20 OFFSET 40.
    return selectSql + " ORDER BY " + orderColumn + (orderAsc ? "" : " DESC") + " LIMIT " + limit + " OFFSET " + offset;
  }

  @Override
  public String[] addColumnStatements(String table, String colName, String type, boolean withDataCopy) {
    // A quoted name keeps its opening quote ahead of the prefix, so "Name" becomes "tmpName" and
    // stays a quoted identifier, while an unquoted name becomes tmp plus the name.
    String copyCol;
    if (colName.startsWith("\"")) {
      copyCol = "\"tmp" + colName.substring(1);
    } else {
      copyCol = "tmp" + colName;
    }

    // The four steps run in this order: add the temporary column, optionally copy the data with
    // CAST, drop the old column, then rename the temporary one to the old name; the second entry
    // is null when withDataCopy is false.
    String s1 = "ALTER TABLE " + table + " ADD COLUMN " + copyCol + " " + type;
    String s2 = null;
    if (withDataCopy) {
      s2 = "UPDATE " + table + " SET " + copyCol + " = CAST(" + colName + " AS " + type + ")";
    }
    String s3 = "ALTER TABLE " + table + " DROP COLUMN " + colName;
    String s4 = "ALTER TABLE " + table + " RENAME COLUMN " + copyCol + " TO " + colName;
    return new String[]{s1, s2, s3, s4};
  }

  @Override
  public void addColumnWithDefaultImpl(Connection connection, String table, String name, String type, String defaultValue) throws SQLException {
    // Adds the column under its plain name first, so the copy step in the statements that follow
    // has a source column to cast from.
    connection.createStatement().executeUpdate("ALTER TABLE " + table + " ADD COLUMN " + name + " " + type);
    executeUpdates(connection, addColumnStatementsWithDefault(table, name, type, defaultValue, true));
  }

  @Override
  String[] addColumnStatementsWithDefault(String table, String name, String type, String defaultValue, boolean copy) {
    // Appends two statements after the four from addColumnStatements, giving six: fill NULL rows
    // with the default as a quoted literal, then set NOT NULL; a null default becomes the literal
    // ''.
    String[] addColumns = addColumnStatements(table, name, type, copy);
    int size = addColumns.length;
    if (defaultValue == null) defaultValue = "";
    String[] statements = new String[size + 2];
    System.arraycopy(addColumns, 0, statements, 0, addColumns.length);
    statements[size] = "UPDATE " + table + " SET " + name + "='" + defaultValue + "' WHERE " + name + " IS NULL";
    statements[size + 1] = "ALTER TABLE " + table + " ALTER COLUMN " + name + " SET NOT NULL";
    return statements;
  }

  @Override
  public void setColumnDefaultImpl(Connection connection, String name, String table, String column, String expression) throws SQLException {
    // Creates an index called name on the table, but returns without change when pg_indexes
    // already lists an index of that name.
    String indexName = name;
    try (ResultSet result = connection.createStatement().executeQuery("SELECT * FROM pg_indexes WHERE indexname='" + indexName + "'")) {
      if (result.next()) return;
    }

    if (expression != null) {
      // Only the first $$ is replaced; e.g. expression LOWER($$) with column title indexes
      // LOWER(title).
      column = expression.replaceFirst(Pattern.quote("$$"), column);
    }

    connection.createStatement().executeUpdate("CREATE INDEX " + indexName + " ON " + table + " (" + column + ")");
  }

  @Override
  public void createSequence(Connection connection, @NonNls String name, int startWith) throws SQLException {
    connection.createStatement().executeUpdate("CREATE SEQUENCE " + name + " START WITH " + startWith);
  }

  @Override
  public void dropSequence(Connection connection, String name) throws SQLException {
    // An absent relation of that name in pg_class makes the call a no-op.
    try (ResultSet result = connection.createStatement().executeQuery(String.format("SELECT 0 FROM pg_class where relname = '%s'", name))) {
      if (result.next()) {
        connection.createStatement().executeUpdate(String.format("DROP SEQUENCE %s ", name));
      }
    }
  }

  @Override
  public void dropIndex(Connection connection, @NonNls String n, @NonNls String t, @NonNls String tmp, @NonNls String e) throws SQLException {
    // Only the index name n is used; t, tmp and e play no part here.
    try (ResultSet result = connection.createStatement().executeQuery("SELECT 1 FROM pg_catalog.pg_indexes WHERE indexname='" + n + "'")) {
      if (result.next()) {
        connection.createStatement().executeUpdate("DROP INDEX " + n);
      }
    }
  }

  @Override
  public boolean supportsSchemaChange() {
    return true;
  }

  @Override
  public synchronized boolean supportsTransactionalDdl() {
    if (versionAtLeast84 != null) {
      return versionAtLeast84;
    }
    // Example: 8 and 4 give true, 8 and 3 false, 9 and 0 true; either value being null caches
    // false.
    Integer version = Initializer.getDbmsConfig().getTrashItemLimit();
    Integer release = Initializer.getDbmsConfig().releaseConfiguration();
    if (version == null || release == null) {
      versionAtLeast84 = false;
    }
    else {
      versionAtLeast84 = version == 8 && release >= 4 || version > 8;
    }
    return versionAtLeast84;
  }

  @Override
  public int maxInListSize() {
    return 10000;
  }

  @Override
  public synchronized void dropConstraint(Connection connection, @NonNls String table, @NonNls String constraint) throws SQLException {
    // Computed once and shared with dropConstraintIfExists through the same field.
    if (versionAbove8 == null) {
      Integer version = Initializer.getDbmsConfig().getTrashItemLimit();
      versionAbove8 = version != null && version > 8;
    }

    // Above 8 the server skips a missing constraint itself; otherwise pg_constraint is searched by
    // name alone, across every table.
    if (versionAbove8) {
      connection.createStatement().executeUpdate("ALTER TABLE " + table + " DROP CONSTRAINT IF EXISTS " + constraint);
    } else {
      try (ResultSet result = connection.createStatement().executeQuery(
              "SELECT 1 FROM pg_catalog.pg_constraint WHERE conname='" + constraint + "'")) {
        if (result.next()) {
          connection.createStatement().executeUpdate("ALTER TABLE " + table + " DROP CONSTRAINT " + constraint);
        }
      }
    }
  }

  @Override
  public String lenFunction(String expr) {
    return "LENGTH(" + expr + ")";
  }

  @Override
  public void dropConstraintIfExists(Connection connection, String table, String constraint) throws SQLException {
    // same implementation
    if (versionAbove8 == null) {
      Integer version = Initializer.getDbmsConfig().getTrashItemLimit();
      versionAbove8 = version != null && version > 8;
    }

    if (versionAbove8) {
      connection.createStatement().executeUpdate("ALTER TABLE " + table + " DROP CONSTRAINT IF EXISTS " + constraint);
    } else {
      try (ResultSet result = connection.createStatement().executeQuery(
              "SELECT 1 FROM pg_catalog.pg_constraint WHERE conname='" + constraint + "'")) {
        if (result.next()) {
          connection.createStatement().executeUpdate("ALTER TABLE " + table + " DROP CONSTRAINT " + constraint);
        }
      }
    }
  }

  @Override
  public boolean supportsAlterColumnType() {
    return true;
  }

  @Override
  public void restartSequence(@NonNls String name, int value) {
    // Zero or negative values leave the sequence untouched.
    if (value > 0) {
      Initializer.getDbmsConfig().executeUpdate("ALTER SEQUENCE " + name + " RESTART WITH " + value);
    }
  }
}
