/*
 * Edits a DocumentEntry: file choice, name, description and date. In image mode it shows a
 * preview, restricts the file dialog to images, drops the description row and limits names to a
 * fixed character set. A chosen local file fills the path label, the preview and a suggested name.
 * applyValue shows an entry already on the server and locks the name. getErrorMessage validates
 * the name only when name validation was requested, and that same flag decides whether the
 * file-choice row appears at all.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.awt.Dimension;
import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

import org.jetbrains.annotations.NonNls;

public class DocumentEditPanel extends AbstractModelEditor<DocumentEntry> {
	@NonNls
	public static final Pattern invalidNameCharsPattern = Pattern.compile("[^-_a-zA-Z0-9]");
	private ImagePreview previewPanel;
	private JLabel pathLabel;
	private ActionButton chooseFileButton;
	private GenericTextField nameField;
	private GenericTextField descriptionField;
	private DayPickerDialog dateChooser;
	private final boolean imageMode;
	private final boolean nameValidated;
	private JLabel dateLabel;
	private Calendar calendar;
	private ActionButton changeDateButton;

	public DocumentEditPanel(boolean imageGallery, boolean validateName) {
		this.imageMode = imageGallery;
		this.nameValidated = validateName;
		rebuild();
	}

	@Override
	public void initComponents() {
		setEnabledFlag(false);

		// Returns the form to its empty state: no file, placeholder path, blank texts and today's
		// date. The resets run between setEnabledFlag(false) and setEnabledFlag(true).
		previewPanel.setFile((File) null);
		pathLabel.setText("keine Datei ausgewählt");
		nameField.setText("");
		descriptionField.setText("");
		dateChooser.resetToToday();
		dateLabel.setText(dateChooser.getDisplayText());

		setEnabledFlag(true);
	}

	@Override
	protected void buildContent(JPanel layout) {
		if (imageMode) {
			layout.add(ComponentFactory.createLabel2(""));
			layout.add(previewPanel);
		}
		// The file-choice row is shown only when names are validated; with a help text, a second
		// button shares the cell with it.
		if (nameValidated) {
			layout.add(ComponentFactory.createLabel2(""));
			if (getHelpText() == null) {
				layout.add(chooseFileButton);
			} else {
				layout.add(chooseFileButton, new CC().spanX(2).split(2));
				layout.add(ComponentFactory.createButton(getLabelText(), getHelpText()));
			}
		}

		layout.add(ComponentFactory.createLabel2("Name:"));
		layout.add(nameField);
		addDescriptionRow(layout);
		layout.add(ComponentFactory.createLabel2("Pfad:"));
		layout.add(pathLabel);
		if (showsDate()) {
			layout.add(ComponentFactory.createLabel2("Stand:"));
			final CC newRow = new CC();
			layout.add(dateLabel, newRow);
			// The date can be changed only when Application.isAvailable; otherwise the row shows
			// the date label alone.
			if (Application.isAvailable()) {
				newRow.setSplit(2);
				layout.add(changeDateButton);
			}
		}
	}

	protected void addDescriptionRow(JPanel layout) {
		if (!imageMode) {
			layout.add(ComponentFactory.createLabel2("Beschreibung:"));
			layout.add(descriptionField);
		}
	}

	@Override
	public String getTitle() {
		return "Dokument";
	}

	public void setPreviewSize(Dimension dimension) {
		previewPanel.setPreferredSize(dimension);
	}

	@Override
	public void init() {
		nameField = ComponentFactory.createSizedField(30, 50, this);
		descriptionField = ComponentFactory.createSizedField(30, 300, this);
		previewPanel = new ImagePreview(new Dimension(400, 100));
		pathLabel = new JLabel("keine Datei ausgewählt");
		chooseFileButton = ComponentFactory.createButton("Datei wählen");

		final JFileChooser imageFileChooser = new JFileChooser();
		imageFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		imageFileChooser.setAccessory(new ImagePreview(imageFileChooser));
		if (imageMode)
			imageFileChooser.setFileFilter(new ImageFileFilter());
		dateChooser = new DayPickerDialog();
		calendar = Calendar.getInstance();
		dateLabel = ComponentFactory.createLabel();
		dateChooser.resetToToday();
		dateLabel.setText(dateChooser.getDisplayText());
		changeDateButton = ComponentFactory.createButton("Ändern");
		// The label is refreshed after the dialog returns, and the editor is then marked as
		// changed.
		changeDateButton.addActionListener(e -> {
			dateChooser.setVisible(true);
			dateLabel.setText(dateChooser.getDisplayText());
			valueChanged();
		});

		chooseFileButton.addActionListener(e -> {
			if (imageFileChooser.showOpenDialog(getPanel()) == JFileChooser.APPROVE_OPTION) {
				final File selected = imageFileChooser.getSelectedFile();
				// validateFile is checked before anything is updated, so a rejected file leaves
				// the form untouched.
				final String validationError = validateFile(selected);
				if (validationError != null) {
					ComponentFactory.showErrorDialog(validationError);
					return;
				}
				final String fileName = selected.getAbsolutePath();
				if (imageMode)
					previewPanel.setFile(selected);
				pathLabel.setText(fileName);
				String newName = ScanInputFileSetting.getNameWithoutExtension(selected);
				// Names longer than 50 characters are cut to their first 49.
				if (newName.length() > 50)
					newName = newName.substring(0, 49);
				nameField.setText(newName);
				if (imageMode)
					previewPanel.repaint();
			}
		});
	}

	/**
	 * @return Fehlermeldung wenn die Datei nicht erlaubt ist oder null wenn in Ordnung
	 */
	protected String validateFile(File selected) {
		if (imageMode && MimeTypes.getImageMimeType(selected) == null)
			return "Die Datei " + selected + " ist keine gültige Bilddatei";
		return null;
	}

	/**
	 * Returns the path label's text: the chosen file's absolute path, the placeholder, or the
	 * server marker set by applyValue.
	 */
	public String stopTimer() {
		return pathLabel.getText();
	}

	public String getNameText() {
		return nameField.getText();
	}

	@Override
	public void applyValue(DocumentEntry entity) {
		setEnabledFlag(false);
		// An existing entry has no local path, so a marker is shown and the name, taken from the
		// entry's base path, cannot be edited.
		pathLabel.setText("<auf dem Server>");
		nameField.setEditable(false);
		nameField.setText(entity.getBasePath());
		descriptionField.setText(entity.getTitle(Language.CANONICAL_LANGUAGE));
		// A preview is shown only when the stored content is a web image MIME type; any other type
		// clears the preview.
		if (MimeTypes.isWebImageMimeType(entity.getContent(Language.CANONICAL_LANGUAGE)))
			previewPanel.setFile(entity.getFile(Language.CANONICAL_LANGUAGE));
		else
			previewPanel.setFile((File) null);
		calendar.setTime(entity.getInsertDate());
		dateChooser.setCalendar(calendar);
		dateLabel.setText(dateChooser.getDisplayText());
		setEnabledFlag(true);
		// Rebuilds the layout and revalidates the panel after the values are filled in.
		rebuild();
		getPanel().validate();
	}

	@Override
	public void setEditingInProgress(boolean flag) {
		super.setEditingInProgress(flag);
		// The name field is not touched here, because its editability is controlled by applyValue.
		descriptionField.setEditable(flag);
		chooseFileButton.setEnabled(flag);
		changeDateButton.setEnabled(flag);
	}

	public File getFile() {
		return previewPanel.getFile();
	}

	public String getDescription() {
		return descriptionField.getText();
	}

	public Date getDate() {
		return dateChooser.getSelectedCalendar().getTime();
	}

	protected boolean isImageMode() {
		return imageMode;
	}

	protected boolean showsDate() {
		return true;
	}

	@Override
	public String getErrorMessage() {
		// Without name validation every state is accepted. Otherwise the name must not be empty,
		// and in image mode "my photo" fails because of its space.
		if (!nameValidated)
			return null;
		String imageName = nameField.getText();
		String validationError = Stuff.validateNotEmpty(imageName, "Name");
		if (validationError != null)
			return validationError;
		if (isImageMode() && invalidNameCharsPattern.matcher(imageName).find())
			return "Der Name darf nur die Zeichen a-z, A-Z, 0-9 sowie - und _ enthalten.";
		return null;
	}

	@Override
	public JComponent getFocusComponent() {
		return nameField;
	}

	/**
	 * Beschriftung eines zusätzlichen Buttons neben dem Dateiauswahl-Button.
	 * @return text oder null
	 * @see #getHelpText()
	 */
	public String getLabelText() {
		return null;
	}

	/**
	 * @return Hilfetext des zusätzlichen Buttons oder null, wenn der Button nicht angezeigt werden soll.
	 */
	public String getHelpText() {
		return null;
	}
}
