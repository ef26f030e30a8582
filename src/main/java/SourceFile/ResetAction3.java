/*
 * Confirmation dialog whose action is a new ResetExamAction in UNLINK_ONLINE_EXAM mode. The dialog
 * shows one fixed question, and when the job finishes, the owning panel refreshes its enabled
 * states.
 */
package SourceFile;

import de.talvano.common.gui.dialogs.ActionDialog;

import javax.swing.JComponent;

import net.miginfocom.layout.LC;

/**
 * Resets what the online publish panel has set up for an exam that is not yet created on the
 * server: the exam id, the login URL, the start and end dates and the online data of the
 * participants (see {@link ExamResetMode#UNLINK_ONLINE_EXAM}). The panel is offered it while the
 * exam state is NEW.
 */
class ResetAction3 extends ActionDialog {

	private final OnlinePublishPanel owner;

	ResetAction3(OnlinePublishPanel owner) {
		super("Einstellungen zurücksetzen");
		this.owner = owner;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public ActionTask getAction() {
		ResetExamAction job = new ResetExamAction();
		job.setMode(ExamResetMode.UNLINK_ONLINE_EXAM);
		// A new job is built on every call, so each run gets its own finished listener and the
		// panel re-evaluates its controls after that run.
		job.addVolatileFinishedListener(owner::updateEnabledStates);
		return job;
	}

	@Override
	public String getName() {
		return "Einstellungen zurücksetzen";
	}

	@Override
	protected void doAction() {
		// the question is fixed; nothing to prepare
	}

	@Override
	public String getActionText() {
		return "Zurücksetzen";
	}

	@Override
	protected JComponent createContent() {
		ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(1));
		panel.add(GuiFactory.createLabel2("Sollen Zeitraum, Login-URL und die Online-Daten der Prüflinge zurückgesetzt werden?"));
		return panel;
	}
}
