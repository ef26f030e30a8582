/*
 * Supplies the polarity-profile form of a scaled question, which changes only the type name and
 * the scale title.
 */
package SourceFile;

import java.text.DecimalFormat;

public class PolarityProfileItem extends ScaledQuestion {

	public PolarityProfileItem(TextFormatter textFormatter, QuestionItem2 item, String prefix, String description, boolean rawData, boolean prefixed, boolean reverse, boolean includeNotAnswered, DecimalFormat format) {
		super(textFormatter, item, prefix, description, rawData, prefixed, reverse, includeNotAnswered, format);
	}

	@Override
	protected String getTypeName() {
		if (!withPrefix) {
			return super.getTypeName();
		}
		// When withPrefix is false, the parent's type name is kept.
		return "Polaritätsprofil";
	}

	@Override
	protected String getScaleTitle() {
		if (scaled) {
			// The two lines of the item text become the two poles. For example, "cold\nwarm" with
			// 5 scale steps gives "cold (1) <-> warm (5)" when scaled, and "cold <-> warm"
			// otherwise.
			return item.getText().replaceFirst("(.*)\\n(.*)", "$1 (1) <-> $2 (" + item.getScaleCount() + ")");
		} else {
			return item.getText().replaceFirst("\\n", " <-> ");
		}
	}
}
