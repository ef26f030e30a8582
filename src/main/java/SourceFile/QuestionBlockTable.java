/*
 * Copies the self-referencing questionblock table around its parentid foreign key.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;

class QuestionBlockTable extends SchemaMigration {
	QuestionBlockTable(TableCopyTask mig) {
		super(mig, "questionblock", "questionblockseq");
	}

	@Override
	void undo(Connection connection) throws SQLException {
		// Runs before rows are copied, so child rows may be inserted before their parent rows.
		connection.createStatement().executeUpdate(
				"ALTER TABLE questionblock DROP CONSTRAINT questionblock_questionblock_ref");

	}

	@Override
	void apply(Connection connection) throws SQLException {
		// Runs after the copy and restores the constraint, which then checks every copied
		// parentid.
		connection.createStatement().executeUpdate(
				"ALTER TABLE questionblock ADD CONSTRAINT questionblock_questionblock_ref FOREIGN KEY (parentid) REFERENCES questionblock");

	}
}
