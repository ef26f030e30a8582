/*
 * Print-settings tab that adds a participants-per-document number, a variant font size and a
 * participant colour choice to the inherited settings. The participant limit is reset and saved in
 * every case, but it is shown only when the online portal feature is off. The font size is handled
 * only with the portal off, and the colour only when the scan edition is also running. refresh and
 * setData call the superclass first, then reset or save the fields their checks select.
 */
package SourceFile;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.KlausMain;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

class ExamPreferencesPanel extends PrintSettingsTab {
	/**
	 * Numeric field stored under "user.participants.per.document" with default 500.
	 */
	final private SelectField maxParticipantsItem = new SelectField("user.participants.per.document", 
																Messages.getString("klauspreferences.number.max.participants"),new String[] {"100", "2000", "100"},String.valueOf(500),
                                                                 FieldType2.NUMBER,
                                                                 Messages.getString("klauspreferences.he.number.max.participants"));
    /**
     * Combo box over the participant colour labels, defaulting to grey.
     */
    private final SelectField blindColorItem = new SelectField("blind.color", 
                                                             Messages.getString("klauspreferences.blindcolor.label"),ParticipantColor.getLabels(),ParticipantColor.GREY.toString(),
                                                             FieldType2.COMBOBOX,
                                                             Messages.getString("klauspreferences.blindcolor.help"));
    
	/**
	 * Numeric font-size field with default 10.
	 */
	private final SelectField fontSizeItem = new SelectField("user.variant.fontsize", 
                                                             Messages.getString("klauspreferences.number.variant.fontsize.label"),new String[] {"1", "30", "1"},"10",
                                                             FieldType2.NUMBER,
                                                             Messages.getString("klauspreferences.number.variant.fontsize.help"));

    ExamPreferencesPanel(OnlineServerSettingsPage serverSettingsPage) {
		
	}

	@Override
	public void refresh() {
		super.refresh();
		
		maxParticipantsItem.reset();
		
		// Font size and colour are reset only where getComponent also shows them.
		if (!Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
			fontSizeItem.reset();
			if (KlausMain.isScanEdition()) {
				blindColorItem.reset();
			}
		}
	}
	
	@Override
	public void setData(@Nullable Object data) {
		super.setData(data);
		
		maxParticipantsItem.saveAll();
			
		// Mirrors refresh: the same fields are saved under the same feature and edition checks.
		if (!Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
			fontSizeItem.saveAll();
			if (KlausMain.isScanEdition()) {
				blindColorItem.saveAll();
			}
		}
	}
	
	@Override
	public JComponent getComponent() {
		JComponent panel = super.getComponent();
		
		if (!Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
			panel.add(maxParticipantsItem.getLabelComponent());
			panel.add(maxParticipantsItem.getContentComponent());
			panel.add(maxParticipantsItem.getAccessoryComponent());
			
			// Repeats the outer check, so inside this block it is always true.
			if (!Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
				panel.add(fontSizeItem.getLabelComponent());
				panel.add(fontSizeItem.getContentComponent());
				panel.add(fontSizeItem.getAccessoryComponent());
				if (KlausMain.isScanEdition()) {
					panel.add(blindColorItem.getLabelComponent());
					panel.add(blindColorItem.getContentComponent());
					panel.add(blindColorItem.getAccessoryComponent());
				}
			}
		}
		
		return panel;
	}
}
