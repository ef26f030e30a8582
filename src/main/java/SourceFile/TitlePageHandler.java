/*
 * Collects the general page settings of a questionnaire from PQS XML events, then builds or checks
 * a PaperSettings2 from them. Each handleX method reads attributes into fields or chooses a
 * per-language map as the target in currentTexts. Inside that target, handleIntlVal picks the
 * language, handleText gathers the characters, and endIntlVal files the text under that language.
 * Logo data is streamed into temp files between handleLogoData and endLogoData. Once parsing has
 * finished, createSettings copies every field into a new item, and findDifference compares the
 * fields with an existing item in the same order.
 */
package SourceFile;

import de.talvano.common.Language;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NonNls;
import org.xml.sax.Attributes;

/**
 * Parser for the general data of a report section.
 */
public class TitlePageHandler extends PqsBaseHandler {

	private static final Logger logger = Logger.getLogger(TitlePageHandler.class.getName());
	/**
	 * Parsed from the LANGUAGES attribute. This list drives every per-language loop in
	 * createSettings and findDifference, so texts stored under a language not in it are parsed but
	 * never used.
	 */
	private List<Language> languages;
	/**
	 * When false, only the logo stored under the default language is applied and compared. Logos
	 * stored under other languages are then ignored.
	 */
	private boolean logoPerLanguage;
	/**
	 * The logo maps are keyed by each logo element's own LANG. They are filled together in
	 * handleLogoData, so for a language either all three hold an entry or none does.
	 */
	private HashMap<Language, File> logoFiles = new HashMap<Language, File>();
	private HashMap<Language, String> logoMimeTypes = new HashMap<Language, String>();
	private HashMap<Language, String> logoSizes = new HashMap<Language, String>();
	private HashMap<Language, String> introTexts = new HashMap<Language, String>();
	private int introFontSize;
	private HashMap<Language, String> headingTexts = new HashMap<Language, String>();
	private int headingFontSize;
	private TextAlignment headingAlignment;
	private HashMap<Language, String> headerTexts = new HashMap<Language, String>();
	private HashMap<Language, String> footerTexts = new HashMap<Language, String>();
	private boolean printBorders;
	private boolean noBorderMcBelow;
	private boolean dashOtherAnswers;
	private TextAlignment questionAlignment;
	private CheckboxClearance padding;
	private int columnDividerPosition;
	private int headerFooterFontSize;
	private int catalogHeadingSize;
	private int subheadingSize;
	private int scaledHeadFootSize;
	private int explanationFontSize;
	private int normalFontSize;
	private int numberPatternFontSize;
	private HashMap<Language, String> multipleSelectText = new HashMap<Language, String>();
	private HashMap<Language, String> numberQuestionText = new HashMap<Language, String>();
	private HashMap<Language, String> numberQuestionRowLabels = new HashMap<Language, String>();
	private HashMap<Language, String> numberRecoTextNoFormat = new HashMap<Language, String>();
	private HashMap<Language, String> numberRecoTextWithFormat = new HashMap<Language, String>();
	private HashMap<Language, String> freetextPublicText = new HashMap<Language, String>();
	private HashMap<Language, String> pageCountText = new HashMap<Language, String>();
	private HashMap<Language, String> chooseLecturerText = new HashMap<Language, String>();
	private HashMap<Language, String> chooseTutorText = new HashMap<Language, String>();
	private HashMap<Language, String> tutorText = new HashMap<Language, String>();
	private HashMap<Language, String> freetextMarksInstructionText = new HashMap<Language, String>();
	private HashMap<Language, String> rankingQuestionText = new HashMap<Language, String>();
	private HashMap<Language, String> extroTexts = new HashMap<Language, String>();
	private int extroFontSize;
	/**
	 * currentLanguage and currentTexts together decide where storeText files the buffered text.
	 * Nothing is stored unless both are non-null.
	 */
	private Language currentLanguage;
	private HashMap<Language, String> currentTexts;
	/**
	 * Collects character data across handleText calls. It is cleared only when storeText actually
	 * stores, so text seen while no target map or language is set stays in the buffer.
	 */
	private StringBuilder textBuffer = new StringBuilder();

