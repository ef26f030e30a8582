/*
 * Table model for ChooseParticipantsStep that builds its column list once and caches it. The
 * selection tick column comes first, then the parent model's columns. The status and ID columns
 * for the owner's filter course follow when the database is not over capacity, and a completeness
 * column when the survey type requires assignment. It also reorders the view's columns so those
 * marked invisible come first.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import one.util.streamex.StreamEx;

class ParticipantTableModel extends ParticipantStatusTableModel
{
	private TableColumn2<?>[] cachedColumns;
	final ChooseParticipantsStep owner;

	ParticipantTableModel(ChooseParticipantsStep owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	protected boolean isSortable()
	{
		return false;
	}

	@Override
	protected int buildColumns()
	{
		return 4;
	}

	@Override
	protected List<TableColumn> getTableColumns(TableColumnModel columnModel)
	{
		// StreamEx filterBy keeps the columns whose isVisible is false, keyed by name; toMap
		// rejects duplicate names.
		Map<String, TableColumn2<?>> tableMap =
				StreamEx.of(getColumns()).filterBy(TableColumn2::isVisible, false).toMap(TableColumn2::getName3, Function.identity());
		List<TableColumn> tableColumnList = new ArrayList<TableColumn>();
		List<TableColumn> tableColumnListToAppend = new ArrayList<TableColumn>();
		for (int i = 0; i < columnModel.getColumnCount(); i++)
		{
			TableColumn tableColumn = columnModel.getColumn(i);
			// Matched columns go first and the rest follow, each group in model order.
			// SelectedColumn2 reports itself invisible, so the tick column leads.
			if (tableMap.get(String.valueOf(tableColumn.getIdentifier())) != null)
			{
				tableColumnList.add(tableColumn);
			}
			else
			{
				tableColumnListToAppend.add(tableColumn);
			}
		}
		return StreamEx.of(tableColumnList).append(tableColumnListToAppend).toList();
	}

	@Override
	public TableColumn2<?>[] getColumns()
	{
		// Built once; later changes to the survey type or capacity do not change the cached
		// columns.
		if (cachedColumns == null)
		{
			TableColumn2<?>[] parentColumns = super.getColumns();
			List<TableColumn2<?>> columnList = new ArrayList<TableColumn2<?>>(parentColumns.length + 1);
			columnList.add(owner.selectedColumn);
			columnList.addAll(Arrays.asList(parentColumns));
			Evaluation db = Application.getDatabase();
			if (!isOverCapacity(db, 4))
			{
				columnList.add(new ParticipationStatusColumn2(this, () -> owner.filterBox.getValue(), 0));
				columnList.add(new QuestionnaireIdColumn2(this, () -> owner.filterBox.getValue(), 0));
			}
			if (db.getSurveyType().requiresAssignment())
			{
				columnList.add(new CompletenessColumn(owner));
			}

			cachedColumns = new TableColumn2<?>[columnList.size()];

			for (int i = 0; i < columnList.size(); i++)
			{
				cachedColumns[i] = columnList.get(i);
			}
		}
		return cachedColumns;
	}
}
