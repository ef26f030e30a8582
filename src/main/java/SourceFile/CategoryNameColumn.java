/*
 * Survey name column, built with the second constructor argument true, whose header comes from the
 * categories message key.
 */
package SourceFile;

public class CategoryNameColumn extends SurveyNameColumn {

	public CategoryNameColumn(CategoriesTableModel model) {
		super(model, true);
	}

	@Override
	public String getName3() {
		return Messages.getString("tablemodelparticipantscategories.colname.name");
	}
}
