/*
 * Callback interface whose single method, editorDataChanged, takes no arguments and returns
 * nothing.
 */
package SourceFile;

public interface EditorDataListener2 {
    void editorDataChanged();
}
