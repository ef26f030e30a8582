/*
 * A resettable cache; returning true from keepOnReset keeps it last in ClearableRegistry.
 */
package SourceFile;

public interface Clearable {
	void clear();

	default boolean keepOnReset() {
		return false;
	}
}
