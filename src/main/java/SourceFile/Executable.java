/*
 * Callback interface with one method that takes no arguments and returns nothing.
 */
package SourceFile;

public interface Executable {
    void execute();
}
