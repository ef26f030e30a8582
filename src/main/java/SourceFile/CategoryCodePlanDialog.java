/*
 * Lets the user assign a code plan value to each non-detached category of a question through a
 * two-column table. The constructor copies each category's variable name into codePlanValues and
 * into the categories list. The table model and columns read and write these package-private
 * fields, and row i stands for categories.get(i). Edits stay in the map until validateInput checks
 * them for duplicates, writes them back to the categories and marks the question changed. A null
 * value stands for a category without its own value, and the automatic button resets every value
 * to null.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.table.TableCellEditor;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Edits code plan values for the categories of either a multiple-choice question or a free-text
 * question. Exactly one of multipleChoiceQuestion and freeTextQuestion is non-null.
 */
public class CategoryCodePlanDialog extends ZensusDialog {

	private MultipleChoiceQuestion multipleChoiceQuestion;
	private FreeTextQuestion freeTextQuestion;
	/**
	 * LinkedHashMap keeps insertion order, which matches the categories list used for row lookups.
	 */
	Map<QuestionCategory, String> codePlanValues = new LinkedHashMap<>();
	List<QuestionCategory> categories = new ArrayList<>();
	CodePlanTableModel tableModel;
	CodePlanTable table;
	private ActionButton automaticButton;

	public CategoryCodePlanDialog(MultipleChoiceQuestion multipleChoiceQuestion) {
		super("Kategorien-Codeplan");
		this.multipleChoiceQuestion = multipleChoiceQuestion;
		for (QuestionCategory cat : multipleChoiceQuestion.getSubQuestions()) {
			if (cat.isDetached()) {
				continue;
			}
			codePlanValues.put(cat, cat.getVariableName());
			categories.add(cat);
		}
		// The model is created before the table because the table's renderer and editor lookups go
		// through dialog.tableModel.
		tableModel = new CodePlanTableModel(this);
		table = new CodePlanTable(this, tableModel);
	}
	
	public CategoryCodePlanDialog(FreeTextQuestion freeTextQuestion) {
		super("Kategorien-Codeplan");
		this.freeTextQuestion = freeTextQuestion;
		for (QuestionCategory cat : freeTextQuestion.getCodePlanCategories()) {
			if (cat.isDetached()) {
				continue;
			}
			codePlanValues.put(cat, cat.getVariableName());
			categories.add(cat);
		}
		tableModel = new CodePlanTableModel(this);
		table = new CodePlanTable(this, tableModel);
	}

	@Override
	public void onShow() {

	}

	@Override
	public String getName() {
		return "Codeplan für Kategorien";
	}

	@Override
	public String createTitle() {
		return getName();
	}

	private void stopEditing() {
		/**
		 * Remove cell editing to avoid not observing last edit from table
		 */
		if (table.isEditing()) {
			TableCellEditor cellEditor = table.getCellEditor();
			if (cellEditor != null) {
				cellEditor.stopCellEditing();
			}
		}
	}

	@Override
	public void cancel() {
		// An open edit is first committed into codePlanValues; because only validateInput writes
		// to the categories, cancelling still discards it.
		stopEditing();
		super.cancel();
	}

	@Override
	public boolean validateInput() {
		stopEditing();
		// Null values are skipped, so several categories may lack a value, but equal non-null
		// values fail. Example: A, null, A stops at the second A, and nothing is written back.
		Set<String> used = new HashSet<>();
		for (String val : codePlanValues.values()) {
			if (val == null) {
				continue;
			}
			
			if (used.contains(val)) {
				SwingHelpers.showErrorDialog("Gleicher Codeplanwert", "<html>Der Codeplanwert <b>" + val + "</b> ist doppelt vergeben, bitte beheben.</html>");
				return false;
			}
			used.add(val);
		}
		// All entries, nulls included, are written only after the whole map has passed the
		// duplicate check.
		for (Entry<QuestionCategory, String> entry : codePlanValues.entrySet()) {
			entry.getKey().setVariableName(entry.getValue());
		}
		if (multipleChoiceQuestion != null) {
			multipleChoiceQuestion.markChanged();
		}
		else {
			freeTextQuestion.markChanged();
		}
		return true;
	}

	@Override
	public JComponent createContent() {
		automaticButton = GuiFactory.createButton(Messages.getString("questorpro.questionpersp.codeplan.automatic.bt"));
		// Sets the initial state: with no value at all the button is disabled and shows a tooltip
		// instead.
		updateAutomaticButton();
		automaticButton.addActionListener(e -> {
			stopEditing();
			// Clears every value to null, then redraws the table; the button is disabled
			// afterwards because no value is left.
			for (Entry<QuestionCategory, String> entry : codePlanValues.entrySet()) {
				entry.setValue(null);
			}
			tableModel.fireTableDataChanged();
			updateAutomaticButton();
		});

		ScrollablePanel panel = new ScrollablePanel(new LC().fill().wrapAfter(1));
		panel.add(automaticButton, new CC().alignX("right"));
		panel.add(GuiFactory.createScrollPane((Component) table), new CC().grow());
		return panel;
	}

	private boolean hasAnyValue() {
		for (String val : codePlanValues.values()) {
			if (val != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Package-private because CodePlanValueColumn calls it after each stored edit.
	 */
	void updateAutomaticButton() {
		if (hasAnyValue()) {
			automaticButton.setEnabled(true);
			automaticButton.setToolTipText(null);
		}
		else {
			automaticButton.setEnabled(false);
			automaticButton.setToolTipText(Messages.getString("questorpro.questionpersp.codeplan.automatic.tt"));
		}
	}

}
