/*
 * Runs the application's connection pool on HikariCP. start builds the pool from the database
 * config and the "hikari.*" settings, and must run before any connection is opened. openConnection
 * and newStatement check connections out and register them in the shared statistics, and
 * returnConnection2 records timing, unregisters the connection and closes it back into the pool.
 * getPoolStatus combines the pool's JMX figures with those statistics, and close shuts the pool
 * down, then waits a bounded time for it to finish.
 */
package SourceFile;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;
import com.zaxxer.hikari.HikariPoolMXBean;
import com.zaxxer.hikari.pool.HikariPool;

import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLTransientConnectionException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Zur Verwaltung der Pool-Verbindungen.
 */
public class HikariConnectionPool extends Database {
  private HikariDataSource dataSource;

  public HikariConnectionPool() {
    statistics = new ConnectionStatistics();
  }

  @Override
  public synchronized String getPoolStatus() {
    String total = "n/a";
    String idle = "n/a";
    String used = "n/a";

    MBeanServer mbServer = ManagementFactory.getPlatformMBeanServer();
    try {
      // This name has to match the pool name set in start, and the pool only registers the bean
      // because setRegisterMbeans(true) is set there. If the name is malformed, the three counts
      // stay "n/a" and the rest of the report is still built.
      ObjectName poolName = new ObjectName("com.zaxxer.hikari:type=Pool (Talvano)");

      HikariPoolMXBean poolProxy = JMX.newMXBeanProxy(mbServer, poolName,
                                                      HikariPoolMXBean.class);
      total = String.valueOf(poolProxy.getTotalConnections());
      idle = String.valueOf(poolProxy.getIdleConnections());
      used = String.valueOf(poolProxy.getActiveConnections());
    } catch (MalformedObjectNameException e) {
      logger.log(Level.SEVERE, "", e);
    }
    // Calling statistics.toString also closes every statement and connection that is still tracked
    // as open.
    String dump = statistics.toString();
    StringBuilder info = new StringBuilder();
    info.append("--------------------- <ConnectionPool status> ---------------------");
    info.append("\n\tTotal Connections: ").append(total);
    info.append("\n\tIdle Connections: ").append(idle);
    info.append("\n\tUsed Connections: ").append(used);
    info.append("\n\nGENERAL STATISTICS DUMP:\n").append(dump);
    info.append("\n\nSQL STATISTICS DUMP:\n").append(statistics.describeStatistics());
    info.append("--------------------- </ConnectionPool status> ---------------------");

    return info.toString();
  }

  /**
   * Initialisieren mit den übergebenen Settings und lesen aller Parameter aus Settings.
   */
  @Override
  @SneakyThrows
  public synchronized void start(DatabaseConfig dbs) {
    databaseConfig = dbs;
    int poolSize = Settings.getInt("hikari.poolsize");
    // The configured size is raised to a floor of 17; an unset value that reads as 0 also ends up
    // as 17.
    poolSize = Math.max(poolSize, 17);

    Map<String, String> params = new HashMap<>();
    // Reads hikari.param.0, hikari.param.1, and so on until the first missing index. Each entry is
    // split on "#": "key#value" is kept, and entries with any other number of parts, such as
    // "a#b#c", are skipped.
    for (int i = 0; ; i++) {
      final String cmd = Settings.getString("hikari.param." + i);
      if (cmd == null)
        break;
      String[] pair = cmd.split("#");
      if (pair.length == 2)
        params.put(pair[0], pair[1]);
    }

    HikariConfig poolConfig = new HikariConfig();
    poolConfig.setConnectionTimeout(5000);
    poolConfig.setDriverClassName(databaseConfig.getDriverName());
    poolConfig.setJdbcUrl(databaseConfig.getDatabase());
    poolConfig.setUsername(databaseConfig.getUser());
    poolConfig.setPassword(databaseConfig.getPassword());
    // The extra parameters are applied before the maximum pool size and pool name are set, so
    // those two later settings win over anything in params.
    dbs.applyConfig(params, poolConfig);
    poolConfig.setMaximumPoolSize(poolSize);
    poolConfig.setPoolName("Talvano");
    poolConfig.setRegisterMbeans(true);

    beforeStart();

    try {
      dataSource = new HikariDataSource(poolConfig);
    } catch (HikariPool.PoolInitializationException ex) {
      Throwable t = ex.getCause();
      if (t instanceof SQLException)
        throw new DatabaseException(t.getMessage());
      logger.log(Level.SEVERE, "", ex);
      throw ex;
    }

    afterStart();
  }

