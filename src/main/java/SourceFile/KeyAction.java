/*
 * Runs the viewer command tied to one registered keystroke. KeyBindings creates one instance per
 * binding. On each invocation the stored keystroke's key code, plus the Shift bit for L and I,
 * picks which operation of the PageFactory singleton runs.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

class KeyAction extends AbstractAction {

    /**
     * Only this keystroke's key code and modifiers decide the command; the ActionMap name under
     * which the action is stored plays no part here.
     */
    KeyStroke keyStroke;
    final KeyBindings bindings;

    protected KeyAction(KeyBindings bindings, KeyStroke keyStroke) {
        super();
        this.bindings = bindings;
        this.keyStroke = keyStroke;
    }

    public void actionPerformed(ActionEvent e) {
        // A keystroke whose key code has no case below is accepted and does nothing.
        switch (keyStroke.getKeyCode()) {
            case KeyEvent.VK_PAGE_DOWN:
                PageFactory.getInstance().navigate(NavDirection.NEXT);
                break;
            case KeyEvent.VK_PAGE_UP:
                PageFactory.getInstance().navigate(NavDirection.PREVIOUS);
                break;
            case KeyEvent.VK_L:
                // Shift+L and plain L share a key code, so the Shift bit decides: addMissingPages
                // for Shift+L, addMissingPagesFromCurrent for plain L.
                if ((keyStroke.getModifiers() & KeyEvent.SHIFT_MASK) == KeyEvent.SHIFT_MASK) {
                    PageFactory.getInstance().addMissingPages();
                } else {
                    PageFactory.getInstance().addMissingPagesFromCurrent();
                }
                break;
            case KeyEvent.VK_I:
                // The same Shift split applies to I: ignoreUpTo with Shift, toggleIgnoreCurrent
                // without it.
                if ((keyStroke.getModifiers() & KeyEvent.SHIFT_MASK) == KeyEvent.SHIFT_MASK) {
                    PageFactory.getInstance().ignoreUpTo();
                } else {
                    PageFactory.getInstance().toggleIgnoreCurrent();
                }
                break;
            case KeyEvent.VK_ADD:
                PageFactory.getInstance().updateZoomIn();
                break;
            case KeyEvent.VK_SUBTRACT:
                PageFactory.getInstance().updateZoomOut();
                break;
            case KeyEvent.VK_RIGHT:
                PageFactory.getInstance().navigate(NavDirection.NEXT_PROBLEM);
                break;
            case KeyEvent.VK_E:
                PageFactory.getInstance().refreshCorners();
                break;
            default:
                break;
        }
    }
}