	/**
	 * Constructor
	 *
	 * @param context Context
	 */
	public TitlePageHandler(PaperSettingsImportTask context) {
		super(context);
	}

	@Override
	protected void handlePqs(Attributes atts) {
		// Reads the root element's attributes. This must run before createSettings or
		// findDifference, because those dereference languages and questionnaireKind.
		name = atts.getValue("NAME");
		questionnaireKind = QuestionnaireKind.fromDbId(atts.getValue("TYPE"));
		languages = Language.createLanguageList(atts.getValue("LANGUAGES"));
		printBorders = getBooleanAttribute(atts, "PRINTBORDERS");
		noBorderMcBelow = getBooleanAttribute(atts, "NOBORDERMC");
		dashOtherAnswers = getBooleanAttribute(atts, "DASHOTHERANSWERS");
		questionAlignment = TextAlignment.fromDbId(atts.getValue("QUESTIONALIGNMENT"));
		columnDividerPosition = getIntAttribute(atts, "COLUMNDIVIDERPOSITION");
		// No attribute is read for the checkbox clearance, so the imported value is always the
		// default, and findDifference compares the item against that default.
		padding = CheckboxClearance.getDefault();
	}

	@Override
	protected void handleIntlVal(Attributes atts) {
		// Sets the language under which the next stored text is filed; endIntlVal stores the text
		// and clears this again.
		currentLanguage = Language.getLanguage(atts.getValue("LANG"));
		// Clearing here drops any characters left over since the last store, such as whitespace
		// between elements or text read while no target map was set. Without this, that text would
		// be prefixed to this value.
		textBuffer.setLength(0);
	}

	@Override
	protected void handleLogo(Attributes atts) {
		logoPerLanguage = getBooleanAttribute(atts, "LOGOPERLANGUAGE");
	}

	@Override
	protected void handleLogoData(Attributes atts) {
		// Opens a temp file for the logo and makes it the current output, so the logo data that
		// follows is written into it until endLogoData runs. Its path, MIME type and size are
		// recorded under the element's own LANG, not under currentLanguage.
		try {
			Language language = Language.getLanguage(atts.getValue("LANG"));
			String mimetype = atts.getValue("MIMETYPE");
			String size = atts.getValue("SIZE");
			// The file extension is derived from the MIME type so the temp file carries a matching
			// suffix. The file is recorded in logoFiles only after its output stream has opened.
			File file = TempFiles.createTempFile("pqslogo", "." + MimeTypes.getExtensionForMimeType(mimetype));
			FileOutputStream out = new FileOutputStream(file);
			// Assigning output routes the following logo bytes into this file. endLogoData must
			// run afterwards to close the stream and reset output.
			output = new ByteStreamWriter(out, 0);
			logoFiles.put(language, file);
			logoMimeTypes.put(language, mimetype);
			logoSizes.put(language, size);
		} catch (IOException e) {
			// On failure no map entry is added for this language, and the error is kept through
			// setException instead of being thrown from the parser callback.
			logger.log(Level.SEVERE, "While creating tempfile", e);
			setException(e);
		}
	}

	@Override
	protected void handleIntro(Attributes atts) {
		introFontSize = getIntAttribute(atts, "FONTSIZE");
		// Points the target at the intro map, so each following international value is stored as
		// intro text under its language.
		currentTexts = introTexts;
	}

	@Override
	protected void handleHeading(Attributes atts) {
		headingFontSize = getIntAttribute(atts, "FONTSIZE");
		headingAlignment = TextAlignment.fromDbId(atts.getValue("ALIGNMENT"));
		// The heading has its own font size and alignment. These are single values shared by all
		// languages, while the heading texts are kept per language.
		currentTexts = headingTexts;
	}

