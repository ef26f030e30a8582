package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

/**
 * Participant table whose columns depend on the database's participant type, plus the free
 * category columns and any columns a subclass adds.
 */
public class ParticipantTableModel2 extends FilteredTableModel
{
	/**
	 * Reused rather than replaced, so the list reference handed out by getItems stays valid.
	 */
	private List<Participant> participants;
	/**
	 * Kept separately from participants.size() and updated only in applyColumnWidths.
	 */
	private int rowCount;
	protected ArrayList<TableColumn2<?>> baseColumns;

	/** columns for the free category labels of the project */
	protected ArrayList<TableColumn2<?>> categoryColumns;
	
	/** extra columns filled by subclasses in mergeColumns */
	private ArrayList<TableColumn2<?>> extraColumns;

	/**
	 * Combined column array in a fixed order: base columns, then category columns, then extra
	 * columns.
	 */
	private TableColumn2<?>[] columns6;
	/**
	 * Columns that did not exist before the last build; refreshColumns hides them and then clears
	 * the list.
	 */
	private ArrayList<TableColumn2<?>> pendingColumns;


	/** type of participants the current set of columns was built for */
	private ParticipantType projectType;

	private boolean sortingEnabled = true;

	/** Whether subclasses may add their extra columns in mergeColumns. */
	private boolean showExtraColumns = true;

	/** Whether the rows are archived participants; the rows themselves come through setItems. */
	private boolean archived;

	protected ParticipantTableModel2()
	{
		participants = new ArrayList<Participant>();
	}

	@Override
	protected List<Participant> getItems()
	{
		return participants;
	}

	@Override
	protected String getConfigName() {
		
		return "de.talvano.zensus.gui.views.TableModelParticipant";
	}

	/**
	 * replace the participants and update the rowcount for performance
	 */
	public void applyColumnWidths(List participantsList2)
	{

		// Copies the elements, so later changes to the caller's list do not reach the table.
		participants.clear();
		participants.addAll(participantsList2);
		// Must stay equal to participants.size(), because getRowCount returns this cached value.
		rowCount = participantsList2.size();
		fireTableDataChanged();
	}

	/**
	 * Shows the given participants, as the pages load them; those without a key are dropped first,
	 * see FilteredTableModel. The inherited {@code setItems(Collection)} is the selection step of
	 * {@code BasePanel.restoreRowSelection}.
	 */
	public void setItems(List items)
	{
		super.setItems(items);
		applyColumnWidths(new ArrayList<Participant>(items));
	}

	@Override
	public TableColumn2<?>[] getColumns()
	{
		// lazily create the column lists on first call
		if (columns6 == null)
		{
			// All lists have to exist before buildColumns runs, because it clears and fills them.
			baseColumns = new ArrayList<>(12);
			categoryColumns = new ArrayList<>(5);
			extraColumns = new ArrayList<>();
			pendingColumns = new ArrayList<>(5);

			buildColumns();
			// The first build's columns are not new: the saved column selection shows or hides them.
			pendingColumns.clear();
		}
		return columns6;
	}


	protected void refreshColumns()
	{
		buildColumns();
		
		// The column model is rebuilt before hiding, so the new columns can be found in it.
		applyConfiguration();

		// hide columns that were newly added
		for (TableColumn2 column:pendingColumns) {
			setColumnVisible(column, false);
		}
		pendingColumns.clear();

		// Structure change is fired only after the new columns are hidden.
		fireTableStructureChanged();
	}

	private void buildColumns()
	{
		Evaluation evaluation = Application.getDatabase();
		ParticipantType type = evaluation.getParticipantType();

		// Base columns are rebuilt when the type changes; for a known subtype they are rebuilt on
		// every call, because its columns depend on which fields are enabled. The column config is
		// keyed by type, for example the config name followed by "." and the type's db id.
		if (projectType != type || projectType.isKnownSubtype())
		{
			projectType = type;
			config = new ColumnConfig(getConfigName() + '.' + projectType.getDbId());

			addColumnsForType(type);
		}

		// Snapshot of the previous category columns. A column that appears in old is not treated
		// as new and so keeps its visibility.
		ArrayList old = new ArrayList(categoryColumns);
		categoryColumns.clear();

		addCategoryColumns(evaluation);


		if (showExtraColumns) {
			mergeColumns(old, extraColumns);
		}
		
		// refresh column array
		int length1 = baseColumns.size();
		int length2 = categoryColumns.size();
		int nextColumn = extraColumns.size();
		// Example: 3 base, 2 category and 1 extra column give an array of length 6.
		columns6 = new TableColumn2[length1 + length2 + nextColumn];
		// The base columns fill indexes 0 to length1-1 of the presized array, and the other slots
		// are filled below.
		columns6 = baseColumns.toArray(columns6);
		
		for (int i = 0; i < categoryColumns.size(); i++)
		{
			TableColumn2<?> column = categoryColumns.get(i);
			columns6[length1 + i] = column;
			// contains relies on equals; for CategoryColumn6, hashCode uses only the category
			// name.
			if (!old.contains(column)) {
				pendingColumns.add(column);
			}
		}
		
		for (int i = 0; i < nextColumn; i++)
		{
			// old holds only category columns, so every extra column is treated as new and hidden
			// on each refresh.
			TableColumn2 column = (TableColumn2) extraColumns.get(i);
			columns6[length1 + length2 + i] = column;
			if (!old.contains(column)) {
				pendingColumns.add(column);
			}
		}

	}

