/*
 * Edits a Stamp whose image and alternative text can differ per language. A default panel holds
 * the image for the editor's own language. A pool of nine further LanguageImagePanel rows serves
 * the languages from stamp.getLanguages(), but only while the multi-language box is ticked, and
 * text rows hold one alternative text per language. setStamp loads the stamp and calls
 * refreshLanguageRows and updateFieldVisibility, MultiLanguageToggleListener reruns
 * refreshLanguageRows when the box is toggled, and writeTo copies files and texts back.
 * createFields must run first, since all of these use the panels and rows it creates.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class MultiLanguageImageEditor extends AbstractBlockEditor {

	static final Logger														LOGGER				= Logger.getLogger(MultiLanguageImageEditor.class.getName());

	/** Dimensions of the preview component. */
	static final Dimension											PREVIEW_SIZE	= new Dimension(300, 150);

	/**
	 * Panel with all the controls for the image selected (button, preview)
	 */
	private LanguageImagePanel													defaultPanel;

	/**
	 * All language rows except the default one (see above)
	 */
	private List<LanguageImagePanel>										languagePanels;

	/**
	 * Checkbox to enable or disable multiple languages for an Item
	 */
	private ListenedCheckBox										multiLanguageBox;
	/**
	 * Label on top of alt texts
	 */
	private JLabel															altTextLabel;

	/**
	 * Alternative-text rows: index 0 belongs to the editor's language and index i + 1 to
	 * languages.get(i), created for Language.MAX_NUM_LANGUAGES.
	 */
	private List<SingleLineLanguageTextRow>			pictureFields;
	/**
	 * Languages of the current stamp, set by setStamp; their indices match languagePanels, and
	 * pictureFields with an offset of one.
	 */
	private List<Language> languages;

	public MultiLanguageImageEditor(boolean hideable, boolean readOnly, boolean logButtons) {
		super(hideable, false, readOnly, logButtons);
	}

	public void setStamp(Stamp stamp) {
		super.setItem(stamp);

		disableChanges();
		defaultPanel.loadLanguage(language, stamp);
		languages = stamp.getLanguages();
		boolean singleImage = stamp.getLanguageSpecificFiles();
		// The box is ticked when the stamp uses language-specific files.
		multiLanguageBox.setSelected(singleImage);

		refreshLanguageRows();
		updateFieldVisibility();

		enableChanges();
	}

	/**
	 * While the box is ticked, shows one panel per stamp language and hides the rest of the pool;
	 * while it is unticked, only the default panel remains, labelled for all languages. Each
	 * chooser is enabled only if the stamp already has an image for that language, and the box
	 * itself is enabled only when every stamp language has one.
	 */
	void refreshLanguageRows() {
		int minCount = 0;

		if (multiLanguageBox.isSelected()) {
			// languages may hold at most nine entries, the size of the panel pool.
			int maxIndex = languages.size();
			for (int i = 0; i < maxIndex; i++) {
				Language langi = languages.get(i);
				LanguageImagePanel langPanel = languagePanels.get(i);
				langPanel.loadLanguage(langi, (Stamp) item);
				langPanel.setVisible(true);
				langPanel.setChooserEnabled(((Stamp) item).hasLanguageImage(langi));
			}

			defaultPanel.label.setText(language.getDisplayName());
			defaultPanel.setChooserEnabled(((Stamp) item).hasLanguageImage(language));
			minCount = maxIndex;
		} else {
			defaultPanel.label.setText("Alle Sprachen"); // hardcoded
			defaultPanel.setChooserEnabled(((Stamp) item).hasLanguageImage(language));
		}

		int maxIndex = languagePanels.size();
		// Panels from minCount on are hidden: three ticked languages hide indices 3 to 8, and an
		// unticked box hides all nine.
		for (int i = minCount; i < maxIndex; i++) {
			languagePanels.get(i).setVisible(false);
		}

		// enable checkbox if all languages for this question have a picture
		boolean allLang = true;

		// With no stamp languages the loop does nothing, and the box stays enabled.
		for (Language lang : languages) {
			if (!((Stamp) item).hasLanguageImage(lang)) {
				allLang = false;
				break;
			}
		}

		multiLanguageBox.setEnabled(allLang);

		updateToggleText();

	}

	private void updateToggleText() {
		// The null check covers calls made before createFields; when the box is ticked, the label
		// adds a warning that unticking deletes the images of the extra languages.
		if (multiLanguageBox == null)
			return;

		StringBuilder builder = new StringBuilder();
		builder.append("Unterschiedliche Bilder pro Sprache");

		if (multiLanguageBox.isSelected()) {
			builder.append("<br/>").append(HtmlTags.bold("Hinweis: ")).append("<br/>")
					.append("Beim Deaktivieren dieser Option werden die für die zusätzlichen ").append("<br/>")
					.append("Sprachen hochgeladenen Bilder unwiderruflich gelöscht.");
		}

		multiLanguageBox.setText(HtmlTags.wrapHtml(builder.toString()));
	}

	/**
	 * Alternative-text rows are shown only if the editor's language already has text that
	 * Stuff.isEmpty(val, true) does not treat as empty; otherwise the label and every row are
	 * hidden.
	 */
	private void updateFieldVisibility() {
		String val = ((Stamp) item).getTextFor(language);

		boolean singleImage = !Stuff.isEmpty(val, true);

		altTextLabel.setVisible(singleImage);

		pictureFields.get(0).showText(language, val, true);
		pictureFields.get(0).setRowVisible(singleImage);
		pictureFields.get(0).setEditable(true);

		int maxIndex = languages.size();

		for (int i = 0; i < maxIndex; i++) {
			Language langi = languages.get(i);
			SingleLineLanguageTextRow langRow = pictureFields.get(i + 1);
			langRow.showText(langi, ((Stamp) item).getTextFor(langi), true);
			langRow.setRowVisible(singleImage);
			langRow.setEditable(true);
		}

		// Rows beyond the stamp's languages are hidden: with two languages, row 3 onward.
		for (int i = languages.size() + 1; i < pictureFields.size(); i++) {
			pictureFields.get(i).setRowVisible(false);
		}

	}

	@Override
	public void createFields() {
		super.createFields();

		multiLanguageBox = new ListenedCheckBox("Unterschiedliche Bilder pro Sprache", listener);
		multiLanguageBox.addActionListener(new MultiLanguageToggleListener(this));

		defaultPanel = new LanguageImagePanel(this);

		// The nine panels are created once up front, so toggling only changes their visibility and
		// never adds components.
		languagePanels = new ArrayList<>(10);
		for (int i = 0; i < 9; i++) {
			languagePanels.add(new LanguageImagePanel(this));
		}

		altTextLabel = ComponentFactory.createLabel("Alternativtext", UiConstants.BODY_BOLD_FONT);

		pictureFields = SingleLineLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, -1, listener);

	}

	@Override
	protected void addFields(MigPanel panel) {
		super.addFields(panel);

		// Each component spans both columns and ends with wrap, so every item gets its own
		// full-width line in the scrollable column.
		ScrollablePanel rowPanel = new ScrollablePanel(new LC().wrapAfter(2).fill().maxWidth("400").insetsAll("0"));

		rowPanel.add(multiLanguageBox, new CC().span(2).split(2).gapBottom("unrel").wrap());

		rowPanel.add(ComponentFactory.createLabel("Bild", UiConstants.BODY_BOLD_FONT), new CC().span(2).split(2).alignX("left").gapTop("unrel").wrap());

		rowPanel.add(defaultPanel, new CC().span(2).split(2).growX().gapBottom("unrel").wrap());

		for (LanguageImagePanel ilp : languagePanels) {
			rowPanel.add(ilp, new CC().span(2).split(2).growX().gapBottom("unrel").hideMode(3).wrap());
		}

		rowPanel.add(altTextLabel, new CC().span(2).split(2).alignX("left").gapTop("unrel").hideMode(3).wrap());

		LanguageTextRow.addAllTo(pictureFields, rowPanel);

		JScrollPane scroller = ComponentFactory.createScrollPane(rowPanel);
		scroller.setBorder(null);

		panel.add(scroller, new CC().spanX().grow().push());

	}

	@Override
	public String getFormatHint() {
		return null;
	}

	@Override
	public JComponent getComponent() {
		return null;
	}

	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.IMAGE.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.IMAGE.getLabel();
	}

	/**
	 * Throws, so getDefaultItem cannot supply a new stamp from this editor.
	 */
	public Stamp createElement() {
		throw new UnsupportedOperationException("Cannot create element");
	}

	@Override
	public void resetFields() {
		// nothing to do
	}

	/**
	 * Copies the box state, files and texts into the stamp. A chosen file that no longer exists on
	 * disk ends the method at that point, so later languages and the binding are left untouched.
	 * With the box unticked, or a panel that has no file, that language's file is removed from the
	 * stamp and the panel's preview is cleared.
	 */
	public void writeTo(Stamp stamp) {
		boolean multiImage = multiLanguageBox.isSelected();

		stamp.setLanguageSpecificFiles(multiImage);

		File defaultImageFile = defaultPanel.getImage();
		if (defaultImageFile != null) {
			if (!defaultImageFile.exists())
				return;

			stamp.setFileFor(language, defaultImageFile);

		}
		stamp.setTextFor(language, pictureFields.get(0).getText());

		int maxIndex = languages.size();

		for (int i = 0; i < maxIndex; i++) {

			Language langi = languages.get(i);

			File img = languagePanels.get(i).getImage();

			if (multiImage && img != null) {
				if (!img.exists())
					return;
				stamp.setFileFor(langi, img);
			} else {
				// clear image
				stamp.removeFile(langi);
				languagePanels.get(i).clearImage();
			}

			((Stamp) item).setTextFor(langi, pictureFields.get(i + 1).getText());

		}

		// Reached only when every file check above has passed.
		bindValue(stamp, stamp.getBinding());
	}

	@Override
	public void refresh() {
		// nothing to do
	}

	@Override
	public void setReadOnly(boolean read) {
		super.setReadOnly(read);

		// Each chooser follows the read flag, and through updateBorder so does each panel's border
		// colour.
		defaultPanel.setChooserEnabled(read);

		for (LanguageImagePanel ilp : languagePanels) {
			ilp.setChooserEnabled(read);
		}

	}

	@Override
	public void showItem(Item elem) {
		// As in ImageEditor, showItem writes the fields into the given stamp.
		writeTo((Stamp) elem);
	}

	@Override
	public void setItem(Item c) {
		setStamp((Stamp) c);
	}

	@Override
	public Item getDefaultItem() {
		return createElement();
	}

}
