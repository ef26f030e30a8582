/*
 * Dialog that shows, as HTML, where the values of the selected settings come from. doAction writes
 * one section per setting. Each section gives the value in the preset's current evaluation and in
 * the preset itself when an evaluation exists, and the global root preset when Initializer reports
 * Unizensus. The built-in value is always shown. The dialog has no action, and its selection check
 * accepts anything.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JEditorPane;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class PresetStatusTool extends DataDialog {

    private JEditorPane statusPane;
    final PresetItem preset;

    protected PresetStatusTool(PresetItem preset) {
        super("Vorgaben-Status");
        this.preset = preset;
    }

    @Override
    public String getNotApplicableMessage() {
        return null;
    }

    @Override
    public ActionTask getAction() {
        return null;
    }

    @Override
    public String getName() {
        return "Status";
    }

    @Override
    public String getActionText() {
        return getName();
    }

    @Override
    public String getImageIconName() {
        return "tb_status";
    }

    /**
     * createContent must run first, because statusPane is created only there.
     */
    @Override
    public void doAction() {
        StringBuilder b = new StringBuilder();
        for (Setting2 selected : (List<Setting2>) value) {
            b.append("<h3>");
            b.append("Parameter: ");
            b.append(selected.getName());
            b.append("</h3>");
            // Fetched per setting; when it is null, the first two parts are left out.
            Evaluation eval = preset.getEvaluation();
            if (eval != null) {
                b.append(HtmlUtils.wrapH4("Wert in aktueller Evaluation:"));
                b.append(selected.getDisplayText(eval, true));
                b.append(HtmlUtils.wrapH4("Vorgabe:"));
                b.append(ValueDisplayBase.displayValueWith(selected, preset.getTarget(), true));
            }
            if (Initializer.isUnizensus()) {
                b.append(HtmlUtils.wrapH4("Globale Vorgabe (Koordination):"));
                b.append(ValueDisplayBase.displayValueWith(selected, Area2.getRoot(), true));
            }
            b.append(HtmlUtils.wrapH4("Eingebaute Vorgabe:"));
            // The default evaluation is used only for the built-in part, so that part appears even
            // without a current evaluation.
            if (eval == null) {
                eval = Evaluation.getDefault();
            }
            b.append(selected.getFormattedText(eval, true));
        }
        // The report is set in one call after all settings are appended; an empty selection adds
        // no sections.
        statusPane.setText(HtmlUtils.wrapHtml(b.toString()));
        SwingHelpers.resetCaretAndScroll(statusPane);
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public JComponent createContent() {
        // No insets, filling the dialog, with a minimum size of 700 by 550.
        MigPanel panel = new MigPanel(new LC().insetsAll("0").fill().minWidth("700").minHeight("550"));
        statusPane = SwingHelpers.createHtmlPane("");
        statusPane.setEditable(false);
        // The pane grows into all free space, and its small minimum width lets the layout shrink
        // it.
        panel.add(statusPane, new CC().grow().minWidth("10"));
        return panel;
    }

    public String checkSelection(List<Setting2> selection) {
        return null;
    }

    @Override
    public String getErrorMessage() {
        return checkSelection((List<Setting2>) value);
    }

    @Override
    public String check(Object params) {
        return checkSelection((List<Setting2>) params);
    }
}
