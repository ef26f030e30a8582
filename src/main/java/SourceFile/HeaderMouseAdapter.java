/*
 * Opens the column menu of a BasePanel on a right click (BUTTON3), at the click position within
 * the clicked component. Nothing happens unless the panel's corner is enabled and the menu has
 * entries.
 */
package SourceFile;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HeaderMouseAdapter extends MouseAdapter {
    private final BasePanel source;

    HeaderMouseAdapter(BasePanel view) {
        this.source = view;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        if (!source.isCornerEnabled()) {
            return;
        }
        if (!source.columnMenu.hasEntries()) {
            return;
        }
        if (event.getButton() == MouseEvent.BUTTON3) {
            // The event source is cast to Component, so this adapter must be attached to a
            // component.
            source.columnMenu.showAt((Component) event.getSource(), event.getX(), event.getY());
        }
    }
}
