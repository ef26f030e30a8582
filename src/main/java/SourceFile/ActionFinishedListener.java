/*
 * Callback that takes no arguments and returns nothing, usable as a lambda or method reference.
 */
package SourceFile;

@FunctionalInterface
public interface ActionFinishedListener {
    void actionFinished();
}
