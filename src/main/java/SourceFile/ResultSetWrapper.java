package SourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.Instant;

import org.jetbrains.annotations.NonNls;

/**
 * Wrapper um {@link ResultSet}. Hält auch die {@link Connection}, mit der das ResultSet verknüpft ist.
 * Mit {@link #close()} wird das ResultSet geschlossen.
 */
public class ResultSetWrapper
{
	/**
	 * Every getter catches SQLException and returns a fallback instead of throwing, so callers
	 * cannot tell a failed read from a real value except through the owner's recorded error.
	 */
	private ResultSet resultSet;
	private Connection connection;

	/**
	 * When set, errors go to this query via recordError, so hasError reflects failed reads;
	 * otherwise they go straight to the ErrorReporter.
	 */
	private AbstractQuery owner;

	/**
	 * Konstruktor für Unterklassen.
	 */
	ResultSetWrapper()
	{

	}

	/**
	 * Without an owner, read errors are only reported and no query records them.
	 */
	public ResultSetWrapper(ResultSet resultSet, Connection connection)
	{
		this.resultSet = resultSet;
		this.connection = connection;
	}

	/**
	 * ResultSet gehört der übergebenen {@link AbstractQuery} an.
	 */
	public ResultSetWrapper(ResultSet resultSet, AbstractQuery owner)
	{
		this.resultSet = resultSet;
		this.owner = owner;
	}

	/**
	 * Reicht eine SQL-Exception an die zugehörige {@link AbstractQuery} weiter, sonst an den {@link ErrorReporter}.
	 */
	private void handleError(SQLException ex)
	{
		if(this.owner != null) {
			this.owner.recordError(ex);
		}
		else {
			ErrorReporter.report(ex);
		}
	}

	/**
	 * Siehe {@link ResultSet#next()}.
	 */
	public boolean next()
	{
		try {
			// A failure here returns false, which ends a read loop exactly as if the rows had run
			// out.
			return resultSet.next();
		}
		catch(SQLException e) {
			handleError(e);
			return false;
		}
	}

	/**
	 * Schließt das ResultSet.
	 */
	void close() throws SQLException
	{
		resultSet.close();
	}

	/**
	 * Siehe {@link ResultSet#getString(int)}.
	 */
	public String getString(int pos)
	{
		try {
			return resultSet.getString(pos);
		}
		catch(SQLException e) {
			handleError(e);
			// An empty string, not null, is returned on error, so a failed read and an empty
			// column look the same.
			return "";
		}
	}

	/**
	 * Siehe {@link ResultSet#getBoolean(int)}.
	 */
	public boolean getBoolean(int pos)
	{
		try {
			return resultSet.getBoolean(pos);
		}
		catch(SQLException e) {
			handleError(e);
			return false;
		}
	}

	/**
	 * Same as {@link #getInt(int)}.
	 */
	public int getIntAt(int pos)
	{
		return getInt(pos);
	}

	/**
	 * Same as {@link #getNullableInt(String)}.
	 */
	public Integer getInteger(@NonNls String name)
	{
		return getNullableInt(name);
	}

	/**
	 * Siehe {@link ResultSet#getInt(int)}.
	 */
	public int getInt(int pos)
	{
		try {
			return resultSet.getInt(pos);
		}
		catch(SQLException e) {
			handleError(e);
			return 0;
		}
	}

	/**
	 * Siehe {@link ResultSet#getDate(int)}.
	 */
	public Date getDate(int columnIndex)
	{
		try {
			return resultSet.getDate(columnIndex);
		}
		catch(SQLException e) {
			handleError(e);
			// Date(0) is the epoch, so on error callers get a non-null date rather than null.
			return new Date(0);
		}
	}

	/**
	 * Siehe {@link ResultSet#getTimestamp(int)}.
	 */
	public Timestamp getTimestamp(int columnIndex)
	{
		try {
			return resultSet.getTimestamp(columnIndex);
		}
		catch(SQLException e) {
			handleError(e);
			return new Timestamp(0);
		}
	}

	/**
	 * Siehe {@link ResultSet#getString(String)}.
	 */
	public String getString(@NonNls String name)
	{
		try {
			return resultSet.getString(name);
		}
		catch(SQLException e) {
			handleError(e);
			return "";
		}
	}

	/**
	 * Siehe {@link ResultSet#getBoolean(String)}.
	 */
	public boolean getBoolean(@NonNls String name)
	{
		try {
			return resultSet.getBoolean(name);
		}
		catch(SQLException e) {
			handleError(e);
			return false;
		}
	}

	public Boolean getNullableBoolean(@NonNls String name)
	{
		try {
			// The value is first read as an object because a primitive getter would give false for
			// SQL NULL, losing the difference between null and false.
			Object object = resultSet.getObject(name);
			if(object == null) {
				return null;
			}

			// Assumes the driver returns Boolean for this column; any other type fails with a
			// ClassCastException, which is not caught here.
			return (Boolean)object;
		}
		catch(SQLException e) {
			handleError(e);
			return null;
		}
	}

	/**
	 * Siehe {@link ResultSet#getInt(String)}.
	 */
	public int getInt(@NonNls String name)
	{
		try {
			return resultSet.getInt(name);
		}
		catch(SQLException e) {
			handleError(e);
			return 0;
		}
	}

