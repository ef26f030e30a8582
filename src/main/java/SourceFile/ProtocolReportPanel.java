/*
 * Mail-log panel that adds a button for saving the protocol. A click appends the mail subject and
 * body, when they are set, to the log text and opens ProtocolMailDialog with the result, and that
 * dialog reads mailConfig as its attachment. The three-argument constructor passes nulls, so only
 * the log text is sent and the attachment is null.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;

import net.miginfocom.layout.CC;

public class ProtocolReportPanel extends MailLogDialog {

    private String subject;
    private String body;
    MailAttachment mailConfig;

    public ProtocolReportPanel(String summary, Vector<String> ok,
                               HashMap<String, String> errors) {
        this(summary, ok, errors, null, null, null);
    }

    public ProtocolReportPanel(String summary, Vector<String> ok,
                               HashMap<String, String> errors, String subject, String body,
                               MailAttachment mailAttachment) {
        super(summary, ok, errors);
        this.subject = subject;
        this.body = body;
        this.mailConfig = mailAttachment;
    }

    @Override
    protected void appendDetails(ScrollablePanel panel, final StringBuilder sb) {
        JButton button = new JButton("Protokoll sichern");
        // The builder passed in by appendDetails is appended to on every click, so each later
        // click adds the subject and body again.
        button.addActionListener(event -> {
            buildMailBody(sb);
        });
        panel.add(button, new CC().gapTop("unrel").tag("right"));
    }

    /**
     * Blank subject or body sections are skipped; Stuff.isNullOrEmpty treats null and empty the
     * same.
     */
    private void buildMailBody(StringBuilder sb) {
        if (!Stuff.isNullOrEmpty(subject)) {
            sb.append("\n\n");
            sb.append("Betreff: ");
            sb.append(subject);
            sb.append("\n");
        }
        if (!Stuff.isNullOrEmpty(body)) {
            sb.append("\n\n");
            sb.append("Inhalt: ");
            sb.append("\n");
            sb.append(body);
            sb.append("\n");
        }

        ProtocolMailDialog dialog = new ProtocolMailDialog(this, sb.toString());
        ActionRunner.execute(dialog);
    }
}
