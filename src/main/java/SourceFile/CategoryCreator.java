/*
 * Builds insert queries for new categories and the key-only Category shells that the cache
 * requests through get. The insert takes its order from the evaluation's current maximum unless an
 * order was given. Ids come from the sequence named categoryseq.
 */
package SourceFile;

/**
 * Implementierung der Methoden zum Anlegen einer neuen Kategorie
 */
class CategoryCreator extends RecordInserter {
	/**
	 * An order of -1 (isNew) means none was given, so the evaluation's maximum plus one is used:
	 * existing orders 1 to 3 give 4, and no result row gives 1. The name is first cut to 50
	 * characters.
	 */
	AbstractQuery insertStatement(CategoryData data) {
		data.trimName();
		int numOrder;
		if (data.isNew()) {
			// Ermittle Reihenfolge für neue Kategorie durch größtes Ordnungsflag der Kategorien der Evaluierung +1
			try (AbstractQuery statement = Category.db.prepare("SELECT MAX(reihenfolge) FROM category WHERE evalid=?")) {
				statement.setIntParam(1, data.evaluation.getId());
				ResultSetWrapper result = statement.executeQuery();

				if (result.next()) {
					numOrder = result.getInt(1);
					numOrder++;
				} else {
					numOrder = 1;
				}
			}
		} else {
			// Speichere vorgeschlagene Reihenfolge
			numOrder = data.getOrder();
		}

		// Bereite Einfügeanweisung vor
		AbstractQuery insert = Category.db.prepare("INSERT INTO category (id,name,evalid,reihenfolge,free1,free2,free3) VALUES (?,?,?,?,?,?,?)");
		insert.setString(2, data.name);
		insert.setIntParam(3, data.evaluation.getId());
		insert.setIntParam(4, numOrder);
		insert.setString(5, data.getFree(1));
		insert.setString(6, data.getFree(2));
		insert.setString(7, data.getFree(3));
		return insert;
	}

	@Override
	AbstractQuery createSelectStatement(Area2 area) {
		throw new UnsupportedOperationException();
	}


	@Override
	String getTableName() {
		return "categoryseq";
	}

	/**
	 * The new Category holds only the key before close() is called on it; its getters fill the
	 * rest through load().
	 */
	public Category create(Integer key) {
		Category cat = new Category();
		cat.data.id = key;
		cat.close();
		return cat;
	}

	@Override
	AbstractQuery createInsertStatement(Object data) {
		return insertStatement((CategoryData) data);
	}

	@Override
	public KeyedEntity get(Object key) {
		return create((Integer) key);
	}

}
