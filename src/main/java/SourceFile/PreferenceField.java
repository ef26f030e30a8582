/*
 * Binds one preference key to a Swing editor whose kind is chosen by the field type, together with
 * a label and an optional help button. Subclasses supply readValue and writeValue to reach the
 * backing store. The constructor and reset fill the editor from the store. setSelected reads the
 * editor back, writes only when the result differs from the last known value, and then runs the
 * save hook. Passwords pass through the shared codec on both paths, so the store only ever
 * receives encoded text.
 */
package SourceFile;

import de.talvano.common.Stuff;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.jetbrains.annotations.NonNls;

public abstract class PreferenceField implements ConfigurableField {

	private final FieldType2 fieldType;
	private String key;
	/**
	 * Last value known to match the store. It is set only from a non-null stored value or by a
	 * write in setSelected, so the first setSelected after showing a default compares the editor
	 * text against null.
	 */
	private String value;

	private JLabel label;

	/**
	 * Widget handed to the layout; for LONG_TEXT it is the scroll pane wrapping textArea, not
	 * textArea itself. Of the typed fields below, only the one matching fieldType is ever created.
	 */
	private JComponent component;
	private JTextField textField;
	private JTextArea textArea;
	private JTextField numberField;
	private JPasswordField passwordField;
	private JCheckBox checkBox;
	private JSpinner spinner;
	private JComboBox<Option> comboBox;
	private JButton accessor;

	private SaveHook saveListener;

	protected PreferenceField(String key, String label, FieldType2 fieldType) {
		this(key, label, fieldType, null);
	}

	protected PreferenceField(String key, String label, FieldType2 fieldType, String context) {
		this(key, label, null, null, fieldType, context, "tb_help", null);
	}

	/**
	 * values is read only for NUMBER and COMBOBOX, and the shorter constructors pass null for it,
	 * so those two types must be built through this constructor. helpButtonTbName is used only
	 * when context is non-null.
	 */
	protected PreferenceField(final String key, final String label,
							  Option[] values ,
							  String defaultValue, final FieldType2 fieldType, final String context,  @NonNls String helpButtonTbName, SaveHook onSave) {

		this.fieldType = fieldType;
		this.key = key;
		this.saveListener = onSave;

		this.label = SwingHelpers.createLabel("", SwingHelpers.SMALL_FONT);
		this.label.setText(label);

		// Read once here; each branch below prefers this stored value over defaultValue when it is
		// present.
		String valueFromStore = readValue(key);

		switch (fieldType) {
			case TEXT:
				textField = new JTextField(30);
				textField.setText(valueFromStore != null ? valueFromStore : defaultValue);
				component = textField;
				break;
			case LONG_TEXT:
				textArea = new JTextArea(10, 40);
				textArea.setText(valueFromStore != null ? valueFromStore : defaultValue);
				component = SwingHelpers.wrapInScrollPane(textArea);
				break;
			case NUMBER_NO_SPINNER:
				numberField = new FilteredTextField(this, 5);
				numberField.setText(valueFromStore != null ? valueFromStore : defaultValue);
				component = numberField;
				break;
			case PASSWORD:
				passwordField = new JPasswordField(30);
				// stored passwords are kept encoded
				String pw = null;
				// The stored and default passwords are both decoded, so defaultValue must already
				// be in encoded form; when neither is set, pw stays null.
				if (!Stuff.isEmpty(valueFromStore, true)) {
					pw = Stuff.getCodec().decode(valueFromStore);
				} else if (!Stuff.isEmpty(defaultValue, true)) {
					pw = Stuff.getCodec().decode(defaultValue);
				}
				passwordField.setText(pw);
				component = passwordField;
				break;
			case CHECKBOX:
				checkBox = new JCheckBox("", false);
				boolean b = false;
				if (valueFromStore != null) {
					b = Boolean.parseBoolean(valueFromStore);
				} else if (defaultValue != null) {
					b = Boolean.parseBoolean(defaultValue);
				}
				checkBox.setSelected(b);
				checkBox.setBorder(null);
				component = checkBox;
				break;
			case NUMBER:
				// values holds minimum, maximum and step size
				spinner = new JSpinner(new SpinnerNumberModel(toInt(defaultValue),
								toInt(values[0].getValue()),
								toInt(values[1].getValue()),
								toInt(values[2].getValue())));
				// The model starts at the default and is then moved to the stored value. For
				// example, values 0, 100, 5 with default 10 and stored 40 gives a spinner showing
				// 40.
				int value = toInt(valueFromStore != null ? valueFromStore : defaultValue);
				spinner.setValue(value);
				component = spinner;
				break;
			case COMBOBOX:
				comboBox = new JComboBox<>();
				Option optionByStore = null;
				Option optionAsDefault = null;
				// Every option is added. The stored match is tested first, so an option equal to
				// both the stored and the default value counts as the stored one. Option values
				// must be non-null, because equals is called on them.
				for (Option v : values) {
					comboBox.addItem(v);
					String value1 = v.getValue();
					if (value1.equals(valueFromStore)) {
						optionByStore = v;
					} else if (value1.equals(defaultValue)) {
						optionAsDefault = v;
					}
				}

				comboBox.setSelectedItem(optionByStore != null ? optionByStore : optionAsDefault);
				component = comboBox;
				break;
			default:
				break;
		}

		if (valueFromStore != null) {
			value = valueFromStore;
		}

		// Without a context no help button is created, and getAccessoryComponent returns null.
		if (context == null) {
			accessor = null;
		} else {
			JButton helpButton = SwingHelpers.createHelpButton(Messages.getString("generic.help", new Object[0]), context, helpButtonTbName);
			accessor = helpButton;
		}

	}

