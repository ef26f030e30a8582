package SourceFile;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * FocusListener für das Gruppe-Feld in {@link AnswerGroupDialog}
 *
 */
class GroupFieldFocusListener extends FocusAdapter {
	/**
	 * Recounts and re-validates when the user leaves a group field, not on each keystroke.
	 */
	final JTextField groupTextField;
	final JLabel countLabel;
	final AnswerGroupDialog userInterface;

	/**
	 * Erzeuge einen neuen GroupFieldFocusListener
	 * 
	 * @param userInterface
	 *            zugehöriges {@link AnswerGroupDialog}
	 * @param groupTextField
	 *            zu beobachtendes Feld, z.B. {@link AnswerGroupDialog#groupFields}[0]
	 * @param countLabel
	 *            Label für die Anzahl, z.B. {@link AnswerGroupDialog#countLabels}[0]
	 */
	GroupFieldFocusListener(AnswerGroupDialog userInterface, JTextField groupTextField,
			JLabel countLabel) {
		super();
		this.userInterface = userInterface;
		this.groupTextField = groupTextField;
		this.countLabel = countLabel;
	}

	/**
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	@Override
	public void focusLost(final FocusEvent e) {
		// Counting runs first; the adapter's own focusLost does nothing.
		userInterface.updateCount(groupTextField, countLabel);
		super.focusLost(e);
	}
}
