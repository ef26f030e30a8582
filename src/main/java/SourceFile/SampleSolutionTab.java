/*
 * Tab for producing a sample solution PDF. createContent builds, once, a panel holding the header
 * of a sample-solution settings panel and a create button. The button passes that settings panel
 * and the save-file field to a PdfPreviewAction through SampleSolutionActionListener. Later calls
 * return the same panel; refresh and reload have empty bodies.
 */
package SourceFile;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.border.Border;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class SampleSolutionTab extends AbstractView {
    /**
     * Save target for the PDF; SampleSolutionActionListener reads this package-private field.
     */
    final ScanInputFileSetting saveFileChooser = new ReportFileField(FileDialogMode.SAVE_FILE, "pdf", RecoParams.klausSaveKlausurSamplesolution, Messages.getString("klausurview.de.samplesol.filename"),
            KlausApplication.getFilePrefixSupplier());
    private ScrollablePanel contentPanel;
    /**
     * Null until createContent first runs; the button's listener reads it when pressed.
     */
    SettingsTabsPanel sampleSolutionView;

    @Override
    protected String isShowErrorDialog() {
        return Messages.getString("klausresult.bt.sample.solution");
    }

    @Override
    protected Border createBorder() {
        return null;
    }

    @Override
    protected JComponent createContent() {
        // Components are built only on the first call, so the listener is attached once.
        if (contentPanel == null) {
            contentPanel = new ScrollablePanel(new LC().fill().wrapAfter(1));
            sampleSolutionView = new SettingsTabsPanel(PreviewMode.SAMPLE_SOLUTION, true);
            // The settings panel is rebuilt before its header is taken, and refreshed after the
            // header has been added.
            sampleSolutionView.rebuild();
            JComponent component = sampleSolutionView.getHeader();
            contentPanel.add(component, new CC().grow().push());
            JButton button = GuiFactory.createButton2(Messages.getString("samplesolution.bt.create"), IconLoader.loadIconSized("generate_pdf_normal", new Dimension(40, 28)));
            sampleSolutionView.refresh();
            button.addActionListener(new SampleSolutionActionListener(this));
            // The button is centered and spans the row below the header.
            contentPanel.add(button, new CC().alignX("center").spanX());
        }
        return contentPanel;
    }

    @Override
    public String getFinishError() {
        return Messages.getString("klausresult.bt.sample.solution");
    }

    @Override
    public String getTitleKey() {
        return Messages.getString("klausresult.bt.sample.solution");
    }

    @Override
    public String getIconName() {
        return "verwalten";
    }

    @Override
    public String getAction() {
        return Messages.getString("klausresult.bt.sample.solution");
    }

    @Override
    public void refresh() {
    }

    @Override
    public void reload() {
    }
}
