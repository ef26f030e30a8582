/*
 * Shows participants in a table whose tick column is backed by the shared selectedParticipants
 * list, which SelectedColumn2 reads and writes row by row. Four methods change that list in bulk:
 * two add or remove every visible row, and two add or remove the rows highlighted in the table.
 * Each ends with refreshView so the table shows the new state. The table model is built lazily on
 * first use through the overridable createTableModel. A course filter box appears in the header
 * only for databases not over capacity, and changing it refreshes the table data.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChooseParticipantsStep extends SelectionButtonsPanel
{
	/**
	 * Capacity limit for the filter box. ParticipantTableModel checks the same limit of 4 before
	 * adding the columns that read filterBox, so both checks must agree or those columns would
	 * read a box that was never created.
	 */
	private final int rowLimit = 4;
	/**
	 * Live selection list shared with SelectedColumn2. The bulk adds and the column check contains
	 * before adding, so they never add a participant twice.
	 */
	final List<Participant> selectedParticipants = new ArrayList<Participant>();
	final SelectedColumn2 selectedColumn = new SelectedColumn2(this);
	@Nullable private ParticipantTableModel2 tableModel;
	protected ValueComboBox<Course> filterBox;

	public ChooseParticipantsStep()
	{
		super(false);
		initView();
	}

	@Override
	protected ScrollablePanel createHeader2(Color color)
	{
		ScrollablePanel sp = super.createHeader2(color);
		applyMinimumWidth(sp);
		if (!ParticipantStatusTableModel.isOverCapacity(Application.getDatabase(), rowLimit))
		{
			filterBox = new ParticipantFilterBox(this);
			filterBox.addActionListener(event -> getTableModel().fireTableDataChanged());
			sp.add(ComponentFactory.createLabel2(Course.getTermName() + " f\u00fcr die Spalten Teilnahmestatus und Bogen-ID"), new CC().spanX().split(2).gapAfter("rel"));
			sp.add(filterBox, new CC().gapBottom("unrel"));
		}
		return sp;
	}

	/**
	 * Example: a 1280-pixel-wide screen gets a minimum width of 1024 and a 900-pixel one gets 800;
	 * at 800 or less no minimum is set.
	 */
	private void applyMinimumWidth(ScrollablePanel sp)
	{
		int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
		if (screenWidth > 1024) sp.setMinimumSize(new Dimension(1024, 0));
		else if (screenWidth > 800) sp.setMinimumSize(new Dimension(800, 0));
	}

	@Override
	protected String getClassKey()
	{
		return "ChooseParticipantsStepTableView";
	}

	@Override
	public void onEntered()
	{

		// Adds all visible rows; participants already selected are skipped so none appears twice.
		List<Participant> visibleParticipants = getVisibleItems();
		for (Participant p : visibleParticipants)
		{
			if (!selectedParticipants.contains(p)) selectedParticipants.add(p);
		}
		refreshView();
	}

	@Override
	public void createComponent()
	{
		List<Participant> visibleParticipants = getVisibleItems();
		selectedParticipants.removeAll(visibleParticipants);
		refreshView();
	}

	@Override
	public void getLayoutConstraints()
	{
		for (Participant p : createTable())
		{
			if (!selectedParticipants.contains(p)) selectedParticipants.add(p);
		}
		refreshView();
	}

	@Override
	public void getErrorMessage2()
	{
		List<Participant> selectedItems = createTable();
		selectedParticipants.removeAll(selectedItems);
		refreshView();

	}


	/**
	 * Replaces the whole selection by copying the given elements into the own list, so later
	 * changes to the passed list do not affect it.
	 */
	public void setParticipants(List<Participant> participants)
	{
		selectedParticipants.clear();
		selectedParticipants.addAll(participants);
		refreshView();
	}

	/**
	 * Collects the highlighted table rows: a single row comes from getSelection, several come from
	 * getSelectedItems, and no highlight gives an empty, modifiable list.
	 */
	private List<Participant> createTable()
	{

		if (table.getSelectedRow() >= 0)
		{
			if (table.getSelectedRowCount() == 1)
			{
				List<Participant> partList = new ArrayList<Participant>();
				partList.add((Participant) getSelection());
				return partList;
			}
			else
			{
				return getSelectedItems();
			}

		}
		else
		{
			return new ArrayList<Participant>();
		}
	}


	/**
	 * Must run after each change to selectedParticipants so the tick column and the reloaded table
	 * match the list.
	 */
	public void refreshView()
	{
		// Sync the selection column with the selected participants
		for (int i = 0; i < getTableModel().getRowCount(); i++)
		{
			Participant p = getTableModel().getParticipant(i);
			selectedColumn.setSelected(selectedParticipants.contains(p), i);
		}

		reload2();
	}


	public JComponent createView()
	{
		JComponent panel = createContent();
		panel.setPreferredSize(new Dimension(600, 400));
		return panel;
	}

	@Override
	protected boolean supportsSearch()
	{
		return false;
	}

	@Override
	protected boolean hasSearchPanel()
	{
		return true;
	}

	@Override
	protected List<TableColumn2<?>> getSearchFilters()
	{
		List<TableColumn2<?>> searchFilters = new ArrayList<TableColumn2<?>>(1);
		searchFilters.add(selectedColumn);
		return searchFilters;
	}

	@Override
	protected AbstractModelEditor<Participant> getTitle()
	{
		return null;
	}

	@Override
	protected List<ObservableTab<Participant>> onEnter()
	{
		return null;
	}

	/**
	 * Returns the live list, not a copy, so callers that modify it change the selection directly.
	 */
	public List<Participant> getParticipantList()
	{
		return selectedParticipants;
	}

	public ParticipantTableModel2 getTableModel()
	{
		if (tableModel == null)
		{
			tableModel = createTableModel();
		}
		return tableModel;
	}

	protected ParticipantTableModel2 createTableModel()
	{
		return new ParticipantTableModel(this);
	}

	/**
	 * Empty hooks for subclasses, reached through setData and showItem respectively.
	 */
	protected void onParticipantAdded(@NotNull Participant p)
	{
	}

	protected void onParticipantRemoved(@NotNull Participant p)
	{
	}

	@Override
	public void getHeaderText()
	{
		getTableModel().applyColumnWidths(Participant.getAll(Application.getDatabase()));
	}

	@Override
	protected String isShowErrorDialog()
	{
		return null;
	}

	@Override
	public String getFinishError()
	{
		return null;
	}

	@Override
	public String getAction()
	{
		return null;
	}

	@Override
	public String getIconName()
	{
		return null;
	}

	/**
	 * In the category survey types, where participants have selected surveys, the selection column
	 * only lets participants with selected surveys be ticked.
	 */
	boolean isEnabledByConfig()
	{
		return (Application.getDatabase().getSurveyType().isCategorized());
	}

	@Override
	protected void showItem(@NotNull Object item)
	{
		onParticipantRemoved((Participant) item);
	}

	@Override
	protected void setData(@NotNull Object item)
	{
		onParticipantAdded((Participant) item);
	}

	@Override
	public AbstractDataTableModel onLeave()
	{
		return getTableModel();
	}

}
