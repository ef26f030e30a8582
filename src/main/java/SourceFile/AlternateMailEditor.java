/*
 * Mail editor variant whose variable lists combine project keys with pseudonym field keys read
 * from the current database. The subject and body help texts each render one of these lists as
 * HTML through SettingSupport.buildHtml. The constructor hands newConfig, the setting, the dialog
 * and the callback to the base editor and fixes its two other flags to false.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JDialog;

public class AlternateMailEditor extends BaseMailEditor
{
    private static final Logger LOGGER = Logger.getLogger (
            AlternateMailEditor.class.getName ());

    public AlternateMailEditor (boolean newConfig, MailSettingConfig setting, JDialog dlg, AbstractEmailDialog<?> callback)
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
        List<String> keys = new ArrayList<> ();
        // The boolean passed to projectKeys and pseudonymFieldKeys is true here and false in
        // getTextVariables, and that flag is the only difference between the two lists.
        List<String> projectKeys = SettingSupport.projectKeys (true);
        keys.addAll (projectKeys);
        keys.addAll (SettingSupport.pseudonymFieldKeys (Application.getDatabase (), true));
        return keys;
    }

    @Override
    protected List<String> getTextVariables ()
    {
        List<String> keys = new ArrayList<> ();
        List<String> projectKeys = SettingSupport.projectKeys (false);
        keys.addAll (projectKeys);
        keys.addAll (SettingSupport.pseudonymFieldKeys (Application.getDatabase (), false));
        return keys;
    }
}
