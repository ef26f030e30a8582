/*
 * Produces the confirmation text for a given item.
 */
package SourceFile;

public interface MessageProvider<T> {

	public String getMessage(T x);
}
