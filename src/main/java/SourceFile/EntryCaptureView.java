/*
 * A help-text view item that hosts a ParkedPaperView and forwards refresh and reload to it. Its
 * status line counts the captured entries across all surveys in the database. A static helper
 * builds the confirmation dialog that guards the action clearing those entries.
 */
package SourceFile;

import java.util.List;

import javax.swing.JComponent;

import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class EntryCaptureView extends HelpTextItem
{
    private ParkedPaperView entryPanel;

    @Override
    public void refresh()
    {
        super.refresh();
        entryPanel.refresh();
    }

    @Override
    protected MigLayout createLayout()
    {
        return new MigLayout(new LC().fill().insetsAll("0").gridGap("0", "0"));
    }

    @Override
    public String getFinishError()
    {
        return "Eingangserfassung";
    }

    @Override
    protected JComponent createContent()
    {
        entryPanel = new ParkedPaperView();
        return entryPanel;
    }

    @Override
    public void reload()
    {
        entryPanel.reload();
    }

    @Override
    protected String isShowErrorDialog()
    {
        return "Eingangserfassung";
    }

    @Override
    public String getIconName()
    {
        return "entry_capture";
    }

    @Override
    public String getTitleKey()
    {
        return "Eingangserfassung";
    }

    @Override
    public String getAction()
    {
        return "Bogeneingangserfassung mit Handscanner";
    }

    @Override
    public String[] getLines()
    {
        // The count is computed again on each call rather than cached, so the line follows
        // database changes.
        return new String[]
                { "eingangserfasst: " + countEntered() };
    }

    private int countEntered()
    {
        return ParkedParticipants.countForSurveys(Application.getDatabase().getSurveys());
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }
    
    /**
     * Pairs ClearInputCaptureAction with a fixed warning text; the message lambda ignores the
     * course list it receives.
     */
    public static ConfirmDialog<List<Course>> getResetConfirmation()
    {
        ClearInputCaptureAction clearAction = new ClearInputCaptureAction();
        return new ConfirmDialog<List<Course>>(clearAction, list -> "Das Zurücksetzen kann nicht rückgängig gemacht werden,\ndie Eingangserfassungen werden unwiderruflich gelöscht.\nFortfahren?",
                "Bestätigen");
  
    }
}
