package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.gui.Main;

import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NonNls;

/**
 * Base implementation of a dialog to write an email. Provides contact source handling and confirmation dialog.
 * 
 * @param <T> expected value type
 */
public abstract class AbstractEmailDialog<T> extends DataDialog<T> implements MailSettingHolder
{
        /** logger */
        static final Logger logger34 = Logger.getLogger(AbstractEmailDialog.class.getName());

        /** mail editor component */
        protected BaseMailEditor form;
        private JLabel headerLabel;

        /**
         * Constructor
         * 
         * @param labelContent dialog description
         * @param headerLabel header label component
         */
        protected AbstractEmailDialog(String labelContent, JLabel headerLabel)
        {
                super(labelContent);
                this.headerLabel = headerLabel;
        }

        /**
         * Constructor
         * 
         * @param labelContent dialog description
         */
        protected AbstractEmailDialog(String labelContent)
        {
                super(labelContent);
        }

        @Override
        public JComponent createContent()
        {
                ScrollablePanel panel = new ScrollablePanel(new LC().fill().maxWidth("80sp"));
                // The header is optional. Only the first constructor sets it.
                if (headerLabel != null)
                {
                        panel.add(headerLabel, new CC().grow().wrap());
                }
                // form is created here. Every method that reads form needs createContent to have
                // run first.
                form = createForm();
                panel.add(form, new CC().grow());
                return panel;
        }

        /**
         * Creates the subform
         * 
         * @return the form
         */
        protected BaseMailEditor createForm()
        {
                // The dialog is passed twice, once as the setting holder and once as the owner.
                // Subclasses decide subject visibility and the contact source.
                return new BaseMailEditor(isSubjectVisible(), isContentRequired(), getContactSource(), isSubjectEnabled(), this, this);
        }

        protected abstract boolean isSubjectEnabled();

        /**
         * Adds additional options to the email form
         * 
         * @param panel panel to add them
         */
        public void addExtraControls(JPanel panel)
        {
        // nop
        }

        /**
         * Creates the {@linkplain MailAction} to send all emails
         * 
         * @return the task
         */
        protected abstract MailAction createEmailTask();

        /**
         * Saves the content of this dialog to preserve the data for subsequent use
         */
        protected void saveContent()
        {
                String id = getDialogId();
                // Without an id nothing is stored. The next doAction then falls back to the
                // template.
                if (id == null)
                {
                        logger34.log(Level.SEVERE, "Could not determine dialog id. Not saving content and subject.");
                        return;
                }
                MailSetting mailSetting = getMailSetting();
                // The signature is removed before saving, because doAction appends it again and
                // would otherwise add it twice.
                Main.setGlobalValue(id + ".content", SettingSupport.removeSignature(form.getBodyText(), mailSetting));
                Main.setGlobalValue(id + ".subject", form.getSubjectText());
        }

        /**
         * Gets the saved content
         * 
         * @return the saved content
         */
        protected String getSavedContent()
        {
                String id = getDialogId();
                if (id == null)
                {
                        logger34.log(Level.SEVERE, "Could not determine dialog id. Not restoring content and subject.");
                        return null;
                }
                return (String) Main.getGlobalValue(id + ".content");
        }

        /**
         * Gets the saved subject
         * 
         * @return the saved subject
         */
        protected String getSavedSubject()
        {
                String id = getDialogId();
                if (id == null)
                {
                        logger34.log(Level.SEVERE, "Could not determine dialog id. Not restoring content and subject.");
                        return null;
                }
                return (String) Main.getGlobalValue(id + ".subject");
        }

        /**
         * Gets an id for this dialog
         * 
         * @return the id
         */
        @NonNls
        protected abstract String getDialogId();

        @Override
        public String getErrorMessage()
        {
                // validate form
                String message = form.validateInput();
                if (message != null)
                {
                        return message;
                }

                // show summary with the custom warning before actual sending
                if (!confirmSend())
                {
                        // This sentinel cancels the send without an error dialog.
                        return "DO NOT EXECUTE ACTION BUT DO NOT SHOW ERROR DIALOG EITHER";
                }

                return null;
        }

        /**
         * Generates a warning that is shown as confirmation stage after the recipient summary.
         * 
         * @return the warning message, {@code null} if no warning should be shown
         */
        protected String getConfirmationWarning()
        {
                return null;
        }

        /**
         * Confirms the mail
         * 
         * @return {@code true} if confirmed
         */
        protected boolean confirmSend()
        {
                MessageDialog dlg = new MessageDialog(buildSummary(getConfirmationWarning()), "Bestätigung", this, true, true);
                dlg.setVisible(true);
                // A closed dialog counts as cancelled. Only explicit confirmation sends.
                return !dlg.isClosed();
        }

