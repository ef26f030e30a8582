/*
 * Collects a questionnaire's front-page and layout settings from SAX-style callbacks: handle
 * methods receive an element's attributes, end methods close it, and handleText feeds character
 * data. Scalar attributes go straight into fields, while each section handler chooses one of the
 * per-language text maps as current. Language entries inside that section buffer their text and
 * store it under their language when they end. Logo data elements each open a temporary file whose
 * stream sits in the inherited output field until endLogoData closes it. After parsing,
 * createSettings turns the gathered fields into a new PaperSettings2, and findDifference walks the
 * fields in a fixed order to name the first one that differs from an existing one.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.xml.sax.Attributes;

/**
 * Parses a front page XML element by element into per-language maps and scalar settings.
 * createSettings builds a PaperSettings2 from them, and findDifference compares them against an
 * existing one.
 */
public class FrontPageXmlHandler extends ReportFrontPageHandler {
    private final static Logger logger = Logger.getLogger(FrontPageXmlHandler.class.getName());
    /**
     * Parsed from the LANGUAGES attribute; its order drives the per-language text loops in
     * createSettings and findDifference, and findDifference compares it with list equals against
     * the stored languages.
     */
    private List<Language> languages;
    /**
     * When false, only the default language's logos are written and compared, whatever languages
     * the logo data elements named.
     */
    private boolean logoPerLanguage;
    /**
     * Logos whose POS is not LEFT, keyed by the LANG of their data element; the mimetype and size
     * maps below share the same keys, and createSettings passes all three to setBackLogo.
     */
    private HashMap<Language, File> logoFiles = new HashMap<Language, File>();
    private HashMap<Language, String> logoMimeTypes = new HashMap<Language, String>();
    private HashMap<Language, String> logoSizes = new HashMap<Language, String>();
    private HashMap<Language, String> introTexts = new HashMap<Language, String>();
    /**
     * Logos with POS exactly LEFT, passed to setLogo and compared against getLogo.
     */
    private HashMap<Language, File> leftLogoFiles = new HashMap<Language, File>();
    private HashMap<Language, String> leftLogoMimeTypes = new HashMap<Language, String>();
    private HashMap<Language, String> leftLogoSizes = new HashMap<Language, String>();
    private int introFontSize2;
    private HashMap<Language, String> headingTexts2 = new HashMap<Language, String>();
    private int headingFontSize2;
    private TextAlignment headingAlignment2;
    private HashMap<Language, String> headerTexts2 = new HashMap<Language, String>();
    /**
     * Read from the header's LINES attribute, never below 1, and handed to setPageCount.
     */
    private int lineCount;
    private HashMap<Language, String> footerTexts2 = new HashMap<Language, String>();
    private boolean printBorders2;
    private boolean noBorderMcBelow2;
    private boolean dashOtherAnswers2;
    private int freeTextLines2;
    private TextAlignment questionAlignment2;
    private CheckboxClearance boeppelPadding;
    private int columnDividerPosition2;
    private int headerFooterFontSize2;
    private int catHeadingFontSize;
    private int subheadingFontSize2;
    private int scaleHeadFontSize;
    private int explanationFontSize2;
    private int normalFontSize2;
    private int numberPatternFontSize2;
    /**
     * Starts at the NORMAL size code; handlePqs replaces it with either the MARKINGSIZE attribute
     * or "0.25".
     */
    private String markingSize = TextSizeOption.NORMAL.getCode();
    private HashMap<Language, String> multipleSelectTexts2 = new HashMap<Language, String>();
    private HashMap<Language, String> dateQuestionTexts2 = new HashMap<Language, String>();
    private HashMap<Language, String> dateMinTexts2 = new HashMap<Language, String>();
    private HashMap<Language, String> dateMaxTexts2 = new HashMap<Language, String>();
    private HashMap<Language, String> dateMinMaxTexts2 = new HashMap<Language, String>();
    private HashMap<Language, String> numberQuestionTexts2 = new HashMap<Language, String>();
    private HashMap<Language, String> numberRowLabels = new HashMap<Language, String>();
    private HashMap<Language, String> numberRecoTextWithoutFormat = new HashMap<Language, String>();
    private HashMap<Language, String> numberRecoTextWithFormat = new HashMap<Language, String>();
    private HashMap<Language, String> wildcardTexts2 = new HashMap<Language, String>();
    private HashMap<Language, String> freetextPublicTexts = new HashMap<Language, String>();
    private HashMap<Language, String> pageCountTexts2 = new HashMap<Language, String>();
    private HashMap<Language, String> chooseLecturerTexts = new HashMap<Language, String>();
    private HashMap<Language, String> chooseTutorTexts2 = new HashMap<Language, String>();
    private HashMap<Language, String> tutorTexts2 = new HashMap<Language, String>();
    private HashMap<Language, String> freetextMarksTexts = new HashMap<Language, String>();
    private HashMap<Language, String> rankingTexts = new HashMap<Language, String>();
    private HashMap<Language, String> rankingExactTexts = new HashMap<Language, String>();
    private HashMap<Language, String> rankingMinTexts = new HashMap<Language, String>();
    private HashMap<Language, String> rankingOnlyOneTexts = new HashMap<Language, String>();
    private HashMap<Language, String> rankingRangeTexts = new HashMap<Language, String>();
    private HashMap<Language, String> extroTexts2 = new HashMap<Language, String>();
    private int extroFontSize2;
    /**
     * Language of the entry being read; set when an entry starts and cleared when it ends, so text
     * outside an entry is never stored.
     */
    private Language currentLanguage2;
    /**
     * The map the next language entry writes into, chosen by the enclosing section's handler and
     * cleared by most section ends.
     */
    private HashMap<Language, String> currentTextMap2;

