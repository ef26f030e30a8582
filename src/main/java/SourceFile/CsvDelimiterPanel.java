/*
 * Edits three CSV characters as text fields: the column delimiter, the text delimiter and the
 * decimal separator. Tab and newline are shown and stored as the two-character escapes backslash-t
 * and backslash-n, and they are turned back into real characters when read. getValidationError,
 * which uses checkDelimiters, must return null before the char getters are called, because those
 * getters read the first character of the unescaped text. layoutInto creates the labels, so the
 * label setters work only after it has run. loadFromPreferences clears notifyOnChange, which
 * DelimiterChangeListener checks, so listeners are not called while stored values are loaded.
 */
package SourceFile;

import java.text.DecimalFormatSymbols;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

import org.jetbrains.annotations.Nullable;

public class CsvDelimiterPanel {
	/**
	 * Taken from the decimal symbols of the locale returned by Messages.getLocale2 when the class
	 * loads.
	 */
	public static final char DECIMAL_SEPARATOR_DEFAULT = DecimalFormatSymbols.getInstance(Messages.getLocale2())
			.getDecimalSeparator();
	private GenericTextField columnDelimiterField, textDelimiterField, decimalSeparatorField;
	private JLabel columnDelimiterLabel, textDelimiterLabel, decimalSeparatorLabel;
	/**
	 * Read by DelimiterChangeListener; while false, document edits do not reach the registered
	 * value listeners.
	 */
	boolean notifyOnChange = true;

	public CsvDelimiterPanel() {
		this(';', '"', DECIMAL_SEPARATOR_DEFAULT);
	}

	/**
	 * The defaults are set before any listener can be added, so filling the fields here notifies
	 * no one.
	 */
	public CsvDelimiterPanel(char defaultColumnDelimiter, char defaultTextDelimiter, char defaultDecimalDelimiter) {
		columnDelimiterField = ComponentFactory.createSizedField(5);
		textDelimiterField = ComponentFactory.createSizedField(5);
		decimalSeparatorField = ComponentFactory.createSizedField(5);

		setColumnDelimiter(defaultColumnDelimiter);
		setTextDelimiter(defaultTextDelimiter);
		setDecimalSeparator(defaultDecimalDelimiter);
	}

	/**
	 * Each row puts a right-aligned label in one cell, then the field and its help button split
	 * into one left-aligned spanning cell, then wraps to a new row.
	 */
	public void layoutInto(JPanel panel) {
		JButton buttonColumnDelimiter = ComponentFactory.createButton(
				Messages.getString("csvdelimiter.columndelimiter"), Messages.getString("csvdelimiter.columndelimiter.help"));
		JButton buttonTextDelimiter = ComponentFactory.createButton(Messages.getString("csvdelimiter.textdelimiter"),
				Messages.getString("csvdelimiter.textdelimiter.help"));
		JButton buttonDecimalSeparator = ComponentFactory.createButton(Messages.getString("csvdelimiter.decimalseparator"),
				Messages.getString("csvdelimiter.decimalseparator.help"));

		columnDelimiterLabel = ComponentFactory.createLabel2(Messages.getString("csvdelimiter.columndelimiter"));
		panel.add(columnDelimiterLabel, new CC().alignX("right"));
		panel.add(columnDelimiterField, new CC().alignX("left").split(2).spanX());
		panel.add(buttonColumnDelimiter, new CC().wrap());

		textDelimiterLabel = ComponentFactory.createLabel2(Messages.getString("csvdelimiter.textdelimiter"));
		panel.add(textDelimiterLabel, new CC().alignX("right"));
		panel.add(textDelimiterField, new CC().alignX("left").split(2).spanX());
		panel.add(buttonTextDelimiter, new CC().wrap());

		decimalSeparatorLabel = ComponentFactory.createLabel2(Messages.getString("csvdelimiter.decimalseparator"));
		panel.add(decimalSeparatorLabel, new CC().alignX("right"));
		panel.add(decimalSeparatorField, new CC().alignX("left").split(2).spanX());
		panel.add(buttonDecimalSeparator, new CC().wrap());
	}

	public void setColumnDelimiterLabel(String text) {
		columnDelimiterLabel.setText(text);
	}

	public void setTextDelimiterLabel(String text) {
		textDelimiterLabel.setText(text);
	}

	public void setDecimalSeparatorLabel(String text) {
		decimalSeparatorLabel.setText(text);
	}

	public void addChangeListener(ValueChangeListener listener) {
		// A single listener instance is shared by all three documents, so any edit in any field
		// gives one valueChanged call.
		DelimiterChangeListener delimiterListener = new DelimiterChangeListener(this, listener);
		columnDelimiterField.getDocument().addDocumentListener(delimiterListener);
		textDelimiterField.getDocument().addDocumentListener(delimiterListener);
		decimalSeparatorField.getDocument().addDocumentListener(delimiterListener);
	}

