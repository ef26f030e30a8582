/*
 * Status tile for the exam server connection, with an icon button that refreshes the application's
 * online tab. Each update checks the configuration, then throttles background requests: an exam
 * list task and, while the Proctorio state is unknown, a capability check. Their finish listeners
 * store results in the shared static fields of StatusPanel, move lastCheck forward and call
 * onUpdate again. The tile therefore redraws once data arrives, while the throttle stops repeated
 * queueing.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;

class ServerStatus extends ActivatableView {
    private InfoPanel infoPanel;
    JButton listButton;

    public ServerStatus(LayoutMode mode) {
        Dimension iconSize = new Dimension(34, 34);
        ImageIcon tabIcon = ImageLoader.loadIconSized("tb_exam_on_the_server", iconSize);

        // shrink the icon if it is larger than the target size
        int width = tabIcon.getIconWidth();
        int height = tabIcon.getIconHeight();
        // Only oversized icons are scaled, and one factor is used for both axes so the aspect
        // ratio holds. BufferedImages go through Stuff.scaleImage, other images through AWT smooth
        // scaling.
        if (width > iconSize.width || height > iconSize.height) {
            double scale = SwingHelpers.getFitScale(new Dimension(width, height), iconSize);
            int newWidth = (int) (width * scale);
            int newHeight = (int) (height * scale);
            Image image = tabIcon.getImage();
            if (image instanceof BufferedImage) {
                tabIcon = new ImageIcon(Stuff.scaleImage(
                        (BufferedImage) image, newWidth, newHeight));
            } else {
                tabIcon = new ImageIcon(image.getScaledInstance(newWidth, newHeight,
                        Image.SCALE_SMOOTH));
            }
        }
        listButton = GuiFactory.createIconButton(tabIcon);
        listButton.setOpaque(true);
        listButton.setBackground(UiConstants.LIGHT_BLUE);
        listButton.setBorder(BorderFactory.createLineBorder(UiConstants.BLACK));
        listButton.setBorderPainted(false);
        listButton.setToolTipText("Liste der hochegladenen Prüfungen anzeigen");
        // The cast requires the initialized application to be a KlausApplication; otherwise a
        // click throws a ClassCastException.
        listButton.addActionListener(event -> ((KlausApplication) Application.getInitializedApplication()).refreshOnlineTab());
        listButton.addMouseListener(new ServerStatusMouseListener(this));
        infoPanel = new InfoPanel("Server", mode, listButton);
    }

    @Override
    public JComponent createComponent() {
        return infoPanel;
    }

    @Override
    protected void onUpdate() {
        String commitText = "", secondLine = "", thirdLine = "";
        // An empty base URL means no server is configured, so the button is disabled and nothing
        // is queued.
        if (PortalUrls.getBaseUrl().isEmpty()) {
            commitText = "Nicht konfiguriert";
            listButton.setEnabled(false);
        } else {
            // A login URL warning is shown on three lines and also skips queueing.
            if (OnlineServerSettingsPage.getLoginUrlWarning() != null) {
                commitText = "Prüfung lag auf";
                secondLine = "anderem Server";
                thirdLine = OnlineServerSettingsPage.getLoginUrlWarning();
                listButton.setEnabled(false);
            } else {
                listButton.setEnabled(true);
                long now = System.currentTimeMillis();
                long delay = 60 * 1000;
                Boolean state = ProctorioSettings.getProctorioState();
                // Refetch after one minute while the Proctorio state or the exam list is missing,
                // otherwise after ten minutes. For example, after resetCache sets lastCheck to 0,
                // the difference exceeds either limit and a fetch starts at once.
                if (now - StatusPanel.lastCheck > (state == null || StatusPanel.onlineExams == null ? delay : 10 * delay)) {
                    // Set before queueing so that further updates during the request do not
                    // enqueue duplicate tasks.
                    StatusPanel.lastCheck = System.currentTimeMillis();
                    ExamListTask examsTask = new ExamListTask();
                    examsTask.setFinishedListener(() -> {
                        StatusPanel.onlineExams = examsTask.getExamList();
                        // lastCheck only moves forward, restarting the wait from the completion
                        // time; the nested onUpdate then sees a fresh timestamp and does not
                        // refetch.
                        if (System.currentTimeMillis() > StatusPanel.lastCheck)
                            StatusPanel.lastCheck = System.currentTimeMillis();
                        onUpdate();
                    });
                    ActionRunner.enqueueAction(examsTask);
                    if (state == null) {
                        ActionTask capabilityTask = new ServerCapabilityCheck(this);
                        capabilityTask.setFinishedListener(() -> {
                            if (System.currentTimeMillis() > StatusPanel.lastCheck)
                                StatusPanel.lastCheck = System.currentTimeMillis();
                            onUpdate();
                        });
                        ActionRunner.enqueueAction(capabilityTask);
                    }
                }
                if (state == Boolean.TRUE) secondLine = "Proctorio: verfügbar";
                // Until the first list arrives, or if the task leaves it null, the tile reports
                // the server as unreachable.
                if (StatusPanel.onlineExams != null) {
                    commitText = "Erreichbar";
                    // With Proctorio the exam count joins the first line, because the second line
                    // already names Proctorio.
                    if (state == Boolean.TRUE) commitText += " (" + StatusPanel.onlineExams.size() + ")";
                    else secondLine = StatusPanel.onlineExams.size() + " Prüfungen";
                } else commitText += "Nicht erreichbar";
            }
        }
        infoPanel.setLabels(commitText, secondLine, thirdLine);
    }
}