    /**
     * Collects the character data of one language entry, which may arrive over several handleText
     * calls.
     */
    private StringBuilder textBuffer2 = new StringBuilder();

    public FrontPageXmlHandler(PaperSettingsImportTask reportParseContext) {
        super(reportParseContext);
    }

    @SneakyThrows
    private static String findLogoDifference(LogoEntry logoEntry, HashMap<Language, File> logoFiles, HashMap<Language, String> logoMimeTypes, HashMap<Language, String> logoSizes, Language lang) {
        File localLogo = logoFiles.get(lang);
        String localMimetype = logoMimeTypes.get(lang);
        String localSize = logoSizes.get(lang);
        // With no stored entry, any local file, mimetype or size for the language counts as a
        // difference; only when all three are absent too does the method return null.
        if (logoEntry == null) {
            if (localLogo != null || localMimetype != null || localSize != null) {
                return "Logo for language " + lang.getTwoLetterCode() + " different";
            }
        } else {
            // Mimetype is checked first, then size, then file content, so the files are read only
            // when both strings match.
            if (!Messages.equalsCollated(localMimetype, logoEntry.getContent(lang))) {
                return "Logo mimetype for language " + lang.getTwoLetterCode() + " different";
            }
            if (!Messages.equalsCollated(localSize, logoEntry.getTitle(lang))) {
                return "Logo size for language " + lang.getTwoLetterCode() + " different";
            }
            if (!FileUtils.contentEquals(localLogo, logoEntry.getFile(lang))) {
                return "Logo content for language " + lang.getTwoLetterCode() + " different";
            }
        }
        return null;
    }

    @Override
    protected void handlePqs(Attributes attrs) {
        name = attrs.getValue("NAME");
        questionnaireKind = QuestionnaireKind.fromDbId(attrs.getValue("TYPE"));
        // createLanguageList turns the LANGUAGES attribute into the list that bounds every later
        // per-language loop over texts.
        languages = Language.createLanguageList(attrs.getValue("LANGUAGES"));
        printBorders2 = readBooleanAttribute(attrs, "PRINTBORDERS");
        noBorderMcBelow2 = readBooleanAttribute(attrs, "NOBORDERMC");
        dashOtherAnswers2 = readBooleanAttribute(attrs, "DASHOTHERANSWERS");
        // DASHFREELINES is parsed only when StringUtils.isNumeric accepts it, which needs digits
        // only: "-2", "" or a missing attribute are rejected and freeTextLines2 keeps its previous
        // value, 0 at first. E.g. "4" gives 4.
        String s = attrs.getValue("DASHFREELINES");
        if (StringUtils.isNumeric(s)) {
            freeTextLines2 = Integer.parseInt(s);
        }
        questionAlignment2 = TextAlignment.fromDbId(attrs.getValue("QUESTIONALIGNMENT"));
        columnDividerPosition2 = readIntAttribute(attrs, "COLUMNDIVIDERPOSITION");
        // A missing BOEPPELPADDING falls back to CheckboxClearance.getDefault() instead of passing
        // null to fromDbId.
        String boep = attrs.getValue("BOEPPELPADDING");
        if (boep != null) {
            boeppelPadding = CheckboxClearance.fromDbId(boep);
        } else {
            boeppelPadding = CheckboxClearance.getDefault();
        }

        // Only when the Initializer check passes is MARKINGSIZE read, with "0.25" when it is
        // absent; otherwise the attribute is ignored and "0.25" is used.
        if (Initializer.isQuestorPro()) {
            markingSize = Objects.requireNonNullElse(attrs.getValue("MARKINGSIZE"), "0.25");
        } else {
            markingSize = "0.25";
        }

    }

