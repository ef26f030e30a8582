/*
 * Clears the owning field when a click lands in the icon strip at its right edge, then notifies
 * the optional listener.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ClearClickListener extends MouseAdapter {
    final ValueChangeListener listener;
    final ClearableTextField field;

    ClearClickListener(ClearableTextField field, ValueChangeListener listener) {
        this.field = field;
        this.listener = listener;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getX() > field.getWidth() - field.iconInset) {
            // Listening is switched off around the reset and switched back on afterwards, so the
            // explicit valueChanged call here is the one notification the click produces.
            field.listening = false;
            field.setText(null);
            if (listener != null) {
                listener.valueChanged();
            }
            field.listening = true;
        }
    }
}
