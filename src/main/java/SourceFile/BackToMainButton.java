/*
 * Icon-only button without focus, fill or border; its three 50x30 images come from one base name
 * with the suffixes _normal, _rollover and _clicked.
 */
package SourceFile;

import java.awt.Dimension;

import javax.swing.JButton;

public class BackToMainButton extends JButton {

    public BackToMainButton(String baseIcon) {
        setFocusable(false);
        setOpaque(false);
        setBorderPainted(false);
        setToolTipText("zurück zum Hauptbildschirm");
        setIcon(ImageLoader.loadIconSized(baseIcon + "_normal", new Dimension(50, 30)));
        setRolloverEnabled(true);
        setRolloverIcon(ImageLoader.loadIconSized(baseIcon + "_rollover", new Dimension(50, 30)));
        setPressedIcon(ImageLoader.loadIconSized(baseIcon + "_clicked", new Dimension(50, 30)));
        setBorder(null);
    }

    /**
     * The tooltip is kept only while the button is enabled, so a disabled button shows no hint.
     */
    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        if (b) {
            setToolTipText("zurück zum Hauptbildschirm");
        } else {
            setToolTipText(null);
        }
    }
}
