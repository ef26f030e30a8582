/*
 * Reads a questionnaire's front-page and print settings from SAX-style callbacks, turns them into
 * a PaperSettings2 object, and compares them with an existing PaperSettings2. Each handle method
 * runs when an element starts and reads its attributes; section handlers point currentTextMap at
 * one per-language map. handleIntlVal picks the language and handleText gathers characters into
 * textBuffer, and endIntlVal files the text under that language. Logo bytes are written through
 * the inherited output into a temp file opened in handleLogoData and closed in endLogoData. After
 * parsing, createSettings copies every field into a new PaperSettings2, and findDifference walks
 * the same fields in the same order and reports the first mismatch.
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
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.xml.sax.Attributes;

/**
 * Read the configuration of the header/footer/logo of the report.
 */
public class ReportFrontPageHandler extends PqsBaseHandler {

	private static final Logger logger = Logger.getLogger(ReportFrontPageHandler.class.getName());

	private List<Language> languages;

	// Logo
	private boolean logoPerLanguage;
	/**
	 * Logo data per language. The entries are filled together in handleLogoData.
	 */
	private HashMap<Language, File> logoFiles = new HashMap<>();
	private HashMap<Language, String> logoMimeTypes = new HashMap<>();
	/**
	 * The size is kept as the raw SIZE attribute string and is never parsed here.
	 */
	private HashMap<Language, String> logoSizes = new HashMap<>();

	/**
	 * Intro text
	 */
	private HashMap<Language, String> introTexts = new HashMap<>();

	/**
	 * Intro font size
	 */
	private int introFontSize;

	// Heading
	private HashMap<Language, String> headingTexts = new HashMap<>();
	private int headingFontSize;
	private TextAlignment headingAlignment;

	// Header/footer/print
	private HashMap<Language, String> headerTexts = new HashMap<>();
	/**
	 * Taken from the header's LINES attribute, forced to at least 1, and passed to setPageCount.
	 */
	private int freeTextLines;
	private HashMap<Language, String> footerTexts = new HashMap<>();
	private boolean printBorders;
	private boolean noBorderMcBelow;
	private boolean dashOtherAnswers;
	/**
	 * Read from DASHFREELINES and passed to setLineWidth; it stays 0 when that attribute is
	 * missing or not all digits.
	 */
	private int freeTextLineCount;

	private TextAlignment questionAlignment;
	/**
	 * Never read from the input; handlePqs always sets the default.
	 */
	private CheckboxClearance boppelPadding;
	private int columnDividerPosition;
	private int headerFooterFontSize;
	private int catalogHeading;
	private int subheadingFontSize;
	private int scaledHeadFontSize;
	private int explanationFontSize;
	private int normalFontSize;

	private int numberPatternFontSize;

	// Other texts
	private HashMap<Language, String> multipleSelectTexts = new HashMap<>();
	private HashMap<Language, String> dateQuestionTexts = new HashMap<>();
	private HashMap<Language, String> dateMinTexts = new HashMap<>();
	private HashMap<Language, String> dateMaxTexts = new HashMap<>();
	private HashMap<Language, String> dateMinMaxTexts = new HashMap<>();
	private HashMap<Language, String> numberQuestionTexts = new HashMap<>();
	private HashMap<Language, String> numberRowLabelTexts = new HashMap<>();
	private HashMap<Language, String> numberRecoNoFormatTexts = new HashMap<>();
	private HashMap<Language, String> numberRecoFormatTexts = new HashMap<>();
	private HashMap<Language, String> wildcardTexts = new HashMap<>();
	private HashMap<Language, String> freeTextPublicTexts = new HashMap<>();
	private HashMap<Language, String> pageCountTexts = new HashMap<>();
	private HashMap<Language, String> chooseLecturerTexts = new HashMap<>();
	private HashMap<Language, String> chooseTutorTexts = new HashMap<>();
	private HashMap<Language, String> tutorTexts = new HashMap<>();

