package SourceFile;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * This listener is used to start the expert mode.
 */
class ExpertModeListener extends MouseAdapter {
    final StartupFrame frame;

    ExpertModeListener(StartupFrame frame) {
        this.frame = frame;
    }

    /**
     * Once one click has hit the top-left area, this flag stays set. After that, the left-corner
     * check is skipped and only the top-right check applies.
     */
    private boolean cornerArmed;

    @Override
    public void mouseClicked(MouseEvent e) {
        // this is the guard section

        // only the third mouse click is important
        if (e.getClickCount() != 3) return;

        // the control key must be pressed down
        if (!e.isControlDown()) return;

        // the alt key as well
        if (!e.isAltDown()) return;

        // the shift key as well
        if (!e.isShiftDown()) return;

        // the mouse clicked should happen in a sensitive area
        Point p = e.getPoint();
        // The first qualifying click must land within 30 px of the left edge and 70 px of the top.
        // Such a click arms the corner but does not activate expert mode on its own.
        if (!cornerArmed && (p.x > 30 || p.y > 70)) return;
        else cornerArmed = true;

        // we need to point on the right side
        if (p.x < frame.getWidth() - 30 || p.y > 70) return;


        frame.expertMode = true;
        GuiFactory.showTitledDialog("ExpertInnen-Modus aktiviert", "Der ExpertInnen-Modus wurde aktiviert");
    }
}
