/*
 * Passes the model, column index and field name unchanged to CustomFieldColumn, which holds all of
 * the column's behaviour.
 */
package SourceFile;

/**
 * Free-attribute column of the category table for one category field, titled with the field's
 * name; editable like the wave columns unless the model is read-only.
 */
public class CategoryFieldColumn extends CustomFieldColumn {

	CategoryFieldColumn(CategoriesTableModel model, int index, String fieldName) {
		super(model, index, fieldName);
	}
}