	private HashMap<Language, String> freeTextMarkInstructionTexts = new HashMap<>();

	private HashMap<Language, String> rankingQuestionTexts = new HashMap<>();

	/**
	 * Extro text
	 */
	private HashMap<Language, String> extroTexts = new HashMap<>();

	/**
	 * Extro font size
	 */
	private int extroFontSize;

	// Variables
	private Language currentLanguage;

	/**
	 * The map that the next finished INTLVAL is written into. Section handlers set it and most end
	 * methods reset it to null, so text outside a known section is dropped.
	 */
	private HashMap<Language, String> currentTextMap;

	/**
	 * Collects the characters of the current INTLVAL across as many handleText calls as arrive
	 * before endIntlVal.
	 */
	private StringBuilder textBuffer = new StringBuilder();

	public ReportFrontPageHandler(PaperSettingsImportTask context) {
		super(context);
	}

	@Override
	protected void handlePqs(Attributes attr) {

		// name and questionnaireKind are not declared here, so they are base-class fields;
		// findDifference compares both and createSettings uses the kind.
		name = attr.getValue("NAME");
		questionnaireKind = QuestionnaireKind.fromDbId(attr.getValue("TYPE"));

		// Sets the language list that all per-language loops in createSettings and findDifference
		// run over.
		languages = Language.createLanguageList(attr.getValue("LANGUAGES"));

		printBorders = getBooleanAttribute(attr, "PRINTBORDERS");
		noBorderMcBelow = getBooleanAttribute(attr, "NOBORDERMC");
		dashOtherAnswers = getBooleanAttribute(attr, "DASHOTHERANSWERS");

		String lines = attr.getValue("DASHFREELINES");
		// Only a digit string passes, so a missing, empty or signed value leaves the count at its
		// default of 0.
		if (StringUtils.isNumeric(lines)) {
			freeTextLineCount = Integer.parseInt(lines);
		}

		questionAlignment = TextAlignment.fromDbId(attr.getValue("QUESTIONALIGNMENT"));

		columnDividerPosition = getIntAttribute(attr, "COLUMNDIVIDERPOSITION");

		// The padding is not read from the attributes; the default is used
		boppelPadding = CheckboxClearance.getDefault();
	}

	@Override
	protected void handleIntlVal(Attributes attr) {
		// Every text stored until endIntlVal goes under this language. An unknown code may
		// give no language, and then that entry is not stored.
		currentLanguage = Language.getLanguage(attr.getValue("LANG"));
		// Clearing here drops any text gathered outside an INTLVAL, so it cannot be prepended to
		// this language's value.
		textBuffer.setLength(0);
	}

	@Override
	protected void handleLogo(Attributes attr) {
		// Decides whether createSettings and findDifference use one logo per configured language
		// or only the default language's logo.
		logoPerLanguage = getBooleanAttribute(attr, "LOGOPERLANGUAGE");
	}

	@Override
	protected void handleLogoData(Attributes attr) {
		try {
			Language language = Language.getLanguage(attr.getValue("LANG"));
			String mimeType = attr.getValue("MIMETYPE");
			String size = attr.getValue("SIZE");

			// Each logo gets its own temp file, and the inherited output writes the logo bytes
			// into it. The stream stays open until endLogoData runs.
			File logoFile = TempFiles.createTempFile("pqslogo", "." + MimeTypes.getExtensionForMimeType(mimeType));
			FileOutputStream stream = new FileOutputStream(logoFile);
			output = new ByteStreamWriter(stream, 0);

			// The three maps are filled only after the stream has opened, so a failed open leaves
			// no entry; a second logo for the same language replaces all three values.
			logoFiles.put(language, logoFile);
			logoMimeTypes.put(language, mimeType);
			logoSizes.put(language, size);

		} catch (IOException e) {
			logger.log(Level.SEVERE, "While creating tempfile", e);
			setException(e);
		}
	}

