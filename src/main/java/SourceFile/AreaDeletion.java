/*
 * Deletes an area and its dependent rows through the QuestionTask callbacks. hasNoReferences
 * blocks the deletion while sub-areas, other evaluations, linked catalogs or schloss rows still
 * refer to the area. createDeleteStatements supplies the row deletes. cleanUp stores the users
 * with access and the pending evaluation cleanups in fields, and afterDelete reads those fields to
 * refresh the users, finish the cleanup and announce the change. The area's own published and
 * unpublished evaluations do not block the deletion because they are removed along with it.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;

class AreaDeletion implements QuestionTask
{
	final Area2 area;

	AreaDeletion(Area2 area)
	{
		this.area = area;
	}

	/**
	 * Prüfe, ob der Fachbereich überhaupt angelegt wurde.
	 */
	@Override
	public boolean isUnsaved()
	{
		return area.getId() == null;
	}

	/**
	 * Der Fachbereich darf keine untergeordneten Fachbereiche haben, keine laufenden Evaluationen und im Schloss verwendet werden
	 */
	@Override
	public boolean hasNoReferences(Connection conn)
	{
		SqlDialect dialect = de.talvano.zensus.Initializer.getDbmsSettings();
		List<String> statements = new ArrayList<>();

		// These are the ids of the area's published and unpublished evaluations, joined with
		// commas. The second check skips them, and the third looks for catalog links that start
		// from their catalogs.
		String evalIds = StringUtils.join(findEvaluationIds(conn), ",");

		statements.add(dialect.limitOne("SELECT * FROM fach WHERE parentid=?"));
		statements.add(dialect.limitOne("SELECT * FROM evaluation WHERE fachid=? AND id NOT IN ("+evalIds+")"));
		statements.add(dialect.limitOne("SELECT * FROM linkedcatalogs "+
							   "WHERE catalogid IN (SELECT id FROM fragenkatalog fk WHERE fk.evalid IN ("+evalIds+"))"));
		statements.add(dialect.limitOne("SELECT * FROM schloss WHERE fachid=? "));

		return area.noReferencingRows(conn, statements.toArray(new String[0]));
	}


	/**
	 * SneakyThrows lets an SQLException escape without a throws clause. The list is never empty:
	 * with no matching evaluation it is [-1], so "IN (-1)" stays valid SQL and excludes nothing.
	 */
	@SneakyThrows
	private List<Integer> findEvaluationIds(Connection conn) {

        List<Integer> evalIds;

        try (PreparedStatement stmtdel = conn.prepareStatement("SELECT id FROM evaluation WHERE globalevalid IN (SELECT id FROM globalevaluation WHERE name IN (?,?)) AND fachid=?"))
        {
            stmtdel.setString(1, CatalogKind.PUB.getDbName());
            stmtdel.setString(2, CatalogKind.UNPUB.getDbName());
            stmtdel.setInt(3, area.getId());

            evalIds = new ArrayList<>();

            try (ResultSet rs = stmtdel.executeQuery()) {
                while (rs.next()) {
                    evalIds.add(rs.getInt("id"));
                }
            }

            // -1 stands in for no evaluations so the IN list is valid; cleanUp skips it.
            if (evalIds.isEmpty()) evalIds.add(-1);
        }

		return evalIds;
	}

	private List<Integer> userIds;
	private List<AfterDelete> deletables;

	@Override
	public PreparedStatement[] createDeleteStatements(Connection conn) throws SQLException
	{
		// Dependent records loeschen
		List<String> sql = new ArrayList<>();

		// Attribute and mail log rows are deleted before the person and portal account rows they
		// point to.
		sql.add("DELETE FROM personatt WHERE id IN (SELECT id FROM person WHERE fachid=?)");
		sql.add("DELETE FROM personmaillog WHERE personid IN (SELECT id FROM person WHERE fachid=?)");
		sql.add("DELETE FROM person WHERE fachid=?");
		sql.add("DELETE FROM sekretariat WHERE fachid=?");
        sql.add("DELETE FROM documents WHERE fachid=?");
		sql.add("DELETE FROM properties WHERE fachid=?");
		sql.add("DELETE FROM access WHERE fachid=?");
		sql.add("DELETE FROM pagetowebbox WHERE fachid=?");
		sql.add("DELETE FROM properties WHERE fachid=?");
		sql.add("DELETE FROM portalaccountatt WHERE id IN (SELECT id FROM portalaccount WHERE fachid=?)");
		sql.add("DELETE FROM portalaccount WHERE fachid=?");
		sql.add("DELETE FROM mailsetting WHERE fachid=?");
		sql.add("DELETE FROM fach WHERE id=?");

		Initializer.getExtensions().addDeleteStatements(sql, Area2.class);

		// Every statement, extension statements included, gets the area id as parameter 1, so any
		// added SQL must use that id as its only parameter.
		PreparedStatement[] result = new PreparedStatement[sql.size()];
		for (int i = 0; i < sql.size(); i++) {
			result[i] = conn.prepareStatement(sql.get(i));
			result[i].setInt(1, area.getId());
		}

		return result;
	}

	@Override
	public void cleanUp(Connection conn)
			throws SQLException {
		userIds = new ArrayList<>();
		// This is read before the access rows are deleted, because the delete statements remove
		// them and afterDelete needs these users.
		try (PreparedStatement stmtdel = conn.prepareStatement("SELECT benutzerid FROM access WHERE fachid=?")) {
			stmtdel.setInt(1, area.getId());
			try (ResultSet rs = stmtdel.executeQuery()) {
				while (rs.next())
					userIds.add(rs.getInt("benutzerid"));
			}
		}

		area.delete(conn);

		deletables = new ArrayList<>();
		// Evaluation cleanup is collected here and run only in afterDelete.
		for (Integer evalid : findEvaluationIds(conn)) {
			// Skips the -1 placeholder from findEvaluationIds.
			if (evalid <= 0) continue;
			deletables.add(DeleteEvaluationJob.deleteEvaluationData(conn, evalid, area.getId(), null, null));
		}
	}

	@Override
	public void afterDelete()
	{
		// Clears the id so isUnsaved reports true and the cached instance no longer looks persisted.
		area.onNotFound();
		area.close();

		// The null checks cover a call to afterDelete when cleanUp has not run.
		if (userIds != null)
		{
			for (Integer tmpUserId : userIds) {
				User.getById(tmpUserId).resetFachs();
			}
		}

		if (deletables != null) {
			for (AfterDelete d : deletables) {
				d.afterDelete();
			}
		}

		DataChangeDispatcher.dispatch(DataChangeEvent.create());
	}
}