	protected void addCategoryColumns(Evaluation evaluation) {
		// Free categories are numbered 1 to 5. The column whose number matches the selected
		// category gets the category editor.
		int selectedIndex = evaluation.getCategoryIndex(evaluation.getSelectedCategory());
		for (int i = 0; i < 5; i++)
		{
			// A null label means the category is unused, and no column is created for it.
			String categoryName = Participant.getFreeLabel(i + 1, evaluation);
			if (categoryName != null)
			{
				CategoryColumn6 columnForCategory = new CategoryColumn6(this, i + 1, categoryName, i + 1 == selectedIndex, true);
				categoryColumns.add(columnForCategory);
			}
		}
	}

	protected void addColumnsForType( ParticipantType type) {
		// Cleared first, so a rebuild never keeps columns from the previous type.
		baseColumns.clear();
		if (type == ParticipantType.ANONYMOUS_NOGROUPS)
		{
			// no base columns
		} else if (type == ParticipantType.ANONYMOUS_GROUPS)
		{
			baseColumns.add(new PseudonymColumn3(this));
			baseColumns.add(new GroupNameColumn(this));
			baseColumns.add(new ShortLinkColumn2(this));
		} else if (type == ParticipantType.PSEUDONYMOUS)
		{
			baseColumns.add(new PseudonymColumn3(this));
			baseColumns.add(new ShortLinkColumn2(this));

			if (Initializer.isFeatureAllowed(Feature.APP_CONNECTOR)) {
				baseColumns.add(new PushIdColumn(this));
			}

		} else if (type.isKnownSubtype())
		{
			baseColumns.add(new PseudonymColumn3(this));
			baseColumns.add(new ShortLinkColumn2(this));

			if (Initializer.isFeatureAllowed(Feature.APP_CONNECTOR)) {
				baseColumns.add(new PushIdColumn(this));
			}

			if (ParticipantField.SALUTATION.isEnabled())
			{
				baseColumns.add(new SalutationColumn(this));
			}
			if (ParticipantField.TITLE.isEnabled())
			{
				baseColumns.add(new TitleColumn(this));
			}
			if (ParticipantField.LASTNAME.isEnabled())
			{
				baseColumns.add(new LastNameColumn8(this, true));
			}
			if (ParticipantField.FIRSTNAME.isEnabled())
			{
				baseColumns.add(new FirstNameColumn7(this, true));
			}
			if (ParticipantField.CO.isEnabled())
			{
				baseColumns.add(new CoColumn(this));
			}
			if (ParticipantField.STREET.isEnabled())
			{
				baseColumns.add(new StreetColumn(this));
			}
			if (ParticipantField.HOUSENUMBER.isEnabled())
			{
				baseColumns.add(new HouseNumberColumn(this));
			}
			if (ParticipantField.ZIPCODE.isEnabled())
			{
				baseColumns.add(new ZipCodeColumn(this));
			}
			if (ParticipantField.CITY.isEnabled())
			{
				baseColumns.add(new CityColumn(this));
			}
			if (ParticipantField.COUNTRY.isEnabled())
			{
				baseColumns.add(new CountryColumn(this));
			}
			if (ParticipantField.COUNTRYSHORT.isEnabled())
			{
				baseColumns.add(new CountryShortColumn(this));
			}
			if (ParticipantField.TELEPHONE1.isEnabled())
			{
				baseColumns.add(new Telephone1Column(this));
			}
			if (ParticipantField.TELEPHONE2.isEnabled())
			{
				baseColumns.add(new Telephone2Column(this));
			}
			if (ParticipantField.FAXNUMBER.isEnabled())
			{
				baseColumns.add(new FaxColumn(this));
			}
			if (ParticipantField.EMAIL_ADDRESS.isEnabled())
			{
				baseColumns.add(new EmailAddressColumn2(this));
			}

		} else
			throw new IllegalArgumentException("Invalid participant type: " + type);
	}

	/**
	 * extension point for subclasses to add extra columns
	 */
	protected void mergeColumns(ArrayList<TableColumn2<?>> existingCategories,
								ArrayList<TableColumn2<?>> extraColumns) {

	}


	public Participant getParticipant(int selectedRow)
	{
		return participantAt(selectedRow);
	}

	Participant participantAt(int row)
	{
		// Throws IndexOutOfBoundsException for a row outside the participant list.
		return participants.get(row);
	}


	@Override
	public int getRowCount()
	{
		return rowCount;
	}

	@Override
	public TableColumnDescriptor getExporter()
	{
		return new ParticipantSorter(this);
	}

	protected boolean isSortable()
	{
		return sortingEnabled;
	}

	/**
	 * Turns sorting of the rows off or on; it is on by default.
	 */
	/**
	 * Takes effect when the columns are built next.
	 */
	public void setShowExtraColumns(boolean showExtraColumns)
	{
		this.showExtraColumns = showExtraColumns;
	}

	public void setSortingEnabled(boolean sortingEnabled)
	{
		this.sortingEnabled = sortingEnabled;
	}

	public void setArchived(boolean archived)
	{
		this.archived = archived;
	}

	@Override
	public Object getRowObject(int row)
	{
		return getParticipant(row);
	}

}
