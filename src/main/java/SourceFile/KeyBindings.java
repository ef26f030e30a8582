/*
 * Registers the viewer's keyboard shortcuts on one component and turns them into display text. The
 * constructor calls registerKeys, so every bound action name is in the component's ActionMap
 * before getShortcutText is asked for it. Each binding maps a keystroke to a name in three
 * InputMaps and that name to a KeyAction that carries the keystroke.
 */
package SourceFile;

import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class KeyBindings {

    private JComponent component;

    public KeyBindings(JComponent page) {
        this.component = page;
        registerKeys();
    }

    public void registerKeys() {
        bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "navNextPage");
        bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "navPrevPage");

        bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_ADD, 0), "viewZoomIn");
        bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, 0), "viewZoomOut");
        bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "navMoveProblem");

        // Shift+L and plain L are distinct keystrokes, so they need distinct action names; reusing
        // a name would make the second put replace the first KeyAction in the ActionMap.
        bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.SHIFT_DOWN_MASK), "activityInsertAll");
        bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_L, 0), "activityInsertOneAll");

        bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.SHIFT_DOWN_MASK), "activityIgnoreAll");
        bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_I, 0), "activityIgnorePage");
        bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_E, 0), "activitySendToCorner");
    }

    public String getShortcutText(String action) {
        // For a name that was never bound, the ActionMap returns null and reading keyStroke then
        // throws a NullPointerException.
        KeyStroke ks = ((KeyAction) component.getActionMap().get(action)).keyStroke;
        String keyStroke = ks.toString();
        // KeyStroke.toString gives text such as "shift pressed L" or "pressed PAGE_DOWN". Skipping
        // past "pressed" plus its trailing space (8 characters) leaves the key name, so Shift+L
        // becomes "Umschalt + L".
        keyStroke = keyStroke.substring(keyStroke.indexOf("pressed") + 8);
        if ((ks.getModifiers() & KeyEvent.SHIFT_DOWN_MASK) == KeyEvent.SHIFT_DOWN_MASK) {
            return "Umschalt + " + keyStroke;
        } else {
            // Only unshifted names are mapped to arrows or signs, e.g. "PAGE_DOWN" becomes "Bild
            // ↓" and "ADD" becomes "+".
            keyStroke = keyStroke.replace("PAGE_DOWN", "Bild \u2193");
            keyStroke = keyStroke.replace("PAGE_UP", "Bild \u2191");
            keyStroke = keyStroke.replace("ADD", "+");
            keyStroke = keyStroke.replace("SUBTRACT", "-");
            keyStroke = keyStroke.replace("RIGHT", "\u2192");
            return keyStroke;
        }
    }

    void bindKey(KeyStroke keyStroke, String action) {
        // With the keystroke in all three InputMaps, it fires whether focus is on the component,
        // on one of its descendants, or anywhere else in its window.
        component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, action);
        component.getInputMap(JComponent.WHEN_FOCUSED).put(keyStroke, action);
        component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, action);

        KeyAction keyAction = new KeyAction(this, keyStroke);
        component.getActionMap().put(action, keyAction);
    }
}
