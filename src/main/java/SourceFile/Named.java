/*
 * Looks up values by name with progress reporting, and exposes title, kind and count.
 */
package SourceFile;

public interface Named<T> {
    T lookup(String name, final ProgressReporter2 listener);

    String getTitle();

    boolean isValid(String name);

    String getKindName();

    int getCount();
}
