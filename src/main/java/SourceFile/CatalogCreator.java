/*
 * Creates catalog objects for a given id and builds the parameterized INSERT for a catalog item;
 * selecting through this inserter always throws.
 */
package SourceFile;

class CatalogCreator extends RecordInserter {
	public FragenkatalogQuestionCatalog createCatalog(Integer catalog_id) {
		// The new catalog gets only its id set and is closed before it is handed back.
		FragenkatalogQuestionCatalog c = new FragenkatalogQuestionCatalog();
	
		// initialize with catalog id
		c.data.id = catalog_id;
	
		c.close();
		
		return c;
	}
	
	@Override
	public KeyedEntity get(Object id) {
		// Any id that is not an Integer fails the cast with a ClassCastException.
		return createCatalog((Integer)id);
	}
	
	@Override
	String getTableName() {
		return "fragenkatalogseq";
	 }
	
	AbstractQuery buildInsertStatement(CatalogItem catalogItem) {
		// Only parameters 2 to 9 are bound in this method; parameter 1, the id column, is not set
		// here.
		AbstractQuery ps = FragenkatalogQuestionCatalog.db.prepare("INSERT INTO fragenkatalog (id,name,evalid,beschreibung,about,place, lang,archived, pqsid) VALUES (?,?,?,?,?,?,?,?,?)");
		ps.setString(2,catalogItem.title);
		ps.setInt(3,catalogItem.kind.getId());
		ps.setText(4,catalogItem.key);
		ps.setText(5,catalogItem.subtitle);
		ps.setInt(6,catalogItem.order);
		ps.setString(7, catalogItem.language.getTwoLetterCode());
		ps.setBoolean(8, catalogItem.hidden);
	 	// A catalog item without a group stores SQL NULL in pqsid instead of a group id.
	 	if (catalogItem.group == null)
	 		ps.setNull(9, java.sql.Types.INTEGER);
	 	else
			ps.setInt(9,catalogItem.group.getId());
		return ps;
	}
	
	@Override
	AbstractQuery createSelectStatement(Area2 area) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	AbstractQuery createInsertStatement(Object dataItem) {
		return buildInsertStatement((CatalogItem)dataItem);
	}
}
