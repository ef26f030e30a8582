/*
 * Base dialog for resetting data. The user picks a ResetMode, or a subclass fixes one, and the
 * dialog shows a warning matching it and asks for confirmation before accepting. createContent
 * creates the radio buttons and the warning area. It must run before getResetMode or
 * buildWarningMessage are used in CHOICE mode, since both read the buttons. applyResetOptions then
 * copies the chosen mode's flags onto a ResetOptions object.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Base class for dialogs offering the reset options.
 */
public abstract class ResetOptionsDialog<T> extends DataDialog<T> {

	protected ButtonGroup buttonGroup;
	protected JRadioButton noResetButton;
	protected JRadioButton onlyXmlButton;
	protected JRadioButton deletePaperResultsButton;
	protected JRadioButton deleteResultsButton;
	protected JRadioButton resetAllButton;
	/**
	 * CHOICE means the radio buttons decide; any other value is fixed, and the buttons are then
	 * neither shown nor consulted.
	 */
	protected ResetMode mode;

	private TextAreaPanel2 messagePanel;

	protected ResetOptionsDialog() {
		this(ResetMode.CHOICE);
	}

	protected ResetOptionsDialog(ResetMode mode) {
		super(Messages.getString("resetveranstaltungdialog.title"));
		this.mode = mode;
	}

	/**
	 * Returns false and leaves resOpt untouched when nothing is to be reset. Example:
	 * DELETE_PAPER_RESULTS calls setResetQuestionnaires(false) and setDeleteOptions(false, true),
	 * then returns true.
	 */
	protected boolean applyResetOptions(ResetOptions resOpt) {
		ResetMode resetMode = getResetMode();
		if (resetMode == ResetMode.NOTHING) {
			return false;
		} else {
			resOpt.setResetQuestionnaires(resetMode.isInvalidatingPaperQ());
			resOpt.setDeleteOptions(resetMode.isDeletingResults(), resetMode.isDeletingPaperResults());
			return true;
		}
	}

	protected ResetMode getResetMode() {
		if (mode != ResetMode.CHOICE) {
			return mode;
		}
		// Compares the group's selected model with each button's model in turn; noResetButton
		// matches none of these and falls through to the final NOTHING branch.
		if (buttonGroup.getSelection().equals(onlyXmlButton.getModel())) {
			return ResetMode.INVALIDATE_PAPERQ;
		} else if (buttonGroup.getSelection().equals(deletePaperResultsButton.getModel())) {
			return ResetMode.DELETE_PAPER_RESULTS;
		} else if (buttonGroup.getSelection().equals(deleteResultsButton.getModel())) {
			return ResetMode.DELETE_RESULTS;
		} else if (buttonGroup.getSelection().equals(resetAllButton.getModel())) {
			return ResetMode.INVALIDATE_PAPERQ_AND_DELETE_RESULTS;
		} else {
			return ResetMode.NOTHING;
		}
	}