        /**
         * Builds a summary for the confirmation dialog
         * 
         * @param warning optional warning
         * @return the summary in HTML format
         */
        protected String buildSummary(String warning)
        {
                StringBuilder sb = new StringBuilder("<html>");

                sb.append(HtmlTags.wrapH3("Zusammenfassung"));

                if (warning != null)
                {
                        sb.append(HtmlTags.wrapParagraph(warning));
                }

                sb.append(HtmlTags.wrapParagraph(Messages.getString("emaildialog.summary.title")));

                sb.append("<ul>");
                // add recipients in collation order
                SortedSet<String> recipients = new TreeSet<String>(Messages.getCollator());
                Collections.addAll(recipients, form.getRecipientArray());
                for (String recipient : recipients)
                {
                        sb.append(HtmlTags.wrapListItem(recipient));
                }
                String cc = form.getReminderAddress();
                // The reminder address is listed as well, so every address that gets mail appears
                // in the summary.
                if (!Stuff.isEmpty(cc))
                {
                        sb.append(HtmlTags.wrapListItem(cc));
                }
                sb.append("</ul>");
                sb.append("</html>");
                return sb.toString();
        }

        /**
         * Gets the vatyps
         * 
         * @return the vatyps
         */
        @Override
        public MailSetting getMailSetting()
        {
                return Application.getUser().getVatyps();
        }

        @Override
        public ActionTask getAction()
        {
                // The content is saved before sending, so it is kept even if sending fails.
                saveContent();

                MailSetting mailSetting = getMailSetting();
                final MailAction mail = createEmailTask();
                // The task is reset before it is filled, so values from an earlier use do not
                // carry over.
                mail.reset();
                mail.setFrom(mailSetting.getConfig("uz.betreuer.senderaddress"));
                mail.setFromName(mailSetting.getConfig("uz.betreuer.sendername"));
                mail.addCcs(form.getCcText());
                mail.addAttachment(form.getAttachmentFile());
                mail.setSubject(form.getSubjectText());
                mail.setBody(form.getBodyText());
                // Success and error lead to the same report, so partial results are shown in both
                // cases.
                mail.setFinishedListener(new ActionFinishedListener()
                {

                        @Override
                        public void actionFinished()
                        {
                                if (mail instanceof ResultMailTask)
                                {
                                        ActionRunner.execute(new UngeneratedDocsDialog(mail.getName(), mail.getSentRecipients(), mail
                                                        .getFailedRecipients(), ((ResultMailTask) mail).getGeneratedFiles()));
                                }
                                else
                                {
                                        ActionRunner.execute(createFallbackTask(mail));
                                }
                        }
                });
                mail.setErrorListener((message, error) ->
                {
                        if (mail instanceof ResultMailTask)
                        {
                                ActionRunner.execute(new UngeneratedDocsDialog(mail.getName(), mail.getSentRecipients(), mail
                                                .getFailedRecipients(), ((ResultMailTask) mail).getGeneratedFiles()));
                        }
                        else
                        {
                                ActionRunner.execute(createFallbackTask(mail));
                        }
                });
                return mail;
        }

        /**
         * Creates the report for a mail task that is no {@linkplain ResultMailTask}
         * 
         * @param mail the mail task to query information from
         * @return the report panel
         */
        private ProtocolReportPanel createFallbackTask(final MailAction mail)
        {
                return new EmailSendTask(this, mail.getName(), mail.getSentRecipients(), mail.getFailedRecipients(), form.getSubjectText(), form
                                .getBodyText(), null);
        }

        /**
         * Gets the default contact source for {@linkplain BaseMailEditor}
         * 
         * @return the contact source
         */
        protected MailSettingConfig getContactSource()
        {
                return null;
        }

        /**
         * Gets the default subject to use for this email
         * 
         * @return the default subject
         */
        protected String getDefaultSubject()
        {
                return null;
        }

        @Override
        public void doAction()
        {
                String content = getSavedContent();
                if (content == null)
                {
                        // The template is only used when nothing was saved. A saved empty text is
                        // not null and is kept.
                        content = MailTemplate.getContentOrDefault(getContactSource());
                }
                form.setBodyText(SettingSupport.appendSignature(content, getMailSetting()));

                // restore subject
                String subject = getSavedSubject();
                if (subject == null)
                {
                        subject = MailTemplate.getSubjectOrDefault(getContactSource());
                }
                // Fallback order for the subject: saved, then template, then the subclass default,
                // which may also be null.
                if (subject == null)
                {
                        subject = getDefaultSubject();
                }
                form.setSubjectText(subject);

                // reset is called last, after body and subject are set.
                form.reset();
        }

        /**
         * Checks if the content of the email is required, defaults to {@code true}
         * 
         * @return {@code true} if required
         */
        boolean isContentRequired()
        {
                return true;
        }

        /**
         * Checks if the subject line should be displayed
         * 
         * @return {@code true} to show it
         */
        protected boolean isSubjectVisible()
        {
                return true;
        }

        @Override
        public String check(T value)
        {
                MailSetting setting = getMailSetting();
                // Sending is blocked until the user's mail settings are complete, whatever the
                // value.
                if (setting.isComplete())
                {
                        return null;
                }
                return Messages.getString("emaildialog.settings.invalid");
        }
}
