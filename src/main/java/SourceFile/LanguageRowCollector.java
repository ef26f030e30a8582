/*
 * Collects the lang column of each row, in arrival order, as raw codes that
 * CourseLanguages2.loadData turns into languages. clear empties it between courses.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

public class LanguageRowCollector implements RowCollector {
	List<String> codes;

	protected LanguageRowCollector() {
		codes = new ArrayList<>();
	}

	@Override
	public void clear() {
		codes.clear();
	}

	@Override
	public void addRow(ResultSetWrapper rs) {
		codes.add(rs.getString("lang"));
	}
}
