/*
 * One 30 by 30 cell of the verification grid. It shows a scaled image file and records the user's
 * verdict in view.markValues, keyed by that file. The border is reddish when the mark is WRONG and
 * white otherwise. Clicking the cell cycles the mark, and markCorrect turns unmarked or
 * classifier-labelled files into CORRECT.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.model.VerifyDigitMarkValue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

class MarkLabel extends JLabel {

    /**
     * Null means the cell is empty, and MarkMouseListener then ignores it.
     */
    File file;
    private final Color wrongBorderColor = new Color(197, 110, 110);
    private final Border wrongBorder = new LineBorder(wrongBorderColor, 2);
    private final Border correctBorder = new LineBorder(Color.WHITE, 2);
    final VerifyView view;

    MarkLabel(VerifyView view) {
        this.view = view;
        setSize(30, 30);
        addMouseListener(new MarkMouseListener(this, view));
    }

    void toggleValue() {
        VerifyDigitMarkValue verifyDigitMarkValue = view.markValues.get(file);
        if (verifyDigitMarkValue == null) {
            // The first toggle of an unmarked file always gives WRONG, and later toggles follow
            // nextValue.
            view.markValues.put(file, VerifyDigitMarkValue.WRONG);
        } else {
            view.markValues.put(file, verifyDigitMarkValue.nextValue());
        }
        updateBorder();
    }

    public void showFile(File file) {
        // The file is stored before loading, so a file whose image cannot be read keeps the cell
        // clickable while showing no icon.
        this.file = file;
        if (file == null) {
            setIcon(null);
            setBorder(null);
            return;
        }
        BufferedImage image = ImageLoader.readBufferedImage(file);
        if (image == null) {
            setIcon(null);
            setBorder(null);
            return;
        }
        // Scaled to 30 by 30, and the label then takes on the icon's actual size.
        image = Stuff.scaleImage(image, 30, 30);
        ImageIcon icon = new ImageIcon(image);
        setSize(icon.getIconWidth(), icon.getIconHeight());
        setIcon(icon);
        // The full path is shown as a tooltip only when getSuppressDialogs is true.
        if (SwingHelpers.getSuppressDialogs()) {
            setToolTipText(file.getAbsolutePath());
        }
        // The border is taken from any mark already stored, so marks made earlier reappear when a
        // page is shown again.
        updateBorder();
    }

    private void updateBorder() {
        // Only WRONG gets the red border, and every other value, including no mark, gets white.
        if (view.markValues.get(file) == VerifyDigitMarkValue.WRONG) {
            setBorder(wrongBorder);
        } else {
            setBorder(correctBorder);
        }
    }

    void markCorrect() {
        if (file == null) {
            return;
        }
        VerifyDigitMarkValue verifyDigitMarkValue = view.markValues.get(file);
        // Only an absent mark or a classifier label (SVM_CLASSIFIED or NN_CLASSIFIED) is
        // overwritten, so WRONG or CORRECT set by the user is kept.
        if (verifyDigitMarkValue == null || verifyDigitMarkValue == VerifyDigitMarkValue.SVM_CLASSIFIED
                || verifyDigitMarkValue == VerifyDigitMarkValue.NN_CLASSIFIED) {
            view.markValues.put(file, VerifyDigitMarkValue.CORRECT);
            updateBorder();
        }
    }
}