	@Override
	protected void handleIntro(Attributes attr) {
		introFontSize = getIntAttribute(attr, "FONTSIZE");
		// endIntro does not reset this, so the intro map stays current until another section
		// handler replaces it.
		currentTextMap = introTexts;
	}

	@Override
	protected void handleHeading(Attributes attr) {
		headingFontSize = getIntAttribute(attr, "FONTSIZE");
		headingAlignment = TextAlignment.fromDbId(attr.getValue("ALIGNMENT"));
		currentTextMap = headingTexts;
	}

	@Override
	protected void handleHeader(Attributes attr) {
		// LINES of 0 or a negative value becomes 1, while 3 stays 3.
		freeTextLines = Math.max(1, getIntAttribute(attr, "LINES"));
		currentTextMap = headerTexts;
	}

	@Override
	protected void handleFooter(Attributes attr) {
		// The footer has no attributes to read; only its texts are collected.
		currentTextMap = footerTexts;
	}

	/**
	 * Read the font sizes of the different text parts.
	 */
	@Override
	protected void handleFontSizes(Attributes attr) {
		headerFooterFontSize = getIntAttribute(attr, "HEADERFOOTER");
		catalogHeading = getIntAttribute(attr, "CATHEADING");
		subheadingFontSize = getIntAttribute(attr, "SUBHEADING");
		scaledHeadFontSize = getIntAttribute(attr, "SCALEHEAD");
		explanationFontSize = getIntAttribute(attr, "EXPLANATION");
		normalFontSize = getIntAttribute(attr, "NORMAL");
		numberPatternFontSize = getIntAttribute(attr, "NUMBERPATTERN");

	}

	@Override
	protected void handleQuestionnaireText(Attributes attr) {
		// Each known KEY selects the map for one fixed questionnaire text, which createSettings
		// and findDifference then handle per language.
		String key = attr.getValue("KEY");

		if (key.equals("MULTIPLESELECTPOSSIBLETEXT")) {
			currentTextMap = multipleSelectTexts;
		} else if (key.equals("DATEQUESTIONTEXT")) {
			currentTextMap = dateQuestionTexts;
		} else if (key.equals("DATEQUESTIONTEXTMIN")) {
			currentTextMap = dateMinTexts;
		} else if (key.equals("DATEQUESTIONTEXTMAX")) {
			currentTextMap = dateMaxTexts;
		} else if (key.equals("DATEQUESTIONTEXTMINMAX")) {
			currentTextMap = dateMinMaxTexts;
		} else if (key.equals("NUMBERQUESTIONTEXT")) {
			currentTextMap = numberQuestionTexts;
		} else if (key.equals("NUMBERQUESTIONROWLABELS")) {
			currentTextMap = numberRowLabelTexts;
		} else if (key.equals("NUMBERRECOQUESTIONTEXTWOFORMAT")) {
			currentTextMap = numberRecoNoFormatTexts;
		} else if (key.equals("NUMBERRECOQUESTIONTEXTWFORMAT")) {
			currentTextMap = numberRecoFormatTexts;
		} else if (key.equals("WILDCARDQUESTIONTEXT")) {
			currentTextMap = wildcardTexts;
		} else if (key.equals("FREETEXTANSWERSPUBLICTEXT")) {
			currentTextMap = freeTextPublicTexts;
		} else if (key.equals("PAGECOUNTTEXT")) {
			currentTextMap = pageCountTexts;
		} else if (key.equals("CHOOSELECTURERTEXT")) {
			currentTextMap = chooseLecturerTexts;
		} else if (key.equals("CHOOSETUTORTEXT")) {
			currentTextMap = chooseTutorTexts;
		} else if (key.equals("TUTORTEXT")) {
			currentTextMap = tutorTexts;
		} else if (key.equals("FREETEXTMARKSINSTRUCTIONTEXT")) {
			currentTextMap = freeTextMarkInstructionTexts;
		} else if (key.equals("RANKINGQUESTIONTEXT")) {
			currentTextMap = rankingQuestionTexts;
		} else {
			// An unknown key leaves currentTextMap as it was, so its texts go to whatever map is
			// still current, or nowhere if an end method cleared it.
			logger.log(Level.SEVERE, "Unknown questionnare text key: " + key);
		}
	}

