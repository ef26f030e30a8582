package SourceFile;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Klasse für den ActionListener der "+"-Schaltflächen in {@link AnswerGroupDialog}
 *
 */
class GroupAddListener implements ActionListener {
	final int groupCount;
	final JButton plusButton;
	final JButton minusButton;
	final AnswerGroupDialog userInterface;

	/**
	 * Erzeuge einen Add-Listener
	 * 
	 * @param userInterface
	 *            zugehöriges {@link AnswerGroupDialog}
	 * @param groupCount
	 *            um diese Stelle soll eine neue Gruppe hinzugefügt werden (z.B. 0, um Gruppe 1 hinzuzufügen, eine neue
	 *            wird die Zahl 1 haben)
	 * @param plusButton
	 *            der Plus-Button, der gedrückt wurde, z.B. {@link AnswerGroupDialog#addButton}
	 * @param minusButton
	 *            der Minus-Button, der auch aktiviert ist, z.B. {@link AnswerGroupDialog#removeButton}
	 */
	GroupAddListener(AnswerGroupDialog userInterface, int groupCount, JButton plusButton,
			JButton minusButton) {
		super();
		this.userInterface = userInterface;
		this.groupCount = groupCount;
		this.plusButton = plusButton;
		this.minusButton = minusButton;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(final ActionEvent ev) {
		// Füge neue Gruppe hinzu
		userInterface.addGroupRow(groupCount + 1);
		// Deaktiviere dieses Plus, eins reicht
		plusButton.setEnabled(false);
		// Deaktiviere auch das Minus, sonst wird der Fall, dass mehrere Buttons offen sind,
		// zu komplex für Listener
		minusButton.setEnabled(false);
		// Aktualisiere Fenster
		userInterface.validate();
		userInterface.repaint();
		Container topWindow = userInterface.getTopLevelAncestor();
		if (topWindow != null && topWindow instanceof Window) {
			((Window) topWindow).pack();
		}
	}
}
