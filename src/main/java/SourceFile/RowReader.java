/*
 * Row importer that reads each row from an evaluation view into a fixed-size array and uses a
 * PlaceholderFiller as default store.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.logging.Logger;

public class RowReader extends AbstractRowImporter {
	private static final Logger LOGGER = Logger.getLogger(RowReader.class.getName());

	public RowReader() {
	}

	public RowReader(final PaperSettingSource paperSettingSource) {
		super(paperSettingSource);
	}

	@Override
	protected BasePdfDocument createDefaultStore() {
		return new PlaceholderFiller();
	}

	@Override
	String[] readRow(Evaluation view) {
		// Value i+1 lands at index i, so with countRowsD of 3 values 1 to 3 fill indices 0 to 2;
		// null values leave their entry null.
		String[] values = new String[Initializer.countRowsD()];
		for (int i = 0; i < Initializer.countRowsD(); i++) {
			String s = view.getValue(i + 1);
			if (s != null) {
				values[i] = s;
			}
		}
		return values;
	}

}
