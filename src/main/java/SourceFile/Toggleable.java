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

    /**
     * The up button of the page view was pressed: same as {@link #enable()}, which goes back.
     */
    default void upButtonPressed() {
        enable();
    }

    /**
     * The down button of the page view was pressed: same as {@link #lock()}, which goes on.
     */
    default void downButtonPressed() {
        lock();
    }

    /**
     * The right button of the page view was pressed: same as {@link #show()}, which goes to the
     * next problem.
     */
    default void rightButtonPressed() {
        show();
    }
    
}
