/*
 * Subclasses map an integer id to a loadable wrapper; the batch loaders call get once per id and
 * accept null.
 */
package SourceFile;

public abstract class EntityProvider<T extends DbEntity, S extends LoadableEntity<T, ?>> {

	protected EntityProvider() {
		// Do nothing
	}

	public abstract S get( Integer aId);

}
