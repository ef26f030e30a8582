/*
 * Dialog for checking a handheld barcode scanner: the user scans the on-screen test barcode, or a
 * printed one from the PDF button, into a text field. The Return the scanner sends triggers the
 * field's action listener, which queues a BarcodeScanTestAction that reports back through
 * showStatus. The on-screen barcode, the PDF action and the scan check all use the value 41405, so
 * they must stay equal. The dialog has only a cancel button, and onShow clears the field and
 * status so each opening starts fresh.
 */
package SourceFile;

import com.lowagie.text.pdf.Barcode128;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class BarcodeScannerDialog extends ZensusDialog {

    private GenericTextField barcodeField;

    /** Wird verwendet um Testergebnis anzuzeigen */

    private JLabel statusLabel;
    

    BarcodeScannerDialog() {
        super("Handscanner einrichten/testen",AppFrame.getFrame());
    }


    @Override
    public String getName() {
        return "Handscanner einrichten/testen";
    }


    @Override
    public String createTitle() {
        return "Handscanner einrichten/testen";
    }


    @Override
    public String getCancelText() {
        return "beenden";
    }


    @Override
    public boolean hasOkButton() {
        return false;
    }


    @Override
    public JComponent getFocusComponent() {
        return barcodeField;
    }


    @Override
    public void onShow() {
        barcodeField.setText(null);
        showStatus(BarcodeStatus.NONE, "");
    }


    @Override
    public boolean validateInput() {
        return true;
    }

    
    /**
     * Colours come from the status, and NONE carries null colours; pack resizes the dialog because
     * the message length varies with the status.
     */
    void showStatus(BarcodeStatus status, String text) {
        statusLabel.setBackground(status.background);
        statusLabel.setForeground(status.foreground);
        statusLabel.setText(HtmlTags.wrapHtml(text));
        pack();
        repaint();
    }
    
    
    @Override
    public JComponent createContent() {
        ActionListener runner = ev -> {
            // The text is read before the field is cleared; the field is then emptied and
            // refocused so the next scan lands there while the check runs in the background.
            String scannedText = barcodeField.getText();
            showStatus(BarcodeStatus.NONE, "");
            barcodeField.setText(null);
            barcodeField.requestFocusInWindow();
            ActionRunner.enqueueAction(new BarcodeScanTestAction(this, 41405, scannedText));
        };

        MigPanel panel = new MigPanel(new LC().wrapAfter(3).fillX());

        // The callback reports a missing Return when the field still holds text; the Return
        // handler above empties the field first, so after a terminated scan there is nothing to
        // flag.
        barcodeField = new GenericTextField(BarcodeUtil.CODE_LENGTH, BarcodeUtil.CODE_LENGTH, () -> {
            if (!Stuff.isNullOrEmpty(barcodeField.getText())) {
                showStatus(BarcodeStatus.ERROR, "Kein Return zum Abschluss.<br/>Prüfen Sie die Suffix-Einstellung des Handscanners.");
            }
        }, true, 100);
        
        barcodeField.addActionListener(runner);
        CC cc = new CC().spanX().alignX("center");
        JLabel desc = new JLabel(HtmlTags.wrapHtml("Um die Handscanner&shy;Einstellungen zu prüfen setzen Sie den Cursor in das Textfeld<br/>"
                                            + "und scannen Sie den Test-Barcode ein.<br/>"
                                            + "Wenn sich der Barcode nicht vom Bildschirm scannen lässt, dann können Sie ein PDF<br/>"
                                            + "erzeugen und drucken und dann von dort den Barcode einscannen."));
        panel.add(desc, cc);
        
        // Growing empty labels to the left and right of the barcode field keep it centred in the
        // three-column row.
        panel.add(new JLabel(), new CC().growX().pushX());
        panel.add(GuiFactory.createLabel2("Barcode"), new CC().split(2));
        panel.add(barcodeField);
        panel.add(new JLabel(), new CC().growX().pushX());
        statusLabel = new JLabel();
        statusLabel.setFont(SwingHelpers.SMALL_FONT.deriveFont(Font.BOLD, 16f));
        // Must be opaque, otherwise the background colour set by showStatus would not be painted.
        statusLabel.setOpaque(true);
        IconButton buttonPdf = GuiFactory.createCommandButton2(new BarcodeTestPdfAction(this),"PDF Datei erzeugen");
        JLabel icon = new JLabel();
        icon.setIcon(new ImageIcon(createTestBarcodeImage()));
        panel.add(buttonPdf,new CC().spanX().alignX("center"));
        panel.add(icon, new CC().spanX().alignX("center"));
        panel.add(statusLabel,new CC().spanX().alignX("center"));
        return panel;
    }

    
    /**
     * Create the test barcode for the value 41405.
     */
    
    private Barcode128 createTestBarcode() {
        Barcode128 result = new Barcode128();
        result.setCode(BarcodeUtil.encode(41405));
        result.setAltText("");
        result.setX(1.6f);
        return result;
    }

    
    private Image createTestBarcodeImage() {
        Barcode128 source = createTestBarcode();
        return source.createAwtImage(Color.BLACK, Color.WHITE);
    }
}
