/*
 * Thin entity base over AbstractReloadable that adds a static helper for id lists and alias
 * methods. save and persist both return isClosed(), while reload, refresh and invalidate all call
 * close().
 */
package SourceFile;

import java.util.Set;
import java.util.stream.Collectors;

/**
 * A model object that is loaded from the database by its id and saved when it changes. The
 * entities know the base class under this name; the loading and saving is that of
 * {@link AbstractReloadable}.
 */
public abstract class DbEntity extends AbstractReloadable {

	/**
	 * Joins ids for an SQL IN list, like {@link AbstractReloadable#joinIds(java.util.Collection)}
	 * does for entities.
	 *
	 * @return the ids separated by commas, "-1" for none, so the list is never empty
	 */
	public static String joinIds(Set<Integer> ids) {
		// Example: the set {3, 7} gives "3,7" in the set's iteration order.
		if ((ids != null) && !ids.isEmpty()) {
			return ids.stream().map(String::valueOf).collect(Collectors.joining(","));
		}
		else {
			return "-1";
		}
	}

	/**
	 * Saves the entity and its loaded children, see {@link AbstractReloadable#isClosed()}.
	 *
	 * @return whether anything was saved
	 */
	public boolean save() {
		return isClosed();
	}

	/**
	 * Same as {@link #save()}.
	 */
	public boolean persist() {
		return isClosed();
	}

	/**
	 * Drops the loaded state, so that the next access reads the entity and its children from the
	 * database again, see {@link AbstractReloadable#close()}.
	 */
	public void reload() {
		close();
	}

	/**
	 * Same as {@link #reload()}.
	 */
	public void refresh() {
		close();
	}

	/**
	 * Same as {@link #reload()}.
	 */
	public void invalidate() {
		close();
	}
}