	public Integer getNullableInt(@NonNls String name)
	{
		try {
			Object object = resultSet.getObject(name);
			if(object == null) {
				return null;
			}

			// The object was only used to test for NULL; the typed getter then does the
			// conversion, so numeric types other than Integer are still accepted.
			return resultSet.getInt(name); // direct call to primitive
		}
		catch(SQLException e) {
			handleError(e);
			// On error this returns 0 rather than null, unlike the null path above.
			return 0;
		}
	}

	public Integer getNullableInt(int pos)
	{
		try {
			Object object = resultSet.getObject(pos);
			if(object == null) {
				return null;
			}

			return resultSet.getInt(pos); // direct call to primitive
		}
		catch(SQLException e) {
			handleError(e);
			return 0;
		}
	}

	/**
	 * Siehe {@link ResultSet#getLong(String)}.
	 */
	public long getLong(@NonNls String name)
	{
		try {
			return resultSet.getLong(name);
		}
		catch(SQLException e) {
			handleError(e);
			return 0;
		}
	}

	/**
	 * Siehe {@link ResultSet#getLong(String)}.
	 *
	 */
	public Long getNullableLong(@NonNls String name)
	{
		try {
			Object object = resultSet.getObject(name);
			if(object == null) {
				return null;
			}

			return resultSet.getLong(name); // direct call to primitive
		}
		catch(SQLException e) {
			handleError(e);
			// On error this returns 0 rather than null.
			return 0L;
		}
	}

	/**
	 * Siehe {@link ResultSet#getDouble(String)}.
	 */
	public double getDouble(@NonNls String name)
	{
		try {
			return resultSet.getDouble(name);
		}
		catch(SQLException e) {
			handleError(e);
			return 0;
		}
	}

	/**
	 * Siehe {@link ResultSet#getDouble(String)}.
	 */
	public Double getNullableDouble(@NonNls String name)
	{
		try {
			Object object = resultSet.getObject(name);
			if(object == null) {
				return null;
			}

			return resultSet.getDouble(name); // direct call to primitive
		}
		catch(SQLException e) {
			handleError(e);
			// On error this returns null, the same value as SQL NULL.
			return null;
		}
	}

	/**
	 * Siehe {@link ResultSet#getDate(String)}.
	 */
	public Date getDate(@NonNls String name)
	{
		try {
			return resultSet.getDate(name);
		}
		catch(SQLException e) {
			handleError(e);
			return new Date(0);
		}
	}

	/**
	 * Siehe {@link ResultSet#getTimestamp(String)}.
	 */
	public Timestamp getTimestamp(@NonNls String name)
	{
		try {
			return resultSet.getTimestamp(name);
		}
		catch(SQLException e) {
			handleError(e);
			return new Timestamp(0);
		}
	}

	public Instant getInstant(@NonNls String name)
	{
		try {
			Timestamp timestamp = resultSet.getTimestamp(name);
			// SQL NULL and a failed read both give null here, unlike getTimestamp, which returns
			// the epoch on error.
			if(timestamp == null) {
				return null;
			}

			return timestamp.toInstant();
		}
		catch(SQLException e) {
			handleError(e);
			return null;
		}
	}

	/**
	 * Siehe {@link ResultSet#getBinaryStream(String)}.
	 * @param name column name
	 * @return stream
	 */
	protected InputStream getBinaryStream(@NonNls String name)
	{
		try {
			return resultSet.getBinaryStream(name);
		}
		catch(SQLException e) {
			handleError(e);
			return null;
		}
	}

	/**
	 * Schreibt den Inhalt eines Binärwerts direkt in einen OutputStream.
	 *
	 * @param name Spaltenname
	 * @param out  output stream target
	 * @return <code>true</code>, wenn binäre Daten gefunden und geschrieben wurden, sonst <code>false</code>
	 * @throws IOException bei Lese- oder Schreibfehlern
	 */
	public boolean writeBinaryTo(@NonNls String name, OutputStream out) throws IOException
	{
		// A null stream means either SQL NULL or a read error; both give false.
		InputStream stream = getBinaryStream(name);
		if(stream == null) {
			return false;
		}

		byte[] buffer = new byte[8192];

		// Copies in 8 KB chunks until read returns -1. The input stream is not closed here, and
		// out is neither flushed nor closed.
		int len = stream.read(buffer);
		while(len != -1) {
			out.write(buffer,0,len);

			len = stream.read(buffer);
		}

		return true;
	}

	/**
	 * @param idx column index
	 * @return an {@link Object} holding the column value.
	 */
	public Object getObject(int idx)
	{
		try {
			return resultSet.getObject(idx);
		}
		catch(SQLException e) {
			handleError(e);
			return null;
		}
	}

	/**
	 * @param name the name of the column.
	 * @return an {@link Object} holding the Column value.
	 */
	public Object getObject(@NonNls String name)
	{
		try {
			return resultSet.getObject(name);
		}
		catch(SQLException e) {
			handleError(e);
			return null;
		}
	}

	/**
	 * Prüft, ob die Spalte gelesen werden kann.
	 */
	public boolean hasColumn(@NonNls String name)
	{
		try {
			// Errors are not reported here: an exception is the expected answer for an unknown
			// column. Any other SQL error also gives false.
			resultSet.getObject(name);
			return true;
		}
		catch(SQLException e) {
			return false;
		}
	}

	/**
	 * Siehe {@link ResultSet#getStatement()}.
	 *
	 */
	public Statement getStatement()
	{
		// Returns null on error.
		try {
			return resultSet.getStatement();
		}
		catch(SQLException e) {
			handleError(e);
			return null;
		}
	}
}
