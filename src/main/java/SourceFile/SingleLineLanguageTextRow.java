/*
 * One-line variant of LanguageTextRow using a sized text field; edits go through a
 * ValueChangeForwarder to the given listener and then to the row's warning icon. createAll builds
 * one row per language index, colored by Language.getColor(i).
 */
package SourceFile;

import de.talvano.common.Language;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class SingleLineLanguageTextRow
		extends LanguageTextRow<GenericTextField> {

	@SuppressWarnings("unused")
	private static final Logger LOGGER =
			Logger.getLogger(SingleLineLanguageTextRow.class.getName());

	/**
	 * constructor
	 */
	public SingleLineLanguageTextRow(int maxLetters, ValueChangeListener listener,
			Color backgroundColor) {
		// createAll passes its lineCount argument as maxLetters here.
		super(GuiFactory.createSizedField(20, maxLetters, null), backgroundColor);
		textField.setListener(new ValueChangeForwarder(this, listener));
	}


	/**
	 * Methoden für Klient-Klassen
	 */

	public static void setAllEditable(List<? extends SingleLineLanguageTextRow> textAreas,
			boolean editable) {
		for(SingleLineLanguageTextRow textArea: textAreas) {
			textArea.setEditable(editable);
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		// Lets the field notify its listener of a pending change; the base refresh does nothing.
		textField.notifyIfChanged();
	}

	public static void refreshAll(List<? extends SingleLineLanguageTextRow> rows) {
		for(SingleLineLanguageTextRow row: rows) {
			row.refresh();
		}
	}

	public static List<SingleLineLanguageTextRow> createAll(int languageCount, int lineCount,
			ValueChangeListener listener) {
		List<SingleLineLanguageTextRow> rows = new ArrayList<>(languageCount);
		for(int i = 0; i < languageCount; i++) {
			SingleLineLanguageTextRow row =
					new SingleLineLanguageTextRow(lineCount, listener, Language.getColor(i));
			rows.add(row);
		}
		return rows;
	}
}
