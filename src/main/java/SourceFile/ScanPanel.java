package SourceFile;

import java.awt.Dimension;
import java.util.Set;

import javax.swing.ImageIcon;

/**
 * a panel for importing and recognizing bubble sheet scans from tifs or pdfs.
 *
 */
public class ScanPanel extends RecoImportView
{

    /**
     * instantiate a new ScanPanel with the given view registry.
     *
     * @param reg the ViewRegistry for this panel.
     */
    public ScanPanel(ViewRegistry reg) {
        super(reg);
    }

    @Override
    protected Set<RecoImportOption> getOptions() {

        // Only multipage TIFF and PDF scans can be imported here.
        return Set.of(RecoImportOption.MULTIPAGE_TIFF,
                RecoImportOption.PDF_SCANS);
    }

    @Override
    protected void createImporter() {
        super.createImporter();
        // The question type resolver is attached only when printing is enabled for the exam.
        if (KlausApplication.getExamModel().isPrintEnabled()) {
            importer.setLayout(new QuestionTypeResolver());
        }
    }

    @Override
    public boolean isEnabled() {
        // Disabled in PDF-form mode, the exact opposite of the free-text scoring panel.
        return !KlausApplication.hasPdfFormFirstParticipant();
    }

    @Override
    public ImageIcon getIcon() {
        return ImageLoader.loadIconSized("start_scan_normal", new Dimension(40, 28));
    }

    @Override
    public ImageIcon getReimportIcon() {
        return ImageLoader.loadIconSized("scan_again_normal", new Dimension(40, 28));
    }
}
