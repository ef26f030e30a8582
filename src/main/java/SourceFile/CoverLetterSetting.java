/*
 * Builds and manages the cover-letter section of a settings form. initComponents creates the
 * widgets once from the constructor, and addToPanel lays them out with MigLayout constraints. load
 * copies values from the Evaluation and the settings registry into the widgets, and save writes
 * them back, including a predefined PDF stored under the key coverpdf. The address, QR and extra
 * field panels all receive the preview image produced by checkPdfFile. setControlsEnabled
 * recomputes enablement from the use-letter box, the letterEnabled supplier and the PDF box. load
 * calls setControlsEnabled, which uses helpButton, so addToPanel must run before load.
 */
package SourceFile;

import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;

import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;

public class CoverLetterSetting implements SettingItem
{
	private static final Logger logger = Logger.getLogger(CoverLetterSetting.class.getName());

	/**
	 * Null means the current application database is used instead; getData resolves this on every
	 * access.
	 */
	private Evaluation data;

	private ListenedCheckBox useLetterBox;
	private LogoPanel2 logoSetting;

	private InfoPanel2 textSetting;
	private TextArea textArea;
	private JScrollPane textScroll;
	private JButton helpButton;
	private JLabel fontSizeLabel;
	private SpinnerField fontSizeField;
	private JLabel marginLabel;
	private SpinnerField marginField;
	private JLabel marginUnitLabel;

	private PanelDialog addressSetting;
	private PanelDialog qrSetting;

	private List<PanelDialog> extraFieldSettings;
	private List<PositionPanel> fieldList;

	private ListenedCheckBox duplexBox;
	private JButton duplexLabel;
	private ListenedCheckBox predefinedBox;
	private FileChooserField pdfChooser;
	private JButton viewPdfButton;

	private JLabel topDistanceLabel;
	private JLabel topUnitLabel;
	private SpinnerField topDistanceField;
	private JLabel fontLabel;
	private AutoSizeComboBox fontCombo;
	/**
	 * Guards the one-time filling of the font list with the registered font families in load.
	 */
	private boolean firstLoad = true;

	private IconButton previewButton;
	/**
	 * Course used for the preview letter; load shows the preview button only when this is set.
	 */
	private Course previewSource;

	/**
	 * When this yields true, the letter counts as always used, and load hides the use-letter and
	 * duplex controls.
	 */
	private final Supplier<Boolean> letterEnabled;


	public CoverLetterSetting(Evaluation data, Supplier<Boolean> letterEnabled)
	{
		this.data = data;
		this.letterEnabled = letterEnabled;
		initComponents();
	}


