/*
 * Adds no behaviour to FormattedList; it only fixes the type parameters and passes the model to
 * the superclass.
 */
package SourceFile;

import javax.swing.ListModel;

/**
 * The list from which dialogs pick one of their items (templates, scoring schemes); a
 * {@link FormattedList} over the dialog's own model.
 */
public class ItemSelector2<T, M extends ListModel<T>> extends FormattedList<T, M> {

	public ItemSelector2(M listModel)
		{
		super(listModel);
		}
	}
