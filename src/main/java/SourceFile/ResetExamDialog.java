/*
 * Dialog for resetting or deleting the online exam on the exam server. The user chooses
 * do-nothing, reset or delete. The warning text and the card panel follow that choice through
 * buildWarning. Reset may require answering a randomly picked QuestionBase whose card is shown
 * below the warning. The question is skipped when the checkbox is selected, and that choice is
 * persisted in the config key "klaus.dont_ask_obnoxious". Call order: createContent builds the
 * widgets, doAction prepares them for each showing, and getErrorMessage, validateInput and
 * getAction evaluate the choice.
 */
package SourceFile;

import de.talvano.common.gui.dialogs.ActionDialog;

import java.awt.CardLayout;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class ResetExamDialog extends ActionDialog {

    private ResetExamAction job;
    private JRadioButton doNotResetButton;
    private JRadioButton resetButton;
    private JRadioButton deleteButton;
    private TextAreaPanel2 warningPane;
    private QuestionBase[] resetOptions;
    /**
     * The question the user must answer before reset; null means no question is asked.
     */
    private QuestionBase selectedOption;
    private JPanel cardPanel;
    private CardLayout cardLayout;
    /**
     * Package-visible so ShiftTripleClickListener can reveal it.
     */
    ListenedCheckBox obnoxiousCheckbox;

    public ResetExamDialog() {
        super(Messages.getString("klausreset.ti.reset.online.exam"));
    }

    @Override
    public String getErrorMessage() {
        // The login URL warning blocks both reset and delete, and is checked before the question.
        if (!doNotResetButton.isSelected() && OnlineServerSettingsPage.getLoginUrlWarning() != null) {
            return OnlineServerSettingsPage.getLoginUrlWarning();
        }
        // The question is validated only for reset; delete does not require it.
        if (selectedOption != null && resetButton.isSelected()) {
            return selectedOption.validate();
        }
        return null;
    }

    @Override
    public ActionTask getAction() {
        if (doNotResetButton.isSelected()) {
            return null;
        }
        // Created lazily and then reused, so the last mode set stays on the job.
        if (job == null) {
            job = new ResetExamAction();
        }
        if (resetButton.isSelected()) {
            job.setMode(ExamResetMode.RESET_ONLINE_EXAM);
        } else if (deleteButton.isSelected()) {
            job.setMode(ExamResetMode.DELETE_ONLINE_EXAM);
            // The success dialog is attached only in delete mode.
            job.addVolatileFinishedListener(() -> SwingHelpers.showFrameDialog("Prüfung gelöscht", "<html><p>Die Prüfung wurde auf dem Prüfungsserver erfolgreich gelöscht.</p></html>", false, AppFrame.getFrame()));
        }
        // A false return from the application aborts and no task runs.
        if (!KlausApplication.resetOnlineExam()) {
            return null;
        }
        return job;
    }

    @Override
    public String getName() {
        return Messages.getString("klausreset.ti.reset.exam");
    }

    @Override
    public void doAction() {
        // Each showing starts on "do not reset" with the blank card.
        doNotResetButton.setSelected(true);

        cardLayout.show(cardPanel, "BLANK");
        selectedOption = QuestionBase.pickRandom(resetOptions);
        // A fresh question is picked and cleared on each showing; it is dropped again when the
        // config says not to ask.
        selectedOption.reset();
        boolean dontAskObnoxious = Config.getBoolean("klaus.dont_ask_obnoxious");
        obnoxiousCheckbox.setSelected(dontAskObnoxious);
        // The checkbox stays hidden unless the setting is already on; otherwise it appears only
        // via ShiftTripleClickListener.
        obnoxiousCheckbox.setVisible(dontAskObnoxious);
        if (dontAskObnoxious) {
            selectedOption = null;
        }
        warningPane.getTextArea().setText(buildWarning());

        ExamPhase phase = KlausApplication.getExamState();

        // While the exam is being edited or has never been published, both server actions are
        // disabled with an explaining tooltip.
        if (phase == ExamPhase.EDITING) {
            resetButton.setEnabled(false);
            deleteButton.setEnabled(false);
            String tooltip = "Sie müssen Ihre Änderungen erst an den Prüfungsserver übertragen";
            resetButton.setToolTipText(tooltip);
            deleteButton.setToolTipText(tooltip);
        } else if (phase == ExamPhase.NEW) {
            resetButton.setEnabled(false);
            deleteButton.setEnabled(false);
            String tooltip = "Die Prüfung ist noch nicht online gestellt";
            resetButton.setToolTipText(tooltip);
            deleteButton.setToolTipText(tooltip);
        } else {
            resetButton.setEnabled(true);
            resetButton.setToolTipText(null);

            Evaluation evaluation = Application.getDatabase();
            Date fetchedDate = ExamSettings.getFetchedDate(evaluation);
            Date endDate = ExamSettings.getEndDate(evaluation);
            // Delete needs an end date in the past and results fetched after it. Example: exam
            // ended yesterday and fetched today enables it. Fetched before the end gives the
            // not-fetched tooltip. A missing end date counts as not ended.
            boolean ended = endDate != null && endDate.before(new Date());
            boolean canDelete = ended && fetchedDate != null && fetchedDate.after(endDate);
            deleteButton.setEnabled(canDelete);
            if (!canDelete) {
                if (!ended) {
                    deleteButton.setToolTipText("Der Prüfungszeitraum läuft noch");
                } else {
                    deleteButton.setToolTipText("Sie haben die Ergebnisse noch nicht abgerufen");
                }
            } else {
                deleteButton.setToolTipText(null);
            }
        }
    }

    private JRadioButton createRadioButton(ButtonGroup buttonGroup, ActionListener listener, String stringID) {
        JRadioButton button = new JRadioButton(Messages.getString(stringID));
        button.setOpaque(false);
        button.addActionListener(listener);
        buttonGroup.add(button);
        return button;
    }

    @Override
    public String getActionText() {
        return getName();
    }

    @Override
    public JComponent createContent() {
        // The options must exist before the card loop below adds their panels.
        resetOptions = QuestionBase.createAll();

        ButtonGroup buttonGroup = new ButtonGroup();
        // Every radio button rebuilds the warning, which also switches the visible card.
        ActionListener listener = event -> warningPane.getTextArea().setText(buildWarning());
        doNotResetButton = createRadioButton(buttonGroup, listener, "klausreset.rb.do.not.reset");
        resetButton = createRadioButton(buttonGroup, listener, "klausreset.rb.reset.online.exam");
        deleteButton = createRadioButton(buttonGroup, listener, "klausreset.rb.delete.online.exam");

        String warning = buildWarning();
        warningPane = new TextAreaPanel2(warning, false);

        doNotResetButton.setSelected(true);
        // selectedOption is still null here, so buildWarning does not touch cardLayout, which is
        // created only below.
        listener.actionPerformed(null);

        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);

        ScrollablePanel mainPanel = new ScrollablePanel(new LC().fill().wrapAfter(1));

        SwingHelpers.addHeading(mainPanel, Messages.getString("klausreset.what.would.you.like.to.do"));
        mainPanel.add(doNotResetButton);
        mainPanel.add(resetButton);
        mainPanel.add(deleteButton);
        JLabel noteLabel = new JLabel();
        // The note heading carries the listener that can reveal the hidden checkbox.
        SwingHelpers.addHeading(mainPanel, Messages.getString("klausreset.in.note")).addMouseListener(new ShiftTripleClickListener(this, noteLabel));
        JScrollPane scrollPane = warningPane.getScrollPane();
        scrollPane.setBorder(null);
        mainPanel.add(scrollPane, new CC().minWidth("500").minHeight("90").growX().pushX());

        // The note label is the "BLANK" card; its visibility tells ShiftTripleClickListener
        // whether a question card is shown.
        cardPanel.add("BLANK", noteLabel);
        for (QuestionBase questionBase : resetOptions) {
            ScrollablePanel questionPanel = questionBase.getPanel();
            cardPanel.add(questionBase.getKind(), questionPanel);
        }
        obnoxiousCheckbox = GuiFactory.createOptionBox(Messages.getString("klausreset.i.do.not.want.to.resolve.problems"));
        obnoxiousCheckbox.addActionListener(event -> {
            // Selecting the box drops the question; clearing it picks a new one and refreshes the
            // warning to show its card if reset is chosen.
            if (obnoxiousCheckbox.isSelected()) {
                selectedOption = null;
                cardLayout.show(cardPanel, "BLANK");
            } else {
                selectedOption = QuestionBase.pickRandom(resetOptions);
                warningPane.getTextArea().setText(buildWarning());
            }
        });
        mainPanel.add(cardPanel, new CC().grow().pushX());
        mainPanel.add(obnoxiousCheckbox);
        boolean dontAskObnoxious = Config.getBoolean("klaus.dont_ask_obnoxious");
        obnoxiousCheckbox.setSelected(dontAskObnoxious);
        obnoxiousCheckbox.setVisible(dontAskObnoxious);
        return mainPanel;
    }

    private String buildWarning() {
        // When resetting is locked and the perspective is not unlocked, only the lock message is
        // returned and the card is left as it is.
        if (KlausApplication.isResetFunctionLocked() && !KlausApplication.isPerspectiveUnlocked()) {
            return Messages.getString("klausreset.er.resetting.locked");
        }
        String warning = Messages.getString("klausreset.warning");
        if (selectedOption != null) {
            String cardName;
            // The question card is shown only for reset; delete and do-nothing show the blank
            // card.
            if (!doNotResetButton.isSelected() && resetButton.isSelected()) {
                cardName = selectedOption.getKind();
            } else {
                cardName = "BLANK";
            }
            cardLayout.show(cardPanel, cardName);

        }
        if (resetButton.isSelected()) {
            warning += Messages.getString("klausreset.warning.reset.online.exam");
        }
        if (deleteButton.isSelected()) {
            warning += Messages.getString("klausreset.warning.delete.online.exam");
        }
        return warning;
    }

    @Override
    public boolean validateInput() {
        boolean result = super.validateInput();
        // Choosing "do not reset" closes the dialog and reports failure, so no action runs.
        if (result && doNotResetButton.isSelected()) {
            cancel();
            result = false;
        }
        // The checkbox state is saved on every validation, including a cancelled one.
        Config.setBoolean("klaus.dont_ask_obnoxious", obnoxiousCheckbox.isSelected());
        return result;
    }

}