	private void initComponents()
	{
		logoSetting = new LogoPanel2("cover.letter.logo", SettingsRegistry.coverLetterUseLogo,
				"Logo oben rechts auf dem Anschreiben platzieren", getData());
		textSetting = new InfoPanel2("Text");
		textArea = new TextArea(9, 0, null);
		textScroll = GuiFactory.createScrollPane(textArea);
		useLetterBox = GuiFactory.createOptionBox("Anschreiben benutzen");
		// Toggling the box re-runs the enablement rules, which depend on isLetterUsed.
		useLetterBox.addActionListener(event -> setControlsEnabled(true));

		fontSizeField = GuiFactory.createNumberSpinner(1, 1, 100, null);
		marginField = GuiFactory.createNumberSpinner(1, 1, 100, null);

		fieldList = new ArrayList<>();
		// The field panels get null data and target the cover letter. Each one is also added to
		// fieldList so that checkPdfFile can hand it the PDF preview image.
		FieldSetting addressSetting = new AddressSetting(null, StampFieldTarget.COVER_LETTER);
		fieldList.add(addressSetting);
		this.addressSetting = new PanelDialog("Adressfeld", "Einstellungen", Collections.singletonList(addressSetting));

		PseudonymQrPanel qrSetting = new PseudonymQrPanel(null, StampFieldTarget.COVER_LETTER);
		this.qrSetting = new PanelDialog("QR-Code", "Einstellungen", Collections.singletonList(qrSetting));
		fieldList.add(qrSetting);

		extraFieldSettings = new ArrayList<>();
		int count = 1;
		// Adds one extra field panel per default stamp name, numbered from 1; for example, the
		// second name yields "Zusätzliches Feld 2".
		for (String templateName : StampField.getDefaultNames()) {
			FieldSetting stampSetting = new FieldSetting(null, templateName, StampFieldTarget.COVER_LETTER);
			fieldList.add(stampSetting);
			extraFieldSettings.add(new PanelDialog("Zusätzliches Feld " + count++,
					"Einstellungen", Collections.singletonList(stampSetting)));
		}

		duplexBox = GuiFactory.createOptionBox("Für Duplex-Druck anpassen");
		duplexLabel = GuiFactory.createButton("Duplex-Druck", Messages.getString("generic.he.adjust.duplex.coverletter.mod", new Object[0]));

		predefinedBox = GuiFactory.createOptionBox("Vorgefertigte PDF-Datei verwenden");
		predefinedBox.addActionListener(event -> setControlsEnabled(true));

		viewPdfButton = GuiFactory.createButton("Anzeigen");
		viewPdfButton.addActionListener(event -> {
			String pdfPath = pdfChooser.getSelectedPath();
			// Without a newly chosen file, the already stored cover PDF is opened in its
			// canonical-language version.
			if (pdfPath == null && hasPdf()) {
				EvalImage file = EvalImage.get("coverpdf", getData(), ImageType2.PRE_PRINT_PDF);
				pdfPath = file.getFile(Language.CANONICAL_LANGUAGE).getAbsolutePath();
			}
			if (pdfPath != null) {
				Stuff.openFile(pdfPath);
			}
		});

		pdfChooser = new FileChooserField(FileMode.OPEN_FILE, "pdf", (String) null);
		// Each new selection is checked at once. The view button stays enabled only for a selected
		// file that passes the A4 check, and checkPdfFile also replaces the preview image of every
		// field panel.
		pdfChooser.setChangeListener(() -> {
			File target = pdfChooser.getSelectedFile();
			// Check whether file is eligible.
			String problem = checkPdfFile(target);
			viewPdfButton.setEnabled(target != null && problem == null);
			if (problem != null)
			{
				GuiFactory.showErrorDialog(problem);
			}
		});

		// The spinner's start value and range come from the registered top-margin setting for the
		// current evaluation.
		topDistanceField = GuiFactory.createNumberSpinner(
				SettingsRegistry.coverLetterTopMargin.getDefaultValue(getData()),
				SettingsRegistry.coverLetterTopMargin.getMinimum(),
				SettingsRegistry.coverLetterTopMargin.getMaximum(), null);

		// The font choice exists only on platforms that support fonts, which is why later code
		// checks fontCombo for null.
		if (UnitConverter.getPlatform().supportsFonts())
		{
			fontCombo = new AutoSizeComboBox();
			fontCombo.setItems(DefaultFonts.registerFontFiles().getSerifFonts(null));
		}

		previewButton = GuiFactory.createButton("Vorschau des Anschreibens erzeugen");
		previewButton.addActionListener(event -> {
			// A preview needs valid input. save runs first so the task reads the current widget
			// values from the evaluation.
			String problem = validateItem();
			if (problem != null) {
				GuiFactory.showErrorDialog(problem);
				return;
			}

			save();

			// Create paper.
			File outPath;
			try
			{
				outPath = TempFiles.createTempFile("anschreiben", "pdf");
			}
			catch (IOException ex)
			{
				logger.log(Level.SEVERE, "while creating paper", ex);
				GuiFactory.showErrorDialog(Messages.getString("abstractcreatepq.er.notempfile", new Object[0]));
				return;
			}

			// The letter is built by an enqueued task, not here. It gets the preview course, the
			// participant looked up by the evaluation's project key, and the temporary output
			// file.
			CoverLetterTask task = new CoverLetterTask(getData(), PdfEncryptionSettings.DEFAULT, true);
			task.setParameters(previewSource, Participant.getByProjectKey(getData()), outPath);
			ActionRunner.enqueueAction(task);
		});
	}

