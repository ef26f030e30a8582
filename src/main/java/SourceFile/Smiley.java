/*
 * Smiley codes paired with their image files, used when smileys in text are replaced by images.
 */
package SourceFile;

import de.talvano.common.Stuff;

/**
 * Liste von smileys und dazugehoerigen icons
 */
enum Smiley {
	/**
	 * Declaration order matters here: each longer code comes before its shorter prefix.
	 */
	SMILE_VERY_HAPPY(":-))", "smiley_1.png"), SMILE_HAPPY(":-)", "smiley_2.png"), SMILE_NEUTRAL(":-|", "smiley_3.png"), SMILE_VERY_SAD(":-((", "smiley_5.png"), SMILE_SAD(":-(", "smiley_4.png");
	final String escapedCode;
	final String code;
	final String imageFile;
	Smiley(final String code, final String imageFile) {
		this.code = code;
		// Colons are escaped so the alt text of an inserted image cannot match a smiley code
		// again.
		this.escapedCode = Stuff.replace(code,":","&#58;");
		this.imageFile = imageFile;
	}
}
