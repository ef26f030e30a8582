/*
 * One image row of MultiLanguageImageEditor: a bold language label, an image preview, and a button
 * whose chooser triggers LanguageImageChooseAction. The editor loads a language and stamp into it,
 * reads the image back through getImage, and controls it through setChooserEnabled, which also
 * recolours the border.
 */
package SourceFile;

import de.talvano.common.Language;

import java.awt.Color;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.border.LineBorder;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

class LanguageImagePanel extends ScrollablePanel {

	private static final LineBorder	GRAY_BORDER	= new LineBorder(Color.GRAY, 1, false);
	private static final LineBorder	RED_BORDER	= new LineBorder(Color.RED, 1, false);
	JLabel													label;

	ImagePreview										imageField	= new ImagePreview(MultiLanguageImageEditor.PREVIEW_SIZE);

	private final IconButton						chooseButton;

	LanguageImagePanel(MultiLanguageImageEditor editor) {
		// hideMode(3) makes a hidden row take no space, and wrapAfter(1) stacks the label, preview
		// and button vertically.
		super(new LC().fill().wrapAfter(1).hideMode(3));

		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new ImageFileFilter());
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setAccessory(new ImagePreview(chooser));

		chooseButton = ComponentFactory.createButton(Messages.getString("imageeditor.bt.choosefile")); // $NON-NLS-1$
		chooseButton.addActionListener(new LanguageImageChooseAction(this, chooser, editor));

		label = ComponentFactory.createLabel("", UiConstants.BODY_BOLD_FONT);

		add(label);
		add(imageField, new CC().growX().alignX("center").alignY("center")); //$NON-NLS-1$ //$NON-NLS-2$
		add(chooseButton, new CC().growX());
		setBorder(GRAY_BORDER);
	}

	/**
	 * Shows the language's display name and the stamp's file for that language, which may be null.
	 */
	public void loadLanguage(Language lang, Stamp val) {
		label.setText(lang.getDisplayName());
		imageField.setFile(val.getFileFor(lang));
	}

	public void setChooserEnabled(boolean read) {
		chooseButton.setEnabled(read);
		updateBorder(read);
	}

	/**
	 * A red border marks a row whose chooser is enabled but has no file yet: read true with no
	 * file gives red, and read false always gives gray.
	 */
	void updateBorder(boolean read) {
		LineBorder border = GRAY_BORDER;

		if (read && imageField.getFile() == null)
			border = RED_BORDER;

		setBorder(border);
	}

	public File getImage() {
		return imageField.getFile();
	}

	/**
	 * Clears only the preview; the border is not recomputed here.
	 */
	public void clearImage() {
		imageField.setFile(null);
	}

}
