package SourceFile;

/**
 * Control with an on state, a lock, visibility and a label.
 */
public interface Toggleable {
    boolean isOn();
    void enable();
    boolean isLocked();
    void lock();

    boolean isVisible();
    void show();
    
    void setLabel(String label);
    
}