    @Override
    protected void handleIntlVal(Attributes attrs) {
        // Starts one language entry whose text goes into whichever map the enclosing section
        // selected. Emptying the buffer keeps characters seen before the entry, such as whitespace
        // between elements, out of its value.
        String langString = attrs.getValue("LANG");
        currentLanguage2 = Language.getLanguage(langString);
        textBuffer2.setLength(0);
    }

    @Override
    protected void handleLogo(Attributes attrs) {
        // Only the flag is read here; the logos themselves come from separate data elements.
        logoPerLanguage = readBooleanAttribute(attrs, "LOGOPERLANGUAGE");
    }

    @Override
    protected void handleLogoData(Attributes attrs) {
        try {
            // LANG gives the map key, MIMETYPE the temp file's extension through MimeTypes, SIZE
            // is stored as given, and POS picks between the left and the other logo maps.
            String lang = attrs.getValue("LANG");
            Language logoLanguage = Language.getLanguage(lang);
            String mimetype = attrs.getValue("MIMETYPE");
            String logoSize = attrs.getValue("SIZE");
            String logoPosition = attrs.getValue("POS");
            // The file is created empty and registered in the maps at once; the inherited output
            // field holds the stream to it until endLogoData closes and clears it.
            File logoFile = TempFiles.createTempFile("pqslogo", "." + MimeTypes.getExtensionForMimeType(mimetype));
            output = new ByteStreamWriter(new FileOutputStream(logoFile), 0);
            // Comparing from the literal tolerates a missing POS: anything other than exactly
            // LEFT, null included, goes to the non-left maps.
            if ("LEFT".equals(logoPosition)) {
                leftLogoFiles.put(logoLanguage, logoFile);
                leftLogoMimeTypes.put(logoLanguage, mimetype);
                leftLogoSizes.put(logoLanguage, logoSize);
            } else {
                logoFiles.put(logoLanguage, logoFile);
                logoMimeTypes.put(logoLanguage, mimetype);
                logoSizes.put(logoLanguage, logoSize);
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE, "While creating tempfile", e);
            reportError(e);
        }
    }

    @Override
    protected void handleIntro(Attributes attrs) {
        // One intro font size serves all languages; the intro texts follow as language entries
        // into introTexts.
        introFontSize2 = readIntAttribute(attrs, "FONTSIZE");
        currentTextMap2 = introTexts;
    }

    @Override
    protected void handleHeading(Attributes attrs) {
        // Font size and ALIGNMENT apply to the heading of every language, whose texts then fill
        // headingTexts2.
        headingFontSize2 = readIntAttribute(attrs, "FONTSIZE");
        String align = attrs.getValue("ALIGNMENT");
        headingAlignment2 = TextAlignment.fromDbId(align);
        currentTextMap2 = headingTexts2;
    }

    @Override
    protected void handleHeader(Attributes attrs) {
        // LINES is clamped to at least 1, e.g. 0 or a negative value gives 1 and 3 stays 3.
        lineCount = Math.max(1, readIntAttribute(attrs, "LINES"));
        currentTextMap2 = headerTexts2;
    }

    @Override
    protected void handleFooter(Attributes attrs) {
        // The footer has no attributes of its own; it only directs the following language entries
        // to footerTexts2.
        currentTextMap2 = footerTexts2;
    }