	@Override
	protected void handleExtro(Attributes attr) {
		extroFontSize = getIntAttribute(attr, "FONTSIZE");
		currentTextMap = extroTexts;
	}

	/**
	 * Only the LOGOPERLANGUAGE flag is read from this element, so nothing needs finishing.
	 */
	@Override
	protected void endLogo() {
		// No-op
	}

	@Override
	protected void endIntlVal() {
		// Must run before currentLanguage is cleared, because storeCurrentText needs both the
		// language and the current map.
		storeCurrentText();
		currentLanguage = null;
	}

	/**
	 * Unlike the other section end methods, this leaves currentTextMap pointing at the intro
	 * texts.
	 */
	@Override
	protected void endIntro() {
		// No-op
	}

	/**
	 * Closes the stream opened in handleLogoData and sets output to null, so later logo data cannot be
	 * written into this file.
	 */
	@Override
	protected void endLogoData() {
		try {
			output.close();
		} catch (IOException e) {
			// A failed close is recorded, and output is still cleared below.
			setException(e);
		}
		output = null;
	}

	@Override
	protected void endHeader() {
		// Resetting the map keeps later INTLVALs from landing in a section that has ended; the
		// same holds for the end methods below.
		currentTextMap = null;
	}

	@Override
	protected void endFooter() {
		currentTextMap = null;
	}

	@Override
	protected void endHeading() {
		currentTextMap = null;
	}

	@Override
	protected void endQuestionnaireText() {
		currentTextMap = null;
	}

	@Override
	protected void endExtro() {
		currentTextMap = null;
	}

	@Override
	protected void endPqs() {
		currentTextMap = null;
	}

	@Override
	protected void handleText(String text) {
		// Text is only appended here; it is filed under a language when endIntlVal calls
		// storeCurrentText.
		textBuffer.append(text);
	}

	/**
	 * Stores the buffered text only when both a map and a language are set; a repeated language in
	 * the same map replaces the earlier text. Otherwise the buffer keeps its text until the next
	 * handleIntlVal clears it.
	 */
	private void storeCurrentText() {
		if (currentTextMap != null && currentLanguage != null) {
			currentTextMap.put(currentLanguage, textBuffer.toString());
			textBuffer.setLength(0);
		}
	}