	/**
	 * Returns an error text, or null when the file is acceptable. It reads the whole file, rejects
	 * it if any page differs from A4 by more than 0.5 mm in either dimension, and otherwise
	 * renders the first page at 300 by 424 pixels. The image is then passed to every field panel;
	 * it is null when there is no file or the file was rejected.
	 */
	private String checkPdfFile(File pdfFile) {
		BufferedImage previewImage = null;
		String res = null;
		if (pdfFile != null) {
			try (RandomAccessFile raf = new RandomAccessFile(pdfFile, "r");
					 FileChannel channel = raf.getChannel()) {
				// The whole file is read into one heap buffer for the PDF parser.
				ByteBuffer buf = ByteBuffer.allocate((int)channel.size());
				channel.read(buf);
				PDFPage firstPage = null;
				PDFFile pdffile = new PDFFile(buf);
				for (int i = 0; i < pdffile.getNumPages(); ++i) {
					PDFPage page = pdffile.getPage(i);
					Rectangle2D bb = page.getBBox();
					// This is 0.5 mm in points, about 1.4. A4 is about 595 by 842 points, so a US
					// Letter page of 612 by 792 points fails the check.
					float tolerance = UnitConverter.mmToPoints(0.5f);
					if (Math.abs(bb.getHeight() - PageSize.A4.getHeight()) > tolerance
							|| Math.abs(bb.getWidth() - PageSize.A4.getWidth()) > tolerance) {
						// Bad format.
						res = "Alle Seiten des PDF-Dokuments müssen das Format DIN A4 haben.";
						break;
					}

					if (i == 0) {
						firstPage = page;
					}
				}

				// Only the first page is rendered. 300 by 424 pixels keeps close to the A4 aspect
				// ratio of 1 to 1.414.
				if (res == null) {
					Rectangle bounds = new Rectangle(0, 0, (int)firstPage.getBBox().getWidth(), (int)firstPage.getBBox().getHeight());
					firstPage.getBBox().setRect(bounds);
					Image img = firstPage.getImage(300, 424, bounds, null, true, true);
					previewImage = new BufferedImage(300, 424, BufferedImage.TYPE_INT_ARGB);
					Graphics2D g = previewImage.createGraphics();
					g.drawImage(img, 0, 0, null);
					g.dispose();
				}
			} catch (IOException ex) {
				// Content that cannot be read as a PDF ends here, and the preview image stays
				// null.
				res = "Die gewählte Datei ist kein gültiges PDF-Dokument.";
			}
		}

		// Set image for all field settings.
		for (PositionPanel f : fieldList) {
			f.setPreviewImage(previewImage);
		}

		return res;
	}

	/**
	 * True if a cover PDF is already stored for this evaluation or a file is currently selected in
	 * the chooser.
	 */
	private boolean hasPdf()
	{
		return EvalImage.exists("coverpdf", getData().getId(), ImageType2.PRE_PRINT_PDF) ||
				pdfChooser.getSelectedFile() != null;
	}

	@Override
	public void addToPanel(JPanel panel)
	{
		panel.add(useLetterBox, new CC().spanX());
		addressSetting.addToPanel(panel);
		qrSetting.addToPanel(panel);
		for (PanelDialog d : extraFieldSettings) {
			d.addToPanel(panel);
		}
		logoSetting.addToPanel(panel);

		textSetting.addToPanel(panel);
		// The help button is created here rather than in initComponents, so setControlsEnabled and
		// setControlsVisible depend on addToPanel having run.
		helpButton = GuiFactory.createFormatHelpButton("Hilfe zur Formatierung",
				new VariableListSimple(this::getData));
		// The text area and help button share one row; the text width is 450 minimum, 500
		// preferred and 600 maximum.
		panel.add(textScroll, new CC().growX().spanX().split(2).width("450:500:600"));
		panel.add(helpButton, new CC().wrap());

		fontSizeLabel = GuiFactory.createLabel2("Schriftgröße des Textes");
		panel.add(fontSizeLabel);
		panel.add(fontSizeField.getSpinner(), new CC().wrap());

		topDistanceLabel = GuiFactory.createLabel2("Abstand des Textes vom oberen Seitenrand");
		panel.add(topDistanceLabel);
		panel.add(topDistanceField.getSpinner(), new CC().split(2));
		topUnitLabel = GuiFactory.createLabel2("mm");
		panel.add(topUnitLabel, new CC().wrap());

		marginLabel = GuiFactory.createLabel2("Seitenrand");
		marginUnitLabel = GuiFactory.createLabel2("mm");
		panel.add(marginLabel);
		panel.add(marginField.getSpinner(), new CC().split(2));
		panel.add(marginUnitLabel, new CC().wrap());

		if (fontCombo != null)
		{
			fontLabel = GuiFactory.createLabel2("Schriftart der Texte");
			panel.add(fontLabel);
			panel.add(fontCombo, new CC().growX().wrap());
		}

		panel.add(duplexBox, new CC().spanX().split(2));
		panel.add(duplexLabel, new CC().tag("right"));
		panel.add(predefinedBox);
		panel.add(pdfChooser.getField(), new CC().split(2));
		panel.add(viewPdfButton, new CC().wrap());

		// The preview button starts a new row with an unrelated-size gap above it.
		panel.add(previewButton, new CC().newline().spanX().gapTop("unrel"));
	}