    @Override
    protected void handleFontSizes(Attributes attrs) {
        // All seven sizes come from one element, each attribute read independently, so one missing
        // attribute affects only its own size.
        headerFooterFontSize2 = readIntAttribute(attrs, "HEADERFOOTER");
        catHeadingFontSize = readIntAttribute(attrs, "CATHEADING");
        subheadingFontSize2 = readIntAttribute(attrs, "SUBHEADING");
        scaleHeadFontSize = readIntAttribute(attrs, "SCALEHEAD");
        explanationFontSize2 = readIntAttribute(attrs, "EXPLANATION");
        normalFontSize2 = readIntAttribute(attrs, "NORMAL");
        numberPatternFontSize2 = readIntAttribute(attrs, "NUMBERPATTERN");
    }

    @Override
    protected void handleQuestionnaireText(Attributes attrs) {
        // KEY chooses which text map the nested language entries fill.
        String key = attrs.getValue("KEY");
        if (key.equals("MULTIPLESELECTPOSSIBLETEXT")) {
            currentTextMap2 = multipleSelectTexts2;
        } else if (key.equals("DATEQUESTIONTEXT")) {
            currentTextMap2 = dateQuestionTexts2;
        } else if (key.equals("DATEQUESTIONTEXTMIN")) {
            currentTextMap2 = dateMinTexts2;
        } else if (key.equals("DATEQUESTIONTEXTMAX")) {
            currentTextMap2 = dateMaxTexts2;
        } else if (key.equals("DATEQUESTIONTEXTMINMAX")) {
            currentTextMap2 = dateMinMaxTexts2;
        } else if (key.equals("NUMBERQUESTIONTEXT")) {
            currentTextMap2 = numberQuestionTexts2;
        } else if (key.equals("NUMBERQUESTIONROWLABELS")) {
            currentTextMap2 = numberRowLabels;
        } else if (key.equals("NUMBERRECOQUESTIONTEXTWOFORMAT")) {
            currentTextMap2 = numberRecoTextWithoutFormat;
        } else if (key.equals("NUMBERRECOQUESTIONTEXTWFORMAT")) {
            currentTextMap2 = numberRecoTextWithFormat;
        } else if (key.equals("WILDCARDQUESTIONTEXT")) {
            currentTextMap2 = wildcardTexts2;
        } else if (key.equals("FREETEXTANSWERSPUBLICTEXT")) {
            currentTextMap2 = freetextPublicTexts;
        } else if (key.equals("PAGECOUNTTEXT")) {
            currentTextMap2 = pageCountTexts2;
        } else if (key.equals("CHOOSELECTURERTEXT")) {
            currentTextMap2 = chooseLecturerTexts;
        } else if (key.equals("CHOOSETUTORTEXT")) {
            currentTextMap2 = chooseTutorTexts2;
        } else if (key.equals("TUTORTEXT")) {
            currentTextMap2 = tutorTexts2;
        } else if (key.equals("FREETEXTMARKSINSTRUCTIONTEXT")) {
            currentTextMap2 = freetextMarksTexts;
        } else if (key.equals("RANKINGQUESTIONTEXT") || key.equals("RANKINGQUESTIONTEXTALL")) {
            currentTextMap2 = rankingTexts;
        } else if (key.equals("RANKINGQUESTIONTEXTEXACT")) {
            currentTextMap2 = rankingExactTexts;
        } else if (key.equals("RANKINGQUESTIONTEXTMIN")) {
            currentTextMap2 = rankingMinTexts;
        } else if (key.equals("RANKINGQUESTIONTEXTONLYONE")) {
            currentTextMap2 = rankingOnlyOneTexts;
        } else if (key.equals("RANKINGQUESTIONTEXTRANGE")) {
            currentTextMap2 = rankingRangeTexts;
        } else {
            logger.log(Level.SEVERE, "Unknown questionnare text key: " + key);
        }
    }

    @Override
    protected void handleExtro(Attributes attrs) {
        extroFontSize2 = readIntAttribute(attrs, "FONTSIZE");
        currentTextMap2 = extroTexts2;
    }

