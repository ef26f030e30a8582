/*
 * Adds and drops a self-referencing foreign key on token.universal. apply and undo name the same
 * constraint, so both must change together.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;

class TokenConstraintMigration extends SchemaMigration {
    TokenConstraintMigration(TableCopyTask table) {
        super(table, "token", null);
    }

    @Override
    void undo(Connection con) throws SQLException {
        con.createStatement().executeUpdate("ALTER TABLE token DROP CONSTRAINT token_token_ref");
    }

    @Override
    void apply(Connection con) throws SQLException {
        // REFERENCES token with no column list makes the foreign key point at the primary key of
        // token.
        con.createStatement().executeUpdate("ALTER TABLE token ADD CONSTRAINT token_token_ref FOREIGN KEY (universal) REFERENCES token");
    }
}
