/*
 * Horizontal status strip showing the current evaluation's name and its return status, with the
 * summary's HTML as tooltip. A leading account name is shown when
 * SwingHelpers.getSuppressDialogs() is true. onUpdate reads Application.getDatabase() each time,
 * then passes the update on to every view in sections.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComponent;

public class SummaryPanel extends ActivatableView {
    private Box box;
    private LabeledTextPanel evaluationField;
    private LabeledTextPanel returnField;
    private List<ActivatableView> sections;

    public SummaryPanel() {
        sections = new ArrayList<ActivatableView>();
        box = Box.createHorizontalBox();
        evaluationField = new LabeledTextPanel("Evaluation", "");
        returnField = new LabeledTextPanel("Rücklauf", "");
        // The account name is fixed at construction; only the evaluation and return fields are
        // refreshed by onUpdate.
        if (SwingHelpers.getSuppressDialogs()) {
            box.add(new LabeledTextPanel("Konto", Application.getUser().getAccountName()));
            box.add(Box.createHorizontalStrut(15));
        }
        box.add(evaluationField);
        box.add(Box.createHorizontalStrut(15));
        box.add(returnField);
        box.add(Box.createHorizontalStrut(15));
        updateIfActive();
    }

    @Override
    public JComponent createComponent() {
        return box;
    }

    @Override
    public void onUpdate() {
        Evaluation evaluation = Application.getDatabase();
        this.evaluationField.setText(evaluation.getName(false));
        // Status and tooltip both come from one summary, so they always match.
        EvaluationSummary summary = evaluation.getSummary();
        this.returnField.setText(summary.getStatusTextOrDash());
        this.returnField.setToolTipText(summary.getTooltipHtml());
        for (ActivatableView section : sections) {
            section.onUpdate();
        }
    }
}
