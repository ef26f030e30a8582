/*
 * Declares a component that takes a progress message dialog and has a visibility and an enabled
 * flag.
 */
package SourceFile;

public interface Attachable {

    void attach(ProgressMessage dialog);

    void setVisible(boolean b);

    void setEnabledFlag(boolean b);

    boolean isEnabledFlag();
}