    /**
     * Nothing to finish: the flag was read at the start and each data element closes its own
     * stream.
     */
    @Override
    protected void endLogo() {
    }

    @Override
    protected void endIntlVal() {
        // Storing must happen before the language is cleared, since storeCurrentText needs both
        // the map and the language set.
        storeCurrentText();
        currentLanguage2 = null;
    }

    /**
     * Leaves introTexts current until the next section handler replaces it or endPqs clears it.
     */
    @Override
    protected void endIntro() {
    }

    @Override
    protected void endLogoData() {
        try {
            // A close failure is recorded like other errors, and output is cleared in either case.
            output.close();
        } catch (IOException e) {
            reportError(e);
        }
        output = null;
    }

    @Override
    protected void endHeader() {
        // Clearing the map keeps later language entries from landing in the header texts.
        currentTextMap2 = null;
    }

    @Override
    protected void endFooter() {
        currentTextMap2 = null;
    }

    @Override
    protected void endHeading() {
        currentTextMap2 = null;
    }

    @Override
    protected void endQuestionnaireText() {
        currentTextMap2 = null;
    }

    @Override
    protected void endExtro() {
        currentTextMap2 = null;
    }

    @Override
    protected void endPqs() {
        currentTextMap2 = null;
    }

    @Override
    protected void handleText(String chars) {
        // The buffer is cleared when a text is stored or a language entry starts. Text arriving
        // while no map or language is set stays in the buffer until then.
        textBuffer2.append(chars);
    }

    /**
     * Uses OqfImportHandler's integer parsing, so missing or non-numeric values are treated here
     * exactly as there.
     */
    private static int readIntAttribute(Attributes attrs, String name) {
        return OqfImportHandler.readIntAttribute(attrs, name);
    }

    /**
     * A missing attribute counts as false, like any value other than "true" (ignoring case).
     */
    private static boolean readBooleanAttribute(Attributes attrs, String name) {
        return Boolean.parseBoolean(attrs.getValue(name));
    }

    /**
     * The error is recorded instead of thrown; the import task checks it after the parse.
     */
    private void reportError(IOException e) {
        setException(e);
    }

    /**
     * Stores only when a section has chosen a map and an entry has set a language; otherwise the
     * buffer is kept and emptied at the next entry start. E.g. an entry inside the footer puts its
     * buffered text under its LANG in footerTexts2, replacing any earlier text for that language.
     */
    private void storeCurrentText() {
        if (currentTextMap2 != null && currentLanguage2 != null) {
            currentTextMap2.put(currentLanguage2, textBuffer2.toString());
            textBuffer2.setLength(0);
        }
    }

