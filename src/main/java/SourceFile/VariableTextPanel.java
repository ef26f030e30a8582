/*
 * A labelled text field whose value is stored per language in a Setting2, with only the default
 * language read and written here. When help texts are given, a button beside the field shows them
 * together with the variable names the provider lists. validateItem checks the text against those
 * names. The survey passed in is used, falling back to the application database when it is null.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;

import org.jetbrains.annotations.NotNull;

public class VariableTextPanel implements SettingItem {

	private JLabel			titleLabel;

	private JTextField		textField;

	private JButton	variablesButton;

	private NameListProvider	provider;

	private boolean				required;

	private String helpButtonText;

	private String helpHtml;

	private Evaluation survey;

	private @NotNull Setting2 translations;

	VariableTextPanel(String title, NameListProvider provider, boolean required, String helpButtonText, String helpHtml,
					  Evaluation survey,
					  @NotNull Setting2 translations){
		this.required = required;
		this.translations = translations;
		this.titleLabel = GuiFactory.createLabel2(title);
		this.provider = provider;
		this.helpButtonText = helpButtonText;
		this.helpHtml = helpHtml;
		this.survey = survey;
		this.textField = new JTextField(30);
	}

	@Override
	public void addToPanel(JPanel panel) {
		addWithIndent(panel, "");
	}

	public void addWithIndent(JPanel panel, String indent){
		panel.add(titleLabel, new CC().gapX(indent, "rel"));
		// The button exists only when both help texts are set. Otherwise the field spans the row
		// alone and variablesButton stays null, which the enabling and visibility methods check
		// for.
		if (helpButtonText != null && helpHtml != null){
			// The help HTML is built each time the lambda runs, so it reflects the provider's
			// names at that moment; the variable list is left out when there are none.
			variablesButton = GuiFactory.createUsageButton(helpButtonText, survey ->  {
				StringBuilder buf = new StringBuilder();
				buf.append("<html>")
						.append(HtmlTags.wrapH2(helpButtonText))
						.append(helpHtml);
				List<String> tips = provider.listNames();
				if (tips != null && ! tips.isEmpty()){
					buf.append("<br>Das Programm ersetzt folgende Variablen" + " durch die jeweils gültigen Werte:" + "<ul>");
					buf.append(SettingSupport.buildHtml(tips));
					buf.append("</ul>");
				}
				buf.append("</html>");
				return buf.toString();
			});
			panel.add(textField, new CC().growX().spanX().split(2));
			panel.add(variablesButton, new CC().tag("right").wrap());
		} else {
			panel.add(textField, new CC().growX().spanX().wrap());
		}
	}

	@Override
	public JLabel getLabel() {
		return null;
	}

	@Override
	public String validateItem() {
		List<String> possibleVariables = provider.listNames();
		// When no variables are offered there is nothing to check, even for a required field.
		if (possibleVariables == null || possibleVariables.isEmpty()){
			return null;
		}
		// A required field must contain at least one variable.
		if (required && Stuff.findVariables(textField.getText()).isEmpty()){
			return "\"" + titleLabel.getText() + "\" enthält keine Variable.";
		}
		// The names are expanded before the check, and the result of checkVariables is returned as
		// the validation outcome.
		List<String> ddVars = Messages.expandDdValues(possibleVariables);
		return Stuff.checkVariables(textField.getText(), Messages
						.getString("reasonnotplausible.er.wrongvariablesinfield", titleLabel.getText()),
				ddVars);
	}

	@Override
	public void load() {
		textField.setText(translations.getStringValues3(getSurvey()).get(Language.getDefaultLanguage()));
	}

	@Override
	public void save() {
		Map<Language, String> sv = new HashMap<>();
		sv.put(Language.getDefaultLanguage(), textField.getText());
		// Only the default-language entry is written through this map.
		translations.setStringValues(getSurvey(), 0, sv);
	};

	public Evaluation getSurvey() {
		return survey != null ? survey : Application.getDatabase();
	}

	public String getValue() {
		return textField.getText();
	}

	public void setEnabledState(boolean enabled){
		textField.setEnabled(enabled);
		if (variablesButton != null){
			variablesButton.setEnabled(enabled);
		}
	}

	public void setEnabledWithLabel(boolean enabled){
		setEnabledState(enabled);
		titleLabel.setEnabled(enabled);
	}

	public void setFieldVisible(boolean visible){
		if (variablesButton != null){
			variablesButton.setVisible(visible);
		}
		textField.setVisible(visible);
		titleLabel.setVisible(visible);
	}

}