	@Override
	protected void handleHeader(Attributes atts) {
		currentTexts = headerTexts;
	}

	@Override
	protected void handleFooter(Attributes atts) {
		currentTexts = footerTexts;
	}

	@Override
	protected void handleFontSizes(Attributes atts) {
		headerFooterFontSize = getIntAttribute(atts, "HEADERFOOTER");
		catalogHeadingSize = getIntAttribute(atts, "CATHEADING");
		subheadingSize = getIntAttribute(atts, "SUBHEADING");
		scaledHeadFootSize = getIntAttribute(atts, "SCALEHEAD");
		explanationFontSize = getIntAttribute(atts, "EXPLANATION");
		normalFontSize = getIntAttribute(atts, "NORMAL");
		numberPatternFontSize = getIntAttribute(atts, "NUMBERPATTERN");
	}

	@Override
	protected void handleQuestionnaireText(Attributes atts) {
		// The KEY attribute selects which of the fixed questionnaire text maps receives the
		// following international values. For an unknown key only an error is logged and
		// currentTexts keeps its previous value. If that value is null, storeText drops the values
		// of this element.
		String key = atts.getValue("KEY");
		if (key.equals("MULTIPLESELECTPOSSIBLETEXT"))
			currentTexts = multipleSelectText;
		else if (key.equals("NUMBERQUESTIONTEXT"))
			currentTexts = numberQuestionText;
		else if (key.equals("NUMBERQUESTIONROWLABELS"))
			currentTexts = numberQuestionRowLabels;
		else if (key.equals("NUMBERRECOQUESTIONTEXTWOFORMAT"))
			currentTexts = numberRecoTextNoFormat;
		else if (key.equals("NUMBERRECOQUESTIONTEXTWFORMAT"))
			currentTexts = numberRecoTextWithFormat;
		else if (key.equals("FREETEXTANSWERSPUBLICTEXT"))
			currentTexts = freetextPublicText;
		else if (key.equals("PAGECOUNTTEXT"))
			currentTexts = pageCountText;
		else if (key.equals("CHOOSELECTURERTEXT"))
			currentTexts = chooseLecturerText;
		else if (key.equals("CHOOSETUTORTEXT"))
			currentTexts = chooseTutorText;
		else if (key.equals("TUTORTEXT"))
			currentTexts = tutorText;
		else if (key.equals("FREETEXTMARKSINSTRUCTIONTEXT"))
			currentTexts = freetextMarksInstructionText;
		else if (key.equals("RANKINGQUESTIONTEXT"))
			currentTexts = rankingQuestionText;
		else
			logger.log(Level.SEVERE, "Unknown questionnare text key: " + key);
	}

	@Override
	protected void handleExtro(Attributes atts) {
		// Works like handleIntro but for the closing text: one font size for all languages and the
		// texts per language.
		extroFontSize = getIntAttribute(atts, "FONTSIZE");
		currentTexts = extroTexts;
	}

	@Override
	protected void endLogo() {
	}

	@Override
	protected void endIntlVal() {
		// The text is stored before the language is cleared. Clearing it means characters read
		// after this element are not filed under a stale language.
		storeText();
		currentLanguage = null;
	}

	@Override
	protected void endIntro() {
	}

	/**
	 * Closes the temp file opened in handleLogoData. The field is nulled even after a failed close so
	 * later output is not written into a logo file.
	 */
	@Override
	protected void endLogoData() {
		try {
			output.close();
		} catch (IOException e) {
			setException(e);
		}
		output = null;
	}

	@Override
	protected void endHeader() {
		// Resetting the target after the section ends means values that appear outside any known
		// section are not stored into the header map.
		currentTexts = null;
	}

	@Override
	protected void endFooter() {
		currentTexts = null;
	}

	@Override
	protected void endHeading() {
		currentTexts = null;
	}

	@Override
	protected void endQuestionnaireText() {
		currentTexts = null;
	}

	@Override
	protected void endExtro() {
		currentTexts = null;
	}

