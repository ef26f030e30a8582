/*
 * Handles clicks on the three permutation check boxes of PermutationDialog. Checking a box only
 * marks the dialog's settings as changed. Unchecking one while the settings are still unchanged
 * and the exam holds non-empty permutation answers asks for confirmation first, and a refusal
 * re-checks the box. The listener does nothing while the dialog's updatingControls is false, so
 * changes made from code are not treated as user edits.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;

class PermutationCheckBoxListener implements ActionListener {

	private JCheckBox exampartBox;
	final PermutationDialog dialog;

	public PermutationCheckBoxListener(PermutationDialog dialog, JCheckBox checkBox) {
		this.dialog = dialog;
		this.exampartBox = checkBox;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!dialog.updatingControls)
			return;
		if (exampartBox.isSelected()) {
			dialog.settingsChanged = true;
			dialog.updateEnabledState();
			dialog.repaint();
			return;
		}

		// keep permutation data?
		FragenkatalogQuestionCatalog exam = KlausApplication.getExamModel();
		Map<String, Integer> permutationMap = exam.getPermutationMap();
		Set<String> arrangements = new HashSet<String>();

		// Collects the distinct non-empty answer strings of every stored permutation. The HashSet
		// drops duplicates, so the order in the message is not fixed.
		for (Map.Entry<String, Integer> entry : permutationMap.entrySet()) {
			String answers = exam.getPermutationAnswers(entry.getValue());
			if (answers == null || Messages.equalsCollated(answers, "")) {
				continue;
			}
			arrangements.add(answers);
		}

		boolean confirmed = true;

		// The prompt appears only while settingsChanged is false; after the first confirmed
		// change, further unchecks pass without asking until onShow or a save resets the flag.
		if (dialog.settingsChanged == false && !arrangements.isEmpty()) {
			String message = Messages
					.getString("klaus.permudialog.reset", Stuff
							.join(new ArrayList<String>(arrangements),
									0,
									"{0}",
									", ",
									Messages.getString("generic.enum.seperator.and"), //$NON-NLS-1$
									true));
			PermutationResetTask mischTask = new PermutationResetTask(this);
			// This local ConfirmDialog2 shadows the dialog field inside the block; the later
			// dialog references outside the block reach PermutationDialog again.
			ConfirmDialog2<Object> dialog = new ConfirmDialog2<Object>(
					mischTask,
					message,
					Messages.getString("klaus.permudialog.obno.title"));//$NON-NLS-1$
			SwingHelpers.centerWindow(dialog);
			dialog.setVisible(true);
			confirmed = dialog.isConfirmed();
		}

		if (confirmed) {
			dialog.settingsChanged = true;
			dialog.updateEnabledState();
			dialog.repaint();
		} else {
			// updatingControls is cleared around the programmatic re-check, so any event it raises
			// is ignored by this listener.
			dialog.updatingControls = false;
			exampartBox.setSelected(true);
			dialog.updatingControls = true;
		}

	}

}
