/*
 * Reads the questionnaire layout part of a report format from parse callbacks into scalar fields
 * and per-language maps, then either builds a PaperSettings2 section from them or names the first
 * way an existing section differs. Start handlers choose which text map is current and record font
 * sizes and alignments. handleIntlVal sets the language and clears the buffer, handleText appends
 * character data, and endIntlVal files the buffer under that language. Logo bytes go through the
 * inherited output writer into one temp file per language between handleLogoData and endLogoData.
 * createSettings and findDifference read the maps over the same language lists, so they only see
 * what has been parsed so far.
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
 * Parser for the questionnaire layout section of a report format.
 * Collects logos, font sizes and the per-language texts, builds a report section from them
 * and can describe how an existing report section differs from the parsed data.
 */
public class QuestionnaireFormatParser extends PqsBaseHandler {
    private static final Logger logger = Logger.getLogger(QuestionnaireFormatParser.class.getName());

    /**
     * Set by handlePqs from the LANGUAGES attribute. Every per-language loop in createSettings and
     * findDifference walks this list, so a text filed under a language outside it is never used or
     * compared.
     */
    private List<Language> languages;

    /**
     * Decides whether logos are read for each entry of languages or only under the default
     * language; createSettings and findDifference both branch on it the same way.
     */
    private boolean logoPerLanguage;

    /**
     * The three logo maps share their keys: handleLogoData puts the file, mime type and size
     * string under one language together, so a repeated language replaces its entry in all three.
     */
    private HashMap<Language, File> logoFiles = new HashMap<Language, File>();
    private HashMap<Language, String> logoMimeTypes = new HashMap<Language, String>();
    private HashMap<Language, String> logoSizes = new HashMap<Language, String>();

    private HashMap<Language, String> introTexts = new HashMap<Language, String>();
    /**
     * These sizes stay 0 when their start handler never runs, and that 0 is what createSettings
     * passes on and findDifference compares.
     */
    private int introFontSize, headingFontSize;
    private TextAlignment headingAlignment;
    private HashMap<Language, String> headingTexts = new HashMap<Language, String>();
    private HashMap<Language, String> headerTexts = new HashMap<Language, String>();
    private HashMap<Language, String> footerTexts = new HashMap<Language, String>();

    private boolean printBorders;
    private TextAlignment questionAlignment;
    /**
     * Not read from the input. handlePqs always sets it to CheckboxClearance.getDefault(), so
     * findDifference reports any section whose padding is not that value.
     */
    private CheckboxClearance padding;
    private int columnDividerPosition;

    /**
     * All seven are read together by handleFontSizes, and each feeds one setter in createSettings.
     * For example, bigHeadingSize becomes the catalog heading size and scaleHeadSize the scaled
     * head/foot font size.
     */
    private int headerFooterFontSize, bigHeadingSize, subheadingSize, scaleHeadSize, explanationFontSize, normalFontSize,
            numberPatternSize;

    private HashMap<Language, String> multipleSelectTexts = new HashMap<Language, String>();
    private HashMap<Language, String> numberQuestionTexts = new HashMap<Language, String>();
    private HashMap<Language, String> numberQuestionRowLabels = new HashMap<Language, String>();
    private HashMap<Language, String> numberRecoTextsNoFormat = new HashMap<Language, String>();
    private HashMap<Language, String> numberRecoTextsWithFormat = new HashMap<Language, String>();
    private HashMap<Language, String> freetextPublicTexts = new HashMap<Language, String>();
    private HashMap<Language, String> pageCountTexts = new HashMap<Language, String>();
    private HashMap<Language, String> chooseLecturerTexts = new HashMap<Language, String>();
    private HashMap<Language, String> chooseTutorTexts = new HashMap<Language, String>();
    private HashMap<Language, String> tutorTexts = new HashMap<Language, String>();
    private HashMap<Language, String> freetextMarksTexts = new HashMap<Language, String>();

    private HashMap<Language, String> extroTexts = new HashMap<Language, String>();
    private int extroFontSize;

    /**
     * currentLanguage and currentTexts together say where the buffered text goes, and storeText
     * writes only when both are non-null. currentTexts refers to one of the maps above, so a put
     * goes straight into that map.
     */
    private Language currentLanguage;
    private HashMap<Language, String> currentTexts;
    /**
     * Gathers character data across several handleText calls, because one language element can
     * arrive as several fragments. For example, "Hello " then "world" is filed as "Hello world".
     */
    private StringBuilder textBuffer = new StringBuilder();

