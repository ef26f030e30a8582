package SourceFile;

import de.talvano.zensus.Initializer;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.Nullable;

/**
 * A wrapper around a database statement.
 * <p>
 * Instances of this class must always be closed, because they hold the current {@link ResultSetWrapper}.
 */
public abstract class AbstractQuery implements AutoCloseable
{
	/**
	 * Defined statically, so every query shares the same database configuration.
	 */
	private final static Logger logger = Logger.getLogger(AbstractQuery.class.getName());

	static final Database settings = Initializer.getDbmsConfig();

	final String name;

	private SQLException lastError;

	private long elapsedMillis;

	/**
	 * Only the last result of executeQuery is kept; it is closed by the next executeQuery or by
	 * closeResultSet.
	 */
	private ResultSetWrapper currentResult;

	/**
	 * Counts successful executions of either kind; failures do not count.
	 */
	private int count;

	protected AbstractQuery(String name)
	{
		this.name = name;
	}

	/**
	 * Duration of the last execution, if timing is enabled.
	 * @return elapsed milliseconds
	 */
	long getElapsedMillis()
	{
		return this.elapsedMillis;
	}

	/**
	 * name the query.
	 * @return name
	 */
	String getName()
	{
		return this.name;
	}

	/**
	 * Saves, logs and reports an occurred {@link SQLException}.
	 * Check whether an error occurred with {@link #hasError()},
	 * or get the occurred {@link SQLException} with {@link #getError()}.
	 *
	 * @param ex occurred {@link SQLException}
	 */
	void recordError(SQLException ex)
	{
		// Only the last error is kept, and it is never cleared here, so hasError stays true after
		// a later success.
		this.lastError = ex;

		logger.log(Level.SEVERE, "SQL-Exception: " + this.name, ex);

		ErrorReporter.report(ex);
	}

	/**
	 * whether an {@link SQLException} was recorded by {@link #recordError}.
	 *
	 * @return has a error
	 */
	public boolean hasError()
	{
		return this.lastError != null;
	}

	/**
	 * Same as {@link #hasError()}.
	 *
	 * @return has a error
	 */
	public boolean hasFailed()
	{
		return hasError();
	}

	/**
	 * the recorded {@link SQLException}, if {@link #hasError()} returned <code>true</code>.
	 *
	 * @return error exception
	 */
	public SQLException getError()
	{
		return this.lastError;
	}

	/**
	 * execute a query and return the result {@link ResultSetWrapper}.
	 * The previous result is closed first; the new result is saved as the current result.
	 * An {@link SQLException} during execution is passed to
	 * {@link #recordError(SQLException)} and an empty result is returned.
	 *
	 * @return the result ResultSet
	 */
	public final ResultSetWrapper executeQuery()
	{
		// The previous result is closed before anything else, so a result wrapper taken from an
		// earlier call is invalid after this call, even if the new query fails.
		closeResultSet();

		try {
			prepare();

			if(Database.timingEnabled) {
				// The start time is stored temporarily in the same field, then replaced by the
				// difference; for example, start 1000 and end 1250 store 250.
				elapsedMillis = System.currentTimeMillis();
			}

			ResultSetWrapper rs = openResultSet();

			if(Database.timingEnabled) {
				elapsedMillis = System.currentTimeMillis() - this.elapsedMillis;
			}

			this.count++;

			// Only a successful result is stored; on failure currentResult stays null and the
			// empty result returned below is never tracked.
			this.currentResult = rs;

			return rs;
		}
		catch(SQLException e) {
			recordError(e);
		}

		// Callers get an empty result instead of null, so a read loop simply runs zero times on
		// failure.
		return new EmptyResultSet();
	}

	/**
	 * Closes the current result, if there is one.
	 */
	void closeResultSet()
	{
		if(this.currentResult != null) {
			try {
				this.currentResult.close();
			}
			catch(SQLException e) {
				logger.log(Level.SEVERE, "While closing ResultSet", e);
			}

			// Cleared even if close failed, so a broken result is never closed a second time.
			this.currentResult = null;
		}
	}

	/**
	 * An {@link SQLException} during execution is passed to
	 * {@link #recordError(SQLException)} and 0 is returned.
	 *
	 * @return number of considered lines
	 */
	public final int executeUpdate()
	{
		// Unlike executeQuery, this does not close the current result.
		try {
			prepare();

			if(Database.timingEnabled) {
				elapsedMillis = System.currentTimeMillis();
			}

			int rows = runUpdate();

			if(Database.timingEnabled) {
				elapsedMillis = System.currentTimeMillis() - this.elapsedMillis;
			}

			this.count++;

			return rows;
		}
		catch(SQLException e) {
			recordError(e);
		}

		// 0 is returned both for a failure and for an update that changed no rows; check hasError
		// to tell them apart.
		return 0;
	}

	/**
	 * number of executions.
	 *
	 */
	int getCount()
	{
		return this.count;
	}

	void resetCount()
	{
		this.count = 0;
	}

	@Override
	public abstract void close();

	abstract ResultSetWrapper openResultSet() throws SQLException;

	abstract int runUpdate() throws SQLException;

