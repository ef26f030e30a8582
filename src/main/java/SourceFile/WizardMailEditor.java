/*
 * Alternate mail editor used inside an EmailWizard, which also serves as the dialog passed to the
 * parent. It drops the CC field and can require a pseudonym variable in the body. Once the wizard
 * has recipients, it switches its variable lists from pseudonym fields to detailed keys.
 * Submitting a template goes through WizardSubmitListener, and commitEdits and setAttachment push
 * the editor's text and files back to the wizard.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class WizardMailEditor extends AlternateMailEditor
{
    final EmailWizard    wizard;
    private boolean      pseudonymRequired;

    public WizardMailEditor (MailSettingConfig setting, EmailWizard wizard, AbstractEmailDialog<?> callback)
    {
        super (false, setting, wizard, callback);
        this.wizard = wizard;
    }

    @Override
    protected String getBodyHelp()
    {
        String pseudonymHint;
        // The warning is appended only while setPseudonymRequired(true) is in effect, matching the
        // check in getTextError.
        if (this.pseudonymRequired)
            pseudonymHint = pseudonymWarning ();
        else
            pseudonymHint = "";
        return GuiFactory.buildHelpText ("Sie können im E-Mail-Text " + "Spezialvariablen angeben, um E-Mails persönlicher zu gestalten."
                + pseudonymHint,
                null, SettingSupport.buildHtml (getSubjectVariables ()));
    }

    @NotNull
    private String pseudonymWarning ()
    {
        // The leading br separates the warning inside the HTML help text, and getTextError returns
        // this same string, tag included.
        return MessageFormat.format (
                "<br>Mindestens eine der beiden Variablen {0} oder {1} muss im Text der E-Mail mindestens einmal vorhanden sein.",
                Messages.getDdValueFormatted ("pseudonym", true),
                Messages.getDdValueFormatted ("pseudonymurl", true));
    }

    @Override
    protected SubmitListener createSubmitAction (EmailTemplateDialog emailTemplateDialog)
    {
        return new WizardSubmitListener (
                this, emailTemplateDialog);
    }

    @Override
    protected void addCcField ()
    {
    }

    @Override
    public String getCcText()
    {
        // Returns an empty string, whereas TokenMailEditor returns null.
        return "";
    }

    @Override
    protected String getTextError (String text)
    {
        if (!this.pseudonymRequired)
            return null;
        // Example: with the flag set, a body containing only the pseudonymurl variable passes,
        // while one with neither variable gets the warning.
        return Stuff.hasVariable (text, "pseudonym") || Stuff.hasVariable (text, "pseudonymurl") ? null : pseudonymWarning ();
    }

    @Override
    protected List<String> getSubjectVariables ()
    {
        List<String> keys = new ArrayList<> (SettingSupport.projectKeys (true));
        // A null wizard, or one still missing recipients, gives the pseudonym field keys;
        // otherwise keysWithDetails is used, and its second argument is always false here.
        if (wizard == null || wizard.isRecipientsMissing())
            keys.addAll (SettingSupport.pseudonymFieldKeys (Application.getDatabase (), true));
        else
            keys.addAll (SettingSupport.keysWithDetails (Application.getDatabase (), false, true));
        return keys;
    }

    @Override
    protected List<String> getTextVariables ()
    {
        List<String> keys = new ArrayList<> (SettingSupport.projectKeys (false));
        if (this.wizard == null || this.wizard.isRecipientsMissing())
            keys.addAll (SettingSupport.pseudonymFieldKeys (Application.getDatabase (), false));
        else
            keys.addAll (SettingSupport.keysWithDetails (Application.getDatabase (), false, false));
        return keys;
    }

    public void setPseudonymRequired (boolean pseudonymRequired)
    {
        this.pseudonymRequired = pseudonymRequired;
    }

    /**
     * Hands the edited subject and body to the wizard's data, the same way a chosen template is
     * handed on (see {@link WizardSubmitListener}).
     */
    public void commitEdits()
    {
        if (wizard == null)
            return;
        // wizard.log receives the body text and wizard.setBody receives the subject text.
        wizard.log (getBodyText ());
        wizard.setBody (getSubjectText ());
    }

    public void attachFile(File file)
    {
        this.attachmentPanel.addFile(file, true);
    }

    /**
     * Attaches the file, or removes the attachment when the file is null.
     */
    public void setAttachment(File file)
    {
        if (file == null)
            clearAttachment ();
        else
            attachFile (file);
    }

}
