/*
 * Mail editor variant whose variable lists combine project keys with person field keys from the
 * current database. The subject and body help texts render these lists as HTML, and the base
 * editor receives the same fixed false flags as AlternateMailEditor passes.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JDialog;

public class StandardMailEditor extends BaseMailEditor
{
    private static final Logger LOGGER = Logger.getLogger (
            StandardMailEditor.class.getName ());

    public StandardMailEditor (boolean newConfig, MailSettingConfig setting, JDialog dlg, AbstractEmailDialog<?> callback)
    {
        super (newConfig, false, setting, false, dlg, callback);
    }

    @Override
    protected String getSubjectHelp ()
    {
        return GuiFactory.buildHelpText (Messages.getString("maildialog.he.subject"), null, SettingSupport.buildHtml (getTextVariables ()));
    }

    @Override
    protected String getBodyHelp ()
    {
        return GuiFactory.buildHelpText (Messages.getString("maildialog.he.text"),
                null, SettingSupport.buildHtml (getSubjectVariables ()));
    }

    @Override
    protected List<String> getSubjectVariables ()
    {
        // Only the projectKeys flag differs between this list and getTextVariables; the person
        // field keys are identical in both.
        List<String> keys = new ArrayList<> ();
        List<String> projectKeys = SettingSupport.projectKeys (true);
        keys.addAll (projectKeys);
        keys.addAll (SettingSupport.personFieldKeys (Application.getDatabase ()));
        return keys;
    }

    @Override
    protected List<String> getTextVariables ()
    {
        List<String> keys = new ArrayList<> ();
        List<String> projectKeys = SettingSupport.projectKeys (false);
        keys.addAll (projectKeys);
        keys.addAll (SettingSupport.personFieldKeys (Application.getDatabase ()));
        return keys;
    }
}
