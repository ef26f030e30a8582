/*
 * Callback for SQL failures, either unnamed or tagged with a name.
 */
package SourceFile;

import java.sql.SQLException;

/**
 * Receives database errors.
 */
public interface ErrorHandler {
    void onError(SQLException ex);

    void onNamedError(String name, SQLException ex);
}
