/*
 * A checkbox with a help button for printing two questionnaire pages on one sheet, bound to a
 * per-database setting. The pair can be hidden together. Loading reads the stored flag, and saving
 * writes it back.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

public class TwoOnOnePanel implements SettingItem {

	private JButton		helpButton;

	private ListenedCheckBox	checkBox;

	public TwoOnOnePanel(){
		checkBox = GuiFactory.createOptionBox("Zwei Seiten auf einer");
		helpButton = GuiFactory.createButton("Zwei Seiten auf einer",
				"Wenn Sie diese Option wählen, werden zwei Fragebogenseiten auf eine DIN-A4-Seite gedruckt. "
					+ "Bitte beachten Sie, dass die Bögen dann mit mindestens 450dpi eingescannt werden müssen.");
	}

	@Override
	public void addToPanel(JPanel panel) {
		panel.add(checkBox, new CC().gapY("unrel", "rel").spanX().split(2));
		panel.add(helpButton, new CC().tag("right"));
	}

	public void setOptionVisible(boolean visible){
		checkBox.setVisible(visible);
		helpButton.setVisible(visible);
	}

	@Override
	public JLabel getLabel() {
		return null;
	}

	@Override
	public String validateItem() {
		return null;
	}

	@Override
	public void load() {
		checkBox.setSelected(SettingsRegistry.twoPagesOnOneSheet.readBoolean(Application.getDatabase()));
	}

	@Override
	public void save() {
		// true is stored only when the box is checked and the feature is also allowed; an
		// unchecked box and a disallowed feature both store false.
		boolean checked = checkBox.isSelected() && Initializer.isFeatureAllowed(Feature.PAPERQUEST_TWO_ON_ONE);
		SettingsRegistry.twoPagesOnOneSheet.writeBoolean(Application.getDatabase(), checked);
	}
}
