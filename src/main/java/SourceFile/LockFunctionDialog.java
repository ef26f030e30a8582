/*
 * Lets the user set a lock password for the current Evaluation and choose which perspectives and
 * functions it locks, storing both as LockFunctionsParams values. createContent builds the
 * widgets, the ConfirmPasswordDialog and the ordered checkBoxes list, so it must run before onShow
 * and validateInput. onShow loads the boxes from KlausApplication and snapshots them. If a
 * password is stored, it also disables them until the enable button verifies that password.
 * validateInput then stores the password, asking for confirmation when it changes, and writes the
 * lock flags only if a box changed.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NotNull;

public class LockFunctionDialog extends ZensusDialog
{
	public static final String TITLE = Messages.getString("klauslockfunctiondialog.title"); //$NON-NLS-1$
	/**
	 * Created in createContent with this dialog as owner, so it can read passwordField when
	 * comparing.
	 */
	private ConfirmPasswordDialog confirmDialog;
	/**
	 * Package-private because ConfirmPasswordDialog reads it for its match check.
	 */
	LimitedPasswordField passwordField;

	private ActionButton enableButton;
	private ListenedCheckBox examPerspectiveBox;
	private ListenedCheckBox gradesPerspectiveBox;
	private ListenedCheckBox participantsBox;
	private ListenedCheckBox printBox;
	private ListenedCheckBox publishOnlineBox;
	private ListenedCheckBox getResultsBox;
	private ListenedCheckBox recognizerBox;
	private ListenedCheckBox mainResultsBox;
	private ListenedCheckBox resultTextBox;
	private ListenedCheckBox exportBox;
	private ListenedCheckBox uploadBox;
	private ListenedCheckBox resetExamBox;

	/**
	 * Filled by addCheckBox in creation order; index i here, in initialStates and in boxValues
	 * means the same box, so the order of the addCheckBox calls ties these arrays together.
	 */
	private List<ListenedCheckBox> checkBoxes;
	/**
	 * Sized in createContent once all boxes exist, and refilled by every onShow.
	 */
	private boolean[] initialStates;

	public LockFunctionDialog()
	{
		super(TITLE);
	}

	@Override
	public String createTitle()
	{
		return TITLE;
	}

	// Werte der Checkboxen werden nur ins Model geschrieben, wenn sich der Inhalt geändert hat
	@Override
	public boolean validateInput()
	{
		// The enable button is enabled only while setLocked(true) is in effect, meaning the stored
		// password has not been entered, so nothing is written and the input is accepted as is.
		if (enableButton.isEnabled())
			return true;

		//erzeuge ein array mit den aktuellen Checkboxwerten
		boolean[] boxValues = new boolean[checkBoxes.size()];
		for (int i = 0; i < boxValues.length; i++)
		{
			boxValues[i] = checkBoxes.get(i).isSelected();
		}

		//prüfe, ob keine Sperren angezeigt sind
		boolean allBoxesUnchecked = true;
		for (boolean checked : boxValues)
		{
			if (checked)
			{
				allBoxesUnchecked = false;
				break;
			}
		}

		Evaluation evaluation = Evaluation.getCurrent();

		// A password is required only when at least one lock is ticked.
		if (!allBoxesUnchecked)
		{
			String currentPassword = String.valueOf(passwordField.getPassword());
			// Example: the user ticks export but leaves the field empty; an error is shown and
			// validation fails before anything is stored.
			if (Stuff.isEmpty(currentPassword))
			{
				GuiFactory.showErrorDialog(Messages.getString("klauslockfunctiondialog.er.no.password.set")); //$NON-NLS-1$
				return false;
			}

			String oldPw = ""; //$NON-NLS-1$

			//check if base exam has a password
			if (hasPassword())
			{
				oldPw = LockFunctionsParams.lockPasswordParam.getValue(evaluation);
			}

			// If the entry differs from the stored password under Messages.equalsCollated, the
			// user must retype it in the confirm dialog.
			if (!Messages.equalsCollated(oldPw, currentPassword))
			{
				// The confirmed flag is read straight after setVisible; the confirm dialog's
				// onShow resets it, so only a match made during this showing passes.
				confirmDialog.setVisible(true);

				if (!confirmDialog.confirmed)
					return false;

				// This call is reached only after a changed password has been confirmed.
				KlausApplication.lockPerspective();
			}

			// The password is stored before the box comparison below, so it is saved even when no
			// box changed.
			LockFunctionsParams.lockPasswordParam.setValue(evaluation, currentPassword);
		}

		//check if anything has changed
		if (Arrays.equals(initialStates, boxValues))
			return true;

		// Each flag is written from its own named box, so these writes do not depend on the order
		// of checkBoxes.
		LockFunctionsParams.examPerspectiveLock.setBoolean(evaluation, examPerspectiveBox.isSelected());
		LockFunctionsParams.gradePerspectiveLock.setBoolean(evaluation, gradesPerspectiveBox.isSelected());
		LockFunctionsParams.participantPerspectiveLock.setBoolean(evaluation, participantsBox.isSelected());
		LockFunctionsParams.printPerspectiveLock.setBoolean(evaluation, printBox.isSelected());
		LockFunctionsParams.recoPerspectiveLock.setBoolean(evaluation, recognizerBox.isSelected());
		LockFunctionsParams.resultsPerspectiveLock.setBoolean(evaluation, mainResultsBox.isSelected());
		LockFunctionsParams.reportsPerspectiveLock.setBoolean(evaluation, resultTextBox.isSelected());
		LockFunctionsParams.exportPerspectiveLock.setBoolean(evaluation, exportBox.isSelected());
		LockFunctionsParams.publishOnlinePerspectiveLock.setBoolean(evaluation, publishOnlineBox.isSelected());
		LockFunctionsParams.onlineResultsPerspectiveLock.setBoolean(evaluation, getResultsBox.isSelected());
		LockFunctionsParams.uploadFunctionLock.setBoolean(evaluation, uploadBox.isSelected());
		LockFunctionsParams.resetFunctionLock.setBoolean(evaluation, resetExamBox.isSelected());

		// Because of the early return above, the password is cleared only when the boxes changed
		// and now none is ticked; after that, onShow finds no password and leaves the boxes open.
		if (allBoxesUnchecked)
		{
			LockFunctionsParams.lockPasswordParam.setValue(evaluation, ""); //$NON-NLS-1$
		}

		return true;
	}

	@Override
	public boolean isScrollable()
	{
		return false;
	}

	@Override
	public JComponent createContent()
	{
		confirmDialog = new ConfirmPasswordDialog(this);

		passwordField = GuiFactory.createSizedArea(20, 20, null);
		enableButton = GuiFactory.createButton(Messages.getString("klauslockfunctiondialog.bt.enable.dialog")); //$NON-NLS-1$

		// Unlocks only when the field is not empty and matches the stored password under
		// equalsCollated. setLocked(false) then enables the boxes and disables this button, which
		// also lets validateInput go past its first check.
		enableButton.addActionListener(e -> {
			String enteredPassword = String.valueOf(passwordField.getPassword());
			if (Stuff.isEmpty(enteredPassword))
			{
				GuiFactory.showErrorDialog(Messages.getString("klauslockfunctiondialog.er.empty.password")); //$NON-NLS-1$
				return;
			}

			String currentPassword = LockFunctionsParams.lockPasswordParam.getValue(Evaluation.getCurrent());

			if (!Messages.equalsCollated(currentPassword, enteredPassword))
			{
				GuiFactory.showErrorDialog(Messages.getString("klauslockfunctiondialog.er.wrong.password")); //$NON-NLS-1$
				return;
			}

			setLocked(false);
		});

		// Enter in the password field acts as a click only while locked; once unlocked, it does
		// nothing here.
		passwordField.addActionListener(e -> {
			if (enableButton.isEnabled())
				enableButton.doClick();
		});

		checkBoxes = new ArrayList<>();

		ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(1));

		panel.add(GuiFactory.createLabel2(Messages.getString("klauslockfunctiondialog.la.password")), new CC().split(3)); //$NON-NLS-1$
		panel.add(passwordField, new CC().growX());
		panel.add(enableButton);

		SwingHelpers.addHeading(panel, Messages.getString("klauslockfunctiondialog.ti.lock.perspectives")); //$NON-NLS-1$

		// The last argument decides only whether the box is placed on the panel. With
		// ONLINE_PORTAL allowed, the print, recognizer and upload boxes are hidden; without it,
		// publishOnline and getResults are hidden. Hidden boxes are still loaded and saved.
		examPerspectiveBox = addCheckBox(panel, Messages.getString("klausurview.ti"), Messages.getString("klauslockfunctiondialog.he.exam.perspective"), true); //$NON-NLS-1$ //$NON-NLS-2$
		gradesPerspectiveBox = addCheckBox(panel, Messages.getString("gradesview.ti.short"), null, true); //$NON-NLS-1$
		participantsBox = addCheckBox(panel, Messages.getString("klausparticipants.ti.participants"), null, true); //$NON-NLS-1$
		publishOnlineBox = addCheckBox(panel, Messages.getString("klauspublishonline.title"), null, Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)); //$NON-NLS-1$
		getResultsBox = addCheckBox(panel, Messages.getString("klausgetresults.title"), null, Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)); //$NON-NLS-1$
		printBox = addCheckBox(panel, Messages.getString("printexam.ti.short"), null, !Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)); //$NON-NLS-1$
		recognizerBox = addCheckBox(panel, Messages.getString("klausmain.bt.recognizer"), null, !Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)); //$NON-NLS-1$
		mainResultsBox = addCheckBox(panel, Messages.getString("klausmain.bt.results"), null, true); //$NON-NLS-1$
		resultTextBox = addCheckBox(panel, Messages.getString("klausresult.ti.text"), null, true); //$NON-NLS-1$
		exportBox = addCheckBox(panel, Messages.getString("klausmain.bt.export"), null, true); //$NON-NLS-1$

		SwingHelpers.addHeading(panel, Messages.getString("klauslockfunctiondialog.ti.lock.functions")); //$NON-NLS-1$

		uploadBox = addCheckBox(panel, Messages.getString("klauslockfunctiondialog.cb.lock.upload"), null, !Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)); //$NON-NLS-1$
		resetExamBox = addCheckBox(panel, Messages.getString("klauslockfunctiondialog.cb.lock.reset.exam"), null, true); //$NON-NLS-1$

		SwingHelpers.addHeading(panel, Messages.getString("klauslockfunctiondialog.ti.note")); //$NON-NLS-1$
		panel.add(GuiFactory.createLabel3(Messages.getString("klauslockfunctiondialog.la.not.active.before.save"))); //$NON-NLS-1$

		// Created after all twelve addCheckBox calls, so its length equals checkBoxes.size().
		initialStates = new boolean[checkBoxes.size()];

		return panel;
	}

	@NotNull
	private ListenedCheckBox addCheckBox(ScrollablePanel panel, String boxText, String dialogTitle, boolean enabledForOnline)
	{
		ListenedCheckBox box = GuiFactory.createOptionBox(boxText);
		// Listed before the visibility test, so boxes left off the panel still count in
		// initialStates and in the all-unchecked test.
		checkBoxes.add(box);

		if (enabledForOnline)
		{
			CC constraints = new CC();
			panel.add(box, constraints);

			// Only the exam perspective box passes a dialogTitle, so only it gets an extra button,
			// built from boxText and that title.
			if (dialogTitle != null)
			{
				constraints.setSplit(2);
				panel.add(GuiFactory.createButton(boxText, dialogTitle));
			}
		}
		return box;
	}

	private void setLocked(boolean locked)
	{
		// true enables the button and disables every box, including hidden ones; false does the
		// reverse.
		enableButton.setEnabled(locked);
		for (ListenedCheckBox box : checkBoxes)
		{
			box.setEnabled(!locked);
		}
	}

	@Override
	public void onShow()
	{
		// Clears any earlier entry, so the stored password must be typed again for each showing.
		passwordField.setText(null);

		examPerspectiveBox.setSelected(KlausApplication.isExamPerspectiveLocked());
		gradesPerspectiveBox.setSelected(KlausApplication.isGradePerspectiveLocked());
		participantsBox.setSelected(KlausApplication.isParticipantPerspectiveLocked());
		printBox.setSelected(KlausApplication.isPrintPerspectiveLocked());
		publishOnlineBox.setSelected(KlausApplication.isPublishOnlinePerspectiveLocked());
		getResultsBox.setSelected(KlausApplication.isOnlineResultsPerspectiveLocked());
		recognizerBox.setSelected(KlausApplication.isRecoPerspectiveLocked());
		mainResultsBox.setSelected(KlausApplication.isResultsPerspectiveLocked());
		resultTextBox.setSelected(KlausApplication.isReportsPerspectiveLocked());
		exportBox.setSelected(KlausApplication.isExportPerspectiveLocked());
		uploadBox.setSelected(KlausApplication.isUploadFunctionLocked());
		resetExamBox.setSelected(KlausApplication.isResetFunctionLocked());

		// The snapshot is taken after the boxes are loaded, so an untouched dialog compares equal
		// in validateInput.
		for (int i = 0; i < checkBoxes.size(); i++)
		{
			initialStates[i] = checkBoxes.get(i).isSelected();
		}

		// With no stored password the boxes are editable at once and the enable button stays
		// disabled.
		setLocked(hasPassword());
	}

	private boolean hasPassword()
	{
		return !Stuff.isEmpty(LockFunctionsParams.lockPasswordParam.getValue(Evaluation.getCurrent()));
	}
}
