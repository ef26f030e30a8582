/*
 * Abstract base for one finding in the survey findings list. It carries HTML text, a
 * non-normalized priority, a title and detail text. Subclasses supply showQuestion and
 * createComponent, and usually build their component through buildPanel, which stacks the
 * question's headings above its view. The public getActionListener and getButtonText forward to
 * the overridable createListener and getActionLabel, so a subclass such as the pending placeholder
 * can swap the button's action and label.
 */
package SourceFile;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class Statement2 {
    private String text;
    /** Wert zur Messung der Relevanz einer Aussage. Nicht normiert. */
    private double priority;
    /** Das Thema dieser Aussage. */
    private String title = "Auffällige Abweichung";
    /** Erläuterungen zu dieser Aussage. */
    private String details;

    protected Statement2(String text, double priority) {
        this.text = text;
        this.priority = priority;
    }

    /**
     * Text-only statements get the fixed priority -1.
     */
    protected Statement2(String text) {
        this(text, -1);
    }

    public double getPriority() {
        return priority;
    }

    public String getText() {
        return text;
    }

    /**
     * Ermittelt das treffende Adverb fuer Zu- bzw. Abneigung fuer eine Frage.
     * 
     * @param question
     *            zu untersuchende Frage.
     * @param increase
     *            true, falls Zunahme.
     * @return Adverb (<i>schlechter, besser, höher</i> etc).
     */
    public static String comparisonWord(Question2 question,
            boolean increase) {
        // A defined optimum takes precedence over the data type: with OPTIMUM_LEFT an increase
        // reads "schlechter", and with OPTIMUM_RIGHT it reads "besser". Otherwise numeric, date
        // and all remaining questions get neutral direction words.
        if (question.getOptimum() == Optimum.OPTIMUM_LEFT) {
            return increase ? "schlechter" : "besser";
        } else if (question.getOptimum() == Optimum.OPTIMUM_RIGHT) {
            return increase ? "besser" : "schlechter";
        } else if (question.isNumeric()) {
            return increase ? "höher" : "niedriger";
        } else if (question.isDate()) {
            return increase ? "später" : "früher";
        } else {
            return increase ? "weiter rechts" : "weiter links";
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public abstract void showQuestion(MainWindow2 handler);

    public abstract JComponent createComponent(Questionnaire2 survey);

    protected JComponent buildPanel(Question2 question,
            ViewFactory2 factory, Questionnaire2 survey,
            QuestionnaireFilter grouping) {
        JPanel boxpanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.LINE_START;
        c.weightx = 1;
        // Themenüberschriften über Frage einsetzen.
        for (TextItem heading: survey.getHeadingsFor(question)) {
            boxpanel.add(factory.createView(heading, survey).asComponent(), c);
        }
        QuestionView view = factory.createView((SurveyItem2) question, survey);
        // Only views that implement GroupSelectionListener receive the grouping. Other views, and
        // any view when grouping is null, render the question ungrouped.
        if (grouping != null && view instanceof GroupSelectionListener) {
            GroupSelectionListener listener = (GroupSelectionListener) view;
            listener.onChange(grouping);
        }
        JComponent component = view.asComponent();
        boxpanel.add(component, c);
        // Made transparent so the background of the surrounding list shows through.
        boxpanel.setOpaque(false);
        return boxpanel;
    }

    public String getDetails() {
        return details;
    }

    void setDetails(String details) {
        this.details = details;
    }

    public String getComparisonLabel() {
        return "Im Vergleich";
    }

    public Icon getIcon() {
        return ImageLoader.loadIcon("dd_histogramm");
    }

    public ActionListener createListener(MainWindow2 handler) {
        return new ShowStatementListener(this, handler);
    }

    public String getActionLabel() {
        return "anzeigen";
    }

    /**
     * Public entry points that forward to the overridable hooks above.
     */
    public ActionListener getActionListener(MainWindow2 handler) {
        return createListener(handler);
    }

    public String getButtonText() {
        return getActionLabel();
    }
}
