/*
 * A dialog for editing a text setting that holds an access restriction, and for trying that
 * restriction out against a sample user ID. onShow loads the stored value into the text area. Each
 * caret move in either field reevaluates the restriction and writes the result into the label.
 * validateInput writes the trimmed text back to the application database and always accepts.
 * createContent must run before onShow or updateResult, because it creates the fields they use.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;

public class CodeplanAccessDialog extends ZensusDialog {

    private final TextSetting2 setting;
    private TextArea textArea;
    private GenericTextField testField;
    private JLabel resultLabel;

    public CodeplanAccessDialog(TextSetting2 setting) {
        this.setting = setting;
    }

    /**
     * Same as {@link #setSubmitListener(SubmitListener3)}: the listener is told after the
     * restriction was saved.
     */
    public void setListener(SubmitListener3 listener) {
        setSubmitListener(listener);
    }

    @Override
    public boolean validateInput() {
        // Saving happens inside validation, and the method never reports an error, so any text,
        // including an empty one, is stored.
        setting.setValue(Application.getDatabase(), textArea.getText().trim());
        
        return true;
    }

    @Override
    public JComponent createContent() {
        ScrollablePanel result = new ScrollablePanel();

        testField = new GenericTextField(50, null);
        testField.addCaretListener(event -> updateResult());

        textArea = new TextArea(3, 50, null);
        textArea.addCaretListener(event -> updateResult());

        // The label starts as spaces rather than empty, so it takes up room before the first
        // result is shown.
        resultLabel = new JLabel("                       ");
        result.add(new JLabel("Konfiguration der Zugangsbeschr\u00e4nkung:"), new CC().wrap());
        result.add(textArea);
        result.add(SwingHelpers.createDefaultHelpButton(setting.getLabel(),
        		setting.getHelpText()), new CC().wrap());
        result.add(new JLabel("Beschr\u00e4nkung testen:"), new CC().wrap());
        result.add(testField, new CC().wrap());
        result.add(resultLabel);

        return result;
    }

	// Prüft die Test-User-ID gegen die konfigurierte Beschränkung
	private void updateResult() {
		// ALL and NONE are matched as exact, case-sensitive keywords before any parsing; any other
		// text is parsed as an AccessRule and matched against the trimmed test ID.
		String configured = textArea.getText().trim();
		// A blank test ID only clears the test field; the result label keeps whatever it showed
		// before.
		if (Stuff.isBlank(testField.getText())) {
 			testField.setText("");
		} else if ("ALL".equals(configured)) {
			resultLabel.setText("Ergebnis: Zugang erlaubt");
		} else if ("NONE".equals(configured)) {
			resultLabel.setText("Ergebnis: Zugang verweigert");
		} else {
			String actualUserID = testField.getText().trim();
			if (AccessRuleMatcher.matches(new AccessRule(configured), actualUserID)) {
				resultLabel.setText("Ergebnis: Zugang erlaubt");
			} else {
				resultLabel.setText("Ergebnis: Zugang verweigert");
			}
		}
	}

    @Override
    public void onShow() {
        // Reloads the stored value each time the dialog is shown, which replaces any unsaved edits
        // in the text area.
        textArea.setText(setting.getValue(Application.getDatabase()));
    }

    @Override
    public String createTitle() {
        return "\u00e4ndern";
    }

}
