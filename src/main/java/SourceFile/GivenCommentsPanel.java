package SourceFile;

import de.talvano.common.Stuff;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

import net.miginfocom.layout.CC;

/**
 * A panel showing the given free-text comments for a question
 */
public class GivenCommentsPanel extends ScrollablePanel
		implements
		GroupSelectionListener,
		QuestionnaireFilterListener,
		QuestionView,
		DisplayController {
	/**
	 * Evaluator with all answers
	 */
	private final ResultAggregator comments;
	/**
	 * Table for the answers
	 */
	private final JTable table = new NonEditableTable();
	private boolean twoGroups;
	/**
	 * Which answers to display
	 */
	private QuestionnaireFilter answers;
	/**
	 * The question corresponding to this panel
	 */
	private FreeTextQuestion2 question;

	/**
	 * Create a new GivenCommentsPanel
	 * 
	 * @param question
	 *            the question it belongs to
	 * @param comments
	 *            the given comments
	 */
	public GivenCommentsPanel(FreeTextQuestion2 question, ResultAggregator comments) {
		super();
		this.question = question;
		this.comments = comments;
		this.setOpaque(false);
		// question text
		final JLabel questionLabel = new JLabel(HtmlTags.wrapHtml(question.toHtml(500)));
		// table with answer
		table.setOpaque(true);
		table.setBackground(ChartStyles.colorOf("question.bg"));
		// add question text and table to panel
		add(questionLabel, new CC().wrap());
		add(SwingHelpers.createScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), new CC().growX().pushX());
		// create the filter and refresh the table
		answers = new QuestionnaireFilter(GroupingType.ONE_GROUP, 0, null);
		refreshTable();
	}

	@Override
	public JComponent asComponent() {
		return this;
	}

	@Override
	public void onEvent(StatisticsModel evt) {
		// Nothing to do
	}

	@Override
	public void clear() {
		// Nothing to do
	}

	@Override
	public void refresh() {
		// Nothing to do
	}

	@Override
	public SurveyItem2 getQuestion() {
		return question;
	}

	@Override
	public void updateVisibility(boolean[] hidden) {
		// update visibility
		boolean visible = !question.isHidden();
		setVisible(visible);
	}

	@Override
	public void applyOptions(DisplayOptions state) {
		// refresh table
		refreshTable();
	}

	@Override
	public boolean isSupported(String flag) {
		return flag.equals("ddShowFreetextGroups") && twoGroups;
	}

	@Override
	public void onChange(QuestionnaireFilter parent) {
		// take this filter and register for changes
		parent.addListener(this);
		this.answers = parent;
		refreshTable();
	}

	@Override
	public void onQuestionUpdated(QuestionnaireFilter source, Question2 oldQuestion) {
		this.answers = source;
		refreshTable();
	}

	@Override
	public void onQuestionAdded(QuestionnaireFilter source, Question2 newQuestion) {
		// refresh
		this.answers = source;
		refreshTable();
	}

	@Override
	public void onQuestionRemoved(QuestionnaireFilter source, Question2 oldQuestion) {
		// refresh
		this.answers = source;
		refreshTable();
	}

	@Override
	public void onEditableChanged(QuestionnaireFilter source, boolean editable) {
		// refresh
		this.answers = source;
		refreshTable();
	}

	/**
	 * Refreshes the table using the current answer filter, the question, and the given comments.
	 */
	private void refreshTable() {
		// Recomputed on every refresh; isSupported and the export methods read this value.
		twoGroups = answers.getGroupingType() == GroupingType.TWO_GROUPS;
		DefaultTableModel tableModel;
		// create the new table model to be inserted
		if (twoGroups) {
			tableModel = new DefaultTableModel(new String[] { "Gruppe", "Gegebene Kommentare" }, 0);
			table.setModel(tableModel);
			// The table may not be laid out yet, so getWidth can be 0 and yield a negative
			// preferred width.
			table.getColumnModel().getColumn(0).setPreferredWidth(60);
			table.getColumnModel().getColumn(1).setPreferredWidth(table.getWidth() - 60);
			// Sorting is only offered with two groups, where sorting by group name groups the
			// comments.
			table.setRowSorter(new TableRowSorter<>(tableModel));
		} else {
			tableModel = new DefaultTableModel(new String[] { "Gegebene Kommentare" }, 0);
			table.setModel(tableModel);
			table.setRowSorter(null);
		}
		// add all text of the comments to the table
		for (AnswerStore comment : comments.getRecords()) {
			// A comment matching several groups is added once per group.
			for (int i = 0; i < answers.getGroupingType().getValue(); i++) {
				if (answers.matches(comment, i)) {
					final String textAnswer = comment.getTextAnswer(question);
					// Empty comments, as judged by Stuff.isEmptyText, are not listed.
					if (!Stuff.isEmptyText(textAnswer)) {
						if (twoGroups) {
							// Group 0 is labelled "Blau" and group 1 "Orange".
							tableModel.addRow(new String[] { i == 1 ? "Orange" : "Blau", textAnswer });
						} else {
							tableModel.addRow(new String[] { textAnswer });
						}
					}
				}
			}
		}
	}

	public boolean isTwoGroups() {
		return twoGroups;
	}

	public String[] getColumnNames() {
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		// The column count follows twoGroups, which must still match the model set by the last
		// refresh.
		if (isTwoGroups()) {
			return new String[] { model.getColumnName(0), model.getColumnName(1) };
		} else {
			return new String[] { model.getColumnName(0) };
		}
	}

	/**
	 * Returns column-major data: result[c][r] is row r of column c, in model order.
	 */
	public String[][] getGivenComments() {
		if (isTwoGroups()) {
			String[][] result = new String[2][];
			result[0] = getColumnValues(0);
			result[1] = getColumnValues(1);
			return result;
		} else {
			String[][] result = new String[1][];
			result[0] = getColumnValues(0);
			return result;
		}
	}

	private String[] getColumnValues(int column) {
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		String[] result = new String[model.getRowCount()];
		for (int i = 0; i < model.getRowCount(); i++) {
			// Reads the model, so the order is the insertion order, not a user-chosen sort order.
			result[i] = model.getValueAt(i, column).toString();
		}
		return result;
	}
}
