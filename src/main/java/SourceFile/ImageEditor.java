/*
 * Edits an image element (Stamp) with an alternative text, a preview of the chosen file, a size
 * slider and, when notes are enabled and the editor is not creating, a notes area. createFields
 * must run before addFields and setStamp, because both use the components it builds. setStamp
 * loads a Stamp into the fields with changes disabled, and buildElement and writeTo read the
 * fields back, storing slider sizes multiplied by ten. File selection is handled by
 * ImageChooseAction, which reads the package-visible scaleSlider, imagePreview, questionId and
 * listener.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.awt.Dimension;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

import net.miginfocom.layout.CC;

public class ImageEditor extends AbstractBlockEditor {
	static final Logger		LOGGER			= Logger.getLogger(ImageEditor.class.getName());

	/**
	 * Dimensions of the preview component.
	 */
	public static final Dimension				PREVIEW_SIZE	= new Dimension(250, 250);

	/**
	 * Slider for the size of the image
	 */
	ImageSizeSlider				scaleSlider;

	/**
	 * Component showing a preview
	 */
	ImagePreview				imagePreview;

	/**
	 * Field for the alternative text
	 */
	private GenericTextField	altTextField;
	/**
	 * Area for notes
	 */
	private TextArea			notesArea;

	/**
	 * Button to choose a file from file system.
	 */
	private IconButton				chooseButton;

	/**
	 * When non-null, ImageChooseAction also writes each newly chosen file to the question with
	 * this id; createFields resets it to null.
	 */
	Integer questionId;

	public ImageEditor(boolean readOnly, boolean logButtons, boolean visible) {
		this(readOnly, logButtons, false, visible);
	}

	public ImageEditor(boolean readOnly, boolean logButtons, boolean isTranslation, boolean visible) {
		super(readOnly, logButtons, isTranslation, visible);

	}

	/**
	 * Loads the stamp between disableChanges and enableChanges, so listeners that check
	 * changesEnabled ignore these programmatic updates.
	 */
	public void setStamp(Stamp stamp) {
		super.setItem(stamp);

		disableChanges();

		altTextField.setText(stamp.getText2());
		imagePreview.setFile(stamp.getFile());
		imagePreview.setPreferredSize(PREVIEW_SIZE);
		scaleSlider.setCurrentValue(stamp.getScale());
		scaleSlider.update();
		// The slider stays disabled for a stamp that is not scalable, and whenever typeVisible is
		// false.
		scaleSlider.setSliderEnabled(stamp.isScalable() && typeVisible);

		// notesArea exists only if addFields created it, so every use of it checks for null first.
		if (notesArea != null)
			notesArea.setText(stamp.getNote());

		enableChanges();
	}

	@Override
	public void createFields() {
		super.createFields();
		questionId = null;
		chooseButton = ComponentFactory.createButton(Messages.getString("imageeditor.bt.choosefile")); //$NON-NLS-1$
		altTextField = ComponentFactory.createSizedField(20, 300, listener);
		imagePreview = new ImagePreview(PREVIEW_SIZE);
		scaleSlider = new PercentSlider2(this, imagePreview, 5.0, 170.0, 5.0, 220.0);
		scaleSlider.setListener(listener);

		// Each editor gets its own chooser, filtered to images, where directories as well as files
		// can be selected and an image preview is the accessory.
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new ImageFileFilter());
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setAccessory(new ImagePreview(chooser));
		chooseButton.addActionListener(new ImageChooseAction(this, chooser));
	}

	@Override
	protected void addFields(MigPanel panel) {
		super.addFields(panel);

		panel.add(ComponentFactory.createFieldLabel(Messages.getString("image.alt.text"))); //$NON-NLS-1$

		panel.add(altTextField, new CC().span(2).split(2).growX());

		panel.add(ComponentFactory.createHelpButton(Messages.getString("image.alt.text"), Messages.getString("image.alt.text.help")), new CC().tag("right")); // Help //$NON-NLS-1$ //$NON-NLS-2$

		// Notes appear only when editing an existing item and the global setting enables them;
		// otherwise notesArea stays null.
		if (!creating && Initializer.getSettings().isNotesEnabled()) {
			panel.add(ComponentFactory.createTopLabel("Notizen"), new CC().alignY("top"));
			notesArea = ComponentFactory.createTextArea(3, 20, 4000, listener);
			panel.add(ComponentFactory.createScrollPane(notesArea), new CC().grow().push().minHeight("50"));
		}

		panel.add(ComponentFactory.createFieldLabel(Messages.getString("imageeditor.image")), new CC().alignY("top")); // Image //$NON-NLS-1$

		panel.add(imagePreview, new CC().growX().alignX("center").alignY("center")); //$NON-NLS-1$ //$NON-NLS-2$

		scaleSlider.addTo(panel, 3);
		panel.add(ComponentFactory.createHelpButton("Bildgröße", Messages.getString("imageeditor.image.size.help"))); // Help //$NON-NLS-1$ //$NON-NLS-2$

		ComponentFactory.addLabel(panel, Messages.getString("imageeditor.file")); // $NON-NLS-1$

		panel.add(chooseButton, new CC().growX());
		// Subclasses that return false from isFileRequired get a disabled button.
		chooseButton.setEnabled(isFileRequired());
	}

	/**
	 * Overriding methods may return false if a file is not necessarily required.
	 */
	protected boolean isFileRequired() {
		// return true as default
		return true;
	}

	private File getSelectedFile() {
		return imagePreview.getFile();
	}

	@Override
	public String getFormatHint() {
		// A non-null hint reports a missing or invalid file; null means this check passed.
		if (!Stuff.isValidFile(getSelectedFile()))
			return Messages.getString("imageeditor.er.novalidimagefile"); //$NON-NLS-1$

		return null;
	}

	@Override
	public JComponent getComponent() {
		return altTextField;
	}

	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.IMAGE.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.IMAGE.getLabel();
	}

	public Stamp buildElement() {
		// Slider sizes are stored in tenths: a selected width of 12.5 becomes 125, and because the
		// cast truncates, 12.57 also gives 125.
		int scale = (int) (scaleSlider.getSelectedWidth() * 10d);
		int scaleP = (int) (scaleSlider.getSelectedHeight() * 10d);

		return new Stamp(language, altTextField.getText(), false, getSelectedFile(), scale, scaleP, CatalogType.DEFAULT);
	}

	@Override
	public void resetFields() {
		// Clears the fields without change notifications; the slider is updated after the preview
		// is emptied.
		disableChanges();

		altTextField.setText(""); //$NON-NLS-1$
		imagePreview.setFile(null);
		scaleSlider.update();

		if (notesArea != null)
			notesArea.setText(null);

		enableChanges();
	}

	/**
	 * Copies the fields into an existing stamp with the same tenths conversion as buildElement,
	 * then binds the stamp's value.
	 */
	public void writeTo(Stamp stamp) {
		stamp.setWidth((int) (scaleSlider.getSelectedWidth() * 10d));
		stamp.setHeight((int) (scaleSlider.getSelectedHeight() * 10d));
		stamp.setText(altTextField.getText());
		stamp.setFile(getSelectedFile());

		if (notesArea != null)
			stamp.setNote(notesArea.getText());

		bindValue(stamp, stamp.getBinding());
	}

	@Override
	public void refresh() {
		altTextField.notifyIfChanged();
	}

	@Override
	public void setReadOnly(boolean read) {
		super.setReadOnly(read);

		// The flag is passed unchanged to each control's editable or enabled setter; the notes
		// area, when present, only has its text committed.
		altTextField.setEditable(read);
		chooseButton.setEnabled(read);
		scaleSlider.setSliderEnabled(read);
		if (notesArea != null)
			notesArea.commitText();
	}

	@Override
	public void showItem(Item elem) {
		// showItem writes the editor's fields into the given stamp instead of displaying it;
		// setItem is the loading direction.
		writeTo((Stamp) elem);
	}

	@Override
	public void setItem(Item c) {
		setStamp((Stamp) c);
	}

	@Override
	public Item getDefaultItem() {
		// Builds a new Stamp from the current field values.
		return buildElement();
	}

}
