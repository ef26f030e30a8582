package SourceFile;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * ActionListener für Entferne-Buttons in {@link AnswerGroupDialog}
 *
 */
class GroupRemoveListener implements ActionListener {
	final JButton plusButton;
	final JButton minusButton;
	final JLabel countLabel;
	final JTextField groupField;
	final JLabel groupLabel;
	final JButton oldRemove;
	final JButton oldAdd;
	final int groupCount;
	final AnswerGroupDialog userInterface;

	/**
	 * Erstelle einen neuen GroupRemoveListener
	 * 
	 * @param userInterface
	 *            das zugehörige {@link AnswerGroupDialog}
	 * @param plusButton
	 *            der Plusknopf, z.B. {@link AnswerGroupDialog#addButton} bei der letzten Zeile
	 * @param minusButton
	 *            der Minusknopf, der gedrückt wird
	 * @param countLabel
	 *            das Label mit der Anzahl der Fragebögen, die unter die Selektion fallen
	 * @param groupField
	 *            das Textfeld mit den Antwortnummern (z.B. "1,4-5,A")
	 * @param groupLabel
	 *            das Label "Gruppe 1", das gelöscht werden muss
	 * @param oldRemove
	 *            der Minus-Knopf der vorhergehenden Zeile, eventuell aktiviert
	 * @param oldAdd
	 *            der Plus-Knopf der vorhergehenden Zeile, eventuell deaktiviert
	 * @param groupCount
	 *            der Index dieser Zeile, null-basiert
	 */
	GroupRemoveListener(AnswerGroupDialog userInterface, JButton plusButton, JButton minusButton,
			JLabel countLabel, JTextField groupField, JLabel groupLabel, JButton oldRemove,
			JButton oldAdd, int groupCount) {
		super();
		this.userInterface = userInterface;
		this.plusButton = plusButton;
		this.minusButton = minusButton;
		this.countLabel = countLabel;
		this.groupField = groupField;
		this.groupLabel = groupLabel;
		this.oldRemove = oldRemove;
		this.oldAdd = oldAdd;
		this.groupCount = groupCount;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		// Entferne all das Zeug
		userInterface.remove(plusButton);
		userInterface.remove(minusButton);
		userInterface.remove(countLabel);
		userInterface.remove(groupField);
		userInterface.remove(groupLabel);
		// Entferne Textbox aus Liste
		userInterface.groupFields.remove(groupField);
		userInterface.removeButton = oldRemove;
		userInterface.addButton = oldAdd;
		// Aktiviere die Bedienelemente der vorherigen Zeile wieder
		if (oldRemove != null && groupCount > 1) {
			oldRemove.setEnabled(true);
		}
		if (oldAdd != null) {
			oldAdd.setEnabled(true);
		}
		// Aktualisiere das GUI
		userInterface.validate();
		userInterface.repaint();
		Container topWindow = userInterface.getTopLevelAncestor();
		if (topWindow != null && topWindow instanceof Window) {
			((Window) topWindow).pack();
		}
	}
}
