/*
 * Multi-line variant of LanguageTextRow that wraps its text area in a panel with a toolbar; that
 * panel is what getComponent places in layouts. Rows are only built through createAll, one per
 * language index, each colored with Language.getColor(i).
 */
package SourceFile;

import de.talvano.common.Language;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.logging.Logger;

import javax.swing.JComponent;

public class LargeLanguageTextRow
		extends LanguageTextRow<TextArea> {

	private static final Logger LOGGER = Logger.getLogger(LargeLanguageTextRow.class.getName());

	private final TextAreaWithToolbar field;


	private LargeLanguageTextRow(int width, ValueChangeListener listener, Color backgroundColor,
			AbstractBlockEditor<?> controller, Supplier<IconButton2> editButton) {
		// The text area does not exist yet, so null is passed and textField is set below from the
		// toolbar panel; the super constructor therefore colors nothing.
		super(null, backgroundColor);
		// The supplier is called twice so the toolbar gets two separate button instances.
		field = new TextAreaWithToolbar(width, null, controller,
				TextStyle2.getAllStyles(), () -> label.getText(), editButton.get(), editButton.get(),
				(FormField[]) null);

		this.textField = field.textArea;
		textField.setListener(new ValueChangeForwarder(this, listener));
	}

	@Override
	public void refresh() {
		super.refresh();
		textField.commitText();
	}

	@Override
	public JComponent getComponent() {
		return field.getPanel();
	}

	@Override
	protected int getMinHeight() {
		return 100;
	}



	/**
	 * Methoden für Klient-Klassen
	 */

	public static void setAllEditable(List<LargeLanguageTextRow> textAreas, boolean editable) {
		for(LargeLanguageTextRow textArea: textAreas) {
			textArea.setEditable(editable);
		}
	}

	public static void refreshAll(List<LargeLanguageTextRow> rows) {
		for(LargeLanguageTextRow row: rows) {
			row.refresh();
		}
	}

	public static List<LargeLanguageTextRow> createAll(int languageCount, int lineCount,
			ValueChangeListener listener, AbstractBlockEditor<?> controller,
			Supplier<IconButton2> editorButton) {
		List<LargeLanguageTextRow> rows = new ArrayList<>(languageCount);
		for(int i = 0; i < languageCount; i++) {
			LargeLanguageTextRow row = new LargeLanguageTextRow(lineCount, listener,
					Language.getColor(i), controller, editorButton);
			rows.add(row);
		}
		return rows;
	}
}
