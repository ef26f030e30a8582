/*
 * Configured item that supplies a name, description and active flag to report types.
 */
package SourceFile;

public interface CustomItem {
    String getName();
    String getDescription();
    boolean isActive();
}
