/*
 * Loads, for one area, a mapping from page name to the webbox ids listed for that page, taking
 * only rows whose active column is 0, in reihenfolge order. Saving is not supported and returns
 * false, and deleting rows does nothing.
 */
package SourceFile;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageWebboxLoader extends LoadableEntity<Area2, Map<String, List<Integer>>> {
	private Map<String, List<Integer>> pageToWebboxIds = new HashMap<>();
	protected PageWebboxLoader(Area2 fach) {
		super(fach);
	}

	@Override
	protected boolean loadData(Map<String, List<Integer>> map) {
		// Cleared first so a reload replaces the per-page lists instead of extending them.
		pageToWebboxIds.clear();
		try (AbstractQuery stmt = loaderCache.prepareStatement("SELECT page, webboxid FROM pagetowebbox WHERE fachid=? AND active=? "
					+ "ORDER BY reihenfolge")) {
			stmt.setIntParam(1, entity.getId().intValue());
			stmt.setIntParam(2, 0);
			ResultSetWrapper rs = stmt.executeQuery();
			while (rs.next()) {
				addWebbox(rs.getString("page"), rs.getInt("webboxid"));
			}
		}
		return true;
	}

	private void addWebbox(String page, int webboxId) {
		// Ids are grouped per page in the order the query returns them.
		pageToWebboxIds.computeIfAbsent(page, k -> new ArrayList<>())
									.add(webboxId);
	}

	@Override
	protected boolean saveData() {
		return false;
	}

	@Override
	protected void deleteRows(Connection connection) {

	}
}
