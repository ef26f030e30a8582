/*
 * Loads the distinct indicators that are linked to questions in any of this catalog's question
 * blocks and exposes them read-only. Saving and deleting do nothing.
 */
package SourceFile;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class CatalogIndicators extends LoadableEntity<FragenkatalogQuestionCatalog,Object> {
	private List<Indicator> indicators = new ArrayList<Indicator>();

	public CatalogIndicators(FragenkatalogQuestionCatalog catalog) {
		super(catalog);
	}

	@Override
	protected boolean loadData(Object loadingData) {
		// Cleared first so that a reload does not append duplicates.
		indicators.clear();
		// Joins indicator to question to question block to catalog, ordered by the indicator's
		// place.
		try(AbstractQuery q =  loaderCache.prepare("SELECT DISTINCT itf.indikatorid AS id, indi.place " +
				" FROM indikatortofragen itf, indikator indi, frage f, questionblock qb " +
				" WHERE itf.indikatorid=indi.id " +
				"   AND itf.frageid=f.id " +
				"   AND qb.id=f.questionblockid " +
				"   AND qb.catid=? " +
				" ORDER BY indi.place")) {
			q.setInt(1, entity.getId().intValue());
			ResultSetWrapper res =q.executeQuery();
			while (res.next())
				indicators.add(Indicator.getById(res.getInt("id")));
			return true;
		}
	}

	public List<Indicator> getIndicators() {
		load();
		// The read-only list is a view, so later reloads show through it.
		return Collections.unmodifiableList(indicators);
	}

	@Override
	protected boolean saveData() {
		return true;
	}

	@Override
	protected void deleteRows(Connection connection) {

	}
}