    public QuestionnaireFormatParser(PaperSettingsImportTask context) {
        super(context);
    }

    @Override
    protected void handlePqs(Attributes attrs) {
        // name and questionnaireKind are inherited fields. findDifference compares both, and
        // createSettings uses questionnaireKind to pick the evaluation.
        name = attrs.getValue("NAME");
        questionnaireKind = QuestionnaireKind.fromDbId(attrs.getValue("TYPE"));
        languages = Language.createLanguageList(attrs.getValue("LANGUAGES"));

        printBorders = getBooleanAttribute(attrs, "PRINTBORDERS");
        questionAlignment = TextAlignment.fromDbId(attrs.getValue("QUESTIONALIGNMENT"));

        columnDividerPosition = getIntAttribute(attrs, "COLUMNDIVIDERPOSITION");
        // Padding is fixed here rather than taken from an attribute; see the padding field.
        padding = CheckboxClearance.getDefault();
    }

    @Override
    protected void handleIntlVal(Attributes attrs) {
        // Clearing here drops any text collected outside a language element, such as whitespace
        // between elements, so it is not prepended to this value.
        currentLanguage = Language.getLanguage(attrs.getValue("LANG"));
        textBuffer.setLength(0);
    }

    @Override
    protected void handleLogo(Attributes attrs) {
        // Read before any logo data, because createSettings and findDifference use it to choose
        // which languages' logos to look up.
        logoPerLanguage = getBooleanAttribute(attrs, "LOGOPERLANGUAGE");
    }

    @Override
    protected void handleLogoData(Attributes attrs) {
        try {
            Language lang = Language.getLanguage(attrs.getValue("LANG"));
            String mimeType = attrs.getValue("MIMETYPE");
            String sizeString = attrs.getValue("SIZE");

            // Each logo is written to its own temp file. The extension comes from the mime type,
            // and the stream stays open in output until endLogoData closes it.
            File tempFile = TempFiles.createTempFile("pqslogo", "." + MimeTypes.getExtensionForMimeType(mimeType));
            FileOutputStream fos = new FileOutputStream(tempFile);
            this.output = new ByteStreamWriter(fos, 0);
            // The file is registered before any bytes arrive, so the map already holds it while
            // the writer fills it.
            logoFiles.put(lang, tempFile);
            logoMimeTypes.put(lang, mimeType);
            logoSizes.put(lang, sizeString);
        } catch (IOException e) {
            // On failure no map entry is made, so that language ends up with no logo. The error is
            // also handed to setException.
            logger.log(Level.SEVERE, "While creating tempfile", e);
            setException(e);
        }
    }

    @Override
    protected void handleIntro(Attributes attrs) {
        introFontSize = getIntAttribute(attrs, "FONTSIZE");
        // The intro keeps its own font size but uses the shared language-text mechanism: text
        // inside the intro's language elements is filed in introTexts.
        currentTexts = introTexts;
    }

    @Override
    protected void handleHeading(Attributes attrs) {
        headingFontSize = getIntAttribute(attrs, "FONTSIZE");
        headingAlignment = TextAlignment.fromDbId(attrs.getValue("ALIGNMENT"));
        currentTexts = headingTexts;
    }

    @Override
    protected void handleHeader(Attributes attrs) {
        currentTexts = headerTexts;
    }

    @Override
    protected void handleFooter(Attributes attrs) {
        currentTexts = footerTexts;
    }

    @Override
    protected void handleFontSizes(Attributes attrs) {
        headerFooterFontSize = getIntAttribute(attrs, "HEADERFOOTER");
        bigHeadingSize = getIntAttribute(attrs, "BIGHEADING");
        subheadingSize = getIntAttribute(attrs, "SUBHEADING");
        scaleHeadSize = getIntAttribute(attrs, "SCALEHEAD");
        explanationFontSize = getIntAttribute(attrs, "EXPLANATION");
        normalFontSize = getIntAttribute(attrs, "NORMAL");
        numberPatternSize = getIntAttribute(attrs, "NUMBERPATTERN");
    }

