package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.awt.GraphicsEnvironment;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public abstract class Database
{
    static final Logger LOG = Logger.getLogger("de.talvano.zensus.db.ConnectionPool");
    @NonNls
    static final Logger TRACE_LOG = Logger.getLogger("de.talvano.zensus.db.ConnectionPoolCallTrace");
    /** the pool's log, under the name that the implementations use */
    static final Logger logger = LOG;
    /** the call trace log, for the implementations' connection check-out and return */
    static final Logger connectionLogger = TRACE_LOG;
    private static ProgressTicker ticker = new ProgressReporter();
    /** monitor used for the wait between retries */
    private static final Object LOCK = new Object();

    @NonNls
    private static HashSet<String> CONNECTION_ERROR_STATES = new HashSet<>();

    static
    {
        // SQL states of the connection exception class
        CONNECTION_ERROR_STATES.add("08000");
        CONNECTION_ERROR_STATES.add("08001");
        CONNECTION_ERROR_STATES.add("08003");
        CONNECTION_ERROR_STATES.add("08006");
        CONNECTION_ERROR_STATES.add("08S01");
    }

    private Integer majorVersion;
    private Integer minorVersion;
    ConnectionStatistics statistics;
    static boolean statisticsEnabled = true;
    /** whether queries measure their execution time */
    static boolean timingEnabled = true;
    DatabaseConfig databaseConfig;

    Database()
    {
    }

    public final String getDriverName()
    {
        return databaseConfig.getDriverName();
    }

    /**
     * @return a description of the pool's connections and its statistics
     */
    public abstract String getPoolStatus();

    /**
     * Describes the statement and connection statistics of the pool.
     *
     * @return a String representation of the Statistic of the ConnectionPool
     */
    public final String describe()
    {
        // Either part may be null; only the non-null ones are joined, with a newline between them.
        String a = statistics.describeStatements(true);
        String b = statistics.describeConnections(true);
        if (a == null)
        {
            return b;
        }
        else if (b == null)
        {
            return a;
        }
        return a + "\n" + b;
    }

    /**
     * Dereferenziere alle JDBC Driver.
     */
    public final void deregisterDrivers()
    {
        Enumeration<Driver> drivers = DriverManager.getDrivers();
        while (drivers.hasMoreElements())
        {
            Driver currentDriver = drivers.nextElement();
            try
            {
                // deregister the driver
                DriverManager.deregisterDriver(currentDriver);
                if (LOG.isLoggable(Level.FINE))
                {
                    LOG.log(Level.FINE, String.format("deregistering jdbc driver: %s", currentDriver));
                }
            } catch (SQLException e)
            {
                if (LOG.isLoggable(Level.FINE))
                {
                    // Checks FINE but logs at SEVERE, so these failures appear only when FINE
                    // logging is on.
                    LOG.log(Level.SEVERE, String.format("Error deregistering driver %s", currentDriver), e);
                }
            }

        }
    }

    /**
     * Starts the pool with the given configuration.
     */
    public abstract void start(DatabaseConfig config);

    /**
     * Connects to the configured database: starts the pool, which reads the database version.
     *
     * @throws DatabaseException if no connection could be made
     */
    public final void connect(DatabaseConfig config) throws DatabaseException
    {
        start(config);
    }

    /**
     * Called by {@link #start(DatabaseConfig)} before the pool opens its connections.
     */
    void beforeStart()
    {
        logDriverInfo();
    }

    /**
     * Called by {@link #start(DatabaseConfig)} once the pool is running.
     */
    void afterStart() throws DatabaseException
    {
        readVersion();
    }

    void logDriverInfo()
    {
        if (LOG.isLoggable(Level.FINE))
        {
            try
            {
                String dbmsURL = databaseConfig.getDatabase();
                DriverPropertyInfo[] options = DriverManager.getDriver(dbmsURL).getPropertyInfo(dbmsURL, new Properties());
                for (DriverPropertyInfo o : options)
                {
                    LOG.log(Level.FINE, o.name + ": " + o.description);
                }
            } catch (SQLException e)
            {
                LOG.log(Level.SEVERE, "", e);
            }
        }
    }

    void readVersion() throws DatabaseException
    {
        Connection c = null;
        SQLException exception = null;
        try
        {
            c = getConnection(this.getClass());
            // A null or closed connection is an error because the version cannot be read without a
            // working connection.
            if (c == null || c.isClosed())
            {
                throw new DatabaseException("Connection was " + ((c == null) ? "null" : "closed"));
            }
            DatabaseMetaData metaData = c.getMetaData();
            try
            {
                // Failures here are only logged, so the version stays null when the driver does
                // not support the call.
                majorVersion = metaData.getDatabaseMajorVersion();
            } catch (Throwable ex)
            {
                LOG.log(Level.SEVERE, "major version: unsupported feature");
            }
            try
            {
                minorVersion = metaData.getDatabaseMinorVersion();
            } catch (Throwable ex)
            {
                LOG.log(Level.SEVERE, "minor version: unsupported feature");
            }

        } catch (SQLException ex)
        {
            // Keeps the SQL error so the finally block can pass it to the pool with the
            // connection.
            exception = ex;
            throw new DatabaseException("init: error creating first DB-Connection ", ex);
        } catch (Throwable ex)
        {
            throw new DatabaseException("init: error creating first DB-Connection ", ex);
        } finally
        {
            // Runs on every path, including when c is null.
            returnConnection(c, exception);
        }
    }

    /**
     * @return an initialized and connected Connection instance
     */
    public final Connection getConnection(Class<?> caller)
    {
        TRACE_LOG.log(Level.FINE, "entering getConnection()");
        statistics.countNormalConnection();
        Connection connection = openConnection("NC: " + caller.getName());
        TRACE_LOG.log(Level.FINE, "leaving getConnection()");
        return connection;
    }

    abstract Connection openConnection(@NonNls String message);

    /**
     * Prepare a statement for running on this database, retrying on failure.
     *
     * @param rawsql template for the sql statement, parameter are indicated by ? for each parameter
     * @return an initialized statement instance
     */
    @NotNull
    public final AbstractQuery prepareWithRetry(@NonNls String rawsql)
    {
        // Progress tick before each prepare attempt.
        ticker.update();
        int counter = 0;
        try
        {
            do
            {
                try
                {
                    return newStatement(rawsql);
                } catch (SQLException ex)
                {
                    ErrorReporter.report(ex);
                    // Headless: gives up after six failed attempts (counter 0 to 5) by throwing
                    // DbConnectionException. With a GUI the loop retries forever.
                    if (GraphicsEnvironment.isHeadless())
                    {
                        if (counter == 5)
                        {
                            LOG.log(Level.SEVERE, statistics.toString());
                            throw new DbConnectionException(ex);
                        }
                        waitBeforeRetry(counter++);
                    }
                    else
                    {
                        counter++;
                        Application.reportDbConnectionFailure();
                        // The GUI wait is fixed at iteration 10: 500 * (1 + ln 21), about 2022 ms.
                        waitBeforeRetry(10);
                    }
                }
            } while (true);
        } finally
        {
            // Reports recovery only in GUI mode and only if at least one attempt failed; the
            // finally also runs when an exception is thrown.
            if (counter > 0 && !GraphicsEnvironment.isHeadless())
            {
                Application.reportDbConnectionRestored();
            }
        }
    }

    @NotNull
    abstract AbstractQuery newStatement(String rawsql) throws SQLException;

    final void returnStatement(AbstractQuery abstractQuery)
    {
        if (abstractQuery == null)
        {
            return;
        }
        if (TRACE_LOG.isLoggable(Level.FINE))
        {
            TRACE_LOG.log(Level.FINE, "RETURN:" + abstractQuery.getName());
        }
        statistics.releaseStatement(abstractQuery);

        Connection connection = abstractQuery.getConnection();
        // With tracking on, the query's name, time, row count and error go to the pool; the count
        // is reset first so a reused query does not count twice.
        if (statisticsEnabled)
        {
            int amount = abstractQuery.getCount();
            abstractQuery.resetCount();
            returnConnection2(connection, abstractQuery.getName(), abstractQuery.getElapsedMillis(), amount, abstractQuery.getError());
        }
        else
        {
            returnConnectionInternal(connection, abstractQuery.getError());
        }
        TRACE_LOG.log(Level.FINE, "leaving returnPrepStatement(PrepSt)");
    }

    public final void returnConnection(Connection connection, SQLException exception)
    {
        TRACE_LOG.log(Level.FINE, "entering returnConnection(Connection)");
        returnConnectionInternal(connection, exception);
        TRACE_LOG.log(Level.FINE, "leaving returnConnection(Connection)");
    }

    private void returnConnectionInternal(Connection connection, SQLException error)
    {
        TRACE_LOG.log(Level.FINE, "entering returnConnectionInternal(Connection)");
        returnConnection2(connection, null, 0, 0, error);
        TRACE_LOG.log(Level.FINE, "leaving returnConnectionInternal(Connection)");
    }

    abstract void returnConnection2(Connection c, String st, long t, int i, SQLException exception);

    /**
     * Get a transaction connection.
     * A Transaction Connection is using the transaction isolation TRANSACTION_SERIALIZABLE
     * and autocommit=false.
     *
     * @param caller a public api accessor
     * @return a transaction connection with the specified isolation
     * @throws SQLException thrown if transaction could not start
     */
    public final Connection getTransactionConnection(Class<?> caller) throws SQLException
    {
        return getTransactionConnectionWithIsolation(Connection.TRANSACTION_SERIALIZABLE, caller);
    }

    /**
     * Get a transaction connection with autocommit=false.
     *
     * @param isolation transaction isolation
     * @param caller    a public api accessor
     * @return a transaction connection with the specified isolation
     */
    public final Connection getTransactionConnectionWithIsolation(int isolation, Class<?> caller) throws SQLException
    {
        TRACE_LOG.log(Level.FINE, "entering getTransactionConnection()");
        statistics.countTransactionConnection();
        Connection connection = openConnection("TC: " + caller.getName());
        try
        {
            // If either setting fails, the opened connection goes back to the pool and the
            // exception is rethrown after reporting.
            connection.setAutoCommit(false);
            connection.setTransactionIsolation(isolation);
        } catch (SQLException ex)
        {
            ErrorReporter.reportError("error setting values for TransactionConnection", ex, false, null, getClass());
            returnConnection(connection, ex);
            throw ex;
        }
        TRACE_LOG.log(Level.FINE, "leaving getTransactionConnection()");
        return connection;
    }

    public final void endTransaction(Connection connection, SQLException message)
    {
        if (connection != null)
        {
            try
            {
                if (message != null)
                {
                    connection.rollback();
                    LOG.log(Level.SEVERE, "Transaction rollback.", message);
                }
                else
                {
                    connection.commit();
                }
                // Autocommit is restored before the connection goes back to the pool.
                connection.setAutoCommit(true);
            } catch (SQLException ex)
            {
                // ignore at this place but throw forward to connection close
                if (message == null)
                {
                    message = ex;
                }
            }
        }
        returnConnection(connection, message);
        TRACE_LOG.log(Level.FINE, "leaving returnTransactionConnection(Connection)");
    }

    /**
     * @param connection a transaction connection
     * @param message    hint on the reason for rollback, null if commit should be performed
     */
    public final void endTransactionLogged(Connection connection, SQLException message)
    {
        if (connection != null)
        {
            try
            {
                // Unlike endTransaction, nothing is committed when message is null; the connection
                // only goes back with autocommit restored.
                if (message != null)
                {
                    connection.rollback();
                    // simplified logging, only severe, reason in stacktrace
                    LOG.log(Level.SEVERE, "Transaction rollback. Reason: " + message.getMessage());
                    if (LOG.isLoggable(Level.FINE))
                    {
                        LOG.log(Level.FINE, "Transaction roolback reason stacktrace", message);
                    }
                }
                connection.setAutoCommit(true);
            } catch (SQLException ex)
            {
                // ignore at this place but throw forward to connection close
                if (message == null)
                {
                    message = ex;
                }
            }
        }
        returnConnection(connection, message);
        TRACE_LOG.log(Level.FINE, "leaving returnTransactionConnection(Connection)");
    }

    public final int executeUpdate(@NonNls String query)
    {
        // try-with-resources closes the query and gives it back to the pool even when the update
        // throws.
        try (AbstractQuery abstractQuery = prepareWithRetry(query))
        {
            return abstractQuery.executeUpdate();
        }
    }

    abstract int executeUpdate2(Connection connection, String query) throws SQLException;

    abstract ResultSetWrapper executeQuery2(Connection connection, String query) throws SQLException;


    public static boolean isConnectionError(String code)
    {
        return CONNECTION_ERROR_STATES.contains(code);
    }

    /**
     * Waits before the next retry; the wait grows logarithmically with the iteration.
     *
     * @param iteration simple loop counter starting with 0
     */
    public static void waitBeforeRetry(int iteration)
    {
        try
        {
            // now wait before getting the next Statement
            double ln = 1 + Math.log(2 * iteration + 1);
            synchronized (LOCK)
            {
                // An interrupt ends the wait early; it is only logged and the interrupt flag is
                // not restored.
                LOCK.wait((long) (500 * ln));
            }
        } catch (InterruptedException ex)
        {
            LOG.log(Level.WARNING, "while waiting for connection retry", ex);
        }
    }

    /**
     * Closes all connections of the pool.
     */
    public abstract void close();

    /**
     * Check if db can establish a connection.
     *
     * @return true, if connection could be established
     */
    public synchronized final boolean isValid()
    {
        Connection test = null;
        try
        {
            // keeps the SQLException handler valid for the compiler
            if (false)
            {
                throw (SQLException) null;
            }
            test = openConnection("validate");
            return true;
        } catch (SQLException e)
        {
            return false;
        } finally
        {
            // Also runs when opening fails, so test may be null here.
            returnConnection(test, null);
        }
    }

    public final void resetStatistics()
    {
        statistics.reset();
    }

    public final DatabaseConfig getConfig()
    {
        return databaseConfig;
    }

    public final Timestamp getCurrentTimestamp()
    {
        try (AbstractQuery abstractQuery = prepareWithRetry(databaseConfig.getSettings().getTimestampQuery()))
        {
            ResultSetWrapper resultSet = abstractQuery.executeQuery();
            // Returns null if the query yields no row.
            return resultSet.next() ? resultSet.getTimestamp(1) : null;
        }
    }

    public final Timestamp queryTimestamp(Connection connection) throws SQLException
    {
        try (Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery(Initializer.getDbmsSettings().getTimestampQuery()))
        {
            return resultSet.next() ? resultSet.getTimestamp(1) : null;
        }
    }

    public final Integer getMinorVersion()
    {
        return minorVersion;
    }

    public final Integer getMajorVersion()
    {
        return majorVersion;
    }

    /**
     * A version of forEachInList that builds the prefix
     * "SELECT * FROM table WHERE pkColumn IN (" and the suffix ")".
     *
     * @see #forEachInList(RowCollector, List, String, String, String, boolean, Worker, ProgressReporter2, int, int, int, int, String)
     */
    public static <T extends RowCollector> void  forEachIn(
            T collector,
            List<String> in,
            @NonNls String table,
            @NonNls String pkColumn,
            @NonNls String sortColumn,
            boolean divideBySign,
            Worker<T> worker,
            ProgressReporter2 reporter,
            int startProgress,
            int endProgress,
            int estimate,
            int split,
            String format)
    {
        String prefix = "SELECT * FROM " + table + " WHERE " + pkColumn + " IN (";
        forEachInList(collector, in, prefix, ")", sortColumn, divideBySign, worker, reporter, startProgress, endProgress, estimate, split, format);
    }

    /**
     * Simple helper method for queries equivalent to:
     * <blockquote><pre>
     * SELECT * FROM table WHERE pkColumn IN (id1, id2, ... , idn);
     * </pre></blockquote>
     * split into multiple parts, each bound as string parameters.
     *
     * @param rowCollector for element chunks
     * @param in           all elements
     * @param prefix       entered before first index
     * @param suffix       enter after last index
     * @param sortColumn   column whose value changes between groups of rows
     * @param divideBySign if true, the sort column is read as integer, otherwise as string
     * @param worker       called with rowCollector, if a row is complete
     * @param reporter     to report the progress through all of them
     * @param startProgress first call of reporter
     * @param endProgress   upper end of the progress range
     * @param format       message format for the progress text
     */
    public static <T extends RowCollector> void forEachInList(
            T rowCollector,
            List<String> in,
            @NonNls String prefix,
            @NonNls String suffix,
            String sortColumn,
            boolean divideBySign,
            Worker<T> worker,
            ProgressReporter2 reporter,
            int startProgress,
            int endProgress,
            int estimate,
            int split,
            String format)
    {
        forEachBatch(rowCollector, in, false, prefix, suffix, sortColumn, divideBySign, worker, reporter, startProgress, endProgress, estimate, split, format);
    }

    /**
     * Simple helper method for queries equivalent to:
     * <blockquote><pre>
     * SELECT * FROM table WHERE pkColumn IN (id1, id2, ... , idn);
     * </pre></blockquote>
     * split into multiple parts, each bound as integer parameters.
     *
     * @param rowCollector for element chunks
     * @param in           all elements
     * @param prefix       entered before first index
     * @param suffix       enter after last index
     * @param sortColumn   column whose value changes between groups of rows
     * @param divideBySign if true, the sort column is read as integer, otherwise as string
     * @param worker       called with rowCollector, if a row is complete
     */
    public static <T extends RowCollector> void  forEachInIntegers(
            T rowCollector,
            List<Integer> in,
            @NonNls String prefix,
            @NonNls String suffix,
            @NonNls String sortColumn,
            boolean divideBySign,
            Worker<T> worker,
            ProgressReporter2 reporter,
            int startProgress,
            int endProgress,
            int estimatedTime,
            int splitSign,
            String formatText)
    {
        List<String> out = new ArrayList<>();
        for (Integer value : in)
        {
            out.add(String.valueOf(value));
        }
        forEachBatch(rowCollector, out, true, prefix, suffix, sortColumn, divideBySign, worker, reporter, startProgress, endProgress, estimatedTime, splitSign, formatText);
    }

    private static <T extends RowCollector> void forEachBatch(
            T rowCollector,
            List<String> in,
            boolean uncoded,
            @NonNls String prefix,
            @NonNls String suffix,
            String sortColumn,
            boolean divideBySign,
            Worker<T> worker,
            ProgressReporter2 reporter,
            int startProgress,
            int endProgress,
            int estimatedTime,
            int splitSign,
            String formatText)
    {
        Database database = Initializer.getDbmsConfig();
        AbstractQuery abstractQuery = null;
        try
        {
            int total = in.size();
            // An empty list runs no query and never calls the worker.
            if (total == 0)
            {
                return;
            }
            int blockSize = Initializer.getDbmsSettings().getInListBlockSize();
            // Splits the list into blocks; for example 250 ids with a block size of 100 gives 3
            // queries of 100, 100 and 50.
            int stepCount = (int) Math.ceil(((double) total) / blockSize);

            // Progress share per id. The counter goes up once per row, so if rows and ids differ
            // in number, the reported progress drifts off.
            double percentagePerLoop = (((double) (endProgress - startProgress)) / (double) total);
            int percentage = 0;
            for (int step = 0; step < stepCount; step++)
            {
                List<String> rawstat = in.subList(blockSize * step, blockSize * step + Math.min(blockSize, total - blockSize * step));
                // The previous block's query is closed before the next one is prepared, so only
                // one is held at a time.
                if (abstractQuery != null)
                {
                    // close last instance
                    abstractQuery.close();
                }
                abstractQuery = database.prepareWithRetry(prefix + Stuff.toPlaceholders(rawstat) + suffix);
                int p = 1; // first parameter is [1]
                for (String pk : rawstat)
                {
                    if (uncoded)
                    {
                        // Integer mode parses each string, so the values must be valid int text.
                        abstractQuery.setIntParam(p++, Integer.parseInt(pk));
                    }
                    else
                    {
                        abstractQuery.setString(p++, pk);
                    }
                }
                ResultSetWrapper rs = abstractQuery.executeQuery();
                // Grouping state is reset for each block, so a group that crosses two blocks is
                // handed to the worker in two parts.
                String lastName = null;
                Integer lastPK = null;
                while (rs.next())
                {
                    if (reporter != null)
                    {
                        double percent = startProgress + (percentage * percentagePerLoop);
                        reporter.checkCanceled();
                        reporter.fireProgress(percent, 100, estimatedTime, splitSign, null, MessageFormat.format(formatText, ++percentage, total));
                    }
                    if (divideBySign)
                    {
                        Integer pk = rs.getInt(sortColumn);
                        // A new key value closes the previous group; rows must come back ordered
                        // by the sort column for each key to form one group.
                        if (!pk.equals(lastPK))
                        {
                            if (lastPK != null)
                            {
                                worker.work(rowCollector);
                                rowCollector.clear();
                            }
                            lastPK = pk;
                        }
                    }
                    else
                    {
                        String name = rs.getString(sortColumn);
                        // Names are compared using collation rules, so values that differ only in
                        // ways the collation ignores stay in the same group.
                        if (!Messages.equalsCollated(name, lastName))
                        {
                            if (lastName != null)
                            {
                                worker.work(rowCollector);
                                rowCollector.clear();
                            }
                            lastName = name;
                        }
                    }

                    // The row is added after any flush, so it starts the new group.
                    rowCollector.addRow(rs);
                }
                // Hands over the last group of the block; if the block returned no rows, the
                // worker is not called.
                if (lastPK != null || lastName != null)
                {
                    worker.work(rowCollector);
                    rowCollector.clear();
                }
            }
        }
        finally
        {
            // Closes the last block's query, including on an early return or exception.
            if (abstractQuery != null)
            {
                abstractQuery.close();
            }
        }
    }

    /**
     * Same as {@link #prepareWithRetry(String)}.
     */
    @NotNull
    public final AbstractQuery prepare(@NonNls String sql)
    {
        return prepareWithRetry(sql);
    }

    /**
     * Same as {@link #prepareWithRetry(String)}.
     */
    @NotNull
    public final AbstractQuery createQuery(@NonNls String sql)
    {
        return prepareWithRetry(sql);
    }

    /**
     * Same as {@link #prepareWithRetry(String)}.
     */
    @NotNull
    public final AbstractQuery createStatement(@NonNls String sql)
    {
        return prepareWithRetry(sql);
    }

    /**
     * Same as {@link #prepareWithRetry(String)}.
     */
    @NotNull
    public final AbstractQuery prepareStatement(@NonNls String sql)
    {
        return prepareWithRetry(sql);
    }

    /**
     * Same as {@link #prepareWithRetry(String)}.
     */
    @NotNull
    public final AbstractQuery prepareQuery(@NonNls String sql)
    {
        return prepareWithRetry(sql);
    }

    /**
     * Same as {@link #prepareWithRetry(String)}.
     */
    @NotNull
    public final AbstractQuery query(@NonNls String sql)
    {
        return prepareWithRetry(sql);
    }

    /**
     * Prepares a statement on the program's database, retrying on failure.
     */
    @NotNull
    public static AbstractQuery statement(@NonNls String sql)
    {
        return Initializer.getDbmsConfig().prepareWithRetry(sql);
    }

    /**
     * Same as {@link #statement(String)}.
     */
    @NotNull
    public static AbstractQuery openStatement(@NonNls String sql)
    {
        return Initializer.getDbmsConfig().prepareWithRetry(sql);
    }

    /**
     * Runs an SQL command on the database, retrying on failure.
     */
    public final int execute(@NonNls String sql)
    {
        return executeUpdate(sql);
    }

    /**
     * Same as {@link #getConnection(Class)}.
     */
    public final Connection connect(Class<?> caller)
    {
        return getConnection(caller);
    }

    /**
     * Same as {@link #getConnection(Class)}.
     */
    public final Connection getReadConnection(Class<?> caller)
    {
        return getConnection(caller);
    }

    /**
     * Same as {@link #getTransactionConnection(Class)}.
     */
    public final Connection getWriteConnection(Class<?> caller) throws SQLException
    {
        return getTransactionConnection(caller);
    }

    /**
     * Same as {@link #getTransactionConnection(Class)}.
     */
    public final Connection getTransaction(Class<?> caller) throws SQLException
    {
        return getTransactionConnection(caller);
    }

    /**
     * Same as {@link #getTransactionConnection(Class)}.
     */
    public final Connection openTransactionalConnection(Class<?> caller) throws SQLException
    {
        return getTransactionConnection(caller);
    }

    /**
     * Same as {@link #getTransactionConnection(Class)}: the callers commit their changes
     * themselves.
     */
    public final Connection openConnection(Class<?> caller) throws SQLException
    {
        return getTransactionConnection(caller);
    }

    /**
     * Same as {@link #returnConnection(Connection, SQLException)}.
     */
    public final void releaseConnection(Connection connection, SQLException exception)
    {
        returnConnection(connection, exception);
    }

    /**
     * Same as {@link #returnConnection(Connection, SQLException)}.
     */
    public final void release(Connection connection, SQLException exception)
    {
        returnConnection(connection, exception);
    }

    /**
     * Same as {@link #returnConnection(Connection, SQLException)}.
     */
    public final void close(Connection connection, SQLException exception)
    {
        returnConnection(connection, exception);
    }

    /**
     * Same as {@link #returnConnection(Connection, SQLException)}.
     */
    public final void closeConnection(Connection connection, SQLException exception)
    {
        returnConnection(connection, exception);
    }

    /**
     * Same as {@link #returnConnection(Connection, SQLException)}.
     */
    public final void finishConnection(Connection connection, SQLException exception)
    {
        returnConnection(connection, exception);
    }

    /**
     * Returns a connection taken with {@link #getReadConnection(Class)}.
     */
    public final void closeReadConnection(Connection connection, SQLException exception)
    {
        returnConnection(connection, exception);
    }

    /**
     * Returns a connection taken with {@link #getReadConnection(Class)}.
     */
    public final void releaseReadConnection(Connection connection, SQLException exception)
    {
        returnConnection(connection, exception);
    }

    /**
     * Returns a connection taken with {@link #getWriteConnection(Class)}, see
     * {@link #endTransactionLogged(Connection, SQLException)}.
     */
    public final void releaseWriteConnection(Connection connection, SQLException exception)
    {
        endTransactionLogged(connection, exception);
    }

    /**
     * Same as {@link #endTransactionLogged(Connection, SQLException)}: rolls back if an exception
     * is given.
     */
    public final void rollback(Connection connection, SQLException exception)
    {
        endTransactionLogged(connection, exception);
    }

    /**
     * Same as {@link #endTransaction(Connection, SQLException)}.
     */
    public final void finishTransaction(Connection connection, SQLException exception)
    {
        endTransaction(connection, exception);
    }

    /**
     * Same as {@link #getCurrentTimestamp()}.
     */
    public final Timestamp currentTimestamp()
    {
        return getCurrentTimestamp();
    }

    /**
     * Same as {@link #getCurrentTimestamp()}.
     */
    public final Timestamp now()
    {
        return getCurrentTimestamp();
    }

    /**
     * Same as {@link #getCurrentTimestamp()}.
     */
    public final Timestamp getLastTimestamp()
    {
        return getCurrentTimestamp();
    }

    /**
     * Same as {@link #queryTimestamp(Connection)}.
     */
    public final Timestamp currentTimestamp(Connection connection) throws SQLException
    {
        return queryTimestamp(connection);
    }

    /**
     * Whether a connection to the database can be made, see {@link #isValid()}.
     */
    public final boolean isEnabled()
    {
        return isValid();
    }

    /**
     * Whether the recognition checks a sheet's id and page against the page counts of the
     * questionnaires of this database, see {@link AnswerDao#getPageCounts()}.
     */
    public final boolean usesPageCounts()
    {
        // No feature, edition or setting names this; a normal function, so on unless switched off.
        return Config.getBoolean("database.uses.page.counts", true);
    }

    /**
     * Same as {@link #isEnabled()}.
     */
    public final boolean isDatabaseEnabled()
    {
        return isValid();
    }

    /**
     * Same as {@link #isEnabled()}.
     */
    public final boolean isAvailable()
    {
        return isValid();
    }

    /**
     * Same as {@link #resetStatistics()}.
     */
    public final void clearStatistics()
    {
        resetStatistics();
    }

    /**
     * Same as {@link #getPoolStatus()}.
     */
    public final String getStatistics()
    {
        return getPoolStatus();
    }

    /**
     * The pool's status, for an error report.
     */
    public final String getMessage()
    {
        return getPoolStatus();
    }

    /**
     * Describes, and closes, the statements and connections that were not given back; null if
     * there are none.
     */
    public final String getErrorSummary()
    {
        return describe();
    }

    /**
     * Releases the JDBC drivers once the pool is closed.
     */
    public final void cleanup()
    {
        deregisterDrivers();
    }

    /**
     * Same as {@link #getConfig()}.
     */
    public final DatabaseConfig getDatabaseConfig()
    {
        return databaseConfig;
    }

    /**
     * Same as {@link #getConfig()}.
     */
    public final DatabaseConfig hasDbmsConfig()
    {
        return databaseConfig;
    }

    /**
     * @return the configuration of the program's database
     */
    public static DatabaseConfig getSession()
    {
        return Initializer.getDbmsConfig().getConfig();
    }

    /**
     * Same as {@link #getMajorVersion()}.
     */
    public final Integer getTrashItemLimit()
    {
        return majorVersion;
    }

    /**
     * Same as {@link #getMinorVersion()}.
     */
    public final Integer releaseConfiguration()
    {
        return minorVersion;
    }

    /**
     * Same as {@link #waitBeforeRetry(int)}.
     */
    public static void backOff(int iteration)
    {
        waitBeforeRetry(iteration);
    }

    /**
     * Same as {@link #waitBeforeRetry(int)}.
     */
    public static void pauseBeforeRetry(int iteration)
    {
        waitBeforeRetry(iteration);
    }

    /**
     * Whether an SQL state tells of a lost connection, so that the statement may be retried.
     */
    public static boolean isRetryableSqlState(String code)
    {
        return isConnectionError(code);
    }

    /**
     * Same as {@link #forEachIn(RowCollector, List, String, String, String, boolean, Worker, ProgressReporter2, int, int, int, int, String)}.
     */
    public static <T extends RowCollector> void loadAll(T collector, List<String> in, @NonNls String table, @NonNls String pkColumn,
            @NonNls String sortColumn, boolean divideBySign, Worker<T> worker, ProgressReporter2 reporter, int startProgress,
            int endProgress, int estimate, int split, String format)
    {
        forEachIn(collector, in, table, pkColumn, sortColumn, divideBySign, worker, reporter, startProgress, endProgress, estimate, split, format);
    }

    /**
     * Same as {@link #forEachInIntegers(RowCollector, List, String, String, String, boolean, Worker, ProgressReporter2, int, int, int, int, String)}.
     */
    public static <T extends RowCollector> void loadInChunks(T collector, List<Integer> in, @NonNls String prefix, @NonNls String suffix,
            @NonNls String sortColumn, boolean divideBySign, Worker<T> worker, ProgressReporter2 reporter, int startProgress,
            int endProgress, int estimate, int split, String format)
    {
        forEachInIntegers(collector, in, prefix, suffix, sortColumn, divideBySign, worker, reporter, startProgress, endProgress, estimate, split, format);
    }

    /**
     * Same as {@link #forEachInIntegers(RowCollector, List, String, String, String, boolean, Worker, ProgressReporter2, int, int, int, int, String)}.
     */
    public static <T extends RowCollector> void streamInto(T collector, List<Integer> in, @NonNls String prefix, @NonNls String suffix,
            @NonNls String sortColumn, boolean divideBySign, Worker<T> worker, ProgressReporter2 reporter, int startProgress,
            int endProgress, int estimate, int split, String format)
    {
        forEachInIntegers(collector, in, prefix, suffix, sortColumn, divideBySign, worker, reporter, startProgress, endProgress, estimate, split, format);
    }
}
