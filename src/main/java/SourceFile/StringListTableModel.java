/*
 * Backs a table of text entries, each with a count, held in one list that the insert, move,
 * remove, sort and load methods change in place before notifying the table. Content edits call
 * updateScores, which hands on to the optional listener; reset, setReadOnly and the load methods
 * only refresh the table. The maximum size limits only the inserts, so loading or lowering the
 * maximum can leave more entries than it allows. The readers count an entry as used only when
 * Stuff.isEmpty(text, true) is false, so rows can exist without being used.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Table model over an editable list of texts, each stored with a count (for answers: the score or
 * answer state code). The panels of {@link ElementPanel} insert, move, remove and sort the entries
 * through it; only entries with text count as used.
 */
public abstract class StringListTableModel extends AbstractDataTableModel<ListEntry> {

	/** the rows of the table */
	protected List<ListEntry> entries = new ArrayList<>();

	/** whether the texts and counts may not be edited */
	boolean readOnly;

	/**
	 * Optional; updateScores checks it for null.
	 */
	private final ValueChangeListener listener;

	/** the most entries the list may hold */
	private int maxSize;

	public StringListTableModel(ValueChangeListener listener) {
		// Integer.MAX_VALUE as the maximum means hasRoom stays true for any realistic list.
		this(listener, Integer.MAX_VALUE);
	}

	public StringListTableModel(ValueChangeListener listener, int max) {
		this(listener, max, null);
	}

	/**
	 * @param initialValues the texts the list starts with, may be null for an empty list
	 */
	public StringListTableModel(ValueChangeListener listener, int max, List<String> initialValues) {
		super(true);
		this.listener = listener;
		this.maxSize = max;
		if (initialValues != null) {
			for (String value : initialValues) {
				// Initial texts start with count 0, and the maximum is not applied to them.
				entries.add(new ListEntry(value, 0));
			}
		}
	}

	/**
	 * The header of the text column.
	 */
	public abstract String getTitle();

	/**
	 * The key under which the column layout is stored.
	 */
	protected abstract String getStorageKey();

	@Override
	protected String getConfigName() {
		return getStorageKey();
	}

	/**
	 * The title of the text column, see {@link #getTitle()}.
	 */
	public String resetColumnsTitle() {
		return getTitle();
	}

	/**
	 * Builds the columns once; setting {@link #columns} to null forces a rebuild.
	 */
	public TableColumn2<?>[] createColumns() {
		// Built lazily and cached; the table consists of the single EntryColumn.
		if (columns == null) {
			columns = new TableColumn2[] { new EntryColumn(this, resetColumnsTitle()) };
		}
		return columns;
	}

	@Override
	public TableColumn2<?>[] getColumns() {
		return createColumns();
	}

	/**
	 * Lays the (rebuilt) columns out again by the stored configuration.
	 */
	public void resetColumns() {
		applyConfiguration();
	}

	@Override
	public int getRowCount() {
		return entries.size();
	}

	@Override
	public ListEntry getRowObject(int row) {
		return entries.get(row);
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		// Only the table is refreshed; the listener is not told, since no text or count changed.
		fireTableDataChanged();
	}

	/**
	 * Tells the listener that texts or counts were edited.
	 */
	public void updateScores() {
		if (listener != null) {
			listener.valueChanged();
		}
	}

	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxEntries(int max) {
		this.maxSize = max;
		// Lowering the maximum removes nothing; hasRoom just stays false until the entries drop
		// below it.
		fireTableDataChanged();
	}

	public int getEntryCount() {
		return entries.size();
	}

	/**
	 * Whether one more entry may be inserted.
	 */
	public boolean hasRoom() {
		// With a maximum of 3 and 3 entries this is false, so both insert methods return without
		// change.
		return entries.size() < maxSize;
	}

