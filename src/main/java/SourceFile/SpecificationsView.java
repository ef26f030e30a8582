/*
 * Border-less defaults panel shown by a SpecificationsTab; it hands level, inhibition predicate
 * and groups to its parent and keeps the tab.
 */
package SourceFile;

import javax.swing.border.Border;

class SpecificationsView extends DefaultValuesPanel {

	final SpecificationsTab tab;
	
	SpecificationsView(SpecificationsTab tab, DetailLevel level, InhibitionPredicate inh,
					   ParamGroup2... sets) {
		super(level, inh, sets);
		this.tab = tab;
	}

	@Override
	protected Border createBorder() {
		return null;
	}
}