	@Override
	public PaperSettings2 createSettings(String evaluationId, Evaluation evaluation, Evaluation genericEvaluation) {

		// The questionnaire kind resolves which evaluation to build from before the settings
		// object is created for the parsed languages.
		PaperSettings2 result = PaperSettings2.create(questionnaireKind.resolve(evaluation, genericEvaluation), evaluationId, questionnaireKind, languages);

		result.setLanguages(languages);

		result.setLanguageSpecific(logoPerLanguage);

		// With languages [de, en] and logoPerLanguage false, only the default language's logo
		// entry is passed on, even if logos for de and en were read.
		List<Language> logoLanguages = logoPerLanguage ? languages : Collections.singletonList(
				Language.getDefaultLanguage());

		for (Language language : logoLanguages) {
			// A language without logo data passes null for the file, MIME type and size.
			result.setBackLogo(language, logoFiles.get(language), logoMimeTypes.get(language), logoSizes.get(language));
		}

		result.setIntroFontSize(introFontSize);

		result.setHeadingFontSize(headingFontSize);
		result.setHeadingAlignment(headingAlignment);

		// A language with no stored intro or heading text gets null from the map.
		for (Language language : languages) {
			result.setIntro(language, introTexts.get(language));
			result.setHeading(language, headingTexts.get(language));
		}

		result.setPrintBorders(printBorders);
		result.setNoBordersBelowMc(noBorderMcBelow);
		result.setDashOtherAnswers(dashOtherAnswers);
		// freeTextLineCount goes to setLineWidth and freeTextLines to setPageCount; findDifference
		// compares the same pairs.
		result.setLineWidth(freeTextLineCount);

		result.setQuestionAlignment(questionAlignment);
		result.setBoeppelPadding(boppelPadding);
		result.setColumnDividerPosition(columnDividerPosition);

		result.setPageCount(freeTextLines);

		result.setHeaderFooterFontSize(headerFooterFontSize);

		result.setCatalogHeadingSize(catalogHeading);

		result.setSubheadingSize(subheadingFontSize);
		result.setScaledHeadFootFontSize(scaledHeadFontSize);
		result.setExplanationFontSize(explanationFontSize);

		result.setNormalFontSize(normalFontSize);

		result.setNumberPatternFontSize(numberPatternFontSize);

		// Every per-language text is set for each configured language, null where the input had no
		// INTLVAL for it.
		for (Language language : languages) {
			result.setHeader(language, headerTexts.get(language));
			result.setFooter(language, footerTexts.get(language));

			result.setMultipleSelectionText(language, multipleSelectTexts.get(language));
			result.setDateQuestionText(language, dateQuestionTexts.get(language));
			result.setDateMinText(language, dateMinTexts.get(language));
			result.setDateMaxText(language, dateMaxTexts.get(language));
			result.setDateMinMaxText(language, dateMinMaxTexts.get(language));

			result.setNumberQuestionText(language, numberQuestionTexts.get(language));
			result.setNumberRowLabels(language, numberRowLabelTexts.get(language));
			result.setNumberRecoText(language, numberRecoNoFormatTexts.get(language));
			result.setNumberRecoFormatText(language, numberRecoFormatTexts.get(language));

			result.setFreetextSpecialText(language, wildcardTexts.get(language));
			result.setFreetextPublicText(language, freeTextPublicTexts.get(language));

			result.setPageCountText(language, pageCountTexts.get(language));

			result.setLecturerChoiceText(language, chooseLecturerTexts.get(language));
			result.setTutorChoiceText(language, chooseTutorTexts.get(language));
			result.setTutorText(language, tutorTexts.get(language));

			result.setFreetextMarkInstructionText(language, freeTextMarkInstructionTexts.get(language));

			result.setGradeText(language, rankingQuestionTexts.get(language));
		}

		result.setExtroFontSize(extroFontSize);
		for (Language language : languages) {
			result.setExtroText(language, extroTexts.get(language));
		}

		result.isClosed();

		return result;
	}