	/**
	 * The number of entries that have a text.
	 */
	public int countUsed() {
		int count = 0;
		for (ListEntry entry : entries) {
			if (!Stuff.isEmpty(entry.getValue(), true)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The correct answers among the used entries (the counts are answer state codes).
	 */
	public int countCorrectAnswers() {
		int count = 0;
		for (ListEntry entry : entries) {
			// The answer state lookup runs only for used entries, because the empty check comes
			// first.
			if (!Stuff.isEmpty(entry.getValue(), true) && AnswerState.fromCode(entry.getCount()).matches(true)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The texts of the used entries in their order.
	 */
	public List<String> getValues() {
		// Duplicate texts are kept here, each in its own place.
		List<String> values = new ArrayList<>(entries.size());
		for (ListEntry entry : entries) {
			if (!Stuff.isEmpty(entry.getValue(), true)) {
				values.add(entry.getValue());
			}
		}
		return values;
	}

	/**
	 * The count of each used entry, by its text.
	 */
	public HashMap<String, Integer> getValueCounts() {
		HashMap<String, Integer> counts = new HashMap<>(entries.size());
		for (ListEntry entry : entries) {
			if (!Stuff.isEmpty(entry.getValue(), true)) {
				// With duplicate texts the last entry's count wins, because a later put replaces
				// the earlier one.
				counts.put(entry.getValue(), entry.getCount());
			}
		}
		return counts;
	}

	/**
	 * Inserts an empty entry after the given row, or at the end for a negative row. Nothing is
	 * inserted once the list is full.
	 */
	public void insertEntry(int index) {
		if (!hasRoom()) {
			return;
		}
		// With entries a, b, c, index 0 inserts at 1, while index 2 or -1 inserts at 3, the end.
		int position = index < 0 || index >= entries.size() ? entries.size() : index + 1;
		entries.add(position, new ListEntry("", 0));
		fireTableRowsInserted(position, position);
		updateScores();
	}

	/**
	 * Inserts an entry before the given row, or at the end for a row outside the list. Nothing is
	 * inserted once the list is full.
	 */
	public void insertEntry(int index, String text, int count) {
		if (!hasRoom()) {
			return;
		}
		// Unlike the other insert, this one goes before the row: with a, b, c, index 0 inserts at
		// 0, and index 3 or 4 inserts at the end.
		int position = index < 0 || index > entries.size() ? entries.size() : index;
		entries.add(position, new ListEntry(text, count));
		fireTableRowsInserted(position, position);
		updateScores();
	}

	/**
	 * Moves the entry with the given text so that it stands before the entry that is at the given
	 * row now; a row past the end moves it to the end.
	 */
	public void moveEntry(int index, String text) {
		int old = -1;
		for (int i = 0; i < entries.size(); i++) {
			// Takes the first entry that Messages.equalsCollated finds equal; later equal entries
			// stay where they are, and an unknown text changes nothing.
			if (Messages.equalsCollated(entries.get(i).getValue(), text)) {
				old = i;
				break;
			}
		}
		if (old < 0) {
			return;
		}
		ListEntry entry = entries.remove(old);
		// Removing first shifts the later rows up by one: with a, b, c, d, moving a to index 3
		// gives position 2, so a lands before d: b, c, a, d.
		int position = index > old ? index - 1 : index;
		// Clamped, so a row past the end appends the entry and a negative row puts it first.
		position = Math.max(0, Math.min(position, entries.size()));
		entries.add(position, entry);
		fireTableDataChanged();
		updateScores();
	}

	/**
	 * Removes the entries at the given rows.
	 */
	public void removeEntries(int[] rows) {
		// The clone leaves the caller's array unsorted, and removing from the highest row down
		// keeps the lower row numbers valid; rows out of range are ignored.
		int[] sorted = rows.clone();
		Arrays.sort(sorted);
		for (int i = sorted.length - 1; i >= 0; i--) {
			if (sorted[i] >= 0 && sorted[i] < entries.size()) {
				entries.remove(sorted[i]);
			}
		}
		fireTableDataChanged();
		updateScores();
	}

	/**
	 * Removes all entries.
	 */
	public void reset() {
		entries.clear();
		// Unlike the other edits, this does not tell the listener.
		fireTableDataChanged();
	}

	/**
	 * Sorts the entries alphabetically.
	 */
	public void sort() {
		// List.sort is stable, so entries whose texts compare equal keep their relative order.
		entries.sort((a, b) -> Messages.compareCollated(Stuff.nullToEmpty(a.getValue()), Stuff.nullToEmpty(b.getValue())));
		fireTableDataChanged();
		updateScores();
	}

	/**
	 * Sorts the entries numerically: runs of digits compare by their value.
	 */
	public void sortCollated() {
		// Also stable; unlike sort, the texts go to compareNatural as they are, without the null
		// handling.
		entries.sort((a, b) -> ComparatorUtil.compareNatural(a.getValue(), b.getValue()));
		fireTableDataChanged();
		updateScores();
	}

	/**
	 * Loads the answers of a question with their scores.
	 *
	 * @param editable whether the answers may be edited
	 */
	public void createItemUpdate(MultipleChoiceQuestion item, boolean editable) {
		entries.clear();
		for (String answer : item.getAnswers()) {
			// Each answer's count is the question's score for it; readOnly is set before the
			// refresh so the table is redrawn with it.
			entries.add(new ListEntry(answer, item.getScore(answer)));
		}
		readOnly = !editable;
		fireTableDataChanged();
	}

	/**
	 * Same as {@link #createItemUpdate(MultipleChoiceQuestion, boolean)}.
	 */
	public void load(MultipleChoiceQuestion question, boolean editable) {
		createItemUpdate(question, editable);
	}

	/**
	 * Loads the options of a ranking question in its default language.
	 *
	 * @param editable whether the options may be edited
	 */
	public void load(RankingQuestion question, boolean editable) {
		entries.clear();
		// Only the default language's options are loaded, each with count 0; other languages are
		// not read.
		for (String option : question.getValuesFor(question.getDefaultLanguage())) {
			entries.add(new ListEntry(option, 0));
		}
		readOnly = !editable;
		fireTableDataChanged();
	}
}