	@Override
	protected void endPqs() {
		// Clears the target at the end of the root element. The collected maps stay filled for
		// createSettings and findDifference.
		currentTexts = null;
	}

	@Override
	protected void handleText(String data) {
		// Appending rather than assigning is needed because the parser may deliver one text node
		// in several chunks.
		textBuffer.append(data);
	}

	/**
	 * Example: with currentTexts set to headingTexts, currentLanguage set to English and the
	 * buffer holding "Survey", the call puts "Survey" under English in headingTexts and empties
	 * the buffer. A second value for the same language and map overwrites the first, because
	 * HashMap.put replaces it.
	 */
	private void storeText() {
		if (currentTexts != null && currentLanguage != null) {
			currentTexts.put(currentLanguage, textBuffer.toString());
			textBuffer.setLength(0);
		}
	}

	/**
	 * Creates an item/section from the parsed data.
	 *
	 * @param name       Name of the section
	 * @param evaluation The current evaluation
	 * @param catalog    The catalog used to generate the report
	 * @return The newly created item
	 */
	@Override
	public PaperSettings2 createSettings(String name, Evaluation evaluation, Evaluation genericEvaluation) {
		// The evaluation the item belongs to is resolved from the parsed questionnaire kind, and
		// the item is created with the parsed name, kind and languages.
		PaperSettings2 item = PaperSettings2.create(questionnaireKind.resolve(evaluation, genericEvaluation), name, questionnaireKind, languages);
		item.setLanguages(languages);
		item.setLanguageSpecific(logoPerLanguage);
		// Example: with languages [German, English] and logoPerLanguage false, this loop runs
		// once, for the default language, and passes that language's file, MIME type and size. If
		// no logo was parsed for a language, the three map lookups return null and null is passed
		// on.
		for (Language language : (logoPerLanguage ? languages : Collections.singletonList(Language.getDefaultLanguage())))
			item.setBackLogo(language, logoFiles.get(language), logoMimeTypes.get(language), logoSizes.get(language));
		item.setIntroFontSize(introFontSize);
		item.setHeadingFontSize(headingFontSize);
		item.setHeadingAlignment(headingAlignment);
		// A language that had no intro or heading value gets null, because the map lookups return
		// null for missing keys.
		for (Language language : languages) {
			item.setIntro(language, introTexts.get(language));
			item.setHeading(language, headingTexts.get(language));
		}
		item.setPrintBorders(printBorders);
		item.setNoBordersBelowMc(noBorderMcBelow);
		item.setDashOtherAnswers(dashOtherAnswers);
		item.setQuestionAlignment(questionAlignment);
		item.setBoeppelPadding(padding);
		item.setColumnDividerPosition(columnDividerPosition);
		item.setHeaderFooterFontSize(headerFooterFontSize);
		item.setCatalogHeadingSize(catalogHeadingSize);
		item.setSubheadingSize(subheadingSize);
		item.setScaledHeadFootFontSize(scaledHeadFootSize);
		item.setExplanationFontSize(explanationFontSize);
		item.setNormalFontSize(normalFontSize);
		item.setNumberPatternFontSize(numberPatternFontSize);
		// Every questionnaire text is copied per declared language. Each setter receives the map
		// that handleQuestionnaireText selected for its KEY, for example rankingQuestionText for
		// setGradeText.
		for (Language language : languages) {
			item.setHeader(language, headerTexts.get(language));
			item.setFooter(language, footerTexts.get(language));
			item.setMultipleSelectionText(language, multipleSelectText.get(language));
			item.setNumberQuestionText(language, numberQuestionText.get(language));
			item.setNumberRowLabels(language, numberQuestionRowLabels.get(language));
			item.setNumberRecoText(language, numberRecoTextNoFormat.get(language));
			item.setNumberRecoFormatText(language, numberRecoTextWithFormat.get(language));
			item.setFreetextPublicText(language, freetextPublicText.get(language));
			item.setPageCountText(language, pageCountText.get(language));
			item.setLecturerChoiceText(language, chooseLecturerText.get(language));
			item.setTutorChoiceText(language, chooseTutorText.get(language));
			item.setTutorText(language, tutorText.get(language));
			item.setFreetextMarkInstructionText(language, freetextMarksInstructionText.get(language));
			item.setGradeText(language, rankingQuestionText.get(language));
		}
		item.setExtroFontSize(extroFontSize);
		// The closing texts are set last, after their font size, in the same per-language way as
		// the other texts.
		for (Language language : languages)
			item.setExtroText(language, extroTexts.get(language));
		item.isClosed();
		return item;
	}