	public GenericTextField getColumnDelimiterField() {
		return columnDelimiterField;
	}

	public GenericTextField getTextDelimiterField() {
		return textDelimiterField;
	}

	public GenericTextField getDecimalSeparatorField() {
		return decimalSeparatorField;
	}

	public String getValidationError() {
		return checkDelimiters(columnDelimiterField.getText(), textDelimiterField.getText(), decimalSeparatorField.getText());
	}

	@Nullable
	public static String checkDelimiters(String delimiterColumnText, String delimiterTextText, String delimiterDecimalText) {
		String columnDelim = unescapeDelimiter(delimiterColumnText);
		if (columnDelim.length() != 1)
			return Messages.getString("csvdelimiter.er.columndelimiternotlengthone");
		String textDelim = unescapeDelimiter(delimiterTextText);
		if (textDelim.length() != 1)
			return Messages.getString("csvdelimiter.er.textdelimiternotlengthone");
		String decimalSeparator = unescapeDelimiter(delimiterDecimalText);
		if (decimalSeparator.length() != 1)
			return Messages.getString("csvdelimiter.er.decimalseparatornotlengthone");

		Set<String> delimiterSet = new HashSet<>(); // Menge der Trennzeichen, es
		// sollten am
		// Ende 3 Trennzeichen
		// vorhanden sein
		delimiterSet.add(columnDelim);
		delimiterSet.add(textDelim);
		delimiterSet.add(decimalSeparator);
		if (delimiterSet.size() != 3)
			return Messages.getString("csvdelimiter.er.duplicatesymbol");
		return null;
	}

	/**
	 * Only the exact two-character inputs backslash-n and backslash-t are translated; any other
	 * text, such as backslash-x, is returned unchanged and then fails the length check.
	 */
	private static String unescapeDelimiter(String str) {
		if (str.length() == 2 && str.startsWith("\\")) {
			char ch2 = str.charAt(1);
			if (ch2 == 'n')
				return "\n";
			if (ch2 == 't')
				return "\t";
		}

		return str;
	}

	private static String escapeDelimiter(char delim) {
		if (delim == '\n')
			return "\\n";
		if (delim == '\t')
			return "\\t";
		return String.valueOf(delim);
	}

	/**
	 * Feldtrenner/Texttrenner/Dezimaltrenner in den Einstellungen speichern und
	 * die Einstellungen sichern.
	 */
	public void saveToPreferences() {
		// Escaping keeps tab and newline readable in the stored string; a tab is saved as the two
		// characters backslash and t.
		Settings.setString(toPreferenceKey("user.column_delim"), escapeDelimiter(getColumnDelimiter()), false);
		Settings.setString(toPreferenceKey("user.text_delim"), escapeDelimiter(getTextDelimiter()), false);
		Settings.setString(toPreferenceKey("user.dec_sep"), escapeDelimiter(getDecimalSeparator2()), false);
		// The three writes pass false and the file is then saved once through Settings.save.
		Settings.save();
	}

	/**
	 * Returns the key unchanged here; subclasses can override it to keep their settings under
	 * different keys.
	 */
	protected String toPreferenceKey(String key) {
		return key;
	}

	public void loadFromPreferences() {
		notifyOnChange = false;
		{
			String value = Settings.getString(toPreferenceKey("user.column_delim"));
			// Missing or empty stored values leave the current field text as it is.
			if (value != null && !value.isEmpty())
				columnDelimiterField.setText(value);
		}
		{
			String value = Settings.getString(toPreferenceKey("user.text_delim"));
			if (value != null && !value.isEmpty())
				textDelimiterField.setText(value);
		}
		{
			String value = Settings.getString(toPreferenceKey("user.dec_sep"));
			if (value != null && !value.isEmpty())
				decimalSeparatorField.setText(value);
		}
		notifyOnChange = true;
	}

	public char getColumnDelimiter() {
		// Throws if the field is empty; check getValidationError first.
		return unescapeDelimiter(columnDelimiterField.getText()).charAt(0);
	}

	public char getTextDelimiter() {
		return unescapeDelimiter(textDelimiterField.getText()).charAt(0);
	}

	public char getDecimalSeparator2() {
		return unescapeDelimiter(decimalSeparatorField.getText()).charAt(0);
	}

	public void setColumnDelimiter(char delim) {
		columnDelimiterField.setText(escapeDelimiter(delim));
	}

	public void setTextDelimiter(char textDelimiter) {
		textDelimiterField.setText(escapeDelimiter(textDelimiter));
	}

	public void setDecimalSeparator(char decimalChar) {
		decimalSeparatorField.setText(escapeDelimiter(decimalChar));
	}

	public void setFieldsEnabled(boolean enabled) {
		columnDelimiterField.setEnabled(enabled);
		textDelimiterField.setEnabled(enabled);
		decimalSeparatorField.setEnabled(enabled);
	}
}
