/*
 * Item events fire on both selection and deselection, so each change of this button's state is
 * reported; a null context adds no listener.
 */
package SourceFile;

import javax.swing.JRadioButton;

/**
 * Radio button for choosing a mode in an editor; every change of its selection is reported to
 * the editor context, so that the editor can mark itself changed.
 */
public class ModeRadioButton extends JRadioButton {

    public ModeRadioButton(String text, ValueChangeListener context) {
        super(text);
        setOpaque(false);
        setFont(UiConstants.PLAIN_FONT_12);
        if (context != null) {
            addItemListener(e -> context.valueChanged());
        }
    }
}
