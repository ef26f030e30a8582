/*
 * Edits up to five filter rows for one question block, each row made of a question choice, a
 * filter type, two answer panels, a range editor, a date editor and a conjunction dropdown.
 * setQuestion or setQuestionAndSelections must run before the dialog is shown, because onShow,
 * refreshFilterBoxes and applyFilters all read the question. Widget changes reach valueChanged,
 * which rebuilds the block's filters from the rows in applyFilters and then redraws the rows from
 * those filters in refreshFilterBoxes. The updatingBoxes flag is cleared while the dialog writes
 * its own widgets, so that this round trip does not feed back into itself. A snapshot of the
 * filters is taken on show and restored on cancel.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Dialog which allows to edit up to five filter questions and their options for a {@link QuestionBlock2}.
 */
public class FilterQuestionDialog extends ZensusDialog implements ValueChangeListener {
	private static final Logger logger = Logger.getLogger(FilterQuestionDialog.class.getName());

	/**
	 * Snapshot of the block's filters held while the dialog is open. Null means none is held, so
	 * onShow takes a new one; cancel restores it and then clears it.
	 */
	private List<FilterQuestion> savedFilters = null;
	/**
	 * Questions queued for the question boxes after the next refresh; refreshFilterBoxes removes
	 * them from the front as it places them.
	 */
	private List<AbstractQuestion> pendingSelections = new ArrayList<>();
	/**
	 * True while refreshFilterBoxes places queued selections, so a nested refresh reached through
	 * applyFilters does not start the queue again.
	 */
	private boolean applyingSelection = false;
	private QuestionBlock2 question;

	/**
	 * Package-private because FilterTypeHelp reads a row's current selection from it.
	 */
	List<QuestionChoiceComboBox> filterQuestionBoxes;
	private List<FilterTypeComboBox> filterTypeBoxes;
	private List<AnswerOptionsPanel> firstAnswerBoxes;
	private List<AnswerOptionsPanel> secondAnswerBoxes;
	private List<NumberRangesPanel> rangeEditors;
	private List<DateFilterEditor> dateEditors;
	private List<FilterTypeComboBox2> filterDropdowns;
	
	/**
	 * Cleared while the dialog itself fills or reads the rows; valueChanged and the first
	 * conjunction dropdown's listener do nothing while it is false.
	 */
	private boolean updatingBoxes = true;

	/**
	 * The question and the blocks affected by its filters
	 */
	private final HashSet<Item> selectedQuestions = new HashSet<>();

	private List<AbstractQuestion> availableQuestions; //candidates for filter questions
	/**
	 * Passed to FilterEditor2.readFilter as each row's previous question when the filters are
	 * rebuilt.
	 */
	private ArrayList<AbstractQuestion> previousQuestions; //filter question of each row as last shown
	
	public FilterQuestionDialog() {
		build();
	}

