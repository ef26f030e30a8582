/*
 * Holds one binary parameter value with its MIME type, file and modification time, built either
 * from a filename or from a query row.
 */
package SourceFile;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

class BinaryParam {
    String value;
    String mimeType;
    File file;
    Timestamp lastModified;

    BinaryParam(String filename) {
        value = filename;
    }

    /**
     * Reads the value, mimetype and lastmodified columns by name; the file field stays null on
     * this path.
     */
    BinaryParam(ResultSet dbres) throws SQLException {
        value = dbres.getString("value");
        mimeType = dbres.getString("mimetype");
        lastModified = dbres.getTimestamp("lastmodified");
    }
}
