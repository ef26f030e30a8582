/*
 * Two-list font family picker with single selection in each list, an available list sorted by
 * string order and at most five selected families.
 */
package SourceFile;

import java.util.ArrayList;

import javax.swing.ListSelectionModel;

class FontFamilyPanel extends SelectableList<String> {

	public FontFamilyPanel() {
		
		super(new ArrayList<>(), new ArrayList<>(), true, AssignmentMode.MANUAL);
		availableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		selectedList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setAvailableComparator(ComparatorUtil.STRING_COMPARATOR);
		setMaxSelection(5);
	}
}
