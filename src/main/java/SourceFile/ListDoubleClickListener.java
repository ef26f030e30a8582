/*
 * Closes the startup frame with result 0 when the exam list is clicked twice or more while an
 * entry is selected.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ListDoubleClickListener extends MouseAdapter {
    final StartupFrame frame;

    ListDoubleClickListener(StartupFrame frame) {
        this.frame = frame;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() > 1) {
            if (frame.examList.getSelectedIndex() > -1) {
                frame.closeWithResult(0);
            }
        }
    }
}
