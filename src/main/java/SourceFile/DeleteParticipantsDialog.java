/*
 * Confirmation dialog for deleting participants. It lists the selected participants in sorted
 * order and shows warnings when any have invalid XML or existing results. In those cases it also
 * shows a randomly chosen question card, which must validate before getErrorMessage returns null.
 * createContent builds the widgets and cards, and doAction then fills them for the current
 * selection in value, so doAction needs createContent to have run. build refuses to open while the
 * exam is in the EDITING state. check rejects the selection while an online exam's end date is
 * still in the future. getAction hands the selection to a DeleteParticipantsTask.
 */
package SourceFile;

import de.talvano.zensus.gui.KlausMain;

import java.awt.CardLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class DeleteParticipantsDialog extends DataDialog {

    /**
     * Package-visible, so DeleteParticipantsTask logs through this logger too.
     */
    final static Logger LOG = Logger.getLogger(DeleteParticipantsDialog.class.getName());
    /**
     * Filled once in createContent; each card is registered in the card panel under its getKind
     * name.
     */
    private QuestionBase[] cards;
    /**
     * Null until doAction first runs; getErrorMessage checks for that case.
     */
    private QuestionBase activeCard;
    private JTextArea participantList;
    private JLabel invalidXmlLabel;
    private JLabel deleteResultsLabel;
    private JPanel cardPanel;
    private CardLayout cardLayout;

    public DeleteParticipantsDialog() {
        super(Messages.getString("deleteparticipantsdialog.title"));
    }

    /**
     * Returns the active card's validation message when the selection has XML or result problems,
     * {@code null} otherwise.
     *
     * @return error or {@code null}
     */
    @Override
    public String getErrorMessage() {
        final boolean xmlProblem = Course.INVALID_XML_CHECK.check((Collection<Course>) value);
        final boolean resultProblem = Course.HAS_RESULTS_CHECK.check((Collection<Course>) value);
        // With neither problem present no card is shown, so there is nothing to validate.
        if (!xmlProblem && !resultProblem) {
            return null;
        }
        if (activeCard != null) {
            String validationMessage = activeCard.validate();
            if (validationMessage != null) {
                return validationMessage;
            }
        }
        // The card is set and its validate call returned null, so the confirmation is accepted.
        return null;
    }

    @Override
    public ActionTask getAction() {
        ParameterizedAction action = new DeleteParticipantsTask();
        // The task takes the current selection through apply, which sets its value field to this
        // list.
        action.apply((List<Course>) value);
        return action;
    }

    @Override
    public String getName() {
        return Messages.getString("klausreset.pr.delete.participants");
    }

    @Override
    public String getSubtitle() {
        return "tb_clear_examinees_normal";
    }

    @Override
    public String getDetails() {
        return getName();
    }

    @Override
    public void doAction() {
        Collection<Course> participants = (Collection<Course>) value;
        final boolean invalidXml = Course.INVALID_XML_CHECK.check(participants);
        final boolean deleteResults = Course.HAS_RESULTS_CHECK.check(participants);
        invalidXmlLabel.setVisible(invalidXml);
        deleteResultsLabel.setVisible(deleteResults);
        // A new card is picked and reset on every doAction, so answers from an earlier opening do
        // not carry over.
        activeCard = QuestionBase.pickRandom(cards);
        activeCard.reset();
        if (invalidXml || deleteResults) {
            // The card is shown under its getKind name, which createContent used when adding it.
            // "BLANK" shows an empty label instead.
            cardLayout.show(cardPanel, activeCard.getKind());
        } else {
            cardLayout.show(cardPanel, "BLANK");
        }
        // Clearing first keeps repeated doAction calls from appending the same names again.
        participantList.setText("");
        // Sorting a copy leaves the order of the dialog's own collection untouched.
        List<Course> list = new ArrayList<Course>(participants);
        Collections.sort(list, KlausApplication.PARTICIPANT_COMPARATOR);
        for (Course participant: list) {
            participantList.append(KlausApplication.participantDisplayName(participant) + "\n");
        }
    }

    @Override
    public String getActionText() {
        return getName();
    }

    @Override
    public JComponent createContent() {
        cards = QuestionBase.createAll();
        invalidXmlLabel = ComponentFactory.createLabel2(Messages.getString("deleteparticipantsdialog.warning.invalidatexml"));
        deleteResultsLabel = ComponentFactory.createLabel2(Messages.getString("deleteparticipantsdialog.warning.deleteresults"));
        participantList = ComponentFactory.createTextArea(10, 20, null);
        participantList.setEditable(false);

        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);

        // The "BLANK" key must match the name doAction shows when there is no warning.
        cardPanel.add("BLANK", new JLabel());
        for (QuestionBase card: cards) {
            final ScrollablePanel panel = card.getPanel();
            cardPanel.add(card.getKind(), panel);
        }

        // With hideMode(3), MigLayout gives invisible components no space, so a hidden warning
        // label leaves no gap.
        JPanel externalPanel = new ScrollablePanel(new LC().wrapAfter(1).hideMode(3));
        externalPanel.add(ComponentFactory.createLabel(
                Messages.getString("deleteparticipantsdialog.la.note"), UiConstants.BODY_BOLD_FONT));
        externalPanel.add(ComponentFactory.createLabel2(
                Messages.getString("deleteparticipantsdialog.la.deleting.not.reversible")));
        externalPanel.add(invalidXmlLabel);
        externalPanel.add(deleteResultsLabel);

        ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(1));
        panel.add(ComponentFactory.createLabel(Messages.getString("deleteparticipantsdialog.title"),
                UiConstants.BODY_BOLD_FONT));
        panel.add(ComponentFactory.createLabel2(
                Messages.getString("deleteparticipantsdialog.la.confirmation")));
        panel.add(ComponentFactory.createScrollPane(participantList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED),
                new CC().grow().push());
        panel.add(externalPanel);
        panel.add(cardPanel);
        return panel;
    }

    /**
     * Deletes the selected participants unless the exam is in the EDITING state.
     */
    @Override
    public synchronized void build() {
        // In the EDITING state the dialog shows an error and returns without calling super.build.
        if (KlausApplication.getExamState() == ExamPhase.EDITING) {
            ComponentFactory.showErrorDialog("Löschen nicht mehr möglich",
                    "Nachdem die Prüfung einmal hochgeladen wurde, können Prüflinge nicht mehr gelöscht werden.");
            return;
        }

        super.build();
    }

    public String findRunningExamError(List<Course> data) {
        if (KlausMain.isOnline()) {
            Date endDate = ExamSettings.getEndDate(KlausMain.getKlausEvaluation());
            Date now = new Date();
            // Only an online exam with a known end date after now is rejected; a null end date, a
            // past end date or offline mode yields null.
            if (endDate != null && endDate.after(now)) {
                return "Die Prüfung läuft noch.";
            }
        }
        return null;
    }

    @Override
    public String check(Object data) {
        return findRunningExamError((List<Course>) data);
    }
}
