/*
 * Builds web box rows and instances for WebBox's static inserter and cache. Inserts supply only an
 * id column, and get builds a WebBox carrying just the given id, closed before return, whose
 * translations load on first access.
 */
package SourceFile;

class WebBoxFactory
	extends RecordInserter {
	AbstractQuery createInsert(WebBoxData dest) {
		return WebBox.database.prepare( "INSERT INTO webbox (id) VALUES (?)");
	}

	@Override
	AbstractQuery createSelectStatement(Area2 area) {
		throw new UnsupportedOperationException();
	}

	@Override
	String getTableName() {
		return "webboxseq";
	}

	public WebBox createWithId(Integer id) {
		WebBox entity = new WebBox();
		entity.data.id = id;

		entity.close();
		return entity;
	}

	@Override
	AbstractQuery createInsertStatement(Object item) {
		return createInsert((WebBoxData)item);
	}

	@Override
	public KeyedEntity get(Object id) {
		return createWithId((Integer)id);
	}
}