  /**
   * Gibt ein Statement für das übergebene SQL zurück.
   */
  @Override
  @NotNull
  AbstractQuery newStatement(@NonNls String sql) throws SQLException {
    Connection conn = openConnection("PS: " + sql);
    AbstractQuery stmt;
    // Any "?" in the text selects a prepared statement, including one inside a quoted literal. SQL
    // without one runs as a raw statement on the connection.
    if (sql.contains("?")) {
      try {
        stmt = new PreparedSqlStatement(conn.prepareStatement(sql), sql);
      } catch (SQLException e) {
        // If preparing fails, the connection goes straight back to the pool, so a failed prepare
        // does not hold a pooled connection.
        returnConnection2(conn, null, 0, 0, null);
        throw e;
      }
    } else
      stmt = new RawSqlStatement(sql, conn);

    statistics.trackOpenStatement(stmt);
    return stmt;
  }

  /**
   * Gibt eine Connection zurück.
   */
  @Override
  @SneakyThrows
  Connection openConnection(@NonNls String context) {
    // Fails with "No data source" before start has run or after close.
    if (dataSource != null && !dataSource.isClosed()) {

      // eine Connection auschecken
      try {
        Connection conn = dataSource.getConnection();
        statistics.trackConnection(conn, context);
        connectionLogger.log(Level.FINE, "getConnectionInternal(" + context + "): " + conn.hashCode());
        return conn;
      } catch (SQLTransientConnectionException e) {
        try {
          HikariPool pool = (HikariPool) dataSource.getHikariPoolMXBean();
          logger.info("Current maxLifeTime setting is: " + pool.config.getMaxLifetime() + " ms");
        } catch (Throwable t) { /* ignore if not hikari */ }
        throw e;
      }
    } else
      throw new SQLException("No data source");
  }

  /**
   * Nimmt eine Connection aus einem Statement entgegen.
   */
  @Override
  void returnConnection2(Connection connection, String sql, long timeTaken,
                         int rowcnt, SQLException warning) {
    // A null connection is ignored. Timing is recorded only when statistics are enabled and SQL
    // was given, as in the failed-prepare path above, which passes null.
    if (connection != null) {
      connectionLogger.log(Level.FINE, "returnConnectionInternal(): " +connection.hashCode());
      if (statisticsEnabled && sql != null)
        statistics.recordExecution(sql, rowcnt, timeTaken);
      statistics.untrackConnection(connection);
      try {
        // On a pooled connection, close hands it back to the pool. A failure is reported without a
        // dialog and not rethrown.
        connection.close();
      } catch (SQLException ex) {
        ErrorReporter.reportError("on connection.close()", ex, false, null, getClass());
      }
    }
  }

  @Override
  int executeUpdate2(Connection connection, String sql) throws SQLException {
    return connection.createStatement().executeUpdate(sql);
  }

  @Override
  ResultSetWrapper executeQuery2(Connection connection, String sql) throws SQLException {
    return new ResultSetWrapper(connection.createStatement().executeQuery(sql), connection);
  }

  /**
   * Schließt alle Connections.
   */
  @Override
  public synchronized void close() {
    dataSource.close();

    int ctr = 0;
    // Polls up to 100 times at 100 ms, about 10 seconds. An interrupted sleep skips the counter
    // increment, so interrupts add extra rounds.
    while (!isClosed() && ctr < 100) {
        try {
            logger.log(Level.FINE, "waiting for Hikari Datasource to be really closed ...");
            //noinspection BusyWait
            Thread.sleep(100);
            ctr++;
        } catch (InterruptedException e) {
            // nix
        }
    }
    if (!isClosed())
      logger.log(Level.SEVERE, "failed to close all open connections.");
  }

  public synchronized boolean isClosed() {
    return dataSource.isClosed();
  }
}