	@NonNls
	@Override
	public String findDifference(PaperSettings2 item) throws IOException {
		// Checks run in a fixed order, and the first mismatch returns a short description. Enum
		// fields are compared by identity, which is enough because each enum constant exists only
		// once.
		if (questionnaireKind != item.getType())
			return "Types different";
		if (!Messages.equalsCollated(name, item.getName10()))
			return "Names different";
		if (!languages.equals(item.getLanguages()))
			return "Languages different";
		if (logoPerLanguage != item.isLanguageSpecific())
			return "Logo per language different";
		// Uses the same language set as createSettings, so a shared logo is only checked under the
		// default language.
		for (Language language : (logoPerLanguage ? languages : Collections.singletonList(Language.getDefaultLanguage()))) {
			// Walks the same language set as createSettings, so a logo shared by all languages is
			// checked only under the default language.
			LogoEntry logoentry = item.getBackLogo(language);
			File logofile = logoFiles.get(language);
			String mimetype = logoMimeTypes.get(language);
			String size = logoSizes.get(language);
			// When the item has no logo for this language, the parsed data matches only if no
			// file, MIME type or size was parsed for it either.
			if (logoentry == null) {
				if (logofile != null || mimetype != null || size != null)
					return "Logo for language " + language.getTwoLetterCode() + " different";
			} else {
				// The parsed MIME type is checked against the entry's content and the parsed size
				// against its title. These are the same values createSettings passes to
				// setBackLogo.
				if (!Messages.equalsCollated(mimetype, logoentry.getContent(language)))
					return "Logo mimetype for language " + language.getTwoLetterCode() + " different";
				if (!Messages.equalsCollated(size, logoentry.getTitle(language)))
					return "Logo size for language " + language.getTwoLetterCode() + " different";
				// FileUtils.contentEquals compares the two files byte by byte. It treats two
				// missing files as equal and throws IOException if either path is a directory.
				if (!FileUtils.contentEquals(logofile, logoentry.getFile(language)))
					return "Logo content for language " + language.getTwoLetterCode() + " different";
			}
		}
		if (introFontSize != item.getIntroFontSize())
			return "Intro font size different";
		if (headingFontSize != item.getHeadingFontSize())
			return "Heading font size different";
		if (headingAlignment != item.getHeadingAlignment())
			return "Heading alignment different";
		// Per-language texts are compared only for the declared languages, matching what
		// createSettings wrote. Values parsed for other languages cannot cause a difference.
		for (Language language : languages) {
			if (!Messages.equalsCollated(introTexts.get(language), item.getIntro(language)))
				return "Intro for language " + language.getTwoLetterCode() + " different";
			if (!Messages.equalsCollated(headingTexts.get(language), item.getHeading(language)))
				return "Heading for language " + language.getTwoLetterCode() + " different";
		}
		if (printBorders != item.isPrintBorders())
			return "Print borders different";
		if (noBorderMcBelow != item.isNoBordersBelowMc())
			return "No border mc below different";
		if (dashOtherAnswers != item.isDashOtherAnswers())
			return "Dash other answer different";
		if (questionAlignment != item.getQuestionAlignment())
			return "Question alignment different";
		// The padding field always holds the default clearance, so this reports a difference
		// whenever the item uses any other clearance.
		if (padding != item.getBoeppelPadding())
			return "B\u00f6ppel padding different";
		if (columnDividerPosition != item.getColumnDividerPosition())
			return "Column divider position different";
		if (headerFooterFontSize != item.getHeaderFooterFontSize())
			return "Header/footer font size different";
		if (catalogHeadingSize != item.getCatalogHeadingSize())
			return "Catalog heading different";
		if (subheadingSize != item.getSubheadingSize())
			return "Subheading different";
		if (scaledHeadFootSize != item.getScaledHeadFootFontSize())
			return "Scaled head/foot font size different";
		if (explanationFontSize != item.getExplanationFontSize())
			return "Explanation font size different";
		if (normalFontSize != item.getNormalFontSize())
			return "Normal font size different";
		if (numberPatternFontSize != item.getNumberPatternFontSize())
			return "Number pattern font size different";
		// Checks each questionnaire text for each language. The reported language code tells which
		// translation differs.
		for (Language language : languages) {
			if (!Messages.equalsCollated(headerTexts.get(language), item.getHeader(language)))
				return "Header for language " + language.getTwoLetterCode() + " different";
			if (!Messages.equalsCollated(footerTexts.get(language), item.getFooter(language)))
				return "Footer for language " + language.getTwoLetterCode() + " different";
			if (!Messages.equalsCollated(multipleSelectText.get(language), item.getMultipleSelectionText(language)))
				return "Multiple selection possible text for language " + language.getTwoLetterCode() + " different";
			if (!Messages.equalsCollated(numberQuestionText.get(language), item.getNumberQuestionText(language)))
				return "Number question text for language " + language.getTwoLetterCode() + " different";
			if (!Messages.equalsCollated(numberQuestionRowLabels.get(language), item.getNumberRowLabels(language)))
				return "Number question row labels for language " + language.getTwoLetterCode() + " different";
			if (!Messages.equalsCollated(numberRecoTextNoFormat.get(language), item.getNumberRecoText(language)))
				return "Number reco question w/o format text for language " + language.getTwoLetterCode() + " different";
			if (!Messages.equalsCollated(numberRecoTextWithFormat.get(language), item.getNumberRecoFormatText(language)))
				return "Number reco question w/ format text for language " + language.getTwoLetterCode() + " different";
			if (!Messages.equalsCollated(freetextPublicText.get(language), item.getFreetextPublicText(language)))
				return "Freetext answer public text for language " + language.getTwoLetterCode() + " different";
			if (!Messages.equalsCollated(pageCountText.get(language), item.getPageCountText(language)))
				return "Page count text for language " + language.getTwoLetterCode() + " different";
			if (!Messages.equalsCollated(chooseLecturerText.get(language), item.getLecturerChoiceText(language)))
				return "Choose lecturer text for language " + language.getTwoLetterCode() + " different";
			if (!Messages.equalsCollated(chooseTutorText.get(language), item.getTutorChoiceText(language)))
				return "Choose tutor text for language " + language.getTwoLetterCode() + " different";
			if (!Messages.equalsCollated(tutorText.get(language), item.getTutorText(language)))
				return "Tutor text for language " + language.getTwoLetterCode() + " different";
			if (!Messages.equalsCollated(freetextMarksInstructionText.get(language), item.getFreetextMarkInstructionText(language)))
				return "Freetext marks instruction text for language " + language.getTwoLetterCode() + " different";
			if (!Messages.equalsCollated(rankingQuestionText.get(language), item.getGradeText(language)))
				return "Ranking question text for language " + language.getTwoLetterCode() + " different";
		}
		if (extroFontSize != item.getExtroFontSize())
			return "Extro font size different";
		for (Language language : languages)
			if (!Messages.equalsCollated(extroTexts.get(language), item.getExtroText(language)))
				return "Extro for language " + language.getTwoLetterCode() + " different";
		// Returning null means every compared setting matched, so the existing item already
		// reflects the parsed data.
		return null;
	}
}
