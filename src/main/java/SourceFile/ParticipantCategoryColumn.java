/*
 * Category field column locked read-only at both column and cell level, while the user can still
 * resize it.
 */
package SourceFile;

public class ParticipantCategoryColumn extends CategoryFieldColumn {

	ParticipantCategoryColumn(CategoriesTableModel model, int index, String fieldName) {
		super(model, index, fieldName);
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public boolean isCellEditable(int row) {
		return false;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}
}
