/*
 * Loads and stores the ordered default question catalogs of one CourseType, held in the
 * defaultcatalog table. getCatalogs calls load(), so loadData fills the RecipientList in
 * reihenfolge order. setCatalogs replaces the list and marks the entity modified. saveData
 * rewrites all of the type's rows: it deletes them, inserts each catalog with a running order
 * index, and commits once at the end.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultCatalogEditor extends LoadableEntity<CourseType, Object> {
	private static final Logger LOG = Logger.getLogger(DefaultCatalogEditor.class.getName());

	private RecipientList catalogs = new RecipientList();

	public DefaultCatalogEditor(final CourseType vatyp) {
		super(vatyp);
	}

	public RecipientList getCatalogs() {
		load();
		return catalogs;
	}

	@Override
	protected boolean loadData(Object param) {
		try (AbstractQuery query = loaderCache.createQuery("SELECT fragenkatalog FROM defaultcatalog WHERE vatyp=? ORDER BY reihenfolge")) {
			query.setIntParam(1, entity.getId());
			ResultSetWrapper rs = query.executeQuery();
			// The list is cleared only after this check, so a failed query keeps the previously
			// loaded catalogs.
			if (query.hasError())
				return false;

			catalogs.clear();
			while (rs.next())
				catalogs.add(FragenkatalogQuestionCatalog.findById(rs.getInt(1)));

			return true;
		}
	}

	@Override
	protected boolean saveData() {
		boolean ret = true;
		SQLException ex = null;
		Connection connection = null;

		// The delete and the inserts share one connection and one commit, so an exception in
		// either skips the commit; releaseConnection gets the caught exception, or null on
		// success.
		try {
			Integer id = entity.getId();
			connection = loaderCache.getConnection(getClass());

			try (PreparedStatement stmt = connection.prepareStatement("DELETE FROM defaultcatalog WHERE vatyp=?")) {
				stmt.setInt(1, id);
				stmt.executeUpdate();
			}

			try (PreparedStatement stmt2 = connection.prepareStatement("INSERT INTO defaultcatalog (vatyp,fragenkatalog,reihenfolge) VALUES (?,?,?)")) {
				stmt2.setInt(1, id);
				// Order starts at 0: three catalogs get reihenfolge 0, 1 and 2, which the ORDER BY
				// in loadData restores.
				int order = 0;
				for (final FragenkatalogQuestionCatalog catalog : catalogs.getAll()) {
					stmt2.setInt(2, catalog.getId());
					stmt2.setInt(3, order++);
					stmt2.executeUpdate();
				}
			}
			connection.commit();
		} catch (SQLException e) {
			LOG.log(Level.SEVERE, "", e);
			ex = e;
			ret = false;
		} finally {
			loaderCache.releaseConnection(connection, ex);
		}
		return ret;
	}

	/**
	 * Copies the given list rather than keeping it, then marks the entity modified.
	 */
	public void setCatalogs(final List<FragenkatalogQuestionCatalog> catalogs) {
		this.catalogs.clear();
		for (final FragenkatalogQuestionCatalog catalog : catalogs) {
			this.catalogs.add(catalog);
		}
		markModified();
	}

	@Override
	protected void deleteRows(Connection connection) throws SQLException {
		// Removes this type's rows on the caller's connection and does not commit itself.
		try (PreparedStatement stmt = connection.prepareStatement("DELETE FROM defaultcatalog WHERE vatyp=?")) {
			stmt.setInt(1, entity.getId());
			stmt.executeUpdate();
		}
	}
}
