/*
 * Table model that holds the participants of an exam, kept sorted by
 * KlausApplication.PARTICIPANT_COMPARATOR, and builds the columns shown for them. Each column
 * keeps a reference back to this model and reads its participant through getRow, so the row
 * indexes columns receive point into the sorted list. The first getColumns call builds the
 * columns, and rebuildColumns builds them again. Which columns appear depends on whether the
 * online-portal feature is allowed, whether the exam has permutations, and which free-attribute
 * labels are set.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

public class ParticipantsTableModel extends FilteredTableModel  {
	@SuppressWarnings("unused")
	private final static Logger LOGGER = Logger.getLogger(ParticipantsTableModel.class.getName());

	
	
	/**
	 * Created only in the first getColumns call. buildColumns clears these lists, so getColumns
	 * has to run before rebuildColumns.
	 */
	private List<TableColumn2<?>> fixedColumns;
	private List<TableColumn2<?>> extraColumns;
	/**
	 * The participants in sorted order; every row index used by the table and its columns refers
	 * to this order.
	 */
	protected ArrayList<Course> rows = new ArrayList<>(100);
	/**
	 * Kept across rebuilds so the same AA-clause column object is reused rather than replaced.
	 */
	private AaClauseRefereeColumn aaClauseRefereeColumn;

	public ParticipantsTableModel(final List<Course> participants) {
	 
		setRows(participants);
	}

	@Override
	protected String getConfigName() {
		return "de.talvano.zensus.gui.views.TableModelKlausParticipants";
	}

	void setRows(final Collection<Course> results) {
		// Replaces the contents rather than appending, then sorts, so the order of the caller's
		// collection does not matter and the collection itself is not kept.
		rows.clear();
		rows.addAll(results);
		Collections.sort(rows, KlausApplication.PARTICIPANT_COMPARATOR);
		fireTableDataChanged();
	}

	/**
	 * Same as {@link #setRows(Collection)}.
	 */
	public void loadRows(final List<Course> participants) {
		setRows(participants);
	}

	Course getRow(final int row) {
		return rows.get(row);
	}

	@Override
	public TableColumn2<?>[] getColumns() {
		// columns is the inherited column array; null means no build has run yet.
		if (columns == null) {
			fixedColumns = new ArrayList<TableColumn2<?>>(10);
            extraColumns = new ArrayList<TableColumn2<?>>(10);
            buildColumns();
		}
		else {

			// make sure the AA clause column is part of the fixed columns
			if (aaClauseRefereeColumn != null) {
				if (!fixedColumns.contains(aaClauseRefereeColumn))
					fixedColumns.add(aaClauseRefereeColumn);
			}
		}
		return columns;
	}

	public Course getParticipant(final int idx) {
		return getRow(idx);
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}
	
	@Override
	protected List<Course> getItems() {
		return rows;
	}

	/**
	 * Rebuilds columns from the current feature and permutation state, then signals the structure
	 * change (the model keeps no item cache; the rows are read from the list each time).
	 */
	public void rebuildColumns() {
		buildColumns();
		fireTableStructureChanged();
	}

	private void buildColumns() {
		fixedColumns.clear();
		fixedColumns.add(new LastNameColumn5(this));
		fixedColumns.add(new FirstNameColumn4(this));
		fixedColumns.add(new IdNumberColumn4(this));
        fixedColumns.add(new AliasColumn3(this));
        
        // Permutation and questionnaire columns appear only without the online-portal feature, and
        // the portal columns only with it, so the two groups never appear together.
        if (!Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
       
        	if (KlausApplication.getExamModel().hasPermutations())
        		fixedColumns.add(new PermutationColumn2(this));

            fixedColumns.add(new QuestionnaireColumn2(this));	
        }
		
		if (aaClauseRefereeColumn == null)
			aaClauseRefereeColumn = new AaClauseRefereeColumn(this);
		fixedColumns.add(aaClauseRefereeColumn);

		
		extraColumns.clear();
		// Free attributes 1 to 10 each get a column only when their label is non-blank; for
		// example, labels set for 2 and 5 give two extra columns in that order.
		for (int i = 1; i <= 10; i++) {
			TableColumn2<?> col = new ExtraFieldColumn(this, i);
			if (!Stuff.isBlank(col.getName3())) {
				extraColumns.add(col);
			}
		}
		// Portal columns come after the AA-clause column, so they follow all other fixed columns.
		if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
			fixedColumns.add(new TokenColumn(this));
			fixedColumns.add(new EmailColumn4(this));
			fixedColumns.add(new StartTimeColumn(this));
			fixedColumns.add(new EndTimeColumn(this));
			fixedColumns.add(new AdditionalMinutesColumn(this));
			fixedColumns.add(new DurationColumn2(this));
			fixedColumns.add(new BlockedColumn(this));
			fixedColumns.add(new LastChangeColumn(this));
		}

        
        
        // Fixed columns come first, then the extras. With n = 8 and m = 2 the array has 10 slots:
        // toArray fills 0 to 7 because the array is large enough, and the loop puts the extras at
        // 8 and 9.
        int n = fixedColumns.size();
        int m = extraColumns.size();
        columns = new TableColumn2[n + m];
        columns = fixedColumns.toArray(columns);
        for (int i = 0; i < m; i++) 
           columns[i + n] = extraColumns.get(i);
		
	}




	/**
	 * Formal name, followed by the access token in parentheses when one is set; with token "AB12"
	 * the result ends in " (AB12)".
	 */
	public static String getDisplayName(final Course participant) {
		StringBuffer sb = new StringBuffer();
		sb.append(participant.getLecturer().getFormalName());
		if (!Stuff.isBlank(participant.getExtAtt(EvaluationOption.KLOPS_TOKEN)))
			sb.append(" (").append(participant.getExtAtt(EvaluationOption.KLOPS_TOKEN)).append(")");

		return sb.toString();
	}

	/**
	 * Same as {@link #getDisplayName(Course)}.
	 */
	public static String formatParticipant(final Course participant) {
		return getDisplayName(participant);
	}

	/**
	 * Returns the participant in the sorted list at this row.
	 */
	@Override
	public Object getRowObject(int row) {
		return this.getParticipant(row);
	}


}