    @Override
    protected void handleQuestionnaireText(Attributes attrs) {
        String key = attrs.getValue("KEY");
        // Keys are matched exactly and case-sensitively. A KEY attribute must be present, since
        // equals is called on it directly.
        if (key.equals("MULTIPLESELECTPOSSIBLETEXT"))
            currentTexts = multipleSelectTexts;
        else if (key.equals("NUMBERQUESTIONTEXT"))
            currentTexts = numberQuestionTexts;
        else if (key.equals("NUMBERQUESTIONROWLABELS"))
            currentTexts = numberQuestionRowLabels;
        else if (key.equals("NUMBERRECOQUESTIONTEXTWOFORMAT"))
            currentTexts = numberRecoTextsNoFormat;
        else if (key.equals("NUMBERRECOQUESTIONTEXTWFORMAT"))
            currentTexts = numberRecoTextsWithFormat;
        else if (key.equals("FREETEXTANSWERSPUBLICTEXT"))
            currentTexts = freetextPublicTexts;
        else if (key.equals("PAGECOUNTTEXT"))
            currentTexts = pageCountTexts;
        else if (key.equals("CHOOSELECTURERTEXT"))
            currentTexts = chooseLecturerTexts;
        else if (key.equals("CHOOSETUTORTEXT"))
            currentTexts = chooseTutorTexts;
        else if (key.equals("TUTORTEXT"))
            currentTexts = tutorTexts;
        else if (key.equals("FREETEXTMARKSINSTRUCTIONTEXT"))
            currentTexts = freetextMarksTexts;
        else
            logger.log(Level.SEVERE, "Unknown questionnare text key: " + key);
    }

    @Override
    protected void handleExtro(Attributes attrs) {
        extroFontSize = getIntAttribute(attrs, "FONTSIZE");
        currentTexts = extroTexts;
    }

    @Override
    protected void endLogo() {
    }

    @Override
    protected void endIntlVal() {
        // Filing waits for the end of the language element, when every fragment is in the buffer.
        // Resetting the language afterwards keeps later text from being stored under it.
        storeText();
        currentLanguage = null;
    }

    @Override
    protected void endIntro() {
    }

    @Override
    protected void endLogoData() {
        try {
            // Closing writes the last logo bytes into the temp file, so findDifference compares
            // the whole image. A close failure is passed to setException instead of stopping the
            // parse.
            output.close();
        } catch (IOException e) {
            setException(e);
        }
        output = null;
    }

    @Override
    protected void endHeader() {
        // Each section end clears the target, so language values after it are not filed until a
        // new section start sets one.
        currentTexts = null;
    }

    @Override
    protected void endFooter() {
        currentTexts = null;
    }

