/*
 * Mail editor for token mails. The body must contain the qptoken or qptokenlink variable, the user
 * can send a copy to themselves through a CC checkbox, and where the area feature allows it, a
 * logging panel and a duplicate-send check are added. The variable lists come from project keys
 * when the callback has no source and from survey keys otherwise, and the subject list also gets
 * the two token variables. The callback is cast to SurveyMailCallback, and to
 * ValuationMailCallback when logging is allowed, so it must be of those types.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;

import net.miginfocom.layout.CC;

public class TokenMailEditor extends BaseMailEditor
{

    /**
     * This is built once when the class loads, from the token variable message with the two
     * formatted token names filled in.
     */
    private static final String TOKEN_HELP = Messages
            .getString ("mailtemplateeditor.he.tokenvars",
                    Messages.getDdValueFormatted ("qptoken", true),
                    Messages.getDdValueFormatted ("qptokenlink", true));
    /**
     * ensureVariableKeys fills this list lazily and caches it, so the callback's source is read
     * only on first use.
     */
    private List<String> variableKeys;

    private JCheckBox ccCheckBox;

    private TokenEmailLoggingPanel loggingPanel;

    public TokenMailEditor (MailSettingConfig setting, AbstractEmailDialog<?> callback)
    {
        this (true, setting, callback);
    }

    public TokenMailEditor (boolean newConfig,
                            MailSettingConfig setting,
                            AbstractEmailDialog<?> callback)
    {
        // Unlike the other editors, the first flag is true and newConfig comes second, and the
        // callback also fills the dialog parameter.
        super (true, newConfig, setting, false, callback, callback);
    }

    @Override
    protected void addCcField ()
    {
        ccCheckBox = new JCheckBox (
                Messages.getString ("tokenemail.editor.cccheckbox.mail"));
        ccCheckBox.setSelected (false);
        // Availability is set before the box is shown. Without a valid user email the box stays
        // disabled, with a tooltip that depends on whether the user uses LDAP.
        updateCcAvailability ();
        add (ccCheckBox, new CC ().wrap ());
    }

    @Override
    public void reset ()
    {
        // ccCheckBox is null when addCcField is overridden, as in ReminderMailEditor, so reset
        // only touches it when it exists.
        if (ccCheckBox != null)
        {
            updateCcAvailability ();
            ccCheckBox.setSelected (false);
        }
        super.reset ();
    }

    private void updateCcAvailability ()
    {
        User user = Application.getUser ();
        if (Stuff.isValidEmail(user.getEmail ()))
        {
            ccCheckBox.setEnabled (true);
            ccCheckBox.setToolTipText (null);
        }
        else
        {
            ccCheckBox.setEnabled (false);
            if (user.usesLdap ())
                ccCheckBox.setToolTipText (
                        "Diese Option ist nicht verfügbar. Im LDAP ist keine gültige E-Mail-Adresse hinterlegt.");
            else
                ccCheckBox.setToolTipText (
                        "Diese Option ist nicht verfügbar. Bitte geben Sie im Menü 'Konto', Punkt 'Eigenschaften' eine gültige E-Mail-Adresse an.");
        }
    }

    @Override
    public String getCcText ()
    {
        // No CC addresses are entered; getRecipientArray adds the copy to the user instead.
        return null;
    }

    @Override
    protected void addExtraFields ()
    {
        if (Initializer.isAreaFeatureAllowed (Feature.TOKEN_MAIL_LOG))
        {
            loggingPanel = new TokenEmailLoggingPanel ();
            loggingPanel.addTo (this);
        }
    }

    @Override
    public boolean isReminderEnabled ()
    {
        // Without the logging panel, which exists only when the feature is allowed, reminders are
        // reported as off.
        return loggingPanel != null && loggingPanel.isLoggingEnabled ();
    }

    @Override
    public String[] getRecipientArray ()
    {
        String[] result = super.getRecipientArray ();
        if (ccCheckBox != null && ccCheckBox.isSelected ())
        {
            // Example: recipients a and b with the box checked become a, b and the user's email,
            // with the address appended last.
            List<String> templist = new ArrayList<> (Arrays.asList (result));
            templist.add (Application.getUser ().getEmail ());
            result = new String[templist.size ()];
            templist.toArray (result);
        }
        return result;
    }

    @Override
    protected List<EmailCheck> getAttachments ()
    {
        List<EmailCheck> attachments = super.getAttachments ();
        if (Initializer.isAreaFeatureAllowed (Feature.TOKEN_MAIL_LOG))
        {
            // The duplicate-send check receives the id of the callback's valuation source.
            attachments.add (new EmailDuplicateSendCheck (
                    ((ValuationMailCallback) callback).getValuationSource ().getId ()));
        }
        return attachments;
    }

    @Override
    protected String getSubjectHelp ()
    {
        return GuiFactory.buildHelpText (Messages.getString ("maildialog.he.subject"),
                null, SettingSupport.buildHtml (getTextVariables ()));
    }

    @Override
    protected String getBodyHelp ()
    {
        return GuiFactory.buildHelpText (TOKEN_HELP, null,
                SettingSupport.buildHtml (getSubjectVariables ()));
    }

    @Override
    protected List<String> getSubjectVariables ()
    {
        ensureVariableKeys ();
        return variableKeys;
    }

    private void ensureVariableKeys ()
    {
        if (variableKeys == null)
        {
            variableKeys = new ArrayList<> ();
            // With no source, project keys are used; otherwise survey keys for the current
            // database.
            if (((SurveyMailCallback) this.callback).getSource () == null)
                variableKeys.addAll (SettingSupport.projectKeys (true));
            else
                variableKeys
                        .addAll (SettingSupport.surveyKeys (
                                Application.getDatabase (), true));
            // Only the cached subject list gets the two token variables, while getTextVariables
            // returns the keys without them.
            variableKeys.add ("qptoken");
            variableKeys.add ("qptokenlink");
        }
    }

    @Override
    protected List<String> getTextVariables ()
    {
        // A fresh list is fetched on every call, unlike the cached subject list.
        if (((SurveyMailCallback) this.callback).getSource () == null)
            return SettingSupport.projectKeys (false);
        return SettingSupport.surveyKeys (Application.getDatabase (),
                false);
    }

    @Override
    protected String getTextError (String text)
    {
        // Either variable alone satisfies the check, and the error text names both in display
        // form.
        if (Stuff.hasVariable (text, "qptoken")
                    || Stuff.hasVariable (text, "qptokenlink"))
            return null;
        return String.format (
                "Mindestens eine der beiden Variablen %s oder %s muss im Text der E-Mail mindestens ein Mal vorhanden sein.",
                Messages.getDdValueFormatted ("qptoken", true),
                Messages.getDdValueFormatted ("qptokenlink", true));
    }

}
