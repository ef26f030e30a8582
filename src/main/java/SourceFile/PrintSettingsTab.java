/*
 * Print settings tab that picks the font families used for printing and, in special mode without
 * the online portal, the next questionnaire ID. getComponent builds the widgets and must run
 * before refresh or setData, which read them. refresh loads the saved font files into the family
 * lists once, after default fonts have loaded, and reloads the ID and its lower bound on every
 * call. setData writes the chosen families' font files to consecutively numbered keys and stores a
 * changed ID within its bounds.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class PrintSettingsTab extends ObservableTab<Object> {

	private FontFamilyPanel swp;
	
	/**
	 * Ensures the font lists are filled from Settings only once; later refreshes would otherwise
	 * overwrite the user's current selection.
	 */
	private boolean firstRun = true;
	
	private NumberField2 idTf;

	private JLabel idMinLabel;
	
	/**
	 * ID read from the sequence store at the last refresh; setData stores a new value only when it
	 * differs.
	 */
	private int savedId;

	/**
	 * Lower bound for the next ID: one above the highest existing answer ID, so a new ID cannot
	 * collide with one already used.
	 */
	private int minId;

	/**
	 * When false, the change listener skips updating the range label; refresh turns it off while
	 * setting the value programmatically.
	 */
	private boolean updating = true;

	PrintSettingsTab() {}

	@Override
	public void refresh() {
		if(idTf != null) {
			savedId = Initializer.getSequenceStore().getValue("questionnareseq");
			updating = false;
			idTf.setValue(savedId);
			// Example: a highest answer ID of 1200 gives a minimum of 1201.
			minId = AnswerDao.getMaxId() + 1;
			updating = true;
			idTf.setMinimum2(minId);
		}
		// Returns early until fonts are loaded; onShow calls refresh again once loading completes.
		if(!DefaultFonts.isLoaded() || !firstRun) {
			return;
		}
		firstRun = false;
		List<String> currentList = new LinkedList<>(FontProvider.getInstance().getRegisteredFamilies());
		List<String> h = new LinkedList<>();
		int i = 0;
		// Font file settings are read from key index 0 upward until the first empty value, so the
		// stored keys must be contiguous.
		String s = Settings.get(Stuff.fontFileKey(i++));
		while(!Stuff.isEmpty(s, true)) {
			String family = FontProvider.getInstance().getFamily(s);
			// Each family that maps to a registered family moves from the available list to the
			// selected list, which also drops duplicate families from repeated font files.
			if(family != null && currentList.contains(family)) {
				PreferencesDialog.LOGGER.log(Level.FINE, "Adding family " + family + " as selected");
				h.add(family);
				currentList.remove(family);
			}
			s = Settings.get(Stuff.fontFileKey(i++));
		}
		swp.setAvailableItems(currentList);
		swp.setSelectedItems(h);
	}

	@Override
	public JComponent getComponent() {
		
		swp = new FontFamilyPanel();

		JButton button = ComponentFactory.createButton(Messages.getString("pref.printsettingstab.font"),
											 Messages.getString("pref.printsettingstab.help"));
		MigPanel p = new MigPanel(new LC().wrapAfter(3).fill());
		SwingHelpers.addLabelWithButton(p, Messages.getString("pref.printsettingstab.font"), button);
		p.add(swp, new CC().alignX("right").spanX().growX().wrap());
		// The ID controls exist only in special mode without the online portal feature; otherwise
		// idTf stays null and refresh and setData skip the ID.
		if(Application.isSpecialModeActive() && !Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
			idMinLabel = ComponentFactory.createLabel();
			idTf = new NumberField2(0, null);
			// highest allowed questionnaire ID
			idTf.setMaximum2(999999);
			idTf.addChangeListener(changeEvent -> {
				if(!updating) {
					return;
				}
				idMinLabel.setText(Messages.getString("pref.printsettingstab.next.id.min.max",
					minId, 999999, 999999 - idTf.getInt() + 1));
			});
			SwingHelpers.addHeading(p, Messages.getString("pref.printsettingstab.next.id.ti"));
			p.add(idTf.getSpinner(), new CC().width("pref+20").spanX().split(2));
			p.add(idMinLabel, new CC().spanX());
		}
		return p;
	}

	@Override
	public String getTabName() {
		
		return Messages.getString("pref.printsettingstab.name");
	}

	@Override
	public String getTooltip() {
		
		return Messages.getString("pref.printsettingstab.tt");
	}

	@Override
	public void setData(Object pTargetObject) {
		
		if(idTf != null) {
			final int id = idTf.getInt();
			// The ID is stored only if it changed and lies from minId up to but not including
			// 999999.
			if(id != savedId && id >= minId && id < 999999) {
				Initializer.getSequenceStore().setValue("questionnareseq", id);
			}
		}
		int i = 0;
		// Keys are numbered consecutively across all selected families, e.g. two families with 2
		// and 3 files fill keys 0 to 4.
		for(String family : swp.getSelectedItems()) {
			for(String s : FontProvider.getInstance().getFontFiles(family)){
				Settings.set(Stuff.fontFileKey(i++), s, false);
				PreferencesDialog.LOGGER.log(Level.FINE, "Saving " + s + " as font file for family "+ family);
			}
		}
		// remove font file entries left over from a longer previous selection
		while(Settings.get(Stuff.fontFileKey(i)) != null) {
			Settings.set(Stuff.fontFileKey(i++), null, false);
		}
		Settings.save();
	}
}
