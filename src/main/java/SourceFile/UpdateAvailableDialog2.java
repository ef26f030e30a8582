/*
 * Dialog that announces an available update and either offers a download task or only a manual
 * link. A downloadUrl starting with MANUAL_DOWNLOAD: carries the link after the prefix; for it,
 * the content shows a clickable label and getAction returns null. Any other URL makes getAction
 * build a BufferedDataReader and attach the finished, error and cancel listeners given to the
 * constructor. A button shows the changelog and stores the current version under the seen key.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.CancelListener;
import de.talvano.common.gui.dialogs.ActionDialog;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

public class UpdateAvailableDialog2 extends ActionDialog {

    /**
     * These three listeners are passed only to the download task built in getAction.
     */
    ActionFinishedListener afl;

    ErrorListener el;

    CancelListener cl;

    private String downloadUrl;

    /**
     * May be null or empty; showChangelog then shows an error instead.
     */
    private java.util.List<String> changelog;

    public UpdateAvailableDialog2(String downloadUrl, java.util.List<String> changelog,
                                  ActionFinishedListener afl, ErrorListener el,
                                  CancelListener cl, JFrame mv) {
        super(Messages.getString("checkupdatedia.ti.new.version", new Object[0]), mv);
        this.downloadUrl = downloadUrl;
        this.changelog = changelog;
        this.afl = afl;
        this.el = el;
        this.cl = cl;
    }


    @Override
    public JComponent createContent() {
        JPanel jpResult = new ScrollablePanel(new LC().wrapAfter(1));

        JButton jbChangelog = new JButton(Messages.getString("checkupdatedia.bt.whats.new", new Object[0]));
        // After the changelog is shown, copies the version.cur config value into
        // version.changelogseen.
        jbChangelog.addActionListener(e -> {
            showChangelog(changelog);
            Config.setValue("version.changelogseen", Config.getValue("version.cur"));
        });
        String s;
        JLabel jlNewVersion = null;
        // In manual mode the text is always the no-download message. The link label is added only
        // when something non-blank follows the prefix, so a bare prefix shows no link.
        if (downloadUrl.startsWith("MANUAL_DOWNLOAD:")) {
            String downloadLink = downloadUrl.substring("MANUAL_DOWNLOAD:".length());
            if (!Stuff.isEmpty(downloadLink, true)) {
                jlNewVersion = new JLabel(HtmlUtils.wrapHtml(HtmlUtils.wrapUnderline(
                        Messages.getString("checkupdatedia.in.new.version.download", new Object[0]))));
                jlNewVersion.addMouseListener(new UrlLinkListener(this, downloadLink));
            }
            s = Messages.getString("checkupdatedia.in.new.version.nodownload", new Object[0]);
        } else {
            s = Messages.getString("checkupdatedia.in.new.version", new Object[0]);
        }
        // split(2) places the text and the button in one row with the button tagged right; because
        // the layout wraps after one column, the link label goes on its own row below.
        jpResult.add(new JLabel(s), new CC().split(2));

        jpResult.add(jbChangelog, new CC().tag("right"));
        if (jlNewVersion != null) {
            jpResult.add(jlNewVersion);
        }
        return jpResult;
    }

    @Override
    public String getActionText() {
        return Messages.getString("checkupdatedia.ti.new.version", new Object[0]);
    }

    @Override
    public ActionTask getAction() {
        // In manual mode there is no task to run.
        if (downloadUrl.startsWith("MANUAL_DOWNLOAD:")) {
            return null;
        }
        BufferedDataReader bdr = createDownloadTask(downloadUrl);
        bdr.setFinishedListener(afl);
        bdr.setErrorListener(el);
        bdr.setCanceledListener(cl);
        return bdr;
    }

    /**
     * Protected factory; overriding it changes the task that getAction wires up.
     */
    protected BufferedDataReader createDownloadTask(String url) {
        return new BufferedDataReader(url);
    }


    @Override
    public void doAction() {
      //NOOP
    }


    @Override
    public void cancel() {
        // Hides the dialog and notifies the dialog listener only if one is set.
        setVisible(false);
        if (getDialogListener() != null) {
            getDialogListener().canceled();
        }
    }


    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public String getName() {
        return Messages.getString("checkupdatedia.ti.load.update", new Object[0]);
    }


    @Override
    public String getCancelText() {
        return Messages.getString("checkupdatedia.cancel", new Object[0]);
    }

    public static void showChangelog(@Nullable java.util.List<String> changelog) {
        // A null or empty list produces an error dialog and no changelog window.
        if (changelog == null || changelog.isEmpty()) {
            SwingHelpers.showErrorDialog("Fehler", "Das \u00c4nderungsverzeichnis konnte nicht abgerufen werden.");
            return;
        }
        StringBuilder changeLogInfo = new StringBuilder();
        changeLogInfo.append("<html>");
        changeLogInfo.append("<ul>");
        for (String changeLog : changelog) {
            // Blank entries are skipped.
            if (Stuff.isEmpty(changeLog, true)) {
                continue;
            }
            // Entries starting with <head/> are appended unchanged followed by two breaks. Entries
            // starting with <b> get two breaks before and after. Other entries become list items
            // through HtmlUtils.wrapListItem. For example, ["<b>News</b>", "Fix"] becomes
            // <html><ul><br/><br/><b>News</b><br/><br/>, then the wrapped "Fix", then
            // </ul></html>.
            if (changeLog.startsWith("<head/>")) {
                changeLogInfo.append(changeLog);
                changeLogInfo.append("<br/><br/>");
            } else if (changeLog.startsWith("<b>")) {
                changeLogInfo.append("<br/><br/>");
                changeLogInfo.append(changeLog);
                changeLogInfo.append("<br/><br/>");
            } else {
                changeLogInfo.append(HtmlUtils.wrapListItem(changeLog));
            }
        }
        changeLogInfo.append("</ul>");
        changeLogInfo.append("</html>");
        SwingHelpers.showFrameDialog(Messages.getString("checkupdatedia.ti.changes", new Object[0]),
                changeLogInfo.toString(), true, AppFrame.getFrame());
    }


}
