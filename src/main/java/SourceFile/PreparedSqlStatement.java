/*
 * Adapts a JDBC PreparedStatement to AbstractQuery. Each setter binds one parameter by 1-based
 * position, and the nullable variants bind SQL NULL with a matching JDBC type. Any SQLException
 * goes to recordError instead of being thrown, so a failed bind does not stop the caller. Reads go
 * through openResultSet and updates through runUpdate. close releases the result set and statement
 * and hands this object back to the database from Initializer, so it belongs in a
 * try-with-resources block around all binds and reads.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.Nullable;

class PreparedSqlStatement extends AbstractQuery {

    private static final Logger logger = Logger.getLogger( PreparedSqlStatement.class.getName() );

    private final PreparedStatement statement;

    /**
     * The SQL text goes to the superclass as name, which toString prints beside the driver's own
     * rendering.
     */
    PreparedSqlStatement( PreparedStatement preparedStatement, String sql ) {
        super(sql);
        this.statement = preparedStatement;
    }

    @Override
    protected void prepare() {
        // The level check skips building the statement's text when FINE logging is off.
        if ( logger.isLoggable(Level.FINE)) {
            logger.log( Level.FINE, statement.toString());
        }
    }

    @Override
    int runUpdate() throws SQLException {
        return statement.executeUpdate();
    }

    @Override
    public void close() {
        // The result set is closed before its statement; since statement.close failures are only
        // recorded, returnStatement is still reached.
        closeResultSet();
        try {
            statement.close();
        } catch ( SQLException e) {
            recordError(e);
        }
        Initializer.getDatabase().returnStatement(this);
    }

    @Override
    ResultSetWrapper openResultSet() throws SQLException {
        // Executes the statement anew on every call and passes this query into the wrapper.
        return new ResultSetWrapper(statement.executeQuery(), this);
    }

    @Override
    public Connection getConnection() {
        // Returns null after recording the error if the driver throws, so callers must handle
        // null.
        try {
            return statement.getConnection();
        } catch (SQLException e) {
            recordError(e);
        }
        return null;
    }

    @Override
    public String toString() {
        return "PreparedStatement.toString()=\"" + statement.toString()+"\"; SQL=\"" + name +"\"";
    }

    @Override
    public void setInt(int positionIndex, int value) {
        try {
            statement.setInt(positionIndex, value);
        } catch (SQLException e) {
            recordError(e);
        }
    }

    @Override
    public void setBoolean(int positionIndex, boolean value) {
        try {
            statement.setBoolean(positionIndex, value);
        } catch (SQLException e) {
            recordError(e);
        }
    }

    /**
     * Binds exactly like setInt.
     */
    @Override
    public void setIntParam(int positionIndex, int value) {
        try {
            statement.setInt(positionIndex, value);
        } catch (SQLException e) {
            recordError(e);
        }
    }

    @Override
    public void setNullableInt(int positionIndex, Integer value) {
        try {
            // A null value binds SQL NULL typed INTEGER, e.g. setNullableInt(2, null) leaves
            // parameter 2 NULL rather than 0.
            if (value != null) {
                statement.setInt(positionIndex, value);
            } else {
                statement.setNull(positionIndex, Types.INTEGER);
            }
        } catch (SQLException e) {
            recordError(e);
        }
    }

    @Override
    public void setNullableLong(int positionIndex, Long value) {
        try {
            if (value != null) {
                statement.setLong(positionIndex, value);
            } else {
                statement.setNull(positionIndex, Types.BIGINT);
            }
        } catch (SQLException e) {
            recordError(e);
        }
    }

    @Override
    public void setDouble(int positionIndex, double value) {
        try {
            statement.setDouble(positionIndex, value);
        } catch (SQLException e) {
            recordError(e);
        }
    }

    @Override
    public void setNullableDouble(int positionIndex, Double value) {
        try {
            if (value == null) {
                statement.setNull(positionIndex, Types.DOUBLE);
            } else {
                statement.setDouble(positionIndex, value);
            }
        } catch (SQLException e) {
            recordError(e);
        }
    }

    @Override
    public void setString(int positionIndex, String value) {
        try {
            // At FINE level every bound string is logged in full with its position.
            if ( logger.isLoggable(Level.FINE)) {
                logger.log( Level.FINE, "string #"+positionIndex+": "+value );
            }
            statement.setString(positionIndex, value);
        } catch (SQLException e) {
            recordError(e);
        }
    }

    @Override
    public void setStringWithFlag(int positionIndex, String value, boolean flag) {
        try {
            // Stuff.isEmpty decides with the given flag whether value counts as empty; an empty
            // value binds NULL typed VARCHAR instead of the string.
            if (!Stuff.isEmpty(value, flag)) {
                statement.setString(positionIndex, value);
            }
            else {
                statement.setNull(positionIndex, Types.VARCHAR);
            }
        } catch (SQLException e) {
            recordError(e);
        }
    }

    @Override
    public void setStringParam(int positionIndex, String value) {
        try {
            // Only null becomes NULL here; an empty string is bound as an empty string.
            if (value == null) {
                statement.setNull(positionIndex, Types.VARCHAR);
            } else {
                statement.setString(positionIndex, value);
            }
        } catch (SQLException e) {
            recordError(e);
        }
    }

    @Override
    public void setDate(int positionIndex, Date value) {
        try {
            statement.setDate(positionIndex, value);
        } catch (SQLException e) {
            recordError(e);
        }
    }

    @Override
    public void setTimestamp(int positionIndex, Timestamp value) {
        try {
            statement.setTimestamp(positionIndex, value);
        } catch (SQLException e) {
            recordError(e);
        }
    }

    @Override
    public void setDate(int positionIndex, @Nullable java.util.Date value) {
        try {
            // A java.util.Date is bound as a Timestamp built from its millisecond value, so the
            // time of day is kept, unlike the java.sql.Date overload; null is passed straight to
            // setTimestamp.
            statement.setTimestamp(positionIndex, value == null ? null : new Timestamp(value.getTime()));
        } catch (SQLException e) {
            recordError(e);
        }
    }

    @Override
    public void setBinaryStream(int positionIndex, InputStream value, int length) {
        try {
            // length is the byte count handed to the driver, which reads the stream itself.
            statement.setBinaryStream(positionIndex, value, length);
        } catch (SQLException e) {
            recordError(e);
        }
    }

    @Override
    public void setNullableInstant(int i, @Nullable Instant instant) {
        try {
            // null binds NULL typed TIMESTAMP; otherwise the Instant is converted with
            // Timestamp.from.
            if ( instant != null) {
                statement.setTimestamp(i, Timestamp.from(instant));
            } else {
                statement.setNull(i, Types.TIMESTAMP);
            }
        } catch (SQLException e) {
            recordError(e);
        }
    }
}