    /**
     * The name argument, not the parsed name field, names the result, and
     * questionnaireKind.resolve chooses between the two evaluations. Logo maps are read only for
     * the logo languages and text maps for every listed language; a language with no parsed text
     * gets null. handlePqs must have run first, since languages and questionnaireKind come from
     * it.
     */
    @Override
    public PaperSettings2 createSettings(String name, Evaluation eval1, Evaluation eval2) {
        PaperSettings2 reportSection2 = PaperSettings2.create(questionnaireKind.resolve(eval1, eval2), name, questionnaireKind, languages);
        reportSection2.setLanguages(languages);
        reportSection2.setLanguageSpecific(logoPerLanguage);

        // Same choice as in findDifference: all languages when logos are per language, else just
        // the default one, e.g. languages de and en with the flag off use only the default
        // language's logo entries.
        List<Language> logoLanguages;
        if (logoPerLanguage) {
            logoLanguages = languages;
        } else {
            logoLanguages = Collections.singletonList(Language.getDefaultLanguage());
        }
        for (Language language : logoLanguages) {
            // Non-left logos become the back logo and left logos the logo, each with its own
            // mimetype and size for that language.
            reportSection2.setBackLogo(language, logoFiles.get(language), logoMimeTypes.get(language), logoSizes.get(language));
            reportSection2.setLogo(language, leftLogoFiles.get(language), leftLogoMimeTypes.get(language), leftLogoSizes.get(language));
        }
        reportSection2.setIntroFontSize(introFontSize2);
        reportSection2.setHeadingFontSize(headingFontSize2);
        reportSection2.setHeadingAlignment(headingAlignment2);
        for (Language language : languages) {
            reportSection2.setIntro(language, introTexts.get(language));
            reportSection2.setHeading(language, headingTexts2.get(language));
        }
        reportSection2.setPrintBorders(printBorders2);
        reportSection2.setNoBordersBelowMc(noBorderMcBelow2);
        reportSection2.setDashOtherAnswers(dashOtherAnswers2);
        // Names differ between sides here: freeTextLines2 goes to setLineWidth and lineCount to
        // setPageCount, and findDifference compares them through the matching getters.
        reportSection2.setLineWidth(freeTextLines2);
        reportSection2.setQuestionAlignment(questionAlignment2);
        reportSection2.setBoeppelPadding(boeppelPadding);
        reportSection2.setColumnDividerPosition(columnDividerPosition2);
        reportSection2.setPageCount(lineCount);
        reportSection2.setHeaderFooterFontSize(headerFooterFontSize2);
        reportSection2.setCatalogHeadingSize(catHeadingFontSize);
        reportSection2.setSubheadingSize(subheadingFontSize2);
        reportSection2.setScaledHeadFootFontSize(scaleHeadFontSize);
        reportSection2.setExplanationFontSize(explanationFontSize2);
        reportSection2.setNormalFontSize(normalFontSize2);
        reportSection2.setNumberPatternFontSize(numberPatternFontSize2);
        reportSection2.setMarkingSize(markingSize);
        for (Language language : languages) {
            reportSection2.setHeader(language, headerTexts2.get(language));
            reportSection2.setFooter(language, footerTexts2.get(language));
            reportSection2.setMultipleSelectionText(language, multipleSelectTexts2.get(language));
            reportSection2.setDateQuestionText(language, dateQuestionTexts2.get(language));
            reportSection2.setDateMinText(language, dateMinTexts2.get(language));
            reportSection2.setDateMaxText(language, dateMaxTexts2.get(language));
            reportSection2.setDateMinMaxText(language, dateMinMaxTexts2.get(language));
            reportSection2.setNumberQuestionText(language, numberQuestionTexts2.get(language));
            reportSection2.setNumberRowLabels(language, numberRowLabels.get(language));
            reportSection2.setNumberRecoText(language, numberRecoTextWithoutFormat.get(language));
            reportSection2.setNumberRecoFormatText(language, numberRecoTextWithFormat.get(language));
            reportSection2.setFreetextSpecialText(language, wildcardTexts2.get(language));
            reportSection2.setFreetextPublicText(language, freetextPublicTexts.get(language));
            reportSection2.setPageCountText(language, pageCountTexts2.get(language));
            reportSection2.setLecturerChoiceText(language, chooseLecturerTexts.get(language));
            reportSection2.setTutorChoiceText(language, chooseTutorTexts2.get(language));
            reportSection2.setTutorText(language, tutorTexts2.get(language));
            reportSection2.setFreetextMarkInstructionText(language, freetextMarksTexts.get(language));
            // Ranking texts map onto other setters: the general text to setGradeText, exact to
            // setHintText and range to setCommentText.
            reportSection2.setGradeText(language, rankingTexts.get(language));
            reportSection2.setHintText(language, rankingExactTexts.get(language));
            reportSection2.setLabelText(language, rankingMinTexts.get(language));
            reportSection2.setLabelText(language, rankingOnlyOneTexts.get(language));
            reportSection2.setCommentText(language, rankingRangeTexts.get(language));
        }
        reportSection2.setExtroFontSize(extroFontSize2);
        for (Language language : languages) {
            reportSection2.setExtroText(language, extroTexts2.get(language));
        }
        reportSection2.isClosed();
        return reportSection2;
    }

