/*
 * Stands in for a result set with no rows: next always returns false, and every getter returns a
 * fixed default instead of reading data. Close does nothing, and there is no statement behind it.
 * Callers can loop over it and read values without special handling for the empty case.
 */
package SourceFile;

import java.io.InputStream;
import java.sql.Date;
import java.sql.Statement;
import java.sql.Timestamp;

import org.jetbrains.annotations.NonNls;

public class EmptyResultSet extends ResultSetWrapper {
    EmptyResultSet() {};

    /**
     * Always false, so a typical while (rs.next()) loop runs zero times.
     */
    @Override
    public boolean next() {
        return false;
    }

    @Override
    public void close() {
    }

    @Override
    public String getString(int col) {
        return null;
    }

    @Override
    public boolean getBoolean(int col) {
        return false;
    }

    @Override
    public int getInt(int col) {
        return 0;
    }

    @Override
    public Date getDate(int col) {
        return null;
    }

    @Override
    public Timestamp getTimestamp(int col) {
        return null;
    }

    @Override
    public String getString(String name) {
        return null;
    }

    @Override
    public boolean getBoolean(String name) {
        return false;
    }

    /**
     * The nullable boolean getter returns null, while the nullable int and double getters below
     * return 0 and 0.0, so a caller cannot tell those apart from a real zero.
     */
    @Override
    public Boolean getNullableBoolean(@NonNls String name) {
        return null;
    }

    @Override
    public int getInt(String name) {
        return 0;
    }

    @Override
    public Integer getNullableInt(String name) {
        return 0;
    }

    @Override
    public Integer getNullableInt(int columnIndex){
        return 0;
    }

    @Override
    public Double getNullableDouble(@NonNls String name) {
        return 0.0;
    }

    @Override
    public long getLong(String name) {
        return 0;
    }

    @Override
    public double getDouble(String name) {
        return 0;
    }

    @Override
    public Date getDate(String name) {
        return null;
    }

    @Override
    public Timestamp getTimestamp(String name) {
        return null;
    }

    @Override
    public InputStream getBinaryStream(String name) {
        return null;
    }

    @Override
    public Object getObject(int col) {
        return null;
    }

    @Override
    public Object getObject(String name) {
        return null;
    }

    /**
     * There is no statement behind this result set, so a caller that closes or inspects the
     * statement must handle null.
     */
    @Override
    public Statement getStatement() {
        return null;
    }
}
