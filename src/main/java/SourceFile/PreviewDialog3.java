/*
 * Preview dialog of a result page section with three centred buttons stacked one per row: a
 * preview with random data, a preview with real data, and a copy of the short-link URL. Input
 * always validates, the dialog cannot be cancelled, and showing it does nothing extra.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Dialog with no cancel option that opens the result page with random or real data, or copies the
 * short link.
 */
class PreviewDialog3 extends ZensusDialog {

	final ResultPageSection page;

	PreviewDialog3(ResultPageSection page) {
		this.page = page;
	}

	@Override
	public String createTitle() {
		return "Vorschau Auswertungsseite";
	}

	@Override
	public boolean validateInput() {
		return true;
	}

	@Override
	public boolean isCancelable() {
		return false;
	}

	@Override
	public JComponent createContent() {
        // wrapAfter(1) puts each button on its own row, and the shared size group "buttons" gives
        // all three the same width.
        ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(1));
		// Both preview buttons receive this dialog and the same tiny browser icon.
		var randomButton = new RandomPreviewButton(this, "Vorschau mit zufälligen Daten", IconLoader.loadIconSized("tb_open_in_browser", SwingHelpers.TINY_ICON_SIZE));
		panel.add(randomButton, new CC().sizeGroupX("buttons").alignX("center"));
		var realDataButton = new RealDataPreviewButton(this, "Vorschau mit Echtdaten", IconLoader.loadIconSized("tb_open_in_browser", SwingHelpers.TINY_ICON_SIZE));
		panel.add(realDataButton, new CC().sizeGroupX("buttons").alignX("center"));
		// The URL is read from the short-link field when the button is clicked, so it shows the
		// latest value.
		panel.add(new CopyToClipboardButton("URL in die Zwischenablage kopieren", page.shortlinkField::getText), new CC().sizeGroupX("buttons").alignX("center"));
		return panel;
	}

	@Override
	public void onShow() {
	}
}
