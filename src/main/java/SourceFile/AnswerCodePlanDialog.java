/*
 * Edits the codes assigned to the answers of a multiple-choice question in a table, and refuses
 * duplicate codes on accept. The constructor lays out the rows: the answer values first, then the
 * own-text entry if there is one, then two rows per alternative, the second of which holds the
 * free-text column name. Codes of normal rows are stored as hints keyed by the row text. Codes of
 * name rows are stored as notes keyed by the alternative above them. Writes go to the parent
 * settings when the question has a parent, and cancel puts back the hints and notes taken at
 * construction.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.table.TableCellEditor;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class AnswerCodePlanDialog extends ZensusDialog {

	/**
	 * Hints as copied from the question when the dialog was built; cancel restores each row's hint
	 * from this map.
	 */
	private final Map<String, String> codes;

	/**
	 * Notes as read at construction; cancel hands this whole map back to the question for every
	 * free-text name row.
	 */
	private final Map<String, String> texts;

	final MultipleChoiceQuestion question;

	final boolean hasOther;

	final boolean hasFreeText;

	final List<String> rows;

	/**
	 * The indices of the rows that hold the names of the free text columns.
	 */
	List<Integer> freeTextRows;

	final CodeplanTableModel tableModel;

	final CodeplanTable table;

	private IconButton autoButton;

	boolean modified = false;

	public AnswerCodePlanDialog(MultipleChoiceQuestion q) {
		super("Antworten-Codeplan");
		question = q;
		hasOther = q.hasOwnText();
		hasFreeText = q.hasAnswerTexts();
		codes = q.copyHints();
		texts = q.getNotes();
		rows = new ArrayList<>();
		rows.addAll(q.getValues());
		if (hasOther) {
			rows.add(q.getOwnText());
		}
		if (hasFreeText) {
			// Only created when there are free-text alternatives, which is why every lookup in
			// freeTextRows is preceded by a hasFreeText check.
			freeTextRows = new ArrayList<>();
			// Each alternative adds two rows, and its name row is the second, one past the
			// alternative. Example: three values plus own text give size 4, so alternatives A and
			// B land at 4 and 6, their name rows at 5 and 7, and freeTextRows becomes [5, 7].
			int i = rows.size() + 1;
			for (String alternative : q.getAlternatives()) {
				rows.add(alternative);
				rows.add(alternative + " (Name der Freitextspalte)");
				freeTextRows.add(i);
				i += 2;
			}
		}

		tableModel = new CodeplanTableModel(this);
		table = new CodeplanTable(this, tableModel);
	}

	@Override
	public void onShow() {
		// do nothing
	}

	@Override
	public String getName() {
		return "Codeplan für Antworten";
	}

	@Override
	public String createTitle() {
		return getName();
	}

	/**
	 * Commits a cell still being edited, so the typed value reaches the question before the caller
	 * reads or resets codes.
	 */
	private void stopEditing() {
		if (table.isEditing()) {
			TableCellEditor editor = table
					.getCellEditor();
			if (editor != null) {
				editor.stopCellEditing();
			}
		}
	}

	@Override
	public void cancel() {
		stopEditing();
		for (int i = 0; i < rows.size(); i++) {
			// For a name row the whole saved notes map is set again, once per such row; every
			// other row gets back its own saved hint, which may be null.
			if (hasFreeText && freeTextRows.contains(i)) {
				if (question.hasParent()) {
					question.getParentSettings().setNotes(texts);
				} else {
					question.setNotes(texts);
				}
			} else {
				String row = rows.get(i);
				if (question.hasParent()) {
					question.getParentSettings().setHint(row, codes.get(row));
				} else {
					question.setHint(row, codes.get(row));
				}
			}
		}
		super.cancel();
	}

	@Override
	public boolean validateInput() {
		stopEditing();
		// Codes from hints and from free-text notes share one set, so a value used for an answer
		// and for a free-text column also counts as a duplicate; null codes are skipped. Example:
		// hints 1 and 2 plus a note 2 stop at the note with an error.
		HashSet<String> usedCodes = new HashSet<>();
		for (int i = 0; i < rows.size(); i++) {
			String code;
			if (hasFreeText && freeTextRows.contains(i)) {
				// The note is keyed by the alternative in the row above the name row.
				String row = rows.get(i - 1);
				code = question.getNote(row);
			} else {
				String row = rows.get(i);
				code = question.getHint(row);
			}
			if (code != null) {
				if (usedCodes.contains(code)) {
					SwingHelpers.showErrorDialog("Gleicher Codeplanwert",
							"<html>Der Codeplanwert <b>" + code
									+ "</b> ist doppelt vergeben, bitte beheben.</html>");
					return false;
				}
				usedCodes.add(code);
			}
		}
		return true;
	}

	@Override
	public JComponent createContent() {
		autoButton = GuiFactory
				.createButton(Messages.getString(
						"questorpro.questionpersp.codeplan.automatic.bt"));
		// The button must exist before updateAutoButton runs, so that method may only be called
		// after createContent.
		updateAutoButton();
		// Clears every hint and free-text note of the listed rows, then refreshes the table and
		// re-evaluates the button state.
		autoButton.addActionListener(event -> {
			stopEditing();
			for (int i = 0; i < rows.size(); i++) {
				if (hasFreeText && freeTextRows.contains(i)) {
					if (question.hasParent()) {
						question.getParentSettings().putNote(
								rows.get(i - 1), (String) null);
					} else {
						question.putNote(rows.get(i - 1), (String) null);
					}
				} else {
					if (question.hasParent()) {
						question.getParentSettings().setHint(
								rows.get(i), (String) null);
					} else {
						question.setHint(rows.get(i), (String) null);
					}
				}
			}
			tableModel.fireTableDataChanged();
			updateAutoButton();
		});

		ScrollablePanel midPanel = new ScrollablePanel(new LC().fill().wrapAfter(1));
		midPanel.add(autoButton, new CC().alignX("right"));
		midPanel.add(GuiFactory.createScrollPane(table), new CC().grow());
		return midPanel;
	}

	/**
	 * @return true if any code was given, false otherwise.
	 */
	private boolean hasAnyCode() {
		// Stops at the first row with a non-null code, reading notes for name rows and hints for
		// all other rows.
		for (int i = 0; i < rows.size(); i++) {
			if (hasFreeText && freeTextRows.contains(i)) {
				if (question.getNote(rows.get(i - 1)) != null) {
					return true;
				}
			} else if (question.getHint(rows.get(i)) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Enables the auto button if any code was given, otherwise disables it.
	 */
	void updateAutoButton() {
		// While no code exists the button is disabled and its tooltip carries the explanatory
		// message; otherwise the tooltip is removed.
		if (hasAnyCode()) {
			autoButton.setEnabled(true);
			autoButton.setToolTipText(null);
		} else {
			autoButton.setEnabled(false);
			autoButton.setToolTipText(Messages.getString(
					"questorpro.questionpersp.codeplan.automatic.tt"));
		}
	}
}
