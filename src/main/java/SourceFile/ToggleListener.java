package SourceFile;

/**
 * Told when a {@link ToggleCheckBox} changes: its check box, or the language chosen beside it.
 */
public interface ToggleListener {

    /**
     * The chosen language changed.
     */
    void onChanged();

    /**
     * The check box was checked or unchecked.
     */
    void onChanged(ListenedCheckBox source);
}
