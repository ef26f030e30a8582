package SourceFile;

/**
 * An item that can be duplicated under a new name: it names its kind, checks whether a name is
 * already taken and creates the copy, see {@link DuplicateItemAction}.
 *
 * @param <T> the kind of item
 */
public interface Finder<T> {

	/**
	 * The title of the item, from which the copy's name is built.
	 */
	String getTitle();

	/**
	 * The name of the item shown in the copy's default name.
	 */
	String getKindName();

	/**
	 * Whether an item of this kind with the given name exists already.
	 */
	boolean isValid(String name);

	/**
	 * The maximum length of a name.
	 */
	int getCount();

	/**
	 * Creates the copy of the item under the given name.
	 *
	 * @return the copy
	 */
	Object lookup(String name, ProgressReporter2 progress);
}