    /**
     * Returns a message naming the first setting that differs from the given PaperSettings2, or
     * null when every compared value matches. Checks run in a fixed order: type, name, languages,
     * logo flag and logos, intro and heading, layout flags and font sizes, per-language texts,
     * marking size and extro. A logo comparison can throw IOException through findLogoDifference.
     */
    @Override
    public @NonNls String findDifference(PaperSettings2 reportSection) {
        if (questionnaireKind != reportSection.getType()) {
            return "Types different";
        }
        if (!Messages.equalsCollated(name, reportSection.getName10())) {
            return "Names different";
        }
        // List equals is order-sensitive, so the same languages in another order count as
        // different.
        if (!languages.equals(reportSection.getLanguages())) {
            return "Languages different";
        }
        if (logoPerLanguage != reportSection.isLanguageSpecific()) {
            return "Logo per language different";
        }
        List<Language> logoLanguages;
        if (logoPerLanguage) {
            logoLanguages = languages;
        } else {
            logoLanguages = Collections.singletonList(Language.getDefaultLanguage());
        }
        for (Language language : logoLanguages) {
            // For each language the back logo is checked before the left logo, and the first
            // message found is returned.
            @NonNls String logoDifference = findLogoDifference(reportSection.getBackLogo(language), logoFiles, logoMimeTypes, logoSizes, language);
            if (logoDifference != null) {
                return logoDifference;
            }
            @NonNls String logoDifference2 = findLogoDifference(reportSection.getLogo(language), leftLogoFiles, leftLogoMimeTypes, leftLogoSizes, language);
            if (logoDifference2 != null) {
                return logoDifference2;
            }
        }
        if (introFontSize2 != reportSection.getIntroFontSize()) {
            return "Intro font size different";
        }
        if (headingFontSize2 != reportSection.getHeadingFontSize()) {
            return "Heading font size different";
        }
        if (headingAlignment2 != reportSection.getHeadingAlignment()) {
            return "Heading alignment different";
        }
        for (Language language : languages) {
            if (!Messages.equalsCollated(introTexts.get(language), reportSection.getIntro(language))) {
                return "Intro for language " + language.getTwoLetterCode() + " different";
            }
            if (!Messages.equalsCollated(headingTexts2.get(language), reportSection.getHeading(language))) {
                return "Heading for language " + language.getTwoLetterCode() + " different";
            }
        }
        if (printBorders2 != reportSection.isPrintBorders()) {
            return "Print borders different";
        }
        if (noBorderMcBelow2 != reportSection.isNoBordersBelowMc()) {
            return "No border mc below different";
        }
        if (dashOtherAnswers2 != reportSection.isDashOtherAnswers()) {
            return "Dash other answer different";
        }
        if (freeTextLines2 != reportSection.getLineWidth()) {
            return "The count of lines for freetext is different";
        }
        if (questionAlignment2 != reportSection.getQuestionAlignment()) {
            return "Question alignment different";
        }
        if (boeppelPadding != reportSection.getBoeppelPadding()) {
            return "Böppel padding different";
        }
        if (columnDividerPosition2 != reportSection.getColumnDividerPosition()) {
            return "Column divider position different";
        }
        if (headerFooterFontSize2 != reportSection.getHeaderFooterFontSize()) {
            return "Header/footer font size different";
        }
        if (catHeadingFontSize != reportSection.getCatalogHeadingSize()) {
            return "Catalog heading different";
        }
        if (subheadingFontSize2 != reportSection.getSubheadingSize()) {
            return "Subheading different";
        }
        if (scaleHeadFontSize != reportSection.getScaledHeadFootFontSize()) {
            return "Scaled head/foot font size different";
        }
        if (explanationFontSize2 != reportSection.getExplanationFontSize()) {
            return "Explanation font size different";
        }
        if (normalFontSize2 != reportSection.getNormalFontSize()) {
            return "Normal font size different";
        }
        if (numberPatternFontSize2 != reportSection.getNumberPatternFontSize()) {
            return "Number pattern font size different";
        }
        // All texts of one language are checked before the next language, so the message names the
        // first differing text of the earliest language in the list.
        for (Language language : languages) {
            if (!Messages.equalsCollated(headerTexts2.get(language), reportSection.getHeader(language))) {
                return "Header for language " + language.getTwoLetterCode() + " different";
            }
            if (!Messages.equalsCollated(footerTexts2.get(language), reportSection.getFooter(language))) {
                return "Footer for language " + language.getTwoLetterCode() + " different";
            }
            if (!Messages.equalsCollated(multipleSelectTexts2.get(language), reportSection.getMultipleSelectionText(language))) {
                return "Multiple selection possible text for language " + language.getTwoLetterCode() + " different";
            }
            if (!Messages.equalsCollated(dateQuestionTexts2.get(language), reportSection.getDateQuestionText(language))) {
                return "Date question text for language " + language.getTwoLetterCode() + " different";
            }
            if (!Messages.equalsCollated(dateMinTexts2.get(language), reportSection.getDateMinText(language))) {
                return "Date min text for language " + language.getTwoLetterCode() + " different";
            }
            if (!Messages.equalsCollated(dateMaxTexts2.get(language), reportSection.getDateMaxText(language))) {
                return "Date max text for language " + language.getTwoLetterCode() + " different";
            }
            if (!Messages.equalsCollated(dateMinMaxTexts2.get(language), reportSection.getDateMinMaxText(language))) {
                return "Date min/max text for language " + language.getTwoLetterCode() + " different";
            }
            if (!Messages.equalsCollated(numberQuestionTexts2.get(language), reportSection.getNumberQuestionText(language))) {
                return "Number question text for language " + language.getTwoLetterCode() + " different";
            }
            if (!Messages.equalsCollated(numberRowLabels.get(language), reportSection.getNumberRowLabels(language))) {
                return "Number question row labels for language " + language.getTwoLetterCode() + " different";
            }
            if (!Messages.equalsCollated(numberRecoTextWithoutFormat.get(language), reportSection.getNumberRecoText(language))) {
                return "Number reco question w/o format text for language " + language.getTwoLetterCode() + " different";
            }
            if (!Messages.equalsCollated(numberRecoTextWithFormat.get(language), reportSection.getNumberRecoFormatText(language))) {
                return "Number reco question w/ format text for language " + language.getTwoLetterCode() + " different";
            }
            if (!Messages.equalsCollated(wildcardTexts2.get(language), reportSection.getFreetextSpecialText(language))) {
                return "Wildcard text for language " + language.getTwoLetterCode() + " different";
            }
            if (!Messages.equalsCollated(freetextPublicTexts.get(language), reportSection.getFreetextPublicText(language))) {
                return "Freetext answer public text for language " + language.getTwoLetterCode() + " different";
            }
            if (!Messages.equalsCollated(pageCountTexts2.get(language), reportSection.getPageCountText(language))) {
                return "Page count text for language " + language.getTwoLetterCode() + " different";
            }
            if (!Messages.equalsCollated(chooseLecturerTexts.get(language), reportSection.getLecturerChoiceText(language))) {
                return "Choose lecturer text for language " + language.getTwoLetterCode() + " different";
            }
            if (!Messages.equalsCollated(chooseTutorTexts2.get(language), reportSection.getTutorChoiceText(language))) {
                return "Choose tutor text for language " + language.getTwoLetterCode() + " different";
            }
            if (!Messages.equalsCollated(tutorTexts2.get(language), reportSection.getTutorText(language))) {
                return "Tutor text for language " + language.getTwoLetterCode() + " different";
            }
            if (!Messages.equalsCollated(freetextMarksTexts.get(language), reportSection.getFreetextMarkInstructionText(language))) {
                return "Freetext marks instruction text for language " + language.getTwoLetterCode() + " different";
            }
            if (!Messages.equalsCollated(rankingTexts.get(language), reportSection.getGradeText(language))) {
                return "Ranking question text for language " + language.getTwoLetterCode() + " different";
            }
            if (!Messages.equalsCollated(rankingExactTexts.get(language), reportSection.getHintText(language))) {
                return "Ranking exact text for language " + language.getTwoLetterCode() + " different";
            }
            if (!Messages.equalsCollated(rankingRangeTexts.get(language), reportSection.getCommentText(language))) {
                return "Ranking range text for language " + language.getTwoLetterCode() + " different";
            }
        }
        // Plain String.equals, so "0.25" and "0.250" count as different.
        if (!markingSize.equals(reportSection.getMarkingSize())) {
            return "Marking size different";
        }
        if (extroFontSize2 != reportSection.getExtroFontSize()) {
            return "Extro font size different";
        }
        for (Language language : languages) {
            if (!Messages.equalsCollated(extroTexts2.get(language), reportSection.getExtroText(language))) {
                return "Extro for language " + language.getTwoLetterCode() + " different";
            }
        }
        // Reaching here means every compared value matched.
        return null;
    }
}
