/*
 * Keeps one text list per language and maps table cells onto them. In the inline layout the rows
 * cycle through the languages, so a row's remainder gives its language and its quotient gives the
 * text index. In the per-language layout a row is the text index and a column is a language. load
 * or copyFrom replaces languages, texts and editability together and rebuilds the columns, because
 * their number and titles depend on the languages. Edits go through TextColumn, which grows the
 * target list and notifies the listener.
 */
package SourceFile;

import de.talvano.common.Language;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Table of a list of texts (the answers or the questions of an element) in every language of the
 * questionnaire. The inline table shows one row per text and language, coloured by language; the
 * table of the enlarge dialog ({@code columnPerLanguage}) shows one row per text and one column per
 * language. {@link DualTablePanel} keeps one model of each kind and copies between them.
 */
public abstract class TranslationTableModel extends AbstractDataTableModel<String> {

	private final ValueChangeListener listener;
	private final boolean columnPerLanguage;
	/**
	 * Filled in the order of languages at load time, primary first. Each list holds one language's
	 * texts by text index.
	 */
	private final Map<Language, List<String>> entries = new LinkedHashMap<>();
	/**
	 * Primary language first, then the others. This order fixes the column order in the
	 * per-language layout and the cycle of rows in the inline layout.
	 */
	private final List<Language> languages = new ArrayList<>();
	private final Map<Language, Boolean> editableLanguages = new HashMap<>();
	/** Every language is editable, as in the full-width editor. */
	private boolean allEditable;
	/**
	 * Model-wide switch set by setEditable2. While it is false no cell is editable, whatever the
	 * languages allow.
	 */
	private boolean editable2 = true;

	protected TranslationTableModel(ValueChangeListener listener, boolean columnPerLanguage) {
		super(false);
		this.listener = listener;
		this.columnPerLanguage = columnPerLanguage;
		// No language is loaded yet, so the per-language layout starts with no columns and the
		// inline one with its two columns and no rows.
		columns = getColumns();
	}

	/**
	 * The name of the text column of the inline table.
	 */
	protected abstract String getTitle();

	/**
	 * The key under which the column layout is stored.
	 */
	protected abstract String getStorageKey();

	@Override
	protected String getConfigName() {
		return getStorageKey();
	}

	@Override
	public TableColumn2<?>[] getColumns() {
		List<TableColumn2<?>> result = new ArrayList<>();
		// One text column per language, titled with the language's display name, in the order of
		// languages.
		if (columnPerLanguage) {
			for (Language language : languages) {
				result.add(new TextColumn(language.getDisplayName()) {
					@Override
					Language languageOf(int rowIdx) {
						return language;
					}

					@Override
					int indexOf(int rowIdx) {
						return rowIdx;
					}
				});
			}
		} else {
			result.add(new LanguageColumn());
			result.add(new TextColumn(getTitle()) {
				@Override
				Language languageOf(int rowIdx) {
					// With three languages, row 7 is language 7 % 3 = 1, the first of the other
					// languages, and text 7 / 3 = 2.
					return languages.get(rowIdx % languages.size());
				}

				@Override
				int indexOf(int rowIdx) {
					return rowIdx / languages.size();
				}
			});
		}
		return result.toArray(new TableColumn2<?>[0]);
	}

	/**
	 * Loads the texts of a question in its own language and its other languages.
	 *
	 * @param element the question
	 * @param fullWidth every language is editable
	 */
	public void load(AbstractQuestion<?> element, boolean fullWidth) {
		Map<Language, List<String>> texts = new LinkedHashMap<>();
		Map<Language, Boolean> editable = new HashMap<>();
		List<Language> all = new ArrayList<>();
		all.add(element.getLanguage());
		all.addAll(element.getOtherLanguages());
		for (Language language : all) {
			List<String> values = element.getValuesFor(language);
			// A language with no texts gets an empty list rather than null.
			texts.put(language, values == null ? new ArrayList<>() : values);
			editable.put(language, element.isEditableIn(language));
		}
		load(texts, fullWidth, element.getLanguage(), element.getOtherLanguages(), editable);
	}

	/**
	 * Loads the texts per language.
	 *
	 * @param texts the texts of each language, all lists of the same length
	 * @param fullWidth every language is editable
	 * @param primary the language shown first
	 * @param others the other languages, in their order
	 * @param editable whether the texts of a language may be edited
	 */
	public void load(Map<Language, List<String>> texts, boolean fullWidth, Language primary, List<Language> others,
			Map<Language, Boolean> editable) {
		// Rebuilds everything, languages first, because entries and columns are derived from them.
		languages.clear();
		languages.add(primary);
		languages.addAll(others);
		entries.clear();
		for (Language language : languages) {
			List<String> list = texts.get(language);
			// Each list is copied, so table edits never write into the caller's lists. Texts of
			// languages that are neither primary nor in others are dropped.
			entries.put(language, list == null ? new ArrayList<>() : new ArrayList<>(list));
		}
		editableLanguages.clear();
		// A language missing from editable counts as not editable unless fullWidth is set, because
		// isLanguageEditable tests for Boolean.TRUE.
		editableLanguages.putAll(editable);
		allEditable = fullWidth;
		columns = getColumns();
		// A structure change is fired, not a data change, because the column count and titles may
		// differ after the languages change.
		fireTableStructureChanged();
	}