	public abstract String readValue(String key);

	public abstract void writeValue(String key, String value, boolean apply);

	public int toInt(String value){
		// The cast selects the Object overload of Stuff.toInt.
		return Stuff.toInt((Object) value);
	}

	/**
	 * Reads the editor as a string in the form the store uses and writes through writeValue only
	 * when it differs from value. applyNewValue goes straight to writeValue, and the save hook
	 * runs only after an actual write.
	 */
	@Override
	public void setSelected(boolean applyNewValue) {

		String valueFromGui = "";
		switch (fieldType) {
			case TEXT:
				valueFromGui = textField.getText();
				break;
			case LONG_TEXT:
				valueFromGui = textArea.getText();
				break;
			case NUMBER_NO_SPINNER:
				valueFromGui = numberField.getText();
				break;
			case PASSWORD:
				// A blank password leaves valueFromGui empty instead of encoding whitespace, so a
				// cleared field is written as an empty string once that differs from value.
				char[] tmp = passwordField.getPassword();
				if (tmp != null) {
					String tmp2 = new String(tmp);
					if (!tmp2.trim().isEmpty()) {
						valueFromGui = Stuff.getCodec().encode(tmp2);
					}
				}
				break;
			case CHECKBOX:
				valueFromGui = String.valueOf(checkBox.isSelected());
				break;
			case NUMBER:
				valueFromGui = spinner.getValue().toString();
				break;
			case COMBOBOX:
				Option v = (Option) comboBox.getSelectedItem();
				if (v != null) {
					valueFromGui = v.getValue();
				}
				break;
			default:
				break;
		}

		if (!Messages.equalsCollated(valueFromGui, value)) {
			value = valueFromGui;
			writeValue(key, value, applyNewValue);
			if (saveListener != null) {
				saveListener.executeOnSave();
			}
		}

	}

	@Override
	public JLabel getLabelComponent() {
		return label;
	}

	@Override
	public JComponent getContentComponent() {
		return component;
	}

	@Override
	public JComponent getAccessoryComponent() {
		return accessor;
	}

	/**
	 * Does nothing when the store has no value, leaving both the editor and value unchanged. A
	 * blank stored password keeps the text already in the field.
	 */
	@Override
	public void reset() {
		String valueFromStore = readValue(key);
		if (valueFromStore == null) {
			return;
		}
		switch (fieldType) {
			case TEXT:
				textField.setText(valueFromStore);
				break;
			case LONG_TEXT:
				textArea.setText(valueFromStore);
				break;
			case NUMBER_NO_SPINNER:
				numberField.setText(valueFromStore);
				break;
			case PASSWORD:
				if (!valueFromStore.trim().isEmpty()) {
					String pw = Stuff.getCodec().decode(valueFromStore);
					passwordField.setText(pw);
				}
				break;
			case CHECKBOX:
				checkBox.setSelected(Boolean.parseBoolean(valueFromStore));
				break;
			case NUMBER:
				int value = toInt(valueFromStore);
				spinner.setValue(value);
				break;
			case COMBOBOX:
				// Falls back to the first option when no option value equals the stored one.
				int indexToSelect = 0;
				for (int i = 0; i < comboBox.getItemCount(); i++) {
					if (comboBox.getItemAt(i).getValue().equals(valueFromStore)) {
						indexToSelect = i;
						break;
					}
				}
				comboBox.setSelectedIndex(indexToSelect);
				break;
			default:
				break;
		}

		value = valueFromStore;
	}

	@Override
	public void setEnabledState(boolean enabled) {
		if (component != null) {
			component.setEnabled(enabled);
		}
	}

	/**
	 * Text describing the editor's current state rather than the stored form: a password becomes
	 * one asterisk per character, and a checkbox becomes a fixed phrase for each state.
	 */
	public String getDisplayText() {
		String result = "";
		switch (fieldType) {
			case TEXT:
				result = textField.getText();
				break;
			case LONG_TEXT:
				result = textArea.getText();
				break;
			case NUMBER_NO_SPINNER:
				result = numberField.getText();
				break;
			case PASSWORD:
				StringBuffer sb = new StringBuffer();
				if (passwordField.getPassword() != null) {
					for (int i = 0; i < passwordField.getPassword().length; i++) {
						sb.append("*");
					}
				}
				result = sb.toString();
				break;
			case CHECKBOX:
				result = checkBox.isSelected() ? "gewählt" : "nicht gewählt";
				break;
			case NUMBER:
				result = String.valueOf(spinner.getValue());
				break;
			case COMBOBOX:
				result = String.valueOf(comboBox.getSelectedItem());
				break;
			default:
				result = "";
				break;
		}
		return result;
	}

	/**
	 * Saving always passes applyNewValue as true.
	 */
	public void saveAll() {
		setSelected(true);
	}

	@Override
	public String getText() {
		return key;
	}
}
