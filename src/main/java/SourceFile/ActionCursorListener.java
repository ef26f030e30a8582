/*
 * Mouse listener for the start page: it shows a hand cursor while the pointer is inside, restores
 * the default cursor on exit, and runs the licence dialog action through ActionRunner on each
 * click.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ActionCursorListener extends MouseAdapter
{
    final LicenceDialog action;
    final StartPage component;

    ActionCursorListener(StartPage startPage, LicenceDialog licenceDialog)
    {
        component = startPage;
        action = licenceDialog;
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
        component.setCursor(SwingHelpers.DEFAULT_CURSOR);
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
        component.setCursor(SwingHelpers.HAND_CURSOR);
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        ActionRunner.execute(action);
    }
}