	@Override
	public boolean validateInput() {
		boolean ok = super.validateInput();
		if (ok) {
			// Resetting nothing needs no confirmation; every other mode is accepted only if the
			// user answers Yes to the warning.
			if (getResetMode() == ResetMode.NOTHING) {
				return true;
			}

			return JOptionPane.showConfirmDialog(this, buildWarningMessage() + "\nFortfahren?", "Nachfrage",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
		}
		return ok;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public void doAction() {
		messagePanel.getTextArea().setText(buildWarningMessage());
		// Selects noResetButton, the choice that maps to ResetMode.NOTHING.
		noResetButton.setSelected(true);
	}

	private void addToGroup(JRadioButton button) {
		// Made transparent so the button shows the panel's background.
		button.setOpaque(false);
		buttonGroup.add(button);
	}

	@Override
	public String getActionText() {
		return getName();
	}

	@Override
	public JComponent createContent() {
		buttonGroup = new ButtonGroup();
		noResetButton = new JRadioButton("Nicht zurücksetzen");
		onlyXmlButton = new JRadioButton(Messages.getString("resetva.bt.onlyxml.coverandquest"));
		deleteResultsButton = new JRadioButton("Bewertungen löschen");
		deletePaperResultsButton = new JRadioButton("Nur Bewertungen aus Papierfragebögen löschen");
		resetAllButton = new JRadioButton(Messages.getString("resetva.bt.resandxml.coverandquest"));

		addToGroup(noResetButton);
		addToGroup(onlyXmlButton);
		addToGroup(deleteResultsButton);
		addToGroup(deletePaperResultsButton);
		addToGroup(resetAllButton);

		// Built only after all buttons exist, because buildWarningMessage reads their selection
		// state.
		String warning = buildWarningMessage();
		messagePanel = new TextAreaPanel2(warning, false);

		ActionListener generalListener = event -> messagePanel.getTextArea().setText(buildWarningMessage());
		noResetButton.addActionListener(generalListener);
		onlyXmlButton.addActionListener(generalListener);
		deleteResultsButton.addActionListener(generalListener);
		deletePaperResultsButton.addActionListener(generalListener);
		resetAllButton.addActionListener(generalListener);

		// onlyXmlButton starts selected. Calling the listener with a null event refreshes the
		// warning for that choice, since setSelected fires no action event.
		onlyXmlButton.setSelected(true);
		generalListener.actionPerformed(null);

		ScrollablePanel root = new ScrollablePanel(new LC().fill().wrapAfter(1).hideMode(3));

		SwingHelpers.addHeading(root, "Hinweis");
		JScrollPane scrollPane = messagePanel.getScrollPane();
		scrollPane.setBorder(null);
		messagePanel.getTextArea().setOpaque(true);
		messagePanel.getTextArea().setBackground(Application.getConfig().getBackgroundColor());
		root.add(scrollPane, new CC().minWidth("500").minHeight("150"));

		if (mode == ResetMode.CHOICE) {
			SwingHelpers.addHeading(root, "Was möchten Sie tun?");
			root.add(noResetButton);
			root.add(onlyXmlButton);
			root.add(deleteResultsButton);
			// The paper-results option is shown only when the online portal feature is allowed,
			// although the button is still part of the group.
			if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
				root.add(deletePaperResultsButton);
			}
			root.add(resetAllButton);
		}
		return root;
	}

	/**
	 * Starts from the general warning and appends one sentence per effect of the current mode. In
	 * CHOICE mode the effect is read from the selected button, otherwise from the fixed mode.
	 * Example: CHOICE with resetAllButton selected yields the base text, the paper warning and the
	 * deletion sentence. The note about respondents taking part again is added only for a fixed
	 * DELETE_RESULTS mode when Initializer's edition check returns true.
	 */
	private String buildWarningMessage() {
		String warning = Messages.getString("resetveranstaltungdialog.warn", new String[] {});

		if ((mode == ResetMode.CHOICE && (onlyXmlButton.isSelected() || resetAllButton.isSelected()))
				|| mode == ResetMode.INVALIDATE_PAPERQ_AND_DELETE_RESULTS || mode == ResetMode.INVALIDATE_PAPERQ) {
			String paperWarning = getPaperWarning();
			if (paperWarning != null) {
				warning += paperWarning;
			}
		}

		if ((mode == ResetMode.CHOICE && (deleteResultsButton.isSelected() || resetAllButton.isSelected()))
				|| mode == ResetMode.INVALIDATE_PAPERQ_AND_DELETE_RESULTS || mode == ResetMode.DELETE_RESULTS) {
			warning += "\nAlle Bewertungen werden unwiderruflich gelöscht.";
		}

		if ((mode == ResetMode.CHOICE && deletePaperResultsButton.isSelected())
				|| (mode == ResetMode.DELETE_PAPER_RESULTS)) {
			warning += "\nAlle Bewertungen aus Papierfragebögen werden unwiderruflich gelöscht. "
					+ "Bewertungen aus Onlinefragebögen bleiben erhalten.";
		}

		if (mode == ResetMode.DELETE_RESULTS && Initializer.isQuestorPro()) {
			warning += "\nAlle Befragten, die bereits teilgenommen hatten, können erneut an der Befragung teilnehmen.";
		}
		return warning;
	}

	/**
	 * 
	 * @return null, wenn kein Warnhinweis zurückgegeben werden soll.
	 */
	protected String getPaperWarning() {
		// This default text is appended only for modes that invalidate paper questionnaires;
		// subclasses may override it.
		return "\nAlle bisher gedruckten Papierfragebögen werden unbrauchbar.\n"
				+ "Das bedeutet, dass Fragebögen, die sich noch im Umlauf befinden, nicht mehr automatisch erfasst werden können.";
	}
}