	@Override
	public JComponent createContent() {
		// Every list gets one entry per row, five in all, and index i of each list belongs to row
		// i.
		filterQuestionBoxes = new ArrayList<>(5);
		filterTypeBoxes = new ArrayList<>(5);
		firstAnswerBoxes = new ArrayList<>(5);
		secondAnswerBoxes = new ArrayList<>(5);

		rangeEditors = new ArrayList<>(5);
		dateEditors = new ArrayList<>(5);
		filterDropdowns = new ArrayList<>(5);

		previousQuestions = new ArrayList<>(5);

		for (int i = 0; i < 5; i++) {
			filterQuestionBoxes.add(new QuestionChoiceComboBox(this));

			firstAnswerBoxes.add(new AnswerOptionsPanel(null));
			secondAnswerBoxes.add(new AnswerOptionsPanel(null));

			rangeEditors.add(new NumberRangesPanel(this));
			dateEditors.add(new DateFilterEditor(this));

			FilterTypeComboBox filterTypeBox = new FilterTypeComboBox(null);
			filterTypeBoxes.add(filterTypeBox);
			// Any change of a filter type rebuilds the filters through valueChanged.
			filterTypeBox.addActionListener(event -> valueChanged());

			FilterTypeComboBox2 filterDropdown = new FilterTypeComboBox2(null);

			if (i == 0) {
				// the first conjunction is applied to all following rows
				filterDropdown.addActionListener(event -> {
					// Skipped while the dialog fills the rows itself, so redrawing row 0 does not
					// overwrite the other dropdowns.
					if (!updatingBoxes) {
						return;
					}
					int selectedIndex = filterDropdown.getSelectedIndex();
					for (int index = 1; index < filterDropdowns.size(); index++) {
						FilterTypeComboBox2 otherDropdown = filterDropdowns.get(index);
						// Dropdowns with at most one item keep their selection; e.g. choosing
						// index 1 in row 0 sets index 1 only in later rows that offer a choice.
						if (otherDropdown.getItemCount() > 1) {
							otherDropdown.setSelectedIndex(selectedIndex);
						}
					}
				});
			} else {
				// Only the first dropdown can be edited; the others follow it.
				filterDropdown.setEnabled(false);
			}
			filterDropdowns.add(filterDropdown);
			
			// Each row starts with no previous question.
			previousQuestions.add(null);
		}

		// Two-column grid: the label and help button share the first cell through split(2), the
		// field fills the second, and the grid wraps after two cells.
		MigPanel panel = new MigPanel(new LC().wrapAfter(2));
		CC topAlign = new CC().alignY("top");
		CC labelConstraint = new CC().alignY("top").split(2);
		CC spanConstraint = new CC().spanX(2).growX();
		CC helpConstraint = new CC().alignX("right");
		CC fieldConstraint = new CC().growX();
		CC growConstraint = new CC().growX().growY();
		// The answer area grows and is 100 minimum, 200 preferred and 300 maximum pixels high.
		CC blockConstraint = new CC().grow().pushX().height("100:200:300"); 

		panel.add(GuiFactory.createLabel2("Filterfrage #1"), labelConstraint);
		panel.add(GuiFactory.createHelpButtonFor(Messages.getString("filterquestion.help.title"), //$NON-NLS-1$
				results -> FilterEditor2.getQuestionHelp(FilterHelpTopic.QUESTION_BLOCK_FILTER_EDITOR_POPUP_FIRST_QUESTION)), helpConstraint);
		panel.add(filterQuestionBoxes.get(0), fieldConstraint);

		panel.add(GuiFactory.createLabel2("Filtertyp #1"), labelConstraint);
		// The help text is built from the question selected in row 0 at the time the lambda runs.
		panel.add(GuiFactory.createHelpButtonFor(Messages.getString("filtertype.help.title"), //$NON-NLS-1$
				results -> FilterEditor2.getFilterTypeHelp(filterQuestionBoxes.get(0).calculateWidth().getType())), 
				helpConstraint);
		panel.add(filterTypeBoxes.get(0), fieldConstraint);

		panel.add(GuiFactory.createLabel2("Antworten #1"), topAlign);

		MigPanel answersPanel = new MigPanel(new LC().wrapAfter(1).insetsAll("0").fill());
		// hideMode(3) takes invisible editors out of the layout, so hidden answer editors take no
		// space.
		answersPanel.add(firstAnswerBoxes.get(0).getComponent(), growConstraint.hideMode(3));
		answersPanel.add(secondAnswerBoxes.get(0).getComponent(), growConstraint.hideMode(3));
		answersPanel.add(rangeEditors.get(0).getComponent(), growConstraint.hideMode(3));
		answersPanel.add(dateEditors.get(0).getComponent(), growConstraint.hideMode(3));
		panel.add(answersPanel, blockConstraint);
		
		// Rows 2 to 5. Each is preceded by the conjunction dropdown of the row before it, so the
		// dropdown above row 2 is the first, editable one.
		for (int i = 1; i < 5; i++) {
			panel.add(filterDropdowns.get(i - 1), spanConstraint);
			
			panel.add(GuiFactory.createLabel2("Filterfrage #" + (i + 1)), labelConstraint);
			panel.add(GuiFactory.createHelpButtonFor(Messages.getString("filterquestion.help.title"), //$NON-NLS-1$
					results -> FilterEditor2.getQuestionHelp(FilterHelpTopic.QUESTION_BLOCK_FILTER_EDITOR_POPUP_NEXT_QUESTIONS)), helpConstraint );
			panel.add(filterQuestionBoxes.get(i), fieldConstraint);

			panel.add(GuiFactory.createLabel2("Filtertyp #" + (i + 1)), labelConstraint);
			// Rows after the first use FilterTypeHelp bound to their index, which reads that row's
			// current question choice.
			panel.add(GuiFactory.createHelpButtonFor(Messages.getString("filtertype.help.title"), //$NON-NLS-1$
					new FilterTypeHelp(this, i)), helpConstraint);
			panel.add(filterTypeBoxes.get(i), fieldConstraint);

			panel.add(GuiFactory.createLabel2("Antworten #" + (i + 1)), topAlign);
			MigPanel loopAnswersPanel = new MigPanel(new LC().wrapAfter(1).insetsAll("0").fill());
			loopAnswersPanel.add(firstAnswerBoxes.get(i).getComponent(), growConstraint.hideMode(3));
			loopAnswersPanel.add(secondAnswerBoxes.get(i).getComponent(), growConstraint.hideMode(3));
			loopAnswersPanel.add(rangeEditors.get(i).getComponent(), growConstraint.hideMode(3));
			loopAnswersPanel.add(dateEditors.get(i).getComponent(), growConstraint.hideMode(3));
			panel.add(loopAnswersPanel, blockConstraint);
		}
		return panel;
	}

