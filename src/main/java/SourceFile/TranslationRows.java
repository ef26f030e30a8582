/*
 * Collects the rows of a translation query into three parallel lists, where one row's attribute
 * id, value and language share the same index; TranslationStore.loadData reads these lists by
 * index. When built with multiLanguage false, the lang column is never read and every row gets the
 * canonical language's code.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.ArrayList;
import java.util.List;

public class TranslationRows implements RowCollector {


	private boolean multiLanguage;
	List<String> attributeIds;
	List<String> values;
	List<String> languages;

	public TranslationRows(boolean multiLanguage) {
		attributeIds = new ArrayList<>();
		values = new ArrayList<>();
		languages = new ArrayList<>();

		this.multiLanguage = multiLanguage;
	}

	@Override
	public void clear() {
		attributeIds.clear();
		values.clear();
		languages.clear();
	}

	@Override
	public void addRow(ResultSetWrapper rs) {
		attributeIds.add(rs.getString("attid"));
		values.add(rs.getString("att"));
		String lang;
		if (multiLanguage) {
			lang = rs.getString("lang");
		} else {
			lang = Language.CANONICAL_LANGUAGE.getTwoLetterCode();

		}
		languages.add(lang);
	}
}
