/*
 * Wraps a scrolling text area bound to one setting value under the application's text key; the
 * text is loaded on construction and by loadText, and is written back only when saveText is
 * called.
 */
package SourceFile;

import javax.swing.JComponent;
import javax.swing.JTextArea;

public class TextEntryPanel {

	private JComponent panel;
	private JTextArea textArea;
	private AbstractSetting store;

	public TextEntryPanel(AbstractSetting store) {

		this.store = store;

		TextAreaPanel2 textAreaPanel2 = new TextAreaPanel2("", true);
		textArea = textAreaPanel2.getTextArea();
		panel = textAreaPanel2.getScrollPane();
		loadText();
	}

	public void loadText() {
		textArea.setText(store.readValue(KlausApplication.getTextKey()));
	}

	public JComponent getComponent() {
		return panel;
	}

	public void saveText() {
		store.writeValue(KlausApplication.getTextKey(), textArea.getText());
	}

	public String getText() {
		return textArea.getText();
	}

}
