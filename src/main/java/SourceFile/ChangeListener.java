/*
 * Callback with no arguments, invoked once per detected change.
 */
package SourceFile;

interface ChangeListener {
    void onChange();
}
