package SourceFile;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TableModelEvent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * A panel to edit filter groups. The user can do this by checking some checkboxes.
 */
class FilterGroupDialog extends QuestionPanel3 {
	/**
	 * A list of the selections of this dialog. This is modified by user interaction.
	 */
	private List<boolean[]> selections;

	/**
	 * Is a mirror checkbox being updated? This value is switched on in these checkboxes to prevent them from reacting
	 * to events thus generated.
	 */
	private boolean mirrorUpdating;

	/**
	 * Are a lot of checkboxes being updated?
	 */
	private boolean bulkUpdating;

	/**
	 * The table mirrors selections: column c of the model corresponds to selections.get(c).
	 */
	private ColumnTable table;
	private Question2 question;

	protected FilterGroupDialog(final Question2 question,
			final List<boolean[]> currentSelections,
			final GroupingType groupingType, final ResultAggregator evaluator) {
		super(question, evaluator, groupingType == GroupingType.ONE_GROUP
				? "Bitte wählen Sie die Antworten aus, nach denen gefiltert werden soll. "
						+ "Mindestens eine Antwort muss gewählt sein."
				: "Bitte geben Sie für jede Antwort an, zu welcher Gruppe sie gehören soll. "
						+ "Jede Gruppe muss mindestens eine Antwort enthalten.");
		this.question = question;
		// Initialize the selections
		selections = new ArrayList<>();
		// Copies each array so the user's edits do not change the caller's selections until they
		// are accepted.
		currentSelections.forEach(sel -> selections.add(Arrays.copyOf(sel, sel.length)));
		// Set the shown columns and show the table
		ColumnMode shownColumns = groupingType == GroupingType.ONE_GROUP ? ColumnMode.ONE_COLUMN
				: groupingType == GroupingType.TWO_GROUPS ? ColumnMode.TWO_COLUMNS : ColumnMode.NONE;
		JPanel tablePanel = buildTable(shownColumns);
		((ColoredRenderer)renderer).setHighlightFilters(selections);
		// Select-all only makes sense with one group; with two groups an answer may not be in both
		// columns.
		if (groupingType == GroupingType.ONE_GROUP) {
			JButton buttonSelectAll = new JButton("Alle wählen");
			buttonSelectAll.addActionListener(a -> setAll(true, shownColumns));
			add(buttonSelectAll, new CC().split(2));
		}
		JButton buttonDeselectAll = new JButton("Alle abwählen");
		buttonDeselectAll.addActionListener(a -> setAll(false, shownColumns));
		add(buttonDeselectAll, new CC().wrap());
		add(tablePanel, new CC().grow());
	}

	/**
	 * Sets every cell in every column; bulkUpdating keeps the model listener from toggling each
	 * cell back, and the single refresh follows afterwards.
	 */
	private void setAll(boolean b, ColumnMode shownColumns) {
		bulkUpdating = true;
		for (int column = 0; column < selections.size(); ++column) {
			for (int i = 0; i < selections.get(column).length; ++i) {
				selections.get(column)[i] = b;
				table.getModel().setValueAt(b, i, column);
			}
		}
		bulkUpdating = false;
		refresh();
	}

	@Override
	protected HistogramRenderer3 createRenderer() {
		ColoredRenderer renderer = new ColoredRenderer(ChartStyles.getDefaultChartOptions(),
				QuestionPanel4.getDefaultFont());
		List<Color> highlightColors = new ArrayList<>();
		highlightColors.add(ChartStyles.colorOf("histogram.first.subset"));
		highlightColors.add(ChartStyles.colorOf("histogram.second.subset"));
		renderer.setHighlightColors(highlightColors);
		return renderer;
	}

	@Override
	protected List<boolean[]> getGroups() {
		// Without any selected answer there are no groups
		for (boolean[] sel : selections) {
			for (boolean b : sel) {
				if (b) {
					return selections;
				}
			}
		}
		return null;
	}

	private JPanel buildTable(ColumnMode shownColumns) {
		table = ColumnTable.createTableWithMarkers(data.buildTable(
				ColumnMode.ONE_COLUMN,
				ResetMode2.RESET,
				true, 60), question,
				data.createTableFor(question), shownColumns, panelWidth, selections);
		// The listener toggles the stored flag instead of reading the cell, so every UPDATE event
		// must stem from exactly one user click; programmatic writes are shielded by the two
		// flags.
		table.getModel().addTableModelListener(e -> {
			if (e.getType() == TableModelEvent.UPDATE && !mirrorUpdating
					&& !bulkUpdating) {
				// Are two rows being updated? Couldn't be
				if (e.getFirstRow() == e.getLastRow()) {
					if (shownColumns == ColumnMode.ONE_COLUMN && e.getColumn() == 0) {
						// Update our option
						selections.get(e.getColumn())[e.getFirstRow()] = !selections
								.get(e.getColumn())[e.getFirstRow()];
						refresh();
					} else if ((shownColumns == ColumnMode.TWO_COLUMNS && e.getColumn() == 0)
							|| e.getColumn() == 1) {
						// Update our option
						int activeColumn = e.getColumn();
						int passiveColumn = 1 - activeColumn;
						selections.get(activeColumn)[e.getFirstRow()] = !selections
								.get(activeColumn)[e.getFirstRow()];
						// Has the answer just been selected in this column?
						if (selections.get(activeColumn)[e.getFirstRow()]) {
							// Then it is deselected in the other column
							selections.get(passiveColumn)[e.getFirstRow()] = !selections
									.get(e
									.getColumn())[e.getFirstRow()];
							// mirrorUpdating stops this programmatic write from re-entering the
							// listener and toggling again.
							mirrorUpdating = true;
							table.getModel().setValueAt(
									selections.get(passiveColumn)[e.getFirstRow()],
									e.getFirstRow(),
									passiveColumn);
							mirrorUpdating = false;
						}
						refresh();
					}
				}
			}
		});
		// Place the table in a scroll pane
		JScrollPane pane = SwingHelpers.createScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// Favored height
		final int favHeight = 250;
		final Dimension scrollPaneDimension = new Dimension(panelWidth, favHeight);
		// Adjust size
		pane.setPreferredSize(scrollPaneDimension);
		ScrollablePanel result = new ScrollablePanel(new LC());
		result.add(pane, new CC().grow());
		return result;
	}

	private void refresh() {
		// Skipped during bulk updates; setAll refreshes once when it finishes.
		if (renderer instanceof ColoredRenderer && !bulkUpdating) {
			((ColoredRenderer)renderer).setHighlightFilters(selections);
			contentPanel.repaint();
		}
	}
}
