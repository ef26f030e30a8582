/*
 * Walks the user through conflicts between Scoring keys and their ScoringScheme values, one map
 * entry at a time. For each, the user keeps the scheme, deletes the Scoring, or renames it.
 * createContent shows the first key. Each OK press runs validateInput, which checks the choice,
 * records it in resolveCurrent and advances the shared iterator, so the dialog closes only once
 * every key is handled. Deleting removes the key from the caller's map, renaming changes the
 * Scoring's name in place, and callers then read getDeletedKeys and getKeptEntries. The dialog
 * cannot be cancelled.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class ResolveSyncConflictsDialog  extends ZensusDialog {
	/**
	 * Default text shown in italics in the rename field until the user types.
	 */
	private static final String defaultName = Messages.getString("resolveScoringSyncConflicts.it.newname");

	private JLabel userPrefRuleLabel 		= new JLabel(Messages.getString("resolveScoringSyncConflicts.it.userprefrule", "00"));
	private JLabel userPrefNameLabel		= new JLabel();
	private JLabel userPrefDetailLabel		= new JLabel();

	private JLabel questionRuleLabel 		= new JLabel(Messages.getString("resolveScoringSyncConflicts.it.klausfilerule", "00"));
	private JLabel questionNameLabel		= new JLabel();
	private JLabel questionDetailLabel		= new JLabel();

	JTextField nameField = new JTextField();
	private JLabel errorLabel = new JLabel("");

	ButtonGroup choiceGroup = new ButtonGroup();
	private JRadioButton keepRadio= new JRadioButton("", true);
	private JRadioButton deleteRadio = new JRadioButton("", false);
	JRadioButton renameRadio = new JRadioButton("", false);

	/**
	 * Despite its name, the property listener on nameField validates only while this is true; code
	 * that changes the field itself sets it to false first and back to true afterwards.
	 */
	boolean suppressUpdates = true;

	/**
	 * Keyed by the Scoring side of each conflict; deletions through the iterator change this
	 * caller-supplied map.
	 */
	private HashMap<Scoring, ScoringScheme> conflicts;

	private Iterator<Scoring> conflictIterator;
	private Scoring currentConflict;

	private List<Scoring> deletedKeys = new ArrayList<>();
	private List<ScoringScheme> keptEntries = new ArrayList<>();

	public ResolveSyncConflictsDialog(HashMap<Scoring, ScoringScheme> conflicts) {
		super(Messages.getString("resolveScoringSyncConflicts.ti.resolveconflicts"));
		this.conflicts=conflicts;
	}

	@Override
	public String createTitle() {
		return Messages.getString("resolveScoringSyncConflicts.ti.resolveconflicts");
	}

	@Override
	public boolean validateInput() {
		if (!validateInput2()) {
			return false;
		} else {
			resolveCurrent();
			// Returns true, closing the dialog, only after the last conflict is resolved and
			// currentConflict has become null; earlier presses keep the dialog open on the next
			// conflict.
			return !hasCurrentConflict();
		}
	}

	/**
	 * @return true, falls noch ein nicht gelöster Konflikt existiert.
	 */
	private boolean hasCurrentConflict() {
		return getCurrentConflict() != null;
	}
	/**
	 * @return the conflictIterator
	 */
	private Iterator<Scoring> getConflictIterator() {
		// Created once and then shared, so every method sees the same position in the key set.
		if (conflictIterator == null) {
			conflictIterator = conflicts.keySet().iterator();
		}
		return conflictIterator;
	}
	/**
	 * Übernimmt die Einträge in die dauerhafte Liste.
	 * Setzt den Unbearbeitete Nutzereinträge-Iterator auf den nächsten Eintrag.
	 */
	private void resolveCurrent() {
		// Keep records the scheme, and delete records the key and removes it from the map through
		// the iterator. The removal works only because next() has not yet been called for the
		// following key. Rename writes the field's text onto the Scoring.
		if (keepRadio.isSelected()) {
			keptEntries.add(conflicts.get(getCurrentConflict()));
		} else if (deleteRadio.isSelected()) {
			deletedKeys.add(getCurrentConflict());
			getConflictIterator().remove();
		} else {
				getCurrentConflict().setName(getNewName());
		}
		// Advances to the next key and displays it; when none remains, currentConflict becomes
		// null, which lets validateInput close the dialog.
		if (getConflictIterator().hasNext()) {
			currentConflict = getConflictIterator().next();
			showCurrentConflict();
		} else {
			currentConflict=null;
		}
	}




	@Override
	public boolean isCancelable() {
		return false;
	}


	@Override
	public JComponent createContent() {
		// Keeps the name-field listener from validating while the components are being set up.
		suppressUpdates = false;
		JPanel root = new ScrollablePanel(new MigLayout(new LC().wrapAfter(1).fill()));
		JPanel choices = new ScrollablePanel(new MigLayout(new LC().wrapAfter(1).fill()));
		JPanel panelA = new ScrollablePanel(new MigLayout(new LC().wrapAfter(3).fill()));
		JPanel panelB= new ScrollablePanel(new MigLayout(new LC().wrapAfter(3).fill()));
		JPanel panelC = new ScrollablePanel(new MigLayout(new LC().wrapAfter(2).fill()));
		userPrefNameLabel.setFont(UiConstants.BODY_FONT);
		userPrefDetailLabel.setFont(UiConstants.BODY_FONT);
		questionNameLabel.setFont(UiConstants.BODY_FONT);
		questionDetailLabel.setFont(UiConstants.BODY_FONT);
		choices.setBorder(GuiFactory.createLineBorder(UiConstants.LIGHT_GREY));
		errorLabel.setForeground(UiConstants.RED_TRANSLUCENT);

		panelA.add(userPrefNameLabel);
		panelA.add(userPrefDetailLabel);
		panelA.add(keepRadio, new CC().width("60").alignX("right"));

		panelB.add(questionNameLabel);
		panelB.add(questionDetailLabel);
		panelB.add(deleteRadio, new CC().width("60").alignX("right"));

		panelC.add(nameField, new CC().growX().push());
		resetNameField();
		nameField.addFocusListener(new NameFieldFocusListener2(this));
		nameField.addPropertyChangeListener(event -> {
			if (!suppressUpdates) {
				return;
			}
			validateInput2();
		});
		panelC.add(renameRadio, new CC().width("60").alignX("right"));

		choiceGroup.add(keepRadio);
		choiceGroup.add(deleteRadio);
		choiceGroup.add(renameRadio);

		choices.add(userPrefRuleLabel, new CC().split(2).growX().pushX());
		choices.add(new JLabel(Messages.getString("resolveScoringSyncConflicts.it.keep")), new CC().alignX("right"));
		choices.add(panelA, new CC().growX());
		choices.add(questionRuleLabel);
		choices.add(panelB, new CC().growX());
		choices.add(new JLabel(Messages.getString("resolveScoringSyncConflicts.it.renameuserprefrule")));
		choices.add(panelC, new CC().growX());
		choices.add(errorLabel, new CC().growX());

		JLabel label1 = new JLabel(Messages.getString("resolveScoringSyncConflicts.it.resolveconflicts"));
		label1.setFont(UiConstants.BODY_FONT);
		root.add(label1);
		root.add(new JLabel(Messages.getString("resolveScoringSyncConflicts.it.resolvePrompt")));
		root.add(choices, new CC().growX());

		// Loads the first conflict; an empty map makes next() throw NoSuchElementException here.
		currentConflict = getConflictIterator().next();
		showCurrentConflict();
		suppressUpdates = true;
		return root;
	}
	private String getNewName() {
		return nameField.getText();
	}


	private void setUserPrefRule(String rule) {
		userPrefRuleLabel.setText(rule);
	}

	private void setUserPrefName(String name) {
		userPrefNameLabel.setText(name);

	}

	private void setUserPrefDetail(String detail) {
		userPrefDetailLabel.setText(detail);

	}

	private void setQuestionRule(String rule) {
		questionRuleLabel.setText(rule);
	}

	private void setQuestionName(String name) {
		questionNameLabel.setText(name);

	}

	private void setQuestionDetail(String detail) {
		questionDetailLabel.setText(detail);

	}

	/**
	 * Setzt den Fehler-Text.
	 */
	private void setErrorText(String text) {
		errorLabel.setText(text);
	}

	/**
	 * Setzt den Inhalt des Namenfelds zurück.
	 */
	void resetNameField() {
		suppressUpdates = false;
		nameField.setFont(UiConstants.ITALIC_FONT);
		nameField.setText(defaultName);
		setErrorText("");
		suppressUpdates = true;
	}

	/**
	 * Überprüft die Eingabe der Klausoptionen-Auswahl.
	 *
	 * @return true, falls alles wie gewünscht ist.
	 */
	private boolean validateInput2() {
		// With no option selected, rename is selected and the input is rejected, so the user must
		// press OK again.
		if (choiceGroup.getSelection() == null) {
			renameRadio.setSelected(true);
			return false;
		}
		// Rename needs a non-empty name that matches no existing scheme; on error the field takes
		// focus and pack() resizes the window for the error text.
		if (renameRadio.isSelected()) {
			if (nameField.getText() == null || nameField.getText().isEmpty()) {
				setErrorText(Messages.getString("resolveScoringSyncConflicts.err.emptyname"));
				nameField.requestFocus();
				/* Evtl. Fenster vertikal erweitern */
				pack();
				return false;
			}
			if (isNameUnique(nameField.getText())) {
				setErrorText("");
				return true;
			} else {
				setErrorText(Messages.getString("resolveScoringSyncConflicts.err.duplicatename"));
				nameField.requestFocus();
				/* Evtl. Fenster vertikal erweitern */
				pack();
				return false;
			}
		}
		// A scheme already contained in getAllSchemes(false) cannot be kept: keep is disabled,
		// delete is selected, and the input is rejected once so the user sees the message.
		if (keepRadio.isSelected() && ScoringScheme.getAllSchemes(false).contains(conflicts.get(getCurrentConflict()))) {
			keepRadio.setEnabled(false);
			deleteRadio.setSelected(true);
			setErrorText(Messages.getString("resolveScoringSyncConflicts.it.deleteimpossible"));
			return false;
		}
		setErrorText("");
		return true;
	}

	/**
	 * @return the currentConflict
	 */
	private Scoring getCurrentConflict() {
		return currentConflict;
	}
	/**
	 * zeigt den aktuellen Konflikt.
	 */
	private void showCurrentConflict() {
		// Nothing is shown when the map is empty or all conflicts are done.
		if (conflicts == null || conflicts.isEmpty() || getCurrentConflict() == null) {
			return;
		}
		String userDate = getCurrentConflict().getLastModification().toString();
		String questionDate = conflicts.get(getCurrentConflict()).getLastModification().toString();
		// Each date string is cut before its last colon, so text ending in 12:34:56 shows as
		// 12:34. Names are limited to 20 characters and rule texts to 30.
		setUserPrefRule(Messages.getString("resolveScoringSyncConflicts.it.userprefrule", userDate.substring(0, userDate.lastIndexOf(":"))));
		setUserPrefName(Stuff.limitLength(getCurrentConflict().getName(), 20));
		setUserPrefDetail(Stuff.limitLength(getCurrentConflict().getRule(), 30));
		setQuestionRule(Messages.getString("resolveScoringSyncConflicts.it.klausfilerule", questionDate.substring(0, questionDate.lastIndexOf(":"))));
		setQuestionName(Stuff.limitLength(conflicts.get(getCurrentConflict()).getName12(), 20));
		setQuestionDetail(Stuff.limitLength(conflicts.get(getCurrentConflict()).getExpression(), 30));
		updateNextButton();

		// Keep is re-enabled per conflict, because the previous conflict may have disabled it.
		if (ScoringScheme.getAllSchemes(false).contains(conflicts.get(getCurrentConflict()))) {
			keepRadio.setEnabled(false);
			setErrorText(Messages.getString("resolveScoringSyncConflicts.it.deleteimpossible"));
		} else {
			keepRadio.setEnabled(true);
			setErrorText("");
		}
	}

	private void updateNextButton() {
		// okButton does not exist yet while the content is first built; the label is set later,
		// when onShow shows the conflict again.
		if (okButton == null) {
			return;
		}

		// Example: with three conflicts, on the second, hasNext is true, so the button reads next;
		// with one conflict, or at the last, it reads OK.
		if (conflicts.size() > 1 && getConflictIterator().hasNext()) {
			okButton.setText(Messages.getString("generic.bt.next"));
		} else {
			okButton.setText(Messages.getString("generic.bt.ok"));
		}
	}

	/**
	 * Compares trimmed names with collation against every existing scheme, so a name that differs
	 * only in surrounding spaces counts as taken; with no schemes, any name is unique.
	 */
	private static boolean isNameUnique(String name) {
		for (ScoringScheme scheme : ScoringScheme.findAll()) {
			if (Messages.equalsCollated(scheme.getName12().trim(), name.trim())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onShow() {
		showCurrentConflict();
	}

	/**
	 * @return the deletedKeys
	 */
	public List<Scoring> getDeletedKeys() {
		return deletedKeys;
	}

	public List<ScoringScheme> getKeptEntries() {
		return keptEntries;
	}
}