	/**
	 * Returns null when the participant type has no cover letter or the letter is switched off.
	 * When the letter is required but unused and its text area is hidden, it asks the user to
	 * configure the letter first. Otherwise it checks the letter text against the allowed
	 * variables.
	 */
	@Override
	public String validateItem()
	{
		Evaluation db = getData();
		if (!db.getParticipantType().hasCoverLetter())
		{
			return null;
		}

		if (letterEnabled.get() && !db.isCoverLetterUsed() && textArea != null && !textArea.isVisible())
		{
			return "Konfigurieren Sie bitte erst das gewünschte Anschreiben mit dem Knopf \"Einstellungen\"";
		}
		else if (!letterEnabled.get() && ((useLetterBox == null || !useLetterBox.isVisible()) && !db.isCoverLetterUsed() ||
				(useLetterBox != null && useLetterBox.isVisible() && !isLetterUsed())))
		{
			return null;
		}
		else
		{
			// All ok? Check text for variables.
			List<String> varNames = new ArrayList<String>();
			// The letter text is checked against this combined list of project keys, pseudonym
			// field keys and detail keys.
			varNames.addAll(SettingSupport.projectKeys(true));
			varNames.addAll(SettingSupport.pseudonymFieldKeys(getData(), true));
			List<String> details = SettingSupport.keysWithDetails(getData(), true, false);
			varNames.addAll(details);

			return Stuff.checkVariables(textArea.getText(),
				Messages.getString("reasonnotplausible.er.wrongvariablesintext", new Object[0]), varNames);
		}
	}


	public void setPreviewSource(Course course)
	{
		this.previewSource = course;
	}


	@Override
	public void load()
	{
		if (fontCombo != null && !DefaultFonts.isLoaded())
		{
			// When a font box exists, load waits for the default fonts; DefaultFonts.whenLoaded,
			// scheduled on the event queue, runs load again.
			EventQueue.invokeLater(() -> DefaultFonts.whenLoaded(this::load));
			return;
		}

		Evaluation db = getData();
		String text = db.getCoverLetterText();
		if (firstLoad && fontCombo != null)
		{
			// Run this code only once.
			Set<?> fontNames = FontFactory.getRegisteredFamilies();
			List<String> fonts = new ArrayList<String>();
			for (Object f : fontNames)
			{
				fonts.add(f.toString());
			}
			// Font families are sorted with the collator from Messages before filling the box.
			Collections.sort(fonts, Messages.getCollator());
			fontCombo.setItems(fonts);
			firstLoad = false;
		}

		boolean isUsed = db.isCoverLetterUsed();

		textArea.setText(text);
		fontSizeField.setValue(db.getCoverLetterFontSize());
		marginField.setValue(db.getCoverLetterMargin());
		useLetterBox.setSelected(isUsed);

		// The chooser is cleared so that only a stored PDF counts here. The predefined box is
		// checked only when that stored PDF passes checkPdfFile, which also refreshes the field
		// previews.
		pdfChooser.clear();
		File pdfFile = null;
		if (EvalImage.exists("coverpdf", getData().getId(), ImageType2.PRE_PRINT_PDF)) {
			EvalImage coverData = EvalImage.get("coverpdf", getData(), ImageType2.PRE_PRINT_PDF);
			pdfFile = coverData.getFile(Language.CANONICAL_LANGUAGE);
		}

		String problem = checkPdfFile(pdfFile);
		predefinedBox.setSelected(pdfFile != null && problem == null);

		addressSetting.load();
		qrSetting.load();
		for (PanelDialog extraSetting : extraFieldSettings) {
			extraSetting.load();
		}
		logoSetting.load();

		duplexBox.setSelected(db.isCoverLetterDuplex());
		if (fontCombo != null)
		{
			fontCombo.setSelectedItem(SettingsRegistry.coverLetterFont.getString(getData()));
		}
		topDistanceField.setValue(SettingsRegistry.coverLetterTopMargin.getValue(getData()));
		if (previewButton != null)
		{
			previewButton.setVisible(previewSource != null);
		}

		useLetterBox.setVisible(!letterEnabled.get());
		duplexBox.setVisible(!letterEnabled.get());
		duplexLabel.setVisible(!letterEnabled.get());
		setControlsEnabled(true);
	}