	/**
	 * Compares the parsed settings with rs2 in the order createSettings writes them and returns a
	 * message for the first mismatch, or null when all match.
	 */
	@Override
	public @NonNls
	String findDifference(PaperSettings2 rs2) throws IOException {

		if (questionnaireKind != rs2.getType()) {
			return "Types different";
		}

		if (!Messages.equalsCollated(name, rs2.getName10())) {

			return "Names different";
		}

		// Languages are checked before any per-language loop, since those loops iterate only the
		// parsed list.
		if (!languages.equals(rs2.getLanguages())) {
			return "Languages different";
		}

		// The logo flag must match first, because it decides which logo entries the loop below
		// visits.
		if (logoPerLanguage != rs2.isLanguageSpecific()) {
			return "Logo per language different";
		}

		// Uses the same choice of logo languages as createSettings, so both methods look at the same
		// entries.
		List<Language> logoLanguages = logoPerLanguage ? languages : Collections.singletonList(Language
				.getDefaultLanguage());
		for (Language language : logoLanguages) {

			LogoEntry logoEntry = rs2.getBackLogo(language);

			File logoFile = logoFiles.get(language);
			String mimeType = logoMimeTypes.get(language);
			String size = logoSizes.get(language);

			// A missing stored entry counts as equal only when none of the file, MIME type or size
			// was read for that language.
			if (logoEntry == null) {
				if (logoFile != null || mimeType != null || size != null) {
					return "Logo for language " + language.getTwoLetterCode() + " different";
				}
			} else {

				// The local MIME type is paired with getContent and the local size with getTitle
				// of the stored entry.
				if (!Messages.equalsCollated(mimeType, logoEntry.getContent(language)))
					return "Logo mimetype for language " + language.getTwoLetterCode() + " different";

				if (!Messages.equalsCollated(size, logoEntry.getTitle(language)))
					return "Logo size for language " + language.getTwoLetterCode() + " different";

				// FileUtils.contentEquals compares existence, length and then bytes; any
				// IOException it throws passes up through this method.
				if (!FileUtils.contentEquals(logoFile, logoEntry.getFile(language)))
					return "Logo content for language " + language.getTwoLetterCode() + " different";
			}

		}

		if (introFontSize != rs2.getIntroFontSize()) {
			return "Intro font size different";
		}

		if (headingFontSize != rs2.getHeadingFontSize()) {
			return "Heading font size different";
		}

		if (headingAlignment != rs2.getHeadingAlignment()) {
			return "Heading alignment different";
		}

		// Texts are compared per language after the font sizes and alignment, matching the order
		// of createSettings.
		for (Language language : languages) {

			if (!Messages.equalsCollated(introTexts.get(language), rs2.getIntro(language)))
				return "Intro for " + "language " + language.getTwoLetterCode() + " different";

			if (!Messages.equalsCollated(headingTexts.get(language), rs2.getHeading(language)))
				return "Heading for " + "language " + language.getTwoLetterCode() + " different";

		}

		if (printBorders != rs2.isPrintBorders()) {

			return "Print borders different";
		}

		if (noBorderMcBelow != rs2.isNoBordersBelowMc()) {

			return "No border mc below different";
		}

		if (dashOtherAnswers != rs2.isDashOtherAnswers()) {

			return "Dash other answer different";
		}

		// Compared with getLineWidth because createSettings stores this count through
		// setLineWidth.
		if (freeTextLineCount != rs2.getLineWidth()) {
			return "The count of lines for freetext is different";
		}

		if (questionAlignment != rs2.getQuestionAlignment()) {

			return "Question alignment different";
		}

		// Since boppelPadding is always the default, this checks that the stored padding is the
		// default as well.
		if (boppelPadding != rs2.getBoeppelPadding()) {
			return "Böppel padding different";
		}

		if (columnDividerPosition != rs2.getColumnDividerPosition()) {
			return "Column divider position different";
		}

		if (headerFooterFontSize != rs2.getHeaderFooterFontSize()) {
			return "Header/footer font size different";
		}

		if (catalogHeading != rs2.getCatalogHeadingSize()) {
			return "Catalog heading different";
		}

		if (subheadingFontSize != rs2.getSubheadingSize()) {
			return "Subheading different";
		}

		if (scaledHeadFontSize != rs2.getScaledHeadFootFontSize()) {
			return "Scaled head/foot font size different";
		}

		if (explanationFontSize != rs2.getExplanationFontSize()) {
			return "Explanation font size different";
		}

		if (normalFontSize != rs2.getNormalFontSize()) {
			return "Normal font size different";
		}

		if (numberPatternFontSize != rs2.getNumberPatternFontSize()) {
			return "Number pattern font size different";
		}

		// One pass per language checks header, footer and every questionnaire text, returning at
		// the first language and text that differ.
		for (Language language : languages) {

			if (!Messages.equalsCollated(headerTexts.get(language), rs2.getHeader(language)))
				return "Header for " + "language " + language.getTwoLetterCode() + " different";

			if (!Messages.equalsCollated(footerTexts.get(language), rs2.getFooter(language)))
				return "Footer for " + "language " + language.getTwoLetterCode() + " different";

			if (!Messages.equalsCollated(multipleSelectTexts.get(language), rs2.getMultipleSelectionText(language)))
				return "Multiple selection possible text for " + "language " + language.getTwoLetterCode()
						+ " different";

			if (!Messages.equalsCollated(dateQuestionTexts.get(language), rs2.getDateQuestionText(language)))
				return "Date question text for " + "language " + language.getTwoLetterCode() + " different";

			if (!Messages.equalsCollated(dateMinTexts.get(language), rs2.getDateMinText(language)))
				return "Date min text for " + "language " + language.getTwoLetterCode() + " different";

			if (!Messages.equalsCollated(dateMaxTexts.get(language), rs2.getDateMaxText(language)))
				return "Date max text for " + "language " + language.getTwoLetterCode() + " different";

			if (!Messages.equalsCollated(dateMinMaxTexts.get(language), rs2.getDateMinMaxText(language)))
				return "Date min/max text for " + "language " + language.getTwoLetterCode() + " different";

			if (!Messages.equalsCollated(numberQuestionTexts.get(language), rs2.getNumberQuestionText(language)))
				return "Number question text for " + "language " + language.getTwoLetterCode() + " different";

			if (!Messages.equalsCollated(numberRowLabelTexts.get(language), rs2.getNumberRowLabels(language)))
				return "Number question row labels for " + "language " + language.getTwoLetterCode() + " different";

			if (!Messages.equalsCollated(numberRecoNoFormatTexts.get(language), rs2.getNumberRecoText(language)))
				return "Number reco question w/o format text for " + "language " + language.getTwoLetterCode()
						+ " different";

			if (!Messages.equalsCollated(numberRecoFormatTexts.get(language), rs2.getNumberRecoFormatText(language)))
				return "Number reco question w/ format text for " + "language " + language.getTwoLetterCode()
						+ " different";

			if (!Messages.equalsCollated(wildcardTexts.get(language), rs2.getFreetextSpecialText(language)))
				return "Wildcard text for " + "language " + language.getTwoLetterCode() + " different";

			if (!Messages.equalsCollated(freeTextPublicTexts.get(language), rs2.getFreetextPublicText(language)))
				return "Freetext answer public text for " + "language " + language.getTwoLetterCode() + " different";

			if (!Messages.equalsCollated(pageCountTexts.get(language), rs2.getPageCountText(language)))
				return "Page count text for " + "language " + language.getTwoLetterCode() + " different";

			if (!Messages.equalsCollated(chooseLecturerTexts.get(language), rs2.getLecturerChoiceText(language)))
				return "Choose lecturer text for " + "language " + language.getTwoLetterCode() + " different";

			if (!Messages.equalsCollated(chooseTutorTexts.get(language), rs2.getTutorChoiceText(language)))
				return "Choose tutor text for " + "language " + language.getTwoLetterCode() + " different";

			if (!Messages.equalsCollated(tutorTexts.get(language), rs2.getTutorText(language)))
				return "Tutor text for " + "language " + language.getTwoLetterCode() + " different";

			if (!Messages.equalsCollated(freeTextMarkInstructionTexts.get(language),
					rs2.getFreetextMarkInstructionText(language)))
				return "Freetext marks instruction text for " + "language " + language.getTwoLetterCode() + " different";

			// The ranking question text is stored through setGradeText, so it is compared with
			// getGradeText.
			if (!Messages.equalsCollated(rankingQuestionTexts.get(language), rs2.getGradeText(language)))
				return "Ranking question text for " + "language " + language.getTwoLetterCode() + " different";

		}

		if (extroFontSize != rs2.getExtroFontSize()) {
			return "Extro font size different";
		}

		for (Language language : languages) {

			if (!Messages.equalsCollated(extroTexts.get(language), rs2.getExtroText(language)))
				return "Extro for " + "language " + language.getTwoLetterCode() + " different";
		}

		// null means every checked value matched.
		return null;
	}
}
