/*
 * Shows the summary HTML of a ParkRecognizedPagesTask and lets the user confirm parking. doAction
 * fills the pane and enables OK only when the task counted parkable pages. getAction switches the
 * same task out of dry-run mode and returns it, so the real run repeats every check before
 * writing.
 */
package SourceFile;

import de.talvano.common.gui.dialogs.ActionDialog;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JEditorPane;

import net.miginfocom.layout.CC;

public class ParkSummaryDialog extends ActionDialog {

    private JEditorPane summaryPane;

    final ParkRecognizedPagesTask task;

    ParkSummaryDialog(ParkRecognizedPagesTask task) {
        super("Bogeneingangserfassung", Application.getMainFrame());
        this.task = task;
    }

    @Override
    public String getName() {
        return "Bogeneingangserfassung";
    }

    @Override
    public String getActionText() {
        return "Bogeneingangserfassung";
    }

    @Override
    public String getOkText() {
        return "Bogeneingangserfassung durchf\u00fchren";
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public ActionTask getAction() {
        task.setDryRun(false);
        return task;
    }

    @Override
    public void doAction() {
        // Requires createContent to have built summaryPane first.
        summaryPane.setText(HtmlTags.wrapHtml(task.buildSummary()));
        okButton.setEnabled(hasParkedPages());
        packDialog();
        setVerticalScrollPolicy(true);
        pack();
        SwingHelpers.resetCaretAndScroll(summaryPane);
    }

    private boolean hasParkedPages() {
        return task.parkedCount > 0;
    }

    @Override
    public JComponent createContent() {
        ScrollablePanel scrollPanel = new ScrollablePanel();
        summaryPane = SwingHelpers.createHtmlPane("");
        summaryPane.setEditable(false);
        // The scroll pane grows with the dialog, with a minimum and preferred width of 500 and 700
        // and a minimum and preferred height of 300 and 500.
        scrollPanel.add(GuiFactory.createScrollPane((Component) summaryPane), new CC().grow().push().width("500:700").height("300:500").wrap());
        return scrollPanel;
    }

}
