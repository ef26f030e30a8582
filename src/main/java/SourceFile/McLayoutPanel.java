/*
 * Settings tab for a catalog's multiple-choice defaults: the column width ratio and the answer
 * display mode. An italic note is visible only while the drop-down mode is selected. loadSettings
 * fills the chooser and the combo from a Survey with change notifications suspended. storeSettings
 * writes them back and binds the survey's placement. Both methods recompute the note's visibility.
 */
package SourceFile;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

public class McLayoutPanel extends SettingsPanelBase {

    private ColumnRatioChooser columnRatioChooser;
    /**
     * The empty entry labelled <automatischer Standard> stands for a null layout, which the help
     * text describes as letting the program choose the default.
     */
    private EmptyAwareComboBox<AnswerDisplayMode> layoutCombo;

    private JLabel helpLabel;


    public McLayoutPanel(boolean inTabbedPane, boolean escEnabled) {
        super(inTabbedPane, escEnabled, false, false);
    }


    @Override
    protected void addSettingRows(JPanel center) {
        GuiFactory.addRow(center, "Standardverhältnis der Spaltenbreiten");
        columnRatioChooser.addTo(center, 1);

        GuiFactory.addRow(center, "Standard-Layout der MC-Antworten");
        center.add(layoutCombo, new CC().split(2).growX());
        center.add(GuiFactory.createButton("Hilfe zum Standard-Layout",
            HtmlTags.wrapHtml("<p>Der hier eingestellte Standard gilt für alle MC-Fragen im gesamten Fragenkatalog.</p>" +
                "<p>Für jede einzelne MC-Frage kann das Layout auch abweichend von diesem Standardwert eingestellt werden.</p>" +
                "<p>Die Einstellung <b>&lt;automatischer Standard&gt;</b> bewirkt, dass der Standardwert " +
                "vom Programm entsprechend dem Kontext selbst gewählt wird.</p>" +
                "<p>Die Einstellung <b>" + AnswerDisplayMode.DROP_DOWN_BOX + "</b> hat keinen Effekt bei MC-Fragen mit Mehrfachauswahl.</p>")),
            new CC().alignX("right"));

        // skip(1) places the note under the combo, past the label column; hideMode(3) removes its
        // space while it is hidden.
        center.add(helpLabel, new CC().growX().hideMode(3).skip(1));
    }


    @Override
    public void createFields() {
        super.createFields();
        // A QuestionColumnLabels instance serves as the ratio chooser.
        columnRatioChooser = new QuestionColumnLabels(listener);
        layoutCombo = new EmptyAwareComboBox<>( listener, "<automatischer Standard>", null);
        layoutCombo.setItemArray(AnswerDisplayMode.values(), true);

        String text = "Im Onlinebogen kann die Formatierung in einem Aufklappmenü nicht dargestellt werden.";
        helpLabel = GuiFactory.createLabel2(HtmlTags.wrapHtml(HtmlTags.wrapItalic(text)));
    }


    @Override
    public void loadSettings(Survey survey) {
        super.loadSettings(survey);
        disableChanges();
        this.columnRatioChooser.setValues( survey.getMcRatio1(), survey.getMcRatio2(), survey.getMcRatio3());
        this.layoutCombo.setSelectedItem(survey.getMcAnswerLayout());
        // A survey set to DROP_DOWN_BOX shows the note; any other value, including null, hides it.
        this.helpLabel.setVisible(layoutCombo.getSelectedValue() == AnswerDisplayMode.DROP_DOWN_BOX);

        enableChanges();
    }


    @Override
    public void storeSettings(Survey survey) {
        super.storeSettings(survey);
        survey.setMcRatio(columnRatioChooser.getRatio());
        survey.setMcAnswerLayout(layoutCombo.getSelectedValue());
        bindValue(survey, survey.getPlacement());
        this.helpLabel.setVisible(layoutCombo.getSelectedValue() == AnswerDisplayMode.DROP_DOWN_BOX);
    }


    @Override
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        // When the flag is false and the loaded survey has a questionnaire whose area is null or
        // equals Application.getProject(), the value passed to both controls becomes true.
        boolean effectiveReadOnly = readOnly;
        if (!readOnly && this.item != null && ((Survey) this.item).getQuestionnaire() != null) {
            Area2 area = ((Survey) this.item).getQuestionnaire().getArea();
            if (area == null || area.equals(Application.getProject())) {
                effectiveReadOnly = true;
            }
        }

        this.columnRatioChooser.setEnabledState(effectiveReadOnly);
        this.layoutCombo.setEnabled(effectiveReadOnly);
    }


    @Override
    public void showItem(Item editorItem) {
        storeSettings((Survey) editorItem);
    }


    @Override
    public void setItem(Item editorItem) {
        loadSettings((Survey) editorItem);
    }
}
