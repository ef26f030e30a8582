/*
 * Preference tab that lets the user pick the font size of table views, previewed on a sample table
 * with a slider from 5 to 50 points. getComponent must run before refresh, because it creates the
 * sample table and slider that loadFontSize, applyFontSize and refresh use. The size is held in
 * fontSize, shown in a label and applied live to the sample table. It is written to Config as an
 * integer only by setData.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Einstellung der Schriftgröße.
 * 
 */
class FontSizePreference extends ObservableTab<Object> {

	private ModelTable<SampleEntry> table;
	private float fontSize;
	private JSlider fontSlider;

	FontSizePreference() {
	}

	@Override
	public void refresh() {
		loadFontSize();
		fontSlider.setValue((int) this.fontSize);
		applyFontSize();
	}

	@Override
	public JComponent getComponent() {

		table = new ModelTable<>(new SampleTableModel());
		loadFontSize();

		JLabel fslabel = GuiFactory.createLabel();
		fslabel.setText(((int) fontSize) + "pt");

		// The slider starts at the loaded size cut to an int by the cast, so a stored 12.5 shows
		// as 12.
		fontSlider = new JSlider(SwingConstants.HORIZONTAL, 5, 50, (int) fontSize);
		fontSlider.addChangeListener(evt -> {
			this.fontSize = fontSlider.getValue();
			applyFontSize();
			fslabel.setText(((int) this.fontSize) + "pt");
		});

		ActionButton resetButton = GuiFactory.createButton(Messages.getString("preferencesdialog.fontsize.reset.button"));
		resetButton.addActionListener(evt -> {
			this.fontSize = SwingHelpers.defaultFontSize;
			fontSlider.setValue(SwingHelpers.defaultFontSize);
			applyFontSize();
			fslabel.setText(((int) this.fontSize) + "pt");
		});

		ScrollablePanel mp = new ScrollablePanel(new LC().wrapAfter(1).fill());
		SwingHelpers.addHeading(mp, Messages.getString("preferencesdialog.fontsize.name"));

		// The extra hint text stays empty in the special mode; otherwise it names the swap label
		// that the Initializer flag selects.
		String infoFileDb = "";
		if (!Application.isSpecialModeActive()) {
			String swapName = Initializer.isQuestorPro()
					? Messages.getString("preferencesdialog.project.swap")
					: Messages.getString("preferencesdialog.evaluation.swap");
			infoFileDb = " " + Messages.getString("preferencesdialog.fontsize.extra.filedb.info", swapName);
		}
		mp.add(GuiFactory.createLabel3(Messages.getString("preferencesdialog.fontsize.info", infoFileDb)));
		mp.add(fontSlider, new CC().split(3));
		mp.add(fslabel);
		mp.add(resetButton, new CC().tag("right"));
		mp.add(GuiFactory.createScrollPane((Component) table), new CC().grow());

		return mp;
	}

	protected void loadFontSize() {
		this.fontSize = Config.getFloat("tabviewfs");
		// A stored value of zero counts as unset, so the sample table's current font size is used
		// instead; table must already exist when this runs.
		if (fontSize == 0) {
			this.fontSize = table.getFont().getSize();
		}
	}

	protected void applyFontSize() {
		table.applyFont(SwingHelpers.deriveFontSize(table.getFont(), fontSize));
	}

	@Override
	public String getTabName() {
		return Messages.getString("preferencesdialog.fontsize.name");
	}

	@Override
	public String getTooltip() {
		return "Schriftgröße in Tabellensichten einstellen";
	}

	@Override
	public void setData(Object data) {
		Config.setInt("tabviewfs", (int) fontSize);
	}
}
