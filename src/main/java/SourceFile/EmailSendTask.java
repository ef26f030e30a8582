package SourceFile;

import java.util.HashMap;
import java.util.Vector;

/**
 * Shows the result of a an email send operation.
 *
 */
class EmailSendTask extends ProtocolReportPanel
{
        final AbstractEmailDialog owner;

        /**
         * Constructor
         *
         * @param owner the owning dialog
         * @param taskName the title of the result dialog
         * @param successfulRecipients the array of successful recipients
         * @param failed the map of failed recipients
         * @param subject the subject of the mail that was sent
         * @param body the body of the mail that was sent
         * @param file the attachment of the mail that was sent
         */
        EmailSendTask(AbstractEmailDialog owner, String taskName, Vector successfulRecipients, HashMap failed, String subject, String body,
                        MailAttachment file)
        {
                // The owner is kept in addition to the report data passed to the panel.
                super(taskName, successfulRecipients, failed, subject, body, file);
                this.owner = owner;
        }
}
