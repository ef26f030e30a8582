/*
 * Base for database migrations that record a table name and a sequence name. apply and undo do
 * nothing here, so a subclass overrides only the steps it needs.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;

abstract class SchemaMigration {
    String tableName;
    String sequenceName;

    SchemaMigration(TableCopyTask table, String tableName, String sequenceName) {
        this.tableName = tableName;
        this.sequenceName = sequenceName;
    }

    void undo(Connection con) throws SQLException {
    }

    void apply(Connection con) throws SQLException {
    }

}
