package SourceFile;

import java.util.Objects;

public abstract class IndexedItemProvider<S, T extends DbEntity> extends TableColumn2<S> {
	protected abstract S convert(T entity);

	protected abstract T lookupGen(int index);

	/**
	 * Returns null when no entity exists at the index or the entity has no data: its row can't be
	 * loaded (no id, or deleted meanwhile).
	 */
	public S getValue(int index) {
		DbEntity entity = this.lookupGen(index);
		return !Objects.isNull(entity) && entity.load() ? this.convert((T) entity) : null;
	}
}
