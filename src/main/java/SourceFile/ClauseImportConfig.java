/*
 * Import settings for the clause matriculation import, with keys under "import.aaclause".
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public class ClauseImportConfig extends ImportData<Course, MatriculationEntry> {

	@Override
	@NotNull
	protected String getKeyPrefix() {
		return "import.aaclause";
	}
}
