/*
 * Dialog for renaming a participant. createContent builds two name fields, loadParticipant fills
 * them from a course's lecturer, and the shared ChangeNameAction copies them back and saves when
 * it runs. doAction is empty; the work sits in the task returned by getAction. getErrorMessage
 * reports an error until a participant has been loaded.
 */
package SourceFile;

import de.talvano.common.gui.dialogs.ActionDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ChangeParticipantNameDialog extends ActionDialog
{

	Course participant;
	JTextField firstNameField;
	JTextField lastNameField;
	/**
	 * Built during field initialization with a reference to this dialog; it reads the participant
	 * and the fields only when executed.
	 */
	private ChangeNameAction nameAction = new ChangeNameAction(this);

	@SuppressWarnings("boxing")
	public ChangeParticipantNameDialog()
	{
		super(Messages.getString("klausreco.ti.change.participant.name"));//$NON-NLS-1$
	}

	@Override
	public ActionTask getAction()
	{
		return nameAction;
	}

	@Override
	public String getName()
	{
		return Messages.getString("klausreco.ti.change.participant.name");//$NON-NLS-1$
	}

	@Override
	public void doAction()
	{}

	/**
	 * Needs createContent to have run first, since it writes into the text fields.
	 */
	public void loadParticipant(Course participant)
	{
		this.participant = participant;
		firstNameField.setText(participant.getLecturer().getFirstName());
		lastNameField.setText(participant.getLecturer().getLastName());
	}

	@Override
	public String getErrorMessage()
	{
		return participant == null ? Messages.getString("klausreco.in.change.pname.nothing.selected") : null;
	}

	@Override
	public String getActionText()
	{
		return Messages.getString("klausreco.ti.change.participant.name"); //$NON-NLS-1$
	}

	@Override
	public JComponent createContent()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 10);

		firstNameField = new JTextField(30);
		lastNameField = new JTextField(30);

		panel.add(new JLabel(Messages.getString("participants.first.name")), c);//$NON-NLS-1$
		// REMAINDER ends the row after each field, and RELATIVE makes the second label the
		// next-to-last cell of its row, so each label shares a row with its field.
		c.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(firstNameField, c);
		c.gridwidth = GridBagConstraints.RELATIVE;
		panel.add(new JLabel(Messages.getString("participants.last.name")), c);//$NON-NLS-1$
		c.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(lastNameField, c);

		return panel;
	}
}
