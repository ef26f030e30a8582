/*
 * Feature table model that supplies the activated, category, name and note columns and orders
 * settings by the category prefix of their names.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class FeatureTableModel extends DbParamsTableModel {
	/**
	 * Fixed category order, in which a category's index in this list is its sort rank.
	 */
	private List<String> categoryOrder = Arrays.asList("Stammdaten", "Befragtenverwaltung", "Fragebögen", "Papier-Erhebung", "Online-Erhebung", "Auswertung", "Infrastruktur", "Schnittstellen", "Kostenpflichtig", "Sonderfunktion", "Spezialanpassung");
	final SystemFeaturesPage page;

	FeatureTableModel(SystemFeaturesPage page, ContextResolver contextResolver) {
		super(contextResolver, contextResolver, 1);
		this.page = page;
	}

	@Override
	protected void sortFields(ArrayList<Setting2> list) {
		list.sort((o1, o2) -> {
			String name1 = o1.getName();
			String name2 = o2.getName();

			// Names without a colon, or with a category not in the list, get rank 100 and sort
			// after every listed category. Example: "Stammdaten: A" ranks 0 and "Auswertung: B"
			// ranks 5, so A comes first. Equal ranks fall back to collated name comparison.
			int iOrder1 = 100;
			int iOrder2 = 100;
			int n = name1.indexOf(':');
			if (n != -1) {
				iOrder1 = this.categoryOrder.indexOf(name1.substring(0, n));
				if (iOrder1 == -1)
					iOrder1 = 100;
			}
			n = name2.indexOf(':');
			if (n != -1) {
				iOrder2 = this.categoryOrder.indexOf(name2.substring(0, n));
				if (iOrder2 == -1)
					iOrder2 = 100;
			}

			int result = iOrder1 - iOrder2;
			if (result == 0) {
				return Messages.compareCollated(name1, name2);
			}

			return result;
		});
	}

	@Override
	public TableColumn2<?>[] getColumns() {
		return new TableColumn2[]{new ActivatedColumn(this), new CategoryColumn4(this), new NameColumn3(this), new NoteColumn(this)};
	}

	@Override
	protected String getConfigName() {
		return "TableModelEigenschaften";
	}
}
