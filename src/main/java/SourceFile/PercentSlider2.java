/*
 * Extends the image slider's size label. Without the online portal feature, the plain label stays.
 * Online-only setups get a percentage, and setups with paper questionnaires as well show both
 * values on two HTML lines.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.text.DecimalFormat;

/**
 * Size slider that additionally shows percent values for the online view.
 */
class PercentSlider2 extends ImageSizeSlider {

	PercentSlider2(ImageEditor imageEditor, ImagePreview imagePreview, double minWidth, double maxWidth, double minHeight, double maxHeight) {
		super(imagePreview, minWidth, maxWidth, minHeight, maxHeight);
	}

	@Override
	protected String formatSizeLabel(double value, DecimalFormat format) {
		// The base label is built first and returned unchanged when the online portal feature is
		// off; e.g. 34 would show online as 20 %.
		String msg = super.formatSizeLabel(value, format);

		if (!Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL))
			return msg;

		// Converts a paper size to a percentage with 170 as 100 %, e.g. 85 shows as 50 %.
		String msgP = format.format(value * 10d / 17d) + " %"; //$NON-NLS-1$

		// Online-only setups see just the percentage; if both features are allowed, both values
		// show on two lines.
		if (!Initializer.isFeatureAllowed(Feature.PAPER_QUESTIONNAIRES))
			return msgP;

		return HtmlTags.wrapHtml("Papier: " + msg + "<br/>Online: " + msgP); // hardcoded //$NON-NLS-1$ //$NON-NLS-2$
	}
}
