/*
 * Status strip that asks the update server about pending updates and shows one line of HTML,
 * optionally with a link that opens a dialog. checkForUpdates hides the panel, loads the managing
 * configuration and picks the first matching case: a release scheduled in the future, an available
 * changelog, or a non-normal update status with a confirm or log dialog. The panel becomes visible
 * again only when showMessage runs. Any exception is logged as a warning and leaves the panel
 * hidden, and the configuration is released in every case.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.common.gui.dialogs.ActionDialog;
import de.talvano.zensus.Initializer;

import java.awt.Color;
import java.sql.Date;
import java.time.Instant;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

public class UpdateStatusPanel extends JPanel {
    private static final Logger log = Logger.getLogger(UpdateStatusPanel.class.getName());

    private HtmlPane statusLabel = new HtmlPane("");

    UpdateStatusPanel() {
        super(new MigLayout());

        add(statusLabel, new CC().dockEast().gapY("7", "0"));

        Color backgroundColor = Application.getConfig().getBackgroundColor();
        setBackground(backgroundColor );
    }

    /**
     * Takes the text before the first space and skips a leading <b> tag; for example, "<b>abc def"
     * gives "abc". A message without a space throws a StringIndexOutOfBoundsException.
     */
    private String extractVersion(String msg) {
        if (msg == null) { return null; }
        int i = 0;
        if (msg.startsWith("<b>")) { i = 3; }
        return msg.substring(i, msg.indexOf(" "));
    }

    /**
     * Returns the message unchanged, null included.
     */
    private String cleanText(String msg) {
        if (msg == null) { return null; }

        return msg;
    }

    public void checkForUpdates() {
        // Stays hidden until a message is shown, so a normal status or a failure leaves nothing
        // visible.
        setVisible(false);

        try {
            Initializer.loadConfiguration(UpdateType.UNIZENSUS_MANAGING);
            ServerConnection defaultConnection = Initializer.getConfiguration();

            String updateChangeLog = defaultConnection.getUpdateChangelogHtml();

            Instant scheduledReleaseTime = getScheduledReleaseTime();
            // A release scheduled in the future takes precedence and shows its time without a
            // link.
            if (scheduledReleaseTime != null && scheduledReleaseTime.isAfter(Instant.now())) {
                showMessage("Update freigegeben zu folgendem Termin: " + Stuff.formatDate(Date.from(scheduledReleaseTime)),
                        null, null);
            } else if (updateChangeLog != null) {
                // A changelog means an unreleased update; the version and text extracted from it
                // feed the release dialog behind the link.
                showMessage("Neues Update verfügbar.", "prüfen und freigeben", new ReleaseUpdateDialog(this,
                        extractVersion(updateChangeLog),
                        cleanText(updateChangeLog)));
            } else {
                String updateStatus = defaultConnection.getUpdatesStatus();
                // A normal status shows nothing.
                if (!UpdateStatus.isNormal(updateStatus)) {
                    String msg = UpdateStatus.describeStatus(updateStatus);
                    String buttonText = null;
                    ActionDialog dlg = null;

                    if (UpdateStatus.isUpdateSuccess(updateStatus)) {
                        buttonText = "OK";
                        dlg = new UpdateConfirmDialog(this);
                        // After the success is confirmed, the check runs again so the panel shows
                        // the new server status.
                        dlg.addActionFinishedListener((ActionFinishedListener) () -> checkForUpdates());
                    }

                    // Checked after the success case, so if both held, the log dialog and its link
                    // text would replace the confirm dialog; if neither holds, only the
                    // description is shown.
                    if (UpdateStatus.isUpdateFailed(updateStatus)) {
                        buttonText = "Log prüfen";
                        String logs = defaultConnection.getUpdateLogs();
                        dlg = new UpdateLogDialog(this, logs);
                    }

                    showMessage(msg, buttonText, dlg);
                }
            }

        } catch (Exception e) {
            log.log(Level.WARNING, "No update Status available from server. " + e.getMessage());
        } finally {
            // Released in finally, even after an exception.
            Initializer.releaseConfiguration();
        }
    }

    private Instant getScheduledReleaseTime() {
        // Finds the first scheduled job whose type key equals ReleaseUpdateTask's key and returns
        // its next collect time, or null if there is none.
        Optional<ServerJob> any = ServerJob.findScheduled()
                .stream()
                .filter(j -> j.getType().getKey().equals(new ReleaseUpdateTask().getKey()))
                .findFirst();

        if (any.isPresent()) {
            return any.get().getNextCollect();
        } else {
            return null;
        }
    }

    /**
     * Without action text only the message is shown, and earlier hyperlink listeners stay
     * attached.
     */
    private void showMessage(String msg, String actionText, ActionDialog dlg) {
        //show message

        StringBuilder sb = new StringBuilder();
        sb.append("<span>");
        sb.append(msg);
        if (!Stuff.isEmpty(actionText)) {
            sb.append(" (<a href=\"#actionlink\">");
            sb.append(actionText);
            sb.append("</a>)");

            // Removes earlier listeners so a click runs only the dialog of the latest message.
            for (HyperlinkListener hl : statusLabel.getHyperlinkListeners()) {
                statusLabel.removeHyperlinkListener(hl);
            }
            statusLabel.addHyperlinkListener((e) -> {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    // Only a link whose description contains actionlink opens the dialog captured
                    // for this message.
                    if (e.getDescription().contains("actionlink")) {
                        ActionRunner.execute(dlg);
                    }
                }
            });
        }
        sb.append("</span>");

        statusLabel.setText(sb.toString());

        setVisible(true);
    }
}