	@Override
	public String createTitle() {
		return "Filterfragen";
	}

	@Override
	public void submit() {
		super.submit();
		// After a submit that closes the dialog, the snapshot is dropped so the next showing takes
		// a fresh one.
		if (!isVisible()) {
			savedFilters = null;
		}
	}

	@Override
	public boolean validateInput() {
		// Rows without a filter type are skipped. The first failing row ends the check, and only
		// the ONEOFEACH case shows an error dialog.
		for (int i = 0; i < 5; i++) {
			FilterType matchMode = filterTypeBoxes.get(i).getSelectedFilterType();
			if (matchMode != null) {
				// Returns false when a range or date is missing.
				if (matchMode == FilterType.ONEOFRANGES) {
					if (rangeEditors.get(i).getRange() == null) {
						return false;
					}
				} else if (matchMode == FilterType.DATE) {
					if (dateEditors.get(i).getDate() == null) {
						return false;
					}
				} else if (matchMode == FilterType.ONEOFEACH && (
						firstAnswerBoxes.get(i).getSelectedValues().size() == 0
						|| secondAnswerBoxes.get(i).getSelectedValues().size() == 0)) {
					GuiFactory.showErrorDialog(
							Messages.getString("filtertype.oneofeach.error", FilterType.ONEOFEACH.getTitle()));
					return false;
				}
			}
		}

		// On success the block's current editable blocks join the related set that
		// getRelatedQuestions hands out.
		selectedQuestions.addAll(question.getEditableBlocks());
		return true;
	}

	@Override
	public void cancel() {
		// Blocks are collected before the restore, so those affected by the discarded filters stay
		// in the related set.
		selectedQuestions.addAll(question.getEditableBlocks());
		question.restoreSnapshot(savedFilters);
		savedFilters = null;
		super.cancel();
	}

	/**
	 * @return not null
	 */
	protected HashSet<Item> getRelatedQuestions() {
		// Returns the live set, so later validate or cancel calls add to what a caller already
		// holds.
		return selectedQuestions;
	}

	@Override
	public void onShow() {
		refreshFilterBoxes();
		// A snapshot is taken only when none is held, so one from setQuestionAndSelections or an
		// earlier showing survives.
		if (savedFilters == null) {
			savedFilters = question.createSnapshot();
		}
	}
	
	/**
	 * Sets the question, for which filters shall be defined
	 * @param question not null
	 */
	public void setQuestion(QuestionBlock2 question) {
		this.question = question;
		// The related set restarts with the block and its current editable blocks.
		selectedQuestions.clear();
		selectedQuestions.add(question);
		selectedQuestions.addAll(question.getEditableBlocks());
		availableQuestions = FilterEditor2.collectFilterQuestions(question);
	}

