/*
 * Runs a fixed SQL text unchanged on plain JDBC Statements from a given connection, for SQL
 * without parameters. Every set... method throws IllegalStateException, so code that tries to bind
 * a value fails at once. A query keeps its statement in a field so close can release it after the
 * result set is read, while an update uses its own short-lived statement. close also hands this
 * object back to the database from Initializer.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.Nullable;

class RawSqlStatement extends AbstractQuery {

    private static final Logger logger = Logger.getLogger( RawSqlStatement.class.getName() );

    /**
     * Only borrowed: close never closes the connection.
     */
    private final Connection connection;
    /**
     * Null until openResultSet runs, and null again after close.
     */
    private Statement statement;

    RawSqlStatement( String sql, Connection connection ) {
        super( sql ) ;
        this.connection = connection;
    }

    @Override
    public String toString() {
        return "SQL=\"" + name +"\"";
    }

    @Override
    void prepare() {
        // At FINE level the plain SQL text is logged, as there are no bound values to show.
        if ( logger.isLoggable(Level.FINE)) {
            logger.log( Level.FINE, name);
        }
    }

    /**
     * Runs the stored SQL text on a plain statement of the connection.
     */
    @Override
    int runUpdate() throws SQLException {
        // This statement is separate from the field and closed on return, so an update leaves any
        // open query statement untouched.
        try (Statement st = connection.createStatement()) {
            return st.executeUpdate(name);
        }
    }

    @Override
    public Connection getConnection() {
        return connection;
    }

    /**
     * Closes the result set and the plain statement of the last query, then returns this query to the
     * database.
     */
    @Override
    public void close() {
        closeResultSet();
        // Skipped when no query was opened; clearing the field afterwards keeps a second close
        // from closing the same statement again.
        if (statement != null) {
            try {
                statement.close();
            } catch (SQLException e) {
                recordError(e);
            }
            statement = null;
        }
        Initializer.getDatabase().returnStatement(this);
    }

    @Override
    ResultSetWrapper openResultSet() throws SQLException {
        // The statement must stay open while the result set is read, so it is stored and closed
        // only in close.
        statement = connection.createStatement();
        return new ResultSetWrapper(statement.executeQuery(name), this);
    }

    @Override
    public void setInt(int index, int value) {
        // This and every setter below throws the same IllegalStateException without touching any
        // statement.
        throw new IllegalStateException( "Tried to call set... on a raw sql statement" );
    }

    @Override
    public void setBoolean(int index, boolean value) {
        throw new IllegalStateException( "Tried to call set... on a raw sql statement" );
    }

    @Override
    public void setIntParam(int index, int value) {
        throw new IllegalStateException( "Tried to call set... on a raw sql statement" );
    }

    @Override
    public void setNullableInt(int index, Integer value) {
        throw new IllegalStateException( "Tried to call set... on a raw sql statement" );
    }

    @Override
    public void setNullableLong(int index, Long nullableLong) {
        throw new IllegalStateException( "Tried to call set... on a raw sql statement" );
    }

    @Override
    public void setDouble(int index, double value) {
        throw new IllegalStateException( "Tried to call set... on a raw sql statement" );
    }

    @Override
    public void setNullableDouble(int index, Double value) {
        throw new IllegalStateException( "Tried to call set... on a raw sql statement" );
    }

    @Override
    public void setString(int index, String value) {
        throw new IllegalStateException( "Tried to call set... on a raw sql statement" );
    }

    @Override
    public void setStringWithFlag(int index, String value, boolean flag) {
        throw new IllegalStateException( "Tried to call set... on a raw sql statement" );
    }

    @Override
    public void setStringParam(int index, String value) {
        throw new IllegalStateException( "Tried to call set... on a raw sql statement" );
    }

    @Override
    public void setDate(int index, Date value) {
        throw new IllegalStateException( "Tried to call set... on a raw sql statement" );
    }

    @Override
    public void setTimestamp(int index, Timestamp value) {
        throw new IllegalStateException( "Tried to call set... on a raw sql statement" );
    }

    @Override
    public void setDate(int index, @Nullable java.util.Date value) {
        throw new IllegalStateException( "Tried to call set... on a raw sql statement" );
    }

    @Override
    public void setNullableInstant(int index, @Nullable Instant instant) {
        throw new IllegalStateException( "Tried to call set... on a raw sql statement" );
    }

    @Override
    public void setBinaryStream(int i, InputStream value, int length) {
        throw new IllegalStateException( "Tried to call set... on a raw sql statement" );
    }

}
