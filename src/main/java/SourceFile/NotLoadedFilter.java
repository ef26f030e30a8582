/*
 * Predicate matching objects whose key is null, used as NOT_LOADED_FILTER.
 */
package SourceFile;

class NotLoadedFilter extends CollectionPredicate<AbstractReloadable> {
	@Override
	public boolean matches(AbstractReloadable object) {
		return object.getKey() == null;
	}
}
