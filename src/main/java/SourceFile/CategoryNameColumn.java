package SourceFile;

/**
 * Name column of the category table, with the name label shown.
 */
public class CategoryNameColumn extends AbstractColumn {

	public CategoryNameColumn(CategoriesTableModel model) {
		super(model, true);
	}

	@Override
	public String getColumnTitle() {
		return Messages.getString("tablemodelparticipantscategories.colname.name");
	}
}
