/*
 * Dialog for mailing a protocol text. The constructor puts the text into a read-only area.
 * doAction prefills the recipient with the configured sender address, and getErrorMessage checks
 * the recipient and whether a mail server is set. getAction builds a MailSender with a timestamped
 * subject, the owner's attachment and the body, then wraps it in a MailSendTask that shows a
 * success dialog when finished. Mail settings are fetched from the current user on each call
 * rather than cached.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.gui.dialogs.ActionDialog;

import java.awt.Dimension;
import java.security.cert.CertificateException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.mail.MessagingException;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

class ProtocolMailDialog extends ActionDialog implements MailSettingHolder {

    private JTextArea bodyArea = new JTextArea();
    private JTextField recipientField = new JTextField(25);

    /**
     * Supplies the attachment read in getAction.
     */
    final ProtocolReportPanel owner;

    public ProtocolMailDialog(ProtocolReportPanel owner, String body) {
        super("Protokoll per E-Mail versenden");
        this.owner = owner;
        bodyArea.setText(body);
    }

    @Override
    public MailSetting getMailSetting() {
        return Application.getUser().getMailSettings();
    }

    /**
     * Returns null when the input is acceptable. The recipient is checked before the server, so
     * only the first problem is reported.
     */
    @Override
    public String getErrorMessage() {
        if (!Stuff.isValidEmail(recipientField.getText()))
            return "Bitte einen gültigen Empfänger eingeben";
        else if (Stuff.isNullOrEmpty(getMailSetting().getConfig("mailserver")))
            return "Es ist kein Mail-Server konfiguriert";
        return null;
    }

    @Override
    public ActionTask getAction() {
        final MailSender mailSender;
        try {
            // Session creation or message setup can fail on a missing host, a mail error or a
            // certificate problem. Each failure shows an error dialog and returns null instead of
            // a task.
            mailSender = getMailSetting().createSession();

            mailSender.setToAddresses(new String[]{recipientField.getText()});
            // The subject carries the current date and time in German short format.
            mailSender.setSubject("E-Mail-Versandprotokoll vom " + DateFormat
                    .getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.GERMANY)
                    .format(new Date()));
            mailSender.setText(bodyArea.getText());
            mailSender.addAttachments(owner.mailConfig);
        } catch (MissingHostException | MessagingException | CertificateException e) {
            GuiFactory.showErrorDialog("Fehler", e.getMessage());
            return null;
        }
        MailSendTask sendTask = new MailSendTask(mailSender);
        sendTask.setFinishedListener(() -> {
            GuiFactory.showTitledDialog("Erfolg", "Protokoll versandt.");
        });
        return sendTask;
    }

    @Override
    public String getName() {
        return "Protokoll per E-Mail versenden";
    }

    @Override
    public void doAction() {
        // Prefills the recipient with the sender address from the mail settings, which the user
        // can then edit.
        recipientField.setText(getMailSetting().getConfig("uz.betreuer.senderaddress"));
    }

    @Override
    public String getActionText() {
        return "Protokoll per E-Mail versenden";
    }

    @Override
    public JComponent createContent() {
        // The protocol is shown but cannot be edited; the dialog only lets the user pick the
        // recipient.
        bodyArea.setEditable(false);

        final JComponent scrollPane = GuiFactory.createScrollPane(bodyArea);
        ((JScrollPane) scrollPane).setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        ((JScrollPane) scrollPane).setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setPreferredSize(new Dimension(500, 300));

        Box verticalBox = Box.createVerticalBox();
        final JLabel label = new JLabel("<html>" +
                "<b>Hinweis: </b>" +
                "Dieser Dialog sendet das untenstehende Protokoll per E-Mail.<br>" +
                "Alternativ können Sie das Protokoll auch mit <i>Kopieren</i> und <i>Einfügen</i> sichern." + "</html>");
        final JComponent row = SwingHelpers.createLeftAlignedRow(new JLabel("An:"), recipientField);
        verticalBox.add(SwingHelpers.createLeftAlignedRow(label));
        verticalBox.add(Box.createVerticalStrut(10));
        verticalBox.add(row);
        verticalBox.add(Box.createVerticalStrut(5));
        verticalBox.add(scrollPane);
        verticalBox.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        return verticalBox;
    }
}