	/**
	 * Refreshes all filter rows from the filters of the current question and applies pending selections
	 */
	protected void refreshFilterBoxes() {
		// Suppresses valueChanged and the conjunction listener while the rows are rewritten.
		updatingBoxes = false;

		int count = question.getFilterCount();
		List<Item> blocks = question.getEditableBlocks();

		// A row is offered enabled only if the row before it holds a filter; row 0 counts as
		// having a filled predecessor.
		boolean previousFilled = true;
		for (int i = 0; i < filterQuestionBoxes.size(); i++) {
			FilterConjunction conjunction = null;
			if (i > 0) {
				// Rows after the first show the conjunction chosen in row 0.
				conjunction = filterDropdowns.get(0).calculateWidth();
			}
			// The candidates are availableQuestions minus the editable blocks other than this
			// row's own filter question, so a block used elsewhere is not offered while the row
			// keeps its own.
			List<AbstractQuestion> availableList = new ArrayList<>(availableQuestions);
			
			
			FilterQuestion filter = question.getFilterQuestion(i);
			List<Item> otherBlocks = new ArrayList<>(blocks);
			if (filter != null) {
				AbstractQuestion element = filter.getQuestion();
				otherBlocks.remove(element);
				previousQuestions.set(i, element);
			} else {
				previousQuestions.set(i, null);
			}
			availableList.removeAll(otherBlocks);

			// Flags derived from count: with two filters, i > count holds for rows 3 and 4, and i
			// == count || i == count - 1 holds for rows 1 and 2.
			FilterEditor2.showFilter(filter, filterQuestionBoxes.get(i), filterDropdowns.get(i), 
					filterTypeBoxes.get(i), firstAnswerBoxes.get(i), secondAnswerBoxes.get(i),
					rangeEditors.get(i), dateEditors.get(i), availableList, enabled && previousFilled, 
					i > count, 
					i == count || i == count - 1, 
					false, 
					i == 0, !availableQuestions.isEmpty(), conjunction);
			previousFilled = filter != null;
		}
		updatingBoxes = true;
		// Queued selections are placed after updatingBoxes is restored, so a placement that
		// reaches valueChanged rebuilds the filters.
		if (pendingSelections.size() > 0 && !applyingSelection) {
			boolean firstOnly = false;
			// With exactly one queued question, it goes to the first row whose box is at index 0,
			// and rows skipped before it stay unchanged. With several, they fill rows from row 0
			// in order.
			if (pendingSelections.size() == 1) {
				firstOnly = true;
			}
			applyingSelection = true;
			for (int i = 0; i < filterQuestionBoxes.size(); i++) {
				if (pendingSelections.size() > 0) {
					if (firstOnly && filterQuestionBoxes.get(i).getSelectedIndex() != 0) {
						continue;
					}
					filterQuestionBoxes.get(i).setSelectedItem(pendingSelections.remove(0));
				} else {
					// Once the queue is empty, every later row is set to index 0; e.g. two queued
					// questions fill rows 0 and 1, and rows 2 to 4 get index 0.
					filterQuestionBoxes.get(i).setSelectedIndex(0);
				}
			}
			applyingSelection = false;
		}
	}

	/**
	 * Sets a new question and queues questions to be selected in the filter question boxes.
	 * Takes a snapshot of the filters of the question.
	 * @param question
	 * @param selections
	 */
	public void setQuestionAndSelections(QuestionBlock2 question, List<AbstractQuestion> selections) {
		setQuestion(question);
		// Taken here, before onShow's refresh places the queued selections; onShow keeps it
		// because it is not null.
		savedFilters = this.question.createSnapshot();
		pendingSelections.clear();
		pendingSelections.addAll(selections);
	}

	protected HashSet<Item> applyFilters() {
		logger.log(Level.FINE, "isenabled: " + enabled);
		// When disabled, nothing is rebuilt and callers get null instead of the related set.
		if (!enabled) {
			return null;
		}
		LogUtil.logList(question.getEditableBlocks(), logger, "filterQuestionQuestions");
		LogUtil.logList(previousQuestions, logger, "previousQuestions");
		updatingBoxes = false;
		// All filters are cleared and rebuilt from the five rows, so the rows alone define the new
		// filter list.
		question.clearFilters();

		for (int i = 0; i < filterQuestionBoxes.size(); i++) {
			FilterConjunction conjunction = null;
			if (i > 0) {
				conjunction = filterDropdowns.get(0).calculateWidth();
			}
			FilterQuestion filter = FilterEditor2.readFilter(previousQuestions.get(i), 
					filterQuestionBoxes.get(i), filterDropdowns.get(i), filterTypeBoxes.get(i), 
					firstAnswerBoxes.get(i), secondAnswerBoxes.get(i), rangeEditors.get(i), dateEditors.get(i),
					conjunction);
			
			logger.log(Level.FINE, "filterQ #" + i + ": " + filter);
			// Rows without a chosen question add nothing.
			if (filter != null && filter.getQuestion() != null) {
				question.addFilter(filter);
			}
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "count: " + question.getFilterCount());
		}
		LogUtil.logList(question.getEditableBlocks(), logger, "filterQuestionQuestions");
		LogUtil.logList(previousQuestions, logger, "previousQuestions");

		// Redraws the rows from the rebuilt filters, which updates which rows are enabled and what
		// each row offers.
		refreshFilterBoxes();
		updatingBoxes = true;
		return selectedQuestions;
	}
	
	
	/**
	 * Defaults to false, so applyFilters does nothing until setEnabled(true). It also gates row
	 * enabling in refreshFilterBoxes.
	 */
	private boolean enabled;

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void valueChanged() {
		logger.log(Level.FINE, "notify: " + updatingBoxes);
		logger.log(Level.FINE, "current: " + question);
		// Changes made while the dialog writes the rows, or before a question is set, are ignored.
		if (updatingBoxes && question != null) {
			applyFilters();
		}
	}

}
