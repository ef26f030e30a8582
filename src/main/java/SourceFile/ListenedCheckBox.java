/*
 * A checkbox whose item listener forwards selection changes to a ValueChangeListener.
 * setSelectedSilently changes the state without that forwarding.
 */
package SourceFile;

import javax.swing.JCheckBox;

public class ListenedCheckBox extends JCheckBox {

    private boolean listenerEnabled = true;


    public ListenedCheckBox(ValueChangeListener listener) {
        this(listener, false);
    }

    public ListenedCheckBox(String text, ValueChangeListener changeListener) {
        this(text, changeListener, false);
    }

    public ListenedCheckBox(ValueChangeListener listener, boolean selected) {
        this(null, listener, selected);
    }

    public ListenedCheckBox(String text, ValueChangeListener changeListener, boolean selected) {
        // The listener is registered before setSelected, so constructing with selected true
        // already triggers valueChanged.
        setChangeListener(changeListener);
        setSelected(selected);
        setText(text);
        setOpaque(false);
        setFont(UiConstants.PLAIN_FONT_12);
    }

    public void setChangeListener(final ValueChangeListener listener) {
        // Each call adds another item listener; earlier ones stay attached.
        if (listener != null) {
            addItemListener((e) ->
                {
                    if (!listenerEnabled) return;
                    listener.valueChanged();
                }

            );
        }
    }


    public void setSelectedSilently(boolean selected) {
        // The flag is reset right after, so later user changes reach the listener again.
        listenerEnabled = false;
        setSelected(selected);
        listenerEnabled = true;
    }
}
