/*
 * Theme whose header icon is the Zensus7_Wort_Bild_Marke image, loaded anew at wide dialog size on
 * each call.
 */
package SourceFile;

import javax.swing.ImageIcon;

public class ZensusLogo extends AbstractZensusTheme {
	@Override
	public ImageIcon getHeaderIcon() {
		return new ImageIcon(ImageLoader.loadImageSized("Zensus7_Wort_Bild_Marke", SwingHelpers.WIDE_DIALOG_SIZE));
	}

}
