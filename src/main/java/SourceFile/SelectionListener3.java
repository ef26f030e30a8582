/*
 * Callback receiving a new filter selection and whether it replaces the current one.
 */
package SourceFile;

import java.util.List;

public interface SelectionListener3
 {
	void onSelectionChanged(List<Filter3> selection, boolean replaceSelection);
}