	/**
	 * Takes over the texts, languages and editability of the other model.
	 */
	public void copyFrom(TranslationTableModel other) {
		languages.clear();
		languages.addAll(other.languages);
		entries.clear();
		// The lists are copied, so the two models can be edited separately without sharing lists.
		other.entries.forEach((language, list) -> entries.put(language, new ArrayList<>(list)));
		editableLanguages.clear();
		editableLanguages.putAll(other.editableLanguages);
		allEditable = other.allEditable;
		columns = getColumns();
		fireTableStructureChanged();
	}

	/**
	 * The texts of one language, in row order.
	 */
	public List<String> getEntries(Language language) {
		List<String> list = entries.get(language);
		// A stored list is returned as is, so changes made through it reach the model without a
		// table event. A language that is not loaded gets a new empty list that is not stored.
		return list == null ? new ArrayList<>() : list;
	}

	public void setEditable2(boolean editable) {
		this.editable2 = editable;
		// Only a data change is fired: the columns stay the same, and only the editability of the
		// cells changes.
		fireTableDataChanged();
	}

	/**
	 * Whether the cell may be edited: the model is editable and so is the cell's language.
	 */
	public boolean isCellEditable2(int row, int column) {
		return columns[column].isCellEditable(row);
	}

	/**
	 * The colour of the language of an inline table row.
	 */
	public Color getLanguageColor(int row) {
		// Math.max keeps the modulo from dividing by zero when no language is loaded; every row
		// then gets colour 0.
		return Language.getColor(row % Math.max(1, languages.size()));
	}

	/**
	 * The colour of the language of a column of the enlarge dialog's table.
	 */
	public Color getColor(int column) {
		return Language.getColor(column);
	}

	@Override
	public String getRowObject(int row) {
		// In the inline layout the last column holds the text. In the per-language layout it is
		// the last language's column, so the row object is that language's text.
		return (String) getValueAt(row, columns.length - 1);
	}

	@Override
	public int getRowCount() {
		// Rows are counted by the longest list, so languages with fewer texts show empty cells
		// instead of shortening the table. For example, lists of 4, 4 and 2 texts in three
		// languages give 4 rows per-language and 12 inline.
		int texts = 0;
		for (List<String> list : entries.values()) {
			texts = Math.max(texts, list.size());
		}
		return columnPerLanguage ? texts : texts * languages.size();
	}

	private boolean isLanguageEditable(Language language) {
		// fullWidth overrides the per-language map, but editable2 overrides both.
		return editable2 && (allEditable || Boolean.TRUE.equals(editableLanguages.get(language)));
	}

	/**
	 * The language of an inline table row.
	 */
	private class LanguageColumn extends TableColumn2<String> {

		@Override
		public String getValue(int rowIdx) {
			// Uses the same remainder as the inline text column, so a row's language label always
			// matches its text.
			return languages.get(rowIdx % languages.size()).getDisplayName();
		}

		@Override
		public String getName3() {
			return "Sprache";
		}

		@Override
		protected Class<String> getType() {
			return String.class;
		}
	}

	/**
	 * The text of one language; where a row or column stands is told by the subclass.
	 */
	private abstract class TextColumn extends TableColumn2<String> {

		private final String name;

		TextColumn(String name) {
			this.name = name;
		}

		abstract Language languageOf(int rowIdx);

		abstract int indexOf(int rowIdx);

		@Override
		public String getValue(int rowIdx) {
			List<String> list = getEntries(languageOf(rowIdx));
			int index = indexOf(rowIdx);
			// A row beyond a shorter list shows an empty text instead of failing.
			return index < list.size() ? list.get(index) : "";
		}

		@Override
		protected void setRowValue(String value, int rowIdx) {
			List<String> list = entries.computeIfAbsent(languageOf(rowIdx), l -> new ArrayList<>());
			int index = indexOf(rowIdx);
			// Pads with empty texts up to the index so the lists stay aligned. For example, a list
			// of 3 texts edited at index 5 gets empty texts at 3 and 4 before 5 is set.
			while (list.size() <= index) {
				list.add("");
			}
			list.set(index, value);
			// The listener is optional; without one an edit changes only the model.
			if (listener != null) {
				listener.valueChanged();
			}
		}

		@Override
		public boolean isEditable() {
			return true;
		}

		@Override
		protected boolean isCellEditable(int rowIdx) {
			return isLanguageEditable(languageOf(rowIdx));
		}

		@Override
		public String getName3() {
			return name;
		}

		@Override
		protected Class<String> getType() {
			return String.class;
		}
	}
}
