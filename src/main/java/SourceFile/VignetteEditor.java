/*
 * Question-block editor for a Vignette that adds intro, outro, an image preview and a file chooser
 * button to the base editor's fields. createFields must run before addFields, setItem and the
 * rest, since they use the preview and button it creates. setItem fills the fields from a
 * vignette, showItem writes them back into it, and getDefaultItem builds a new vignette from them;
 * choosing an image tells the inherited listener of the change.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;

import net.miginfocom.layout.CC;

/**
 * Editor for a vignette: its heading, intro and outro texts, and the image shown with it.
 */
public class VignetteEditor extends QbEditor {

	/**
	 * Fixed size of the editor's image preview in pixels, 250 wide and 100 high.
	 */
	private static final java.awt.Dimension PREVIEW_SIZE = new java.awt.Dimension(250, 100);

	private ImagePreview imagePreview;
	private JButton chooseFileButton;

	public VignetteEditor(boolean ownListener, boolean creating, boolean fullWidth, boolean wide) {
		super(ownListener, creating, fullWidth, wide);
	}

	/**
	 * Checks a chosen image file; a missing file or one that is no web image is refused with an
	 * error message.
	 *
	 * @return true if the file can be shown as an image
	 */
	public static boolean checkImageFile(File file) {
		// Either check failing refuses the file; the error dialog is shown here, so callers only
		// need the boolean.
		if (!Stuff.isValidFile(file) || !MimeTypes.isWebImage(file)) {
			GuiFactory.showErrorDialog(Messages.getString("imageeditor.er.novalidimagefile"));
			return false;
		}
		return true;
	}

	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.VIGNETTE.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.VIGNETTE.getLabel();
	}

	@Override
	public void createFields() {
		super.createFields();
		imagePreview = new ImagePreview(PREVIEW_SIZE);
		chooseFileButton = GuiFactory.createButton(Messages.getString("imageeditor.bt.choosefile"));
		// One chooser is made per editor and reused for every click, so it keeps its current
		// directory between uses.
		final JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileFilter(new ImageFileFilter());
		fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		// The chooser gets a second ImagePreview built on it as its accessory, apart from the
		// editor's own preview.
		fileChooser.setAccessory(new ImagePreview(fileChooser));
		chooseFileButton.addActionListener(event -> {
			if (fileChooser.showOpenDialog(getPanel()) == JFileChooser.APPROVE_OPTION) {
				File selectedFile = fileChooser.getSelectedFile();
				// A refused file changes nothing.
				if (!checkImageFile(selectedFile)) {
					return;
				}
				// The preview is the only holder of the image in this editor; showItem and
				// getDefaultItem read the file back from it.
				imagePreview.setFile(selectedFile);
				getPanel().repaint();
				// listener may be null, so the change is reported only when one is set.
				if (listener != null) {
					listener.valueChanged();
				}
			}
		});
	}

	@Override
	protected void addFields(MigPanel panel) {
		super.addFields(panel);
		panel.add(GuiFactory.createLabel2(Messages.getString("klausqbeditor.la.intro")), new CC().alignY("top"));
		intro.addTo(panel);
		panel.add(GuiFactory.createLabel2(Messages.getString("klausqbeditor.la.outro")), new CC().alignY("top"));
		outro.addTo(panel);
		panel.add(GuiFactory.createLabel2(Messages.getString("imageeditor.image")), new CC().alignY("top"));
		panel.add(imagePreview, new CC().growX());
		panel.add(GuiFactory.createLabel2(Messages.getString("imageeditor.file")));
		panel.add(chooseFileButton, new CC().growX());
	}

	/**
	 * Changes stay off while the vignette's texts and image are filled in.
	 */
	public void setItem(Vignette vignette) {
		super.setItem(vignette);
		disableChanges();
		heading.setText(vignette.getHeading());
		intro.setText(vignette.getIntro());
		outro.setText(vignette.getOutro());
		imagePreview.setFile(vignette.getImageFile());
		enableChanges();
	}

	public void showItem(Vignette vignette) {
		vignette.setName(heading.getText());
		vignette.setIntroText(intro.getText());
		vignette.setOutroText(outro.getText());
		vignette.setImageFile(imagePreview.getFile());
		bindValue(vignette, vignette.getParent());
	}

	@Override
	public void setItem(Item item) {
		// The cast throws ClassCastException for any item that is not a Vignette.
		setItem((Vignette) item);
	}

	@Override
	public void showItem(Item item) {
		showItem((Vignette) item);
	}

	/**
	 * A new vignette takes the texts and the image entered so far; it is not mandatory.
	 */
	@Override
	public Item getDefaultItem() {
		Vignette vignette = new Vignette(heading.getText(), false);
		vignette.setIntroText(intro.getText());
		vignette.setOutroText(outro.getText());
		vignette.setImageFile(imagePreview.getFile());
		return vignette;
	}

	@Override
	public void resetFields() {
		super.resetFields();
		// Clears the image too, so a reset editor shows no picture.
		imagePreview.setFile(null);
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		chooseFileButton.setEnabled(readOnly);
	}
}