    @Override
    protected void endPqs() {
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
    protected void endHeading() {
        currentTexts = null;
    }

    @Override
    protected void handleText(String string) {
        // Only appends; filing happens in endIntlVal through storeText.
        textBuffer.append(string);
    }

    /**
     * Files the buffered text under the current language, but only when both a text target and a
     * language are set. Otherwise the buffer is kept until the next language element starts.
     */
    private void storeText() {
        if (currentTexts != null && currentLanguage != null) {
            currentTexts.put(currentLanguage, textBuffer.toString());
            // The buffer is cleared after a store and at a language start, so all text fragments
            // of one language element make up one entry.
            textBuffer.setLength(0);
        }
    }

    @Override
    public PaperSettings2 createSettings(String name, Evaluation currentEvaluation, Evaluation genericEvaluation) {
        // The name parameter, not the parsed name, names the new section. The evaluation is chosen
        // by questionnaireKind.resolve from the current and generic evaluations.
        PaperSettings2 reportSection = PaperSettings2.create(questionnaireKind.resolve(currentEvaluation, genericEvaluation), name, questionnaireKind, languages);

        reportSection.setLanguages(languages);

        reportSection.setLanguageSpecific(logoPerLanguage);
        List<Language> langs;
        // Example: with languages [de, en] and logoPerLanguage false, one logo is set, under the
        // default language only. If the logo data carried another LANG, the maps return null for
        // the default language and null is passed.
        if (logoPerLanguage)
            langs = languages;
        else
            langs = Collections.singletonList(Language.getDefaultLanguage());
        for (Language lang : langs) {
            reportSection.setBackLogo(lang, logoFiles.get(lang), logoMimeTypes.get(lang), logoSizes.get(lang));
        }

        reportSection.setIntroFontSize(introFontSize);
        reportSection.setHeadingFontSize(headingFontSize);
        reportSection.setHeadingAlignment(headingAlignment);
        // A language with no parsed text gets null from the map, and that null is passed to the
        // setter.
        for (Language language : this.languages) {
            reportSection.setIntro(language, introTexts.get(language));
            reportSection.setHeading(language, headingTexts.get(language));
        }

        reportSection.setPrintBorders(printBorders);
        reportSection.setQuestionAlignment(questionAlignment);
        // Always the default padding set in handlePqs.
        reportSection.setBoeppelPadding(padding);
        reportSection.setColumnDividerPosition(columnDividerPosition);

        reportSection.setHeaderFooterFontSize(headerFooterFontSize);
        // bigHeadingSize feeds the catalog heading size, and scaleHeadSize below feeds the scaled
        // head/foot font size. findDifference pairs the same fields with the same getters.
        reportSection.setCatalogHeadingSize(bigHeadingSize);
        reportSection.setSubheadingSize(subheadingSize);
        reportSection.setScaledHeadFootFontSize(scaleHeadSize);
        reportSection.setExplanationFontSize(explanationFontSize);
        reportSection.setNormalFontSize(normalFontSize);
        reportSection.setNumberPatternFontSize(numberPatternSize);

        // Header, footer and all questionnaire texts are set per language in one pass over
        // languages. Each map contributes null for a language it has no entry for.
        for (Language language : this.languages) {
            reportSection.setHeader(language, headerTexts.get(language));
            reportSection.setFooter(language, footerTexts.get(language));

            reportSection.setMultipleSelectionText(language, multipleSelectTexts.get(language));
            reportSection.setNumberQuestionText(language, numberQuestionTexts.get(language));
            reportSection.setNumberRowLabels(language, numberQuestionRowLabels.get(language));
            reportSection.setNumberRecoText(language, numberRecoTextsNoFormat.get(language));
            reportSection.setNumberRecoFormatText(language, numberRecoTextsWithFormat.get(language));
            reportSection.setFreetextPublicText(language, freetextPublicTexts.get(language));
            reportSection.setPageCountText(language, pageCountTexts.get(language));
            reportSection.setLecturerChoiceText(language, chooseLecturerTexts.get(language));
            reportSection.setTutorChoiceText(language, chooseTutorTexts.get(language));
            reportSection.setTutorText(language, tutorTexts.get(language));
            reportSection.setFreetextMarkInstructionText(language, freetextMarksTexts.get(language));
        }

        reportSection.setExtroFontSize(extroFontSize);
        for (Language language : this.languages) {
            reportSection.setExtroText(language, extroTexts.get(language));
        }

        reportSection.isClosed();
        return reportSection;
    }

    /**
     * Runs the checks in a fixed order and returns at the first mismatch, so the message names
     * only that one. It returns null when every checked value matches. The order of checks follows
     * the order of the setters in createSettings.
     */
    @Override
    @NonNls
    public String findDifference(PaperSettings2 reportSection) throws IOException {
        // Type, name, languages and logo mode come first, since the per-language checks below
        // depend on the language list matching.
        if (questionnaireKind != reportSection.getType())
            return "Types different";
        if (!Messages.equalsCollated(name, reportSection.getName10()))
            return "Names different";
        if (!languages.equals(reportSection.getLanguages()))
            return "Languages different";
        if (logoPerLanguage != reportSection.isLanguageSpecific())
            return "Logo per language different";

        // This must choose the same language set as createSettings. Otherwise a section built from
        // this parser would be reported as different.
        List<Language> langs;
        if (logoPerLanguage)
            langs = languages;
        else
            langs = Collections.singletonList(Language.getDefaultLanguage());
        for (Language lang : langs) {
            LogoEntry logoEntry = reportSection.getBackLogo(lang);
            File logoFile = logoFiles.get(lang);
            String logoMimeType = logoMimeTypes.get(lang);
            String logoSize = logoSizes.get(lang);
            // A missing logo entry counts as equal only when no file, mime type and size were
            // parsed for that language.
            if (logoEntry == null) {
                if (logoFile != null || logoMimeType != null || logoSize != null)
                    return "Logo for language " + lang.getTwoLetterCode() + " different";
            } else {
                // The mime type is compared with the entry's content and the size string with its
                // title.
                if (!Messages.equalsCollated(logoMimeType, logoEntry.getContent(lang)))
                    return "Logo mimetype for language " + lang.getTwoLetterCode() + " different";
                if (!Messages.equalsCollated(logoSize, logoEntry.getTitle(lang)))
                    return "Logo size for language " + lang.getTwoLetterCode() + " different";
                // Compares the logo bytes of the temp file with the stored file.
                // FileUtils.contentEquals can throw IOException, which is why the method declares
                // it.
                if (!FileUtils.contentEquals(logoFile, logoEntry.getFile(lang)))
                    return "Logo content for language " + lang.getTwoLetterCode() + " different";
            }
        }

        // Scalar ints and alignments are compared with !=, so a size parsed as 0 differs from any
        // section that holds a nonzero size.
        if (introFontSize != reportSection.getIntroFontSize())
            return "Intro font size different";
        if (headingFontSize != reportSection.getHeadingFontSize())
            return "Heading font size different";
        if (headingAlignment != reportSection.getHeadingAlignment())
            return "Heading alignment different";
        // Intro and heading texts are compared per language with Messages.equalsCollated, as the
        // names and logo fields were.
        for (Language language : this.languages) {
            if (!Messages.equalsCollated(introTexts.get(language), reportSection.getIntro(language)))
                return "Intro for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(headingTexts.get(language), reportSection.getHeading(language)))
                return "Heading for language " + language.getTwoLetterCode() + " different";
        }

        // The padding check below compares against the fixed default, since padding is never
        // parsed.
        if (printBorders != reportSection.isPrintBorders())
            return "Print borders different";
        if (questionAlignment != reportSection.getQuestionAlignment())
            return "Question alignment different";
        if (padding != reportSection.getBoeppelPadding())
            return "Böppel padding different";
        if (columnDividerPosition != reportSection.getColumnDividerPosition())
            return "Column divider position different";

        if (headerFooterFontSize != reportSection.getHeaderFooterFontSize())
            return "Header/footer font size different";
        if (bigHeadingSize != reportSection.getCatalogHeadingSize())
            return "Catalog heading different";
        if (subheadingSize != reportSection.getSubheadingSize())
            return "Subheading different";
        if (scaleHeadSize != reportSection.getScaledHeadFootFontSize())
            return "Scaled head/foot font size different";
        if (explanationFontSize != reportSection.getExplanationFontSize())
            return "Explanation font size different";
        if (normalFontSize != reportSection.getNormalFontSize())
            return "Normal font size different";
        if (numberPatternSize != reportSection.getNumberPatternFontSize())
            return "Number pattern font size different";


        // The same language list as in createSettings, so a text filed under a language outside
        // languages is never compared.
        for (Language language : this.languages) {
            if (!Messages.equalsCollated(headerTexts.get(language), reportSection.getHeader(language)))
                return "Header for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(footerTexts.get(language), reportSection.getFooter(language)))
                return "Footer for language " + language.getTwoLetterCode() + " different";

            if (!Messages.equalsCollated(multipleSelectTexts.get(language), reportSection.getMultipleSelectionText(language)))
                return "Multiple selection possible text for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(numberQuestionTexts.get(language), reportSection.getNumberQuestionText(language)))
                return "Number question text for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(numberQuestionRowLabels.get(language), reportSection.getNumberRowLabels(language)))
                return "Number question row labels for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(numberRecoTextsNoFormat.get(language), reportSection.getNumberRecoText(language)))
                return "Number reco question w/o format text for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(numberRecoTextsWithFormat.get(language), reportSection.getNumberRecoFormatText(language)))
                return "Number reco question w/ format text for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(freetextPublicTexts.get(language), reportSection.getFreetextPublicText(language)))
                return "Freetext answer public text for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(pageCountTexts.get(language), reportSection.getPageCountText(language)))
                return "Page count text for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(chooseLecturerTexts.get(language), reportSection.getLecturerChoiceText(language)))
                return "Choose lecturer text for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(chooseTutorTexts.get(language), reportSection.getTutorChoiceText(language)))
                return "Choose tutor text for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(tutorTexts.get(language), reportSection.getTutorText(language)))
                return "Tutor text for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(freetextMarksTexts.get(language), reportSection.getFreetextMarkInstructionText(language)))
                return "Freetext marks instruction text for language " + language.getTwoLetterCode() + " different";
        }

        // The extro is checked last, matching its place at the end of createSettings.
        if (extroFontSize != reportSection.getExtroFontSize())
            return "Extro font size different";
        for (Language language : this.languages) {
            if (!Messages.equalsCollated(extroTexts.get(language), reportSection.getExtroText(language)))
                return "Extro for language " + language.getTwoLetterCode() + " different";
        }

        // Reached only after every check above found its values equal.
        return null;
    }
}