	/**
	 * Called before each execution.
	 */
	abstract void prepare();

	/**
	 * see {@link java.sql.PreparedStatement#setInt(int, int)}.
	 * @param pos position
	 * @param val value
	 */
	public abstract void setInt(int pos, int val);

	/**
	 * see {@link java.sql.PreparedStatement#setBoolean(int, boolean)}.
	 * @param pos position
	 * @param val value
	 */
	public abstract void setBoolean(int pos, boolean val);

	/**
	 * sets an integer parameter.
	 * @param pos position
	 * @param value value
	 */
	public abstract void setIntParam(int pos, int value);

	/**
	 * sets a nullable integer.
	 * @param pos position
	 * @param value value
	 */
	public abstract void setNullableInt(int pos, Integer value);

	/**
	 * sets a nullable long.
	 * @param pos position
	 * @param value value
	 */
	public abstract void setNullableLong(int pos, Long value);

	/**
	 * see {@link java.sql.PreparedStatement#setDouble(int, double)}.
	 * @param pos position
	 * @param value value
	 */
	public abstract void setDouble(int pos, double value);

	/**
	 * sets a nullable double.
	 * @param pos position
	 * @param value value
	 */
	public abstract void setNullableDouble(int pos, Double value);

	/**
	 * see {@link java.sql.PreparedStatement#setString(int, String)}.
	 * @param pos position
	 * @param str value
	 */
	public abstract void setString(int pos, String str);

	/**
	 * sets a string value with an additional flag.
	 * @param pos position
	 * @param string value
	 * @param utf8 flag
	 */
	public abstract void setStringWithFlag(int pos, String string, boolean utf8);

	/**
	 * sets a string parameter.
	 *
	 * @param pos position
	 * @param value value
	 */
	public abstract void setStringParam(int pos, String value);

	/**
	 * Sets a string that may be null, see {@link #setStringParam(int, String)}.
	 *
	 * @param pos position
	 * @param value value, or null for NULL
	 */
	public void setNullableString(int pos, String value)
	{
		setStringParam(pos, value);
	}

	/**
	 * see {@link java.sql.PreparedStatement#setDate(int, Date)}.
	 *
	 * @param pos position
	 * @param value value
	 */
	public abstract void setDate(int pos, Date value);

	/**
	 * see {@link java.sql.PreparedStatement#setTimestamp(int, Timestamp)}.
	 * @param pos position
	 * @param value value
	 */
	public abstract void setTimestamp(int pos, Timestamp value);

	/**
	 * sets a nullable {@link java.util.Date}.
	 * @param pos position
	 * @param date datum
	 */
	public abstract void setDate(int pos, @Nullable java.util.Date date);

	/**
	 * see {@link java.sql.PreparedStatement#setBinaryStream(int, InputStream, int)}.
	 * @param pos position
	 * @param stream stream
	 * @param length size
	 */
	public abstract void setBinaryStream(int pos, InputStream stream, int length);

	/**
	 * gibt die {@link Connection} der Query zurück.
	 *
	 * @return connection
	 */
	public abstract Connection getConnection();

	/**
	 * sets a nullable {@link Instant}.
	 *
	 * @param pos position
	 * @param instant instant set
	 */
	public abstract void setNullableInstant(int pos, @Nullable Instant instant);

	/**
	 * Same as {@link #setNullableInt(int, Integer)}.
	 * @param pos position
	 * @param value value or null
	 */
	public void setInteger(int pos, Integer value)
	{
		setNullableInt(pos, value);
	}

	/**
	 * Same as {@link #setStringParam(int, String)}.
	 * @param pos position
	 * @param value value or null
	 */
	public void setText(int pos, String value)
	{
		setStringParam(pos, value);
	}

	/**
	 * Same as {@link #setStringWithFlag(int, String, boolean)}: an empty value is stored as NULL.
	 * @param pos position
	 * @param value value
	 * @param flag flag
	 */
	public void setOptionalString(int pos, String value, boolean flag)
	{
		setStringWithFlag(pos, value, flag);
	}

	/**
	 * see {@link java.sql.PreparedStatement#setNull(int, int)}: sets NULL through the setter for
	 * the given {@link java.sql.Types} type; text types and every other type go through the string
	 * setter.
	 * @param pos position
	 * @param sqlType type from {@link java.sql.Types}
	 */
	public void setNull(int pos, int sqlType)
	{
		switch (sqlType) {
			case java.sql.Types.INTEGER:
			case java.sql.Types.SMALLINT:
			case java.sql.Types.TINYINT:
				setNullableInt(pos, null);
				break;
			case java.sql.Types.BIGINT:
				setNullableLong(pos, null);
				break;
			case java.sql.Types.DOUBLE:
			case java.sql.Types.FLOAT:
			case java.sql.Types.REAL:
			case java.sql.Types.NUMERIC:
			case java.sql.Types.DECIMAL:
				setNullableDouble(pos, null);
				break;
			case java.sql.Types.DATE:
				setDate(pos, (Date) null);
				break;
			case java.sql.Types.TIMESTAMP:
				setNullableInstant(pos, null);
				break;
			default:
				setStringParam(pos, null);
		}
	}
}
