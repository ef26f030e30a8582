/*
 * A JList whose tooltip shows the element under the mouse pointer, rendered through an optional
 * Formatter that can be set after construction. The model type M is kept as a type parameter, so
 * getModel returns the caller's own model type without a cast at the call site.
 */
package SourceFile;

import java.awt.event.MouseEvent;
import java.util.logging.Logger;

import javax.swing.JList;
import javax.swing.ListModel;

/******************************************************************************
*                                                                             *
*                            F O R M A T T E D   L I S T                      *
*                                                                             *
******************************************************************************/

public class FormattedList<T,M extends ListModel<T>> extends JList<T> {
	private static final Logger logger = Logger.getLogger(FormattedList.class.getName());

	private Formatter formatter;

	///////////////////////////////// Constructor

	public FormattedList(M listModel)
		{
		super(listModel);
		}

	///////////////////////////////// setters and getters and other trivial stuff

	public void setFormatter(Formatter formatter) {
		this.formatter = formatter;
		}

	@Override
	public M getModel() {
		return (M) super.getModel();
		}

	@Override
	public String getToolTipText(MouseEvent e) {
		int index = locationToIndex(e.getPoint());
		// locationToIndex gives -1 only when the list has no cells; otherwise it returns the
		// nearest cell, so a pointer below the last row still shows that row's text.
		if (index == -1) {
			return null;
			}
		Object object = getModel().getElementAt(index);
		if (formatter != null) {
			return (formatter.format(object));
			}
		else {
			// Without a formatter the element's string form is used, and a null element gives the
			// text "null".
			return (String.valueOf(object));
			}
		}
	}
