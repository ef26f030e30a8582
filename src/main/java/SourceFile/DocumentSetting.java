/*
 * Base for a settings panel tied to one stored EvalImage. It builds its panel lazily, shows the
 * document's title and an optional preview, and passes a file picked in a chooser to checkFile.
 * The hook methods decide which rows appear, which file filter the chooser uses and under which
 * language the document is read. setDocument calls getContent first, so the fields exist before
 * they are filled. The optional delete button resets and closes the document shown and then clears
 * the fields.
 */
package SourceFile;

import de.talvano.common.Language;

import java.awt.Dimension;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

/**
 * A setting whose value is a stored document of the evaluation: shows its name, and lets the user
 * pick a new file, which {@link #checkFile(File)} stores. Subclasses switch the name field, the
 * delete button and the preview on or off.
 */
abstract class DocumentSetting
{
	private JPanel content;
	private GenericTextField nameField;
	private ImagePreview previewPanel;
	private EvalImage document;

	public abstract String getTitle();

	/**
	 * Whether the document has a file per language; otherwise it is kept under the canonical
	 * language.
	 */
	public abstract boolean isLanguageDependent();

	/**
	 * Whether the picked image is shown above the fields.
	 */
	public abstract boolean hasPreview();

	protected abstract boolean showsNameField();

	protected abstract boolean showsDeleteButton();

	@NotNull
	protected abstract String getNameLabel();

	/**
	 * Whether images may be picked; otherwise only PDF files are offered.
	 */
	protected abstract boolean acceptsImages();

	/**
	 * Stores the file that the user picked.
	 */
	public abstract void checkFile(@NotNull File file);

	/**
	 * The language under which the document's name and file are read.
	 */
	protected Language getDocumentLanguage()
	{
		return isLanguageDependent() ? Language.getDefaultLanguage() : Language.CANONICAL_LANGUAGE;
	}

	/**
	 * Shows the name (and, with a preview, the file) of the document.
	 */
	public void setDocument(EvalImage document)
	{
		// Called for its side effect: it builds the panel, so nameField exists before it is used
		// below.
		getContent();
		this.document = document;
		Language language = getDocumentLanguage();
		// document must not be null here; clearing the fields goes through clearFields instead.
		nameField.setText(document.getTitle(language));
		// previewPanel exists only when hasPreview() was true when the panel was built.
		if (previewPanel != null)
		{
			previewPanel.setFile(document.getFile(language));
		}
	}

	/**
	 * The panel of the setting, built on first use by {@link #buildPanel(JPanel)}.
	 */
	public JComponent getContent()
	{
		if (content == null)
		{
			// wrapAfter(2) makes every two added components a row, so each row below adds a label,
			// even an empty one, and then its field.
			content = new JPanel(new MigLayout(new LC().wrapAfter(2).insetsAll("0")));
			buildPanel(content);
		}
		return content;
	}

	/**
	 * Lays out the rows in two columns, a label and its field: the preview, the name and the
	 * button that picks the file.
	 */
	protected void buildPanel(JPanel panel)
	{
		// Always created, even when not shown, because setDocument, clearFields and getNameText
		// use it.
		nameField = ComponentFactory.createSizedField(30, 50);
		if (hasPreview())
		{
			previewPanel = new ImagePreview(new Dimension(400, 100));
			panel.add(ComponentFactory.createLabel2(""));
			panel.add(previewPanel);
		}
		if (showsNameField())
		{
			panel.add(ComponentFactory.createLabel2(getNameLabel()));
			panel.add(nameField);
		}

		// One chooser serves the panel's whole life, so it reopens in the last directory.
		final JFileChooser fileChooser = new JFileChooser();
		if (acceptsImages())
		{
			fileChooser.setFileFilter(new ImageFileFilter());
		}
		else
		{
			fileChooser.setFileFilter(new FileNameExtensionFilter("PDF-Dateien", "pdf"));
		}
		TextButton chooseButton = GuiFactory.createButton("Datei wählen");
		chooseButton.addActionListener(event ->
		{
			// Cancelling the chooser leaves everything as it was; only an approved file reaches
			// checkFile.
			if (fileChooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION)
			{
				checkFile(fileChooser.getSelectedFile());
			}
		});
		panel.add(ComponentFactory.createLabel2(""));
		panel.add(chooseButton);

		if (showsDeleteButton())
		{
			// Delete resets and closes the stored document, as the document's own panels do.
			TextButton deleteButton = GuiFactory.createButton("Löschen");
			deleteButton.addActionListener(event ->
			{
				// With no document shown, only the fields are cleared.
				if (document != null)
				{
					document.reset();
					document.close();
				}
				clearFields();
			});
			panel.add(ComponentFactory.createLabel2(""));
			panel.add(deleteButton);
		}
	}

	/**
	 * Empties the fields and forgets the document shown.
	 */
	protected void clearFields()
	{
		document = null;
		nameField.setText(null);
		if (previewPanel != null)
		{
			previewPanel.setFile((File) null);
		}
	}

	/**
	 * The name entered for the document.
	 */
	public String getNameText()
	{
		return nameField.getText();
	}
}
