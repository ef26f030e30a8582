/*
 * Shows the server job that is currently running, checked through one shared RunningJobQuery that
 * calls showJob with the job row or with null. refresh starts a JobCheckTimer that queues that
 * query every 10 seconds, and reload stops it; the check button and CancelJobAction run the same
 * query. showJob fills the labels built in createContent, so createContent must run before any
 * check. Clicking cancel stops the timer and shows CancelJobDialog for the job, and the timer
 * restarts once the dialog is submitted or canceled.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;

import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class RunningJobPanel extends AbstractView {
    static final Logger LOG = Logger.getLogger(RunningJobPanel.class.getName());

    JLabel currentJobLabel;
    JLabel messageTitleLabel;
    JLabel scopeLabel;
    JLabel systemLabel;
    JLabel messageValueLabel;
    JLabel stateLabel;
    JLabel checkedAtLabel;
    JButton cancelButton;
    JButton checkButton;
    RunningJobQuery checkTask;
    JobCheckTimer checkTimer;

    public RunningJobPanel() {
        super();
        checkTask = new RunningJobQuery(this);
    }

    @Override
    protected String isShowErrorDialog() {
        return "Laufende Aufgabe";
    }

    void showJob(ServerJob job, String message, boolean canceled, String canceledByUser) {

        // With no job, all fields are cleared and cancel is disabled; the visibility of the
        // message labels is left unchanged.
        if (job == null) {
            currentJobLabel.setText("Keine");
            scopeLabel.setText("");
            systemLabel.setText("");
            messageValueLabel.setText("");
            stateLabel.setText("");
            cancelButton.setEnabled(false);
        } else {

            var evaluation = job.getEvaluation();
            Area2 area = evaluation.getArea();

            // Messages are shown only when the job's area is the open project.
            var isCurrentProject = area.equals(Application.getProject());

            // In the default project, jobs from other areas still show their type description;
            // elsewhere only a generic text is shown.
            if (!isCurrentProject && !Application.isDefaultProject()) {
                currentJobLabel.setText("Aufgabe aus einem anderen Teilbereich");
            } else {
                currentJobLabel.setText(job.getType().getDescription());
            }

            scopeLabel.setText(Area2.getRoot().equals(area) ? "Systemweit" : area.getName6());

            // systemLabel is always set, though it is only added to the layout in the default
            // project.
            var systemText = Evaluation.getSystemEvaluation().equals(evaluation) ? "Systemweit" : evaluation.getTitle();
            systemLabel.setText(systemText);
            messageValueLabel.setText(isCurrentProject ? message : "");
            messageTitleLabel.setVisible(isCurrentProject);
            messageValueLabel.setVisible(isCurrentProject);

            stateLabel.setText(canceled ? String.format("Abgebrochen von %s", canceledByUser != null ? canceledByUser : "unbekannt") : "Läuft");

            // Cancel is offered only for a cancelable job type, and only when the user is in the
            // job's project or the default project.
            if ((isCurrentProject || Application.isDefaultProject()) && job.getType().isCancelable()) {
                // Alte Listener killen bevor wir neue hinzufügen
                for (var listener : cancelButton.getActionListeners()) {
                    cancelButton.removeActionListener(listener);
                }

                cancelButton.setEnabled(true);
                cancelButton.addActionListener((e) -> {

                    var cancelDialog = new CancelJobDialog(this);
                    cancelDialog.setItems(List.of(job));

                    cancelDialog.addSubmitListener(() ->
                            startCheck()
                    );
                    cancelDialog.addActionCanceledListener((ignored) -> startCheck());
                    // The timer stays stopped while the dialog is open; both submit and cancel
                    // start a new one.
                    stopCheck();
                    ActionRunner.execute(cancelDialog);

                });
            } else {
                cancelButton.setEnabled(false);
            }

        }
        // The check time is updated for both the empty and the running case.
        checkedAtLabel.setText(Stuff.formatTime(new Date()) + " Uhr");
    }

    @Override
    protected JComponent createContent() {

        ScrollablePanel content = new ScrollablePanel(new LC().wrapAfter(2));

        content.add(ComponentFactory.createLabel2("Aktuell laufende Aufgabe:"));

        currentJobLabel = new JLabel("Keine");

        messageValueLabel = new JLabel("Keine");

        content.add(currentJobLabel, new CC().split(3));

        cancelButton = ComponentFactory.createButton("abbrechen");

        content.add(cancelButton, new CC());
        checkButton = ComponentFactory.createButton("prüfen");
        // A manual check goes through the same queue as the timer ticks.
        checkButton.addActionListener((e) -> ActionRunner.enqueueAction(checkTask));
        content.add(checkButton, new CC());

        scopeLabel = new JLabel("");
        systemLabel = new JLabel("");

        content.add(ComponentFactory.createLabel2("Teilbereich:"));

        content.add(scopeLabel);

        // The system row exists only in the default project.
        if (Application.isDefaultProject()) {
            content.add(ComponentFactory.createLabel2(Evaluation.getLabel() + ":"));
            content.add(systemLabel);
        }

        // Meldungen dürfen nur angezeigt werden, wenn man im aktuellen Projekt ist
        messageTitleLabel = ComponentFactory.createLabel2("Meldung:");
        content.add(messageTitleLabel);
        content.add(messageValueLabel);

        content.add(ComponentFactory.createLabel2("Zustand:"));
        stateLabel = new JLabel("");
        content.add(stateLabel);

        content.add(ComponentFactory.createLabel2("Zuletzt geprüft:"));
        checkedAtLabel = new JLabel("");
        content.add(checkedAtLabel);

        return content;
    }

    @Override
    public String getFinishError() {
        return "Laufende Aufgabe";
    }

    @Override
    public String getTitleKey() {
        return isShowErrorDialog();
    }

    @Override
    public String getIconName() {
        return "running_job";
    }

    @Override
    public String getAction() {
        return "Zustand der gerade laufenden Aufgabe";
    }

    @Override
    public void refresh() {

        startCheck();
    }

    private void startCheck() {
        // Each start creates a new timer and replaces the reference, and stopCheck stops only the
        // one stored last.
        checkTimer = new JobCheckTimer(this);
        checkTimer.start();
    }

    @Override
    public void reload() {
        stopCheck();
    }

    private void stopCheck() {
        // checkTimer is null until startCheck has run once.
        checkTimer.stopTicking();
    }
}
