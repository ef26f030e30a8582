/*
 * An HTML pane that hides itself whenever its text is null or blank.
 */
package SourceFile;

import de.talvano.common.Stuff;

class HintPane
		extends
			HtmlPane {

	HintPane(String css) {
		super("", css);
	}


	@Override
	public void setText(String text) {
		super.setText(text);
		setVisible(!Stuff.isBlank(text));
	}
}
