/*
 * Dialog that lets the user pick a certificate file and hands it to a FileImportTask for import
 * into the owning CertificatesPanel. getErrorMessage holds the action back until a file is chosen.
 * getAction then builds the task from the chooser's selection, so the file is read from the
 * chooser only at that moment. createContent shows the chooser's label and button, and setBounds
 * widens the window so both fit.
 */
package SourceFile;

import java.awt.Rectangle;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public class CertificateExportAction extends DataDialog {
    /**
     * The chooser opens existing files and is set up with the "cer" extension and a key. Its label
     * and button are placed by createContent and measured by setBounds.
     */
    ScanInputFileSetting fileChooser = new ScanInputFileSetting(FileDialogMode.OPEN_FILE, "cer", "import.cert");
    final CertificatesPanel manager;

    protected CertificateExportAction(CertificatesPanel m) {
        super("Aus einer Datei einlesen");
        this.manager = m;
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        // Field initializers run after the superclass constructor, so a setBounds call made during
        // super(...) sees a null chooser and falls through to the requested bounds.
        if (!this.isFirstShow() && this.fileChooser != null) {
            Rectangle wantedBounds = this.getBounds();
            // Minimum width is label plus button plus 40 pixels of padding. For example, 120 + 80
            // gives 240, so a 200-wide dialog grows to 240 while its position and height stay as
            // they are.
            int ideal = this.fileChooser.getLabel().getWidth() + this.fileChooser.getChooseButton().getWidth() + 40;
            if (SwingHelpers.fitsScreen(wantedBounds.getSize())) {
                super.setBounds((int)wantedBounds.getX(), (int)wantedBounds.getY(), Math.max((int)wantedBounds.getWidth(), ideal), (int)wantedBounds.getHeight());
                return;
            }
        }

        super.setBounds(x, y, width, height);
    }

    @Nullable
    public String validateCertificates(List<X509Certificate> certificates) {
        return null;
    }

    @Override
    @Nullable
    public String getErrorMessage() {
        return this.fileChooser.getSelectedFile() == null ? "Keine Datei ausgewählt." : null;
    }

    @Override
    public ActionTask getAction() {
        return new FileImportTask(this, this.fileChooser.getSelectedFile());
    }

    @Override
    public String getName() {
        return this.getTitle();
    }

    @Override
    public String getSubtitle() {
        return "tb_import";
    }

    @Override
    public void doAction() {
    }

    @Override
    public String getActionText() {
        return "X.509-Zertifikat aus einer Datei einlesen";
    }

    @Override
    public JComponent createContent() {
        ScrollablePanel panel = new ScrollablePanel();
        panel.add(this.fileChooser.getLabel());
        panel.add(this.fileChooser.getChooseButton());
        return panel;
    }

    @Override
    @Nullable
    public String check(Object model) {
        // Casts the model to a list of certificates and passes it on. A null result means no
        // error, and validateCertificates returns null for every list.
        return this.validateCertificates((List)model);
    }
}
