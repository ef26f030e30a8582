/*
 * Edits four exam texts (waiting room, start, confirmation and end) in BBCode text areas.
 * createContent() builds one labeled, scrollable editor for each setting. refresh() loads all four
 * from the database and disables them while the exam is LINKED. markValid() writes a validated
 * editor back to its own setting. The editor-to-setting pairing appears in createContent, refresh
 * and markValid and has to match in all three.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.EnumSet;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class ExamTextsPanel
        extends TextFieldValidator {
    private TextArea firstTextEditor;
    private TextArea secondTextEditor;
    private TextArea thirdTextEditor;
    private TextArea fourthTextEditor;

    protected String getTitle() {
        return "Texte";
    }

    @Override
    protected String isShowErrorDialog() {
        return getTitle();
    }

    @Override
    public String getAction() {
        return getTitle();
    }


    @Override
    protected JComponent createContent() {
        // Each row holds three cells: the label, the scroll pane and, when there is help text, a
        // help button.
        ScrollablePanel createFormPanel = new ScrollablePanel(new LC().wrapAfter(3));


        this.firstTextEditor = createTextEditor(createFormPanel, ExamSettings.waitingRoomText);
        this.secondTextEditor = createTextEditor(createFormPanel, ExamSettings.startText);
        this.thirdTextEditor = createTextEditor(createFormPanel, ExamSettings.confirmText);
        this.fourthTextEditor = createTextEditor(createFormPanel, ExamSettings.endText);


        return createFormPanel;
    }

    private TextArea createTextEditor(ScrollablePanel createFormPanel, AbstractSetting textSetting) {
        createFormPanel.add(GuiFactory.createLabel(textSetting.getLabel()));

        // The setting's label also names the area, and BBCode is its only allowed content format.
        TextArea textEditor = createTextArea(textSetting.getLabel(), 20, 80, EnumSet.of(ContentFormat.BBCODE));
        JScrollPane scroll = GuiFactory.createScrollPane(textEditor, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // Without help text the scroll pane ends the row itself, so the next label starts a new
        // row instead of filling the help column.
        if (Stuff.isEmpty(textSetting.getHelp())) {
            createFormPanel.add(scroll, new CC().grow().push().wrap());
        } else {
            createFormPanel.add(scroll, new CC().grow().push());
            createFormPanel.add(
                    GuiFactory.createHelpButton(
                            textSetting.getLabel(), HtmlTags.wrapHtml(textSetting.getHelp())
                    ), new CC().alignY("top")
            );
        }
        return textEditor;
    }


    @Override
    public String getFinishError() {
        return getTitle();
    }


    @Override
    public String getTitleKey() {
        return getTitle();
    }


    @Override
    public String getSubtitle() {
        return getTitle();
    }


    @Override
    public void refresh() {
        Evaluation evaluation = Application.getDatabase();

        firstTextEditor.setText(ExamSettings.waitingRoomText.readValue(evaluation));
        secondTextEditor.setText(ExamSettings.startText.readValue(evaluation));
        thirdTextEditor.setText(ExamSettings.confirmText.readValue(evaluation));
        fourthTextEditor.setText(ExamSettings.endText.readValue(evaluation));

        // Every other phase, NEW included, leaves the editors enabled.
        boolean editable = (KlausApplication.getExamState() != ExamPhase.LINKED);

        firstTextEditor.setEnabled(editable);
        secondTextEditor.setEnabled(editable);
        thirdTextEditor.setEnabled(editable);
        fourthTextEditor.setEnabled(editable);
    }


    @Override
    public void reload() {
    }


    @Override
    protected void markValid(TextInput input) {
        Evaluation evaluation = Application.getDatabase();

        // The input is compared with each editor by equals; an input that matches none of the four
        // writes nothing.
        if (input.equals(this.firstTextEditor)) {
            ExamSettings.waitingRoomText.writeValue(evaluation, input.getText());
        } else if (input.equals(this.secondTextEditor)) {
            ExamSettings.startText.writeValue(evaluation, input.getText());
        } else if (input.equals(this.thirdTextEditor)) {
            ExamSettings.confirmText.writeValue(evaluation, input.getText());
        } else if (input.equals(this.fourthTextEditor)) {
            ExamSettings.endText.writeValue(evaluation, input.getText());
        }
    }


    @Override
    public String getIconName() {
        return "view_texts";
    }
}
