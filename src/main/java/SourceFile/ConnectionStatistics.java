/*
 * Collects connection and SQL usage figures for a database pool. The pool registers each
 * checked-out connection with its purpose, counts handed-out statements and records execution
 * times per SQL text. The describe methods report statements and connections that are still open
 * and close them, so they act as both a leak report and a cleanup. Each map is guarded by its own
 * lock, while the plain counters rely on the object's monitor.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Statistiken für die Connection-Verwendung.
 */
class ConnectionStatistics {
  private final static Logger logger = Logger.getLogger(ConnectionStatistics.class.getName());

  private int preparedStatementCount;
  private int transactionConnectionCount;
  private int normalConnectionCount;
  private int executionCount;

  /**
   * One statistics object per distinct SQL string; it is created on first use and kept until the
   * object is discarded, since reset only clears the values.
   */
  private final HashMap<String, SqlStatistics> statisticsByQuery = new HashMap<>();
  /**
   * Counts per statement, so a statement tracked twice must be released twice before it leaves the
   * map.
   */
  private final HashMap<AbstractQuery, Integer> openStatements = new HashMap<>();
  /**
   * Maps each checked-out connection to the context string it was opened for.
   */
  private final HashMap<Connection, String> openConnections = new HashMap<>();

  void trackOpenStatement(AbstractQuery stmt) {
    synchronized (openStatements) {
      if (openStatements.containsKey(stmt))
        openStatements.put(stmt, openStatements.get(stmt) + 1);
      else
        openStatements.put(stmt, 1);
    }
  }

  void trackConnection(Connection connection, String context) {
    synchronized (openConnections) {
      openConnections.put(connection, context);
    }
  }

  void untrackConnection(Connection connection) {
    synchronized (openConnections) {
      openConnections.remove(connection);
    }
  }

  /**
   * Decrements the statement's count and removes the entry when the count would drop below 1.
   * Releasing an untracked statement is only logged.
   */
  void releaseStatement(AbstractQuery stmt) {
    synchronized (openStatements) {
      if (openStatements.containsKey(stmt)) {
        final Integer ix = openStatements.get(stmt);
        if (ix > 1)
          openStatements.put(stmt, ix - 1);
        else
          openStatements.remove(stmt);
      } else {
        logger.log(Level.SEVERE, "Trying to remove non-existent statement: " + stmt);
      }
    }
  }

  private List<AbstractQuery> copyOpenStatements() {
    final ArrayList<AbstractQuery> stmts;
    synchronized (openStatements) {
      stmts = new ArrayList<>(openStatements.keySet());
    }
    return stmts;
  }

  /**
   * Callers may already hold the statisticsByQuery lock; Java monitors are reentrant, so the
   * nested synchronized block does not block.
   */
  private SqlStatistics getOrCreateStatistics(String sql) {
    final SqlStatistics r;
    synchronized (statisticsByQuery) {
      SqlStatistics r2 = statisticsByQuery.get(sql);
      if (r2 == null) {
        r2 = new SqlStatistics(sql);
        statisticsByQuery.put(sql, r2);
      }
      r = r2;
    }
    return r;
  }

  /**
   * Lookup and update happen under a single lock, so concurrent executions of the same SQL never
   * create two statistics objects or lose updates. executionCount grows by the row count passed
   * in, not by one.
   */
  void recordExecution(String sql, int rowcnt, long timeTaken) {
    synchronized (statisticsByQuery) {
      final SqlStatistics stats = getOrCreateStatistics(sql);

      stats.record(timeTaken, rowcnt);
      executionCount += rowcnt;
    }
  }

  synchronized void countTransactionConnection() {
    transactionConnectionCount++;
  }

  synchronized void countNormalConnection() {
    normalConnectionCount++;
  }

  /**
   * Building this report calls describeStatements and describeConnections, so every open statement
   * and connection is closed as a side effect.
   */
  @Override
  public synchronized String toString() {
    final StringBuilder res = new StringBuilder();


    res.append("total Executions=").append(executionCount);


    res.append("\ntotal preparedStatements used=").append(preparedStatementCount);
    res.append("\ntotal TransactionConnections used=").append(transactionConnectionCount);
    res.append("\ntotal normal Connections used=").append(normalConnectionCount);
    res.append("\n").append(describeStatements(false));
    res.append("\n").append(describeConnections(false));
    return res.toString();
  }

  /**
   * Gibt eine Meldung über noch offene Statements zurück und schließt diese.
   *
   * @param knownPendingOK Wenn dieser Flag <code>true</code> ist und keine Statements offen sind,
   *                       wird <code>null</code> zurückgegeben.
   */
  String describeStatements(boolean knownPendingOK) {
    // The emptiness check and the size read below run without the map's lock, so the count can
    // differ from the copied list if other threads change the map meanwhile.
    if (knownPendingOK && openStatements.isEmpty())
      return null;
    final StringBuilder res = new StringBuilder("Not returned statements: ");
    res.append(openStatements.size());
    // Iterates over a single copy, so the loop tolerates statements that close() removes from
    // the map.
    final List<AbstractQuery> stmts = copyOpenStatements();
    for (int i = 0; i < stmts.size(); i++) {
      AbstractQuery q = stmts.get(i);
      res.append("\n").append(i + 1).append(": ").append(q.getName());
      q.close();
    }
    return res.toString();
  }

  /**
   * Works on a copy of the map under the lock. Each listed connection is closed, and a failure to
   * close one is logged without stopping the loop.
   */
  String describeConnections(boolean knownPendingOK) {
    if (knownPendingOK && openConnections.isEmpty())
      return null;

    final Map<Connection, String> map;
    synchronized (openConnections) {
      map = new HashMap<>(openConnections);
    }
    final StringBuilder res = new StringBuilder("Not returned connections: ");
    res.append(map.size());
    int ctr = 1;
    for (Map.Entry<Connection, String> entry : map.entrySet()) {
      res.append("\n")
        .append(ctr++)
        .append(": ")
        .append(entry.getKey().hashCode())
        .append("; purpose: ")
        .append(entry.getValue());
      try {
        entry.getKey().close();
      } catch (SQLException ex) {
        logger.log(Level.SEVERE, "While closing connection", ex);
      }
    }
    return res.toString();
  }


  /**
   * Sorting goes through the TreeSet, which uses SqlStatistics.compareTo, so entries come out in
   * ascending total time.
   */
  String describeStatistics() {
    final StringBuilder res = new StringBuilder();
    synchronized (statisticsByQuery) {
      final Collection<SqlStatistics> values = statisticsByQuery.values();
      for (SqlStatistics s : new TreeSet<>(values))
        res.append(s).append("\n");
    }
    return res.toString();
  }

  /**
   * Clears the per-SQL figures and executionCount only. The connection counters and the open
   * statement and connection maps are not touched.
   */
  void reset() {
    for (SqlStatistics s : statisticsByQuery.values())
      s.reset();
    executionCount = 0;
  }
}
