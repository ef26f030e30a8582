/*
 * Pairs a text area for the per-course text with a course picker. The edit button runs a
 * SetSelectionDialog, and its submit listener copies the chosen items into the selected list and
 * refreshes the count label. Callers store and restore the choice as course ids through
 * getSelectedIds and setSelectedIds. They place getScrollPane, getTextButton and buildPanel in
 * their own layout. The help button builds HTML listing the placeholders usable in the text, which
 * depend on event-list mode and on the evaluation's mode.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

/**
 * Holds a text area for a per-course text and the selection of courses it applies to.
 */
public class VasSelectionPanel {

    private final TextArea table;
    private final JLabel statusLabel;
    private final SetSelectionDialog selectionModel;
    private final ActionButton editButton;
    private final JScrollPane scrollPane;

    private final JButton textButton;
    /**
     * Replaced as a whole by setSelected, and passed together with the dialog to ActionRunner.run
     * when editing.
     */
    private final List<Course> selected = new LinkedList<>();

    public VasSelectionPanel() {
        table = new TextArea(6, 1, null);
        scrollPane = new JScrollPane(table);
        // The help text is built on use from the evaluation handed to buildHelpText, not when the
        // panel is built.
        textButton = GuiFactory.createUsageButton("Text pro " + Course.getTermName(Application.getDatabase()), this::buildHelpText);
        statusLabel = GuiFactory.createLabel2("");

        String caption = Course.getTermNamePlural(Application.getDatabase()) + " ausw\u00e4hlen";
        selectionModel = new SetSelectionDialog(caption, "SelectedVasTableModel");
        // On submit, the dialog's chosen items replace the selection and the label is updated.
        selectionModel.addSubmitListener((SubmitListener3) () -> this.setSelected(selectionModel.getSelectedItems()));

        editButton = GuiFactory.createButton("bearbeiten", (e) -> {
            ActionRunner.run(selectionModel, selected);
        });
    }

    public void updateLabel() {
        // An empty selection shows an italic note; otherwise the count is shown, for example 3
        // courses give "3 ausgewählt".
        if (selected.isEmpty()) {
            statusLabel.setText(HtmlTags.wrapHtml(HtmlTags.wrapItalic("keine ausgew\u00e4hlt")));
        } else {
            statusLabel.setText(selected.size() + " ausgew\u00e4hlt");
        }
    }

    @NotNull
    public List<Integer> getSelectedIds() {
        // Returns a new ArrayList, so callers can change it without touching the selection.
        return new ArrayList<>(StreamEx.of(selected).map(Course::getIdChecked).toList());
    }

    /**
     * null gives an empty selection. Each id is loaded separately through Course.loadFromDB2, so n
     * ids mean n loads.
     */
    public void setSelectedIds(List<Integer> value) {
        List<Course> courses = new LinkedList<>();
        if (value != null) {
            courses.addAll(StreamEx.of(value).map(Course::loadFromDB2).toList());
        }
        setSelected(courses);
    }

    /**
     * The list is cleared first, so the new collection replaces the selection rather than
     * extending it; null leaves it empty.
     */
    private void setSelected(Collection<Course> value) {
        selected.clear();
        if (value != null) {
            selected.addAll(value);
        }
        updateLabel();
    }

    public String getText() {
        return table.getText();
    }
    public void setText(String text) {
        table.setText(text);
    }
    public JScrollPane getScrollPane() {
        return scrollPane;
    }
    public JButton getTextButton() { return textButton; }

    /**
     * Holds only the label and the edit button; the text area and help button come from
     * getScrollPane and getTextButton for the caller to place.
     */
    public MigPanel buildPanel() {
        MigPanel panel = new MigPanel();
        panel.add(statusLabel);
        panel.add(editButton);
        return panel;
    }

    private String buildHelpText(Evaluation evaluation) {
        StringBuilder sb = new StringBuilder();
        sb.append("Wenn in der gew\u00e4hlten E-Mail Vorlage die Variable ").append(getVariableName()).append(" enthalten ist, wird dort f\u00fcr jede ").
                append(Course.getTermName(evaluation)).append(" dieser Text eingef\u00fcgt. ").
                append("Die Reihenfolge der ").append(Course.getTermNamePlural(evaluation)).append(" k\u00f6nnen Sie im Aufklappmen\u00fc \"Sortierung der ").
                append(Course.getTermNamePlural(evaluation)).append("\" einstellen.").
                append("<br/><br/>").
                append("Folgende Variablen k\u00f6nnen im Text pro ").append(Course.getTermName(evaluation)).append(" verwendet werden:").
                append("<ul>").append(buildVariableList(evaluation)).append("</ul>").
                append(HtmlTags.wrapBold("Hinweis:")).append("<br/>").
                append("Wenn Sie keine Auflistung der einzelnen ").append(Course.getTermNamePlural(evaluation)).
                append(" m\u00f6chten, lassen Sie die Variable ").append(getVariableName()).append(" im E-Mail-Text einfach weg.")
        ;
        return HtmlTags.wrapHtml(sb.toString());
    }

    /**
     * Picks one of two formatted message values depending on event-list mode.
     */
    private String getVariableName() {
        if (Initializer.isEventListMode()) {
            return Messages.getDdValueFormatted("veranstaltungsliste", true);
        } else {
            return Messages.getDdValueFormatted("ruecklaufeinzeln", true);
        }
    }

    /**
     * Event-list mode uses all keys plus four fixed response keys. Otherwise the evaluation's
     * survey token keys are used with one extra key, chosen by whether the evaluation runs in
     * category mode.
     */
    private String buildVariableList(Evaluation evaluation) {
        if (Initializer.isEventListMode()) {
            return SettingSupport.buildHtml(SettingSupport.allKeys(), List.of("ruecklauf", "ruecklaufbewertungen", "ruecklauftns", "ruecklaufhinzugekommen"));
        } else {
            List<String> extraKeys = new ArrayList<>();
            if (evaluation.getEvaluationMode().isCategoryMode()) {
                extraKeys.add("kategorieruecklauf");
            } else {
                extraKeys.add("welleruecklauf");
            }
            return SettingSupport.buildHtml(SettingSupport.surveyTokenKeys(evaluation, false), extraKeys);
        }
    }
}
