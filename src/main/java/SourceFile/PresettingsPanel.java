/*
 * Preferences view with one combo box choosing the participant subtype for new projects, offered
 * from the child types of KNOWN_SUPERTYPE with their long descriptions as tooltips. createContent
 * builds the controls and must run before refresh, which selects the current type; reload stores
 * the chosen one as current.
 */
package SourceFile;

import javax.swing.JComponent;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;

@SuppressWarnings("JavaDoc")
public class PresettingsPanel extends AbstractView {
	ScrollablePanel panel;
	AutoSizeComboBox supertypeBox;

	@Override
	protected JComponent createContent() {
		// Built only once; later calls return the same panel.
		if (panel == null) {
			// Column constraints right-align labels in the first column and left-align controls in
			// the second.
			panel = new ScrollablePanel(new LC(), new AC().align("right").gap().align("left"));
			supertypeBox = new AutoSizeComboBox(ParticipantType.KNOWN_SUPERTYPE.getChildTypes());
			supertypeBox.setTooltipFormatter(new SupertypeFormatter(this));
			supertypeBox.setShowTooltips(true);
			SwingHelpers.addHeading(panel, "Voreinstellungen für neue Projekte");

			panel.add(GuiFactory.createLabel2("Unterart von bekannten Befragten"));
			panel.add(supertypeBox);
		}
		return panel;
	}

	@Override
	public String getIconName() {
		return "presettings";
	}

	@Override
	public void refresh() {
		supertypeBox.setSelectedItem(ParticipantType.getCurrentType());
	}

	@Override
	public void reload() {
		ParticipantType.setCurrent((ParticipantType) supertypeBox.getSelectedItem());
	}

	@Override
	protected String isShowErrorDialog() {
		return "Projektvoreinstellungen";
	}

	@Override
	public String getFinishError() {
		return "Voreinstellungen";
	}

	@Override
	public String getAction() {
		return isShowErrorDialog();
	}

	@Override
	public String getTitleKey() {
		return "Projektvoreinstellungen";
	}
}
