/*
 * Replacement AWT event queue that adds two right-click behaviours on top of normal dispatch. Each
 * event is dispatched first. A popup-trigger mouse event then opens a cut, copy, paste, delete and
 * select-all menu for the text component under the pointer. In design time with Ctrl held, it
 * instead opens a dialog for editing MigLayout constraints. Design time and the owner frame are
 * static and so apply to every instance; until enableDesignTime is called, Ctrl-clicks show only
 * the text menu.
 */
package SourceFile;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.IDEUtil;
import net.miginfocom.layout.LC;
import net.miginfocom.layout.LayoutUtil;
import net.miginfocom.swing.MigLayout;

public class ContextMenuEventQueue extends EventQueue {

    /**
     * Set by enableDesignTime and disableDesignTime; while it is false the constraint dialog is
     * never opened.
     */
    private static boolean designTime = false;

    /**
     * Owner passed to the constraint dialog; it stays null until setOwnerFrame is called.
     */
    static JFrame ownerFrame = null;

    @Override
    protected void dispatchEvent(AWTEvent event) {
        // Any Throwable from normal dispatch is printed and swallowed, so one failing handler does
        // not stop the queue, and the popup handling below still runs for the same event.
        try {
            super.dispatchEvent(event);
        } catch (Throwable ex) {
            ex.printStackTrace(System.err);
        }

        if (!(event instanceof MouseEvent mouseEvent)) {
            return;
        }

        // Whether an event is the popup trigger depends on the platform (press on some systems,
        // release on others), so this check, not the event id, decides when a menu appears.
        if (!mouseEvent.isPopupTrigger()) {
            return;
        }

        // Shift selects the parent of the clicked component, and Alt edits the layout's own
        // constraints instead of the component's.
        if (designTime && mouseEvent.isControlDown()) {
            showConstraintDialog(mouseEvent, mouseEvent.isShiftDown(), mouseEvent.isAltDown());
        } else {
            showTextMenu(mouseEvent);
        }
    }

    /**
     * Show popup to edit text in a JTextComponent
     * @param mev mouse event
     */
    private static void showTextMenu(MouseEvent mev) {
        Component c = SwingUtilities.getDeepestComponentAt(mev.getComponent(), mev.getX(), mev.getY());
        if (!(c instanceof JTextComponent tc)) {
            return;
        }

        // A non-empty selected path means a menu is already open, so no second popup is stacked on
        // top of it.
        if (MenuSelectionManager.defaultManager().getSelectedPath().length > 0)
            // Already a popup showing
        {
            return;
        }

        JPopupMenu menu = new JPopupMenu();
        Action action = new CutAction(tc);
        menu.add(action);
        action = new CopyAction(tc);
        menu.add(action);
        action = new PasteAction(tc);
        menu.add(action);
        action = new DeleteAction2(tc);
        menu.add(action);
        menu.addSeparator();
        action = new SelectAllAction(tc);
        menu.add(action);
        // The menu position is converted into the text component's coordinates because the event's
        // coordinates belong to the component that received it.
        Point pos = SwingUtilities.convertPoint(mev.getComponent(), mev.getPoint(), tc);
        menu.show(tc, pos.x, pos.y);
    }

    public void showConstraintDialog(MouseEvent mev, boolean selectParent, boolean editLC) {
        final Component c = SwingUtilities.getDeepestComponentAt(mev.getComponent(), mev.getX(), mev.getY());

        // Special case for popups etc. when one is really interested in the parent and not the direct hit.
        Component cc = selectParent && c.getParent() != null && c.getParent().getParent() != null ? c.getParent() : c;

        // The parent's layout is tried first. When it is not a MigLayout, or layout constraints
        // are being edited, the component's own layout is used instead. Any layout other than
        // MigLayout then ends the method.
        LayoutManager lm = cc.getParent().getLayout();
        if ((!(lm instanceof MigLayout) || editLC) && cc instanceof JComponent jCC) {
            lm = jCC.getLayout();
        }
        if (!(lm instanceof MigLayout ml)) {
            return;
        }

        // Despite the name, true means the component's own constraints are edited. False means the
        // layout, row and column constraints of ml are edited together.
        boolean isLC = !editLC && ml.isManagingComponent(cc);
        Object oldInput = isLC ? ml.getComponentConstraints(cc) : null;

        // A managed component without constraints starts from an empty string, so the dialog shows
        // an empty field.
        if (isLC && oldInput == null) {
            oldInput = "";
        }

        Object colConst = isLC ? null : ml.getColumnConstraints();
        Object rowConst = isLC ? null : ml.getRowConstraints();
        Object layoutConst = isLC ? null : ml.getLayoutConstraints();

        // Constraints may be stored as parsed objects or as strings; IDEUtil turns objects back
        // into strings, and strings pass through unchanged.
        String oldInStr = oldInput instanceof CC cc1 ? IDEUtil.getConstraintString(cc1, false) : (String) oldInput;
        String oldRowsStr = rowConst instanceof AC ac ? IDEUtil.getConstraintString(ac, false, false) : (String) rowConst;
        String oldColsStr = colConst instanceof AC ac ? IDEUtil.getConstraintString(ac, false, false) : (String) colConst;
        String oldlayoutStr = layoutConst instanceof LC lc ? IDEUtil.getConstraintString(lc, false) : (String) layoutConst;

        ConstraintEditDialog dlg = new ConstraintEditDialog(ownerFrame, oldlayoutStr, oldRowsStr, oldColsStr, oldInStr);

        dlg.pack();
        dlg.setLocationRelativeTo(cc);

        if (dlg.showDialog()) {
            try {
                // Component constraints are trimmed before they are applied; layout, row and
                // column text are applied as typed.
                if (isLC) {
                    ml.setComponentConstraints(cc, dlg.componentField.getText().trim());
                } else {
                    ml.setLayoutConstraints(dlg.layoutField.getText());
                    ml.setRowConstraints(dlg.rowField.getText());
                    ml.setColumnConstraints(dlg.columnField.getText());
                }
            } catch (Throwable t) {
                // A failure shows the full stack trace in an error dialog and returns before
                // revalidating; any setters that ran before the failing one stay in effect.
                try (StringWriter exStr = new StringWriter()) {
                    t.printStackTrace(new PrintWriter(exStr));
                    SwingHelpers.showErrorDialog("Error parsing Constraint!", exStr.toString());
                } catch (IOException ex) {
                }
                return;
            }

            // Invalidating the component and then validating its parent makes the new constraints
            // take effect on screen.
            cc.invalidate();
            cc.getParent().validate();
        }
    }

    public static void enableDesignTime() {
        designTime = true;
        // Also switches MigLayout's own design-time mode on, with a null context.
        LayoutUtil.setDesignTime(null, true);
    }

    public static void disableDesignTime() {
        designTime = false;
        LayoutUtil.setDesignTime(null, false);
    }

    public static void setOwnerFrame(JFrame frame) {
        ownerFrame = frame;
    }
}
