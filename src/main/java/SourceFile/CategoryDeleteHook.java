/*
 * Supplies the delete steps for one category. It counts as unsaved when it has no id, and it may
 * be deleted only when no veranstaltung row refers to it. Deletion is one DELETE by id, followed
 * by cleanup through the owner; afterwards the owner's id is cleared and the owner is closed.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class CategoryDeleteHook implements QuestionTask {
	final Category owner;

	CategoryDeleteHook(Category category) {
		super();
		owner = category;
	}

	@Override
	public boolean isUnsaved() {
		return owner.getIdValue() == null;
	}

	@Override
	public boolean hasNoReferences(Connection con) throws SQLException {
		// Prüfe, ob die Kategorie keine Veranstaltungen hat, d.h. gelöscht werden darf.
		final String zql = "SELECT id FROM veranstaltung WHERE categoryid=?";
		try (PreparedStatement stmt = con.prepareStatement(Initializer.getDbmsSettings().translateSql(zql))) {
			// getIdValue is unboxed here, so this needs a saved category; isUnsaved covers the
			// null-id case.
			stmt.setInt(1, owner.getIdValue());
			try (ResultSet result = stmt.executeQuery()) {
				return !result.next();
			}
		}
	}

	@Override
	public PreparedStatement[] createDeleteStatements(Connection con) throws SQLException {
		final String dql = "DELETE FROM category WHERE id=?";
		PreparedStatement delete = con.prepareStatement(dql);
		delete.setInt(1, owner.getIdValue());
		return new PreparedStatement[]{delete};
	}

	@Override
	public void cleanUp(Connection con) throws SQLException {
		owner.delete(con);
	}

	@Override
	public void afterDelete() {
		// onNotFound nulls the id, so isUnsaved returns true afterwards.
		owner.onNotFound();
		owner.close();
	}

}
