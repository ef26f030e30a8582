/*
 * Deletes one CourseType in QuestionTask steps. hasNoReferences requires that no veranstaltung row
 * uses the type, and createDeleteStatements returns the single vatyp delete. cleanUp must run
 * before afterDelete: it records the type's default catalog ids and calls the type's delete.
 * afterDelete then marks the type not found, closes it and refreshes each recorded catalog.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

class VatypDeleteOperation implements QuestionTask {
	final CourseType vatypId;

	/**
	 * Stays null until cleanUp runs; afterDelete iterates it, so calling afterDelete without
	 * cleanUp fails.
	 */
	List<Integer> veranstaltungTypes;

	VatypDeleteOperation(final CourseType vatyp) {
		this.vatypId = vatyp;
	}

	@Override
	public boolean isUnsaved() {
		return (vatypId.getId() == null);
	}

	@Override
	public boolean hasNoReferences(Connection connection) {
		SqlDialect dialect = Initializer.getDbmsSettings();
		// limitOne caps the probe at one row, since a single referencing course is enough to block
		// the delete.
		String sql = dialect
				.limitOne("SELECT * FROM veranstaltung WHERE typ=?");
		return vatypId.noReferencingRows(connection, sql);
	}

	@Override
	public PreparedStatement[] createDeleteStatements(Connection connection)
			throws SQLException {
		PreparedStatement stmt = connection
				.prepareStatement("DELETE FROM vatyp WHERE id=?");
		stmt.setInt(1, vatypId.getId());
		return new PreparedStatement[] { stmt };
	}

	@Override
	public void cleanUp(Connection connection) throws SQLException {
		// The catalog ids are read before vatypId.delete is called, so afterDelete still has them
		// to refresh.
		veranstaltungTypes = new ArrayList<>();
		try (PreparedStatement vatStmt = connection
				.prepareStatement("SELECT fragenkatalog FROM defaultcatalog WHERE vatyp=?")) {
			vatStmt.setInt(1, vatypId.getId());
			try (ResultSet rs = vatStmt.executeQuery()) {
				while (rs.next())
					veranstaltungTypes.add(rs.getInt("fragenkatalog"));
			}
		}
		vatypId.delete(connection);
	}

	@Override
	public void afterDelete() {
		vatypId.onNotFound();
		vatypId.close();

		// Each catalog is loaded fresh by id and refreshed once; an id that appears twice is
		// refreshed twice.
		for (Integer cId : veranstaltungTypes) {
			FragenkatalogQuestionCatalog catalog = FragenkatalogQuestionCatalog
					.loadFromDB2(cId);
			catalog.refresh();
		}
	}
}