	/**
	 * Writes the letter values into the evaluation and stores it, then saves the sub-panels and
	 * the registry settings.
	 */
	@Override
	public void save()
	{
		Evaluation data = getData();

		data.setCoverLetterText(textArea.getText().trim());
		data.setCoverLetterFontSize(fontSizeField.getInt());
		data.setCoverLetterMargin(marginField.getInt());
		data.setCoverLetterUsed(isLetterUsed());
		data.setCoverLetterDuplex(duplexBox.isSelected());
		data.store();

		addressSetting.save();
		qrSetting.save();
		for (PanelDialog extraSetting : extraFieldSettings) {
			extraSetting.save();
		}
		logoSetting.save();

		if (fontCombo != null && fontCombo.getSelectedItem() != null)
		{
			SettingsRegistry.coverLetterFont.setValue(getData(), fontCombo.getSelectedItem().toString());
		}
		SettingsRegistry.coverLetterTopMargin.setValue(getData(), topDistanceField.getInt());

		// Store the PDF if the checkbox is checked.
		if (predefinedBox.isSelected()) {
			// Without a new selection, the stored PDF is kept. An existing entry is overwritten in
			// place; otherwise a new one is created with an empty text.
			String pdfPath = pdfChooser.getSelectedPath();
			if (pdfPath != null) {
				File f = new File(pdfPath);
				if (EvalImage.exists("coverpdf", data.getId(), ImageType2.PRE_PRINT_PDF)) {
					EvalImage evalImage = EvalImage.get("coverpdf", data, ImageType2.PRE_PRINT_PDF);
					evalImage.saveFile(Language.CANONICAL_LANGUAGE, f, "application/pdf");
					evalImage.isClosed();
				} else {
					EvalImage.create("coverpdf", data, "application/pdf", ImageType2.PRE_PRINT_PDF, "", f);
				}
			}
		} else {
			// Unchecking the predefined box resets any stored cover PDF.
			if (EvalImage.exists("coverpdf", data.getId(), ImageType2.PRE_PRINT_PDF)) {
				EvalImage.get("coverpdf", data, ImageType2.PRE_PRINT_PDF).reset();
			}
		}
	}


	public Evaluation getData()
	{
		if (data != null)
		{
			return data;
		}
		else
		{
			return Application.getDatabase();
		}
	}


	/**
	 * The letter counts as used if the box is checked or the supplier forces it on.
	 */
	private boolean isLetterUsed()
	{
		return useLetterBox.isSelected() || letterEnabled.get();
	}


	/**
	 * The argument alone gates only the use-letter box; every other control also needs
	 * isLetterUsed. The file field additionally needs the predefined box, and the view button also
	 * needs an available PDF. The logo is disabled whenever a predefined PDF is selected.
	 */
	public void setControlsEnabled(boolean value)
	{
		useLetterBox.setEnabled(value);
		value = value && isLetterUsed();
		previewButton.setEnabled(value);

		helpButton.setEnabled(value);
		textArea.setEditable(value);
		addressSetting.setButtonEnabled(value);
		qrSetting.setButtonEnabled(value);
		for (PanelDialog extraSetting : extraFieldSettings) {
			extraSetting.setButtonEnabled(value);
		}

		if (fontCombo != null)
			fontCombo.setEnabled(value);
		topDistanceField.setEnabled(value);
		fontSizeField.setEnabled(value);
		marginField.setEnabled(value);
		duplexBox.setEnabled(value);

		predefinedBox.setEnabled(value);
		boolean hasPdfSelected = value && predefinedBox.isSelected();
		pdfChooser.getField().setEnabled(hasPdfSelected);
		viewPdfButton.setEnabled(hasPdfSelected && hasPdf());

		logoSetting.setEnabledAll(value && !hasPdfSelected);
	}


	/**
	 * Shows or hides the letter content controls. The use-letter box, duplex controls, view button
	 * and preview button are left unchanged.
	 */
	public void setControlsVisible(boolean value)
	{
		helpButton.setVisible(value);
		logoSetting.setLogoEnabled(value);
		textArea.setVisible(value);
		textSetting.setContentVisible(value);
		textArea.setVisible(value);
		fontSizeLabel.setVisible(value);
		fontSizeField.setVisible(value);
		marginLabel.setVisible(value);
		marginUnitLabel.setVisible(value);
		marginField.setVisible(value);
		textScroll.setVisible(value);
		addressSetting.setContentVisible(value);
		qrSetting.setContentVisible(value);
		for (PanelDialog extraSetting : extraFieldSettings) {
			extraSetting.setContentVisible(value);
		}
		predefinedBox.setVisible(value);
		pdfChooser.getField().setVisible(value);
		pdfChooser.getBrowseButton().setVisible(value);

		topDistanceLabel.setVisible(value);
		topUnitLabel.setVisible(value);
		topDistanceField.setVisible(value);
		if (fontCombo != null)
		{
			fontLabel.setVisible(value);
			fontCombo.setVisible(value);
		}
	}


	/**
	 * The section supplies no label of its own.
	 */
	@Override
	public JLabel getLabel()
	{
		return null;
	}
}
