/*
 * Dialog that asks how many placeholder participants to generate and whether their names should be
 * empty. It hands both settings to a GenPseudoParticipantAction that is reused across calls.
 * createContent must run before getAction, because getAction reads the spinner and the check box
 * that createContent builds.
 */
package SourceFile;

import de.talvano.common.gui.dialogs.ActionDialog;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class GenPseudoParticipantDialog extends ActionDialog {

	/**
	 * Created on the first getAction call and then reused; it is reconfigured with the current
	 * inputs on every call.
	 */
	private GenPseudoParticipantAction action;
	protected ActionFinishedListener listener;

	protected SpinnerField countField;
	private ListenedCheckBox emptyNamesBox;

	public GenPseudoParticipantDialog(ActionFinishedListener listener) {
		super(Messages.getString("genpseudoparticipantaction.name"));
		this.listener = listener;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public ActionTask getAction() {
		if (action == null) {
			action = new GenPseudoParticipantAction();
		}
		// commit() yields the spinner's current value, which is cast to Integer and unboxed to
		// give the participant count.
		action.configure(emptyNamesBox.isSelected(), (Integer) this.countField.commit());
		action.setFinishedListener(listener);
		return action;

	}

	@Override
	public String getName() {
		return Messages.getString("genpseudoparticipantaction.name");
	}

	@Override
	public void doAction() {
		emptyNamesBox.setSelected(true);
	}

	@Override
	public String getActionText() {
		return getName();
	}

	@Override
	public String getDetails() {
		return getName();
	}

	@Override
	public JComponent createContent() {
		// The spinner gets 10, 1 and getMaxCount(), so a subclass can change the limit by
		// overriding getMaxCount.
		countField = GuiFactory.createSpinner(10, 1, getMaxCount(), null);
		emptyNamesBox = GuiFactory.createCheckBox(Messages.getString("genpseudoparticipantaction.cb.withemptynames"));

		Box box = Box.createVerticalBox();
		box.add(Box.createVerticalStrut(5));
		box.add(GuiFactory.createBox(new Component[] { new JLabel(Messages.getString("genpseudoparticipantaction.generatepseudoparticipants")) }));
		box.add(GuiFactory.createBox(new Component[] {
				GuiFactory.createLabel(Messages.getString("genpseudoparticipantaction.howmanyparticipants")), countField.getSpinner() }));
		box.add(GuiFactory.createBox(new Component[] { emptyNamesBox }));

		// Wraps the vertical box in 5-pixel struts on both sides, so the content does not touch
		// the dialog edges.
		Box parent = Box.createHorizontalBox();
		parent.add(Box.createHorizontalStrut(5));
		parent.add(box);
		parent.add(Box.createHorizontalStrut(5));
		return parent;
	}

	/**
	 * Limit on how many participants one run may generate; subclasses may override it.
	 */
	protected int getMaxCount() {
		return 500;
	}

}
