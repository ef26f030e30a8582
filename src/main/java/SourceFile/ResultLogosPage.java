/*
 * View for editing the left and right result logos of the current database, with one parameter
 * editor per logo stacked in a single column, each under a heading taken from its mode's
 * description. createContent must run before refresh or reload, because both use the editors it
 * creates. refresh loads both editors from the database again, and reload saves both back to it.
 */
package SourceFile;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class ResultLogosPage extends AbstractView {
    private ParamEditorPanel firstLogoEditor;
    private ParamEditorPanel secondLogoEditor;


    @Override
    protected String isShowErrorDialog() {
        return "Auswertungslogos bearbeiten";
    }


    @Override
    protected JComponent createContent() {
        MigPanel panel = new MigPanel(new LC().wrapAfter(1));
        panel.add(GuiFactory.createLabel2(HtmlTags.wrapHtml(HtmlTags.wrapH3(EvalMode.LOGO_LEFT.getDescription()))));
        firstLogoEditor = new ParamEditorPanel(true);
        firstLogoEditor.load(EvalMode.LOGO_LEFT, currentSurvey(), currentSurvey());
        // Adds a gap of 20 after the first editor to separate it from the second heading.
        panel.add(firstLogoEditor.getPanel(), new CC().gapY("0", "20"));

        panel.add(GuiFactory.createLabel2(HtmlTags.wrapHtml(HtmlTags.wrapH3(EvalMode.LOGO_RIGHT.getDescription()))));
        secondLogoEditor = new ParamEditorPanel(true);
        secondLogoEditor.load(EvalMode.LOGO_RIGHT, currentSurvey(), currentSurvey());
        panel.add(secondLogoEditor.getPanel());

        return panel;
    }

    @Override
    public String getFinishError() {
        return "Logos";
    }

    @Override
    public String getTitleKey() {
        return "Logos";
    }

    @Override
    public String getIconName() {
        return "result_logos";
    }

    @Override
    public String getAction() {
        return "Auswertungslogos bearbeiten";
    }


    @Override
    public void refresh() {
        firstLogoEditor.load(EvalMode.LOGO_LEFT, currentSurvey(), currentSurvey());
        secondLogoEditor.load(EvalMode.LOGO_RIGHT, currentSurvey(), currentSurvey());
    }

    private Evaluation currentSurvey() {
        // The edited survey is always the application's current database, looked up again on each
        // call.
        return Application.getDatabase();
    }

    @Override
    public void reload() {
        firstLogoEditor.save(currentSurvey());
        secondLogoEditor.save(currentSurvey());
    }
}
