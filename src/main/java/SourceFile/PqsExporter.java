/*
 * Turns a PaperSettings2 object into a PQS XML tree and writes it out, optionally preceded by an
 * XML declaration and an inline DTD. toXml builds the PQS root element with the scalar settings as
 * attributes, then appends child elements for logos, intro, heading, header, footer, font sizes,
 * the keyed questionnaire texts and extro. Localized texts become PQSINTLVAL children, one per
 * configured language, and logo files are embedded as base64 text. appendDtd describes the same
 * structure, so element order and attribute names in the builders must stay in step with it.
 */
package SourceFile;

import de.talvano.common.Language;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

/**
 * Writes paper questionnaire settings into a PQS file.
 */
public class PqsExporter {

    private static final Logger logger = Logger.getLogger(PqsExporter.class.getName());

    /**
     * Must be set through setSettings before toXml or write, since every builder reads from it
     * without a null check.
     */
    protected PaperSettings2 settings;


    /**
     * Emits one PQSINTLVAL per entry of languages, in list order, keyed by the two-letter code;
     * the map is looked up for each language, so entries for languages not in the list are never
     * written.
     */
    protected static void addLocalizedValues(@NonNls final XmlElement paperSettingsEl, final HashMap<Language, String> localizedValues, final List<Language> languages) {
        for (final Language lang : languages) {
            final XmlElement intlValEl = new XmlElement();
            intlValEl.setTagName("PQSINTLVAL");
            intlValEl.setAttribute("LANG", lang.getTwoLetterCode());

            intlValEl.setText(localizedValues.get(lang));
            paperSettingsEl.addChild(intlValEl);
        }
    }

    /**
     * Builds a fresh tree on each call from the current settings; nothing is cached, so changes to
     * settings show in the next call.
     */
    @SuppressWarnings({"HardCodedStringLiteral"})
    public XmlElement toXml() {
        final XmlElement rootEl = new XmlElement();
        rootEl.setTagName("PQS");
        // The version number is also written as the default in appendDtd; the two must change
        // together.
        rootEl.setAttribute("VERSION", String.valueOf(5));
        rootEl.setAttribute("NAME", settings.getName10());
        rootEl.setAttribute("TYPE", settings.getType().getDbId());
        rootEl.setAttribute("LANGUAGES", Language.twoLetterCodesString(settings.getLanguages()));
        rootEl.setAttribute("PRINTBORDERS", String.valueOf(settings.isPrintBorders()));
        rootEl.setAttribute("NOBORDERMC", String.valueOf(settings.isNoBordersBelowMc()));
        rootEl.setAttribute("DASHOTHERANSWERS", String.valueOf(settings.isDashOtherAnswers()));
        rootEl.setAttribute("DASHFREELINES", String.valueOf(settings.getLineWidth()));
        rootEl.setAttribute("QUESTIONALIGNMENT", settings.getQuestionAlignment().getDbId());
        rootEl.setAttribute("COLUMNDIVIDERPOSITION", String.valueOf(settings.getColumnDividerPosition()));
        rootEl.setAttribute("BOEPPELPADDING", settings.getBoeppelPadding().getDbId());
        rootEl.setAttribute("MARKINGSIZE", settings.getMarkingSize());

        // Child order follows the content model declared in appendDtd for PQS, so reordering these
        // calls would make the written file disagree with its own DTD.
        addLogo(rootEl);
        addIntro(rootEl);
        addHeading(rootEl);
        addHeader(rootEl);
        addFooter(rootEl);
        addFontSizes(rootEl);
        addTexts(rootEl);
        addExtro(rootEl);

        return rootEl;
    }

    /**
     * Builds PQSLOGO with zero or more PQSLOGODATA children, each holding a logo file's bytes as
     * base64 text.
     */
    private void addLogo(@NonNls final XmlElement rootEl) {
        final XmlElement logo = new XmlElement();
        logo.setTagName("PQSLOGO");

        logo.setAttribute("LOGOPERLANGUAGE", String.valueOf(settings.isLanguageSpecific()));


        @NonNls List<Language> languages;
        // With per-language logos every configured language is visited; otherwise only the default
        // language is, so a file with three languages but no per-language logos gets at most two
        // PQSLOGODATA elements.
        if (settings.isLanguageSpecific()) {
            languages = new ArrayList<Language>(settings.getLanguages());
        } else {
            languages = Collections.singletonList(Language.getDefaultLanguage());
        }

        for (final Language lang : languages) {
            // For each language the right-hand (back) logo is written before the left-hand one,
            // giving the order RIGHT, LEFT, RIGHT, LEFT across languages.
            final LogoEntry backLogo = settings.getBackLogo(lang);
            if (backLogo != null) {
                final XmlElement logoData = new XmlElement();
                logoData.setTagName("PQSLOGODATA");
                logoData.setAttribute("POS", "RIGHT");
                @NonNls final Language languageD = lang;
                @NonNls final String langStr = languageD.getTwoLetterCode();
                logoData.setAttribute("LANG", langStr);

                // The logo entry's content and title in the canonical language are stored as the
                // MIMETYPE and SIZE attributes, whatever the language being exported.
                final String mimeType = backLogo.getContent(Language.CANONICAL_LANGUAGE);
                logoData.setAttribute("MIMETYPE", mimeType);

                final String size = backLogo.getTitle(Language.CANONICAL_LANGUAGE);

                logoData.setAttribute("SIZE", size);

                // The child is added only after the file was read and encoded, so an unreadable
                // file leaves no half-filled element; the failure is logged and the export
                // continues with the next logo.
                try {
                    @NonNls final String path = backLogo.getFile(Language.CANONICAL_LANGUAGE).getAbsolutePath();
                    logoData.setText(Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(path))));
                    logo.addChild(logoData);
                } catch (final IOException e) {
                    logger.log(Level.SEVERE, "Could not write logodata for " + lang.getTwoLetterCode(), e);
                }
            }

            // Same steps as for the back logo, with POS set to LEFT.
            final LogoEntry logoEntry = settings.getLogo(lang);
            if (logoEntry != null) {
                final XmlElement logoData = new XmlElement();
                logoData.setTagName("PQSLOGODATA");
                logoData.setAttribute("POS", "LEFT");
                @NonNls final String lang1 = lang.getTwoLetterCode();
                logoData.setAttribute("LANG", lang1);
                final String content = logoEntry.getContent(Language.CANONICAL_LANGUAGE);
                logoData.setAttribute("MIMETYPE", content);
                final String title = logoEntry.getTitle(Language.CANONICAL_LANGUAGE);
                logoData.setAttribute("SIZE", title);

                try {
                    final String absolutePath = logoEntry.getFile(Language.CANONICAL_LANGUAGE).getAbsolutePath();
                    logoData.setText(Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(absolutePath))));
                    logo.addChild(logoData);
                } catch (final IOException e) {
                    logger.log(Level.SEVERE, "Could not write logodata for " + lang.getTwoLetterCode(), e);
                }
            }
        }

        // PQSLOGO is always added, even with no logo data, matching the DTD's PQSLOGODATA*
        // content.
        rootEl.addChild(logo);
    }

    /**
     * The intro font size becomes an attribute and the intro texts become one PQSINTLVAL per
     * language.
     */
    @SuppressWarnings({"HardCodedStringLiteral"})
    private void addIntro(@NonNls final XmlElement rootEl) {
        final XmlElement introEl = new XmlElement();
        introEl.setTagName("PQSINTRO");
        introEl.setAttribute("FONTSIZE", String.valueOf(settings.getIntroFontSize()));

        addLocalizedValues(introEl, settings.getIntroTexts(), settings.getLanguages());

        rootEl.addChild(introEl);
    }

    @SuppressWarnings({"HardCodedStringLiteral"})
    private void addHeading(@NonNls final XmlElement rootEl)  {
        final XmlElement headingEl = new XmlElement();
        headingEl.setTagName("PQSHEADING");
        headingEl.setAttribute("FONTSIZE", String.valueOf(settings.getHeadingFontSize()));
        headingEl.setAttribute("ALIGNMENT", settings.getHeadingAlignment().getDbId());

        addLocalizedValues(headingEl, settings.getHeadingTexts(), settings.getLanguages());

        rootEl.addChild(headingEl);
    }

    @SuppressWarnings({"HardCodedStringLiteral"})
    private void addHeader(@NonNls final XmlElement rootEl) {
        final XmlElement headerEl = new XmlElement();
        headerEl.setTagName("PQSHEADER");
        headerEl.setAttribute("LINES", String.valueOf(settings.getPageCount()));

        addLocalizedValues(headerEl, settings.getHeaderTexts(), settings.getLanguages());

        rootEl.addChild(headerEl);
    }

    /**
     * The footer has no attributes of its own, only localized texts.
     */
    @SuppressWarnings({"HardCodedStringLiteral"})
    private void addFooter(@NonNls final XmlElement rootEl) {
        final XmlElement footerEl = new XmlElement();
        footerEl.setTagName("PQSFOOTER");

        addLocalizedValues(footerEl, settings.getFooterTexts(), settings.getLanguages());

        rootEl.addChild(footerEl);
    }

    /**
     * The font size values are passed to setAttribute as returned by settings, without conversion.
     */
    @SuppressWarnings({"HardCodedStringLiteral"})
    private void addFontSizes(@NonNls final XmlElement rootEl) {
        final XmlElement fontSizesEl = new XmlElement();
        fontSizesEl.setTagName("PQSFONTSIZES");
        fontSizesEl.setAttribute("HEADERFOOTER", settings.getHeaderFooterFontSize());
        fontSizesEl.setAttribute("CATHEADING", settings.getCatalogHeadingSize());
        fontSizesEl.setAttribute("SUBHEADING", settings.getSubheadingSize());
        fontSizesEl.setAttribute("SCALEHEAD", settings.getScaledHeadFootFontSize());
        fontSizesEl.setAttribute("EXPLANATION", settings.getExplanationFontSize());
        fontSizesEl.setAttribute("NORMAL", settings.getNormalFontSize());
        fontSizesEl.setAttribute("NUMBERPATTERN", settings.getNumberPatternFontSize());

        rootEl.addChild(fontSizesEl);
    }

    /**
     * Writes 21 PQSQUESTIONNAIRETEXT elements in this fixed order, each told apart only by its KEY
     * attribute and each holding one PQSINTLVAL per configured language.
     */
    @SuppressWarnings({"HardCodedStringLiteral"})
    private void addTexts(@NonNls final XmlElement rootEl) {
        final List languages = settings.getLanguages();

        addQuestionnaireText(rootEl, "MULTIPLESELECTPOSSIBLETEXT", settings.getMultipleSelectionTexts(), languages);
        addQuestionnaireText(rootEl, "DATEQUESTIONTEXT", settings.getDateQuestionTexts(), languages);
        addQuestionnaireText(rootEl, "DATEQUESTIONTEXTMIN", settings.getDateMinTexts(), languages);
        addQuestionnaireText(rootEl, "DATEQUESTIONTEXTMAX", settings.getDateMaxTexts(), languages);
        addQuestionnaireText(rootEl, "DATEQUESTIONTEXTMINMAX", settings.getDateMinMaxTexts(), languages);
        addQuestionnaireText(rootEl, "NUMBERQUESTIONTEXT", settings.getNumberQuestionTexts(), languages);
        addQuestionnaireText(rootEl, "NUMBERQUESTIONROWLABELS", settings.getNumberRowLabels(), languages);
        addQuestionnaireText(rootEl, "NUMBERRECOQUESTIONTEXTWOFORMAT", settings.getNumberRecoTexts(), languages);
        addQuestionnaireText(rootEl, "NUMBERRECOQUESTIONTEXTWFORMAT", settings.getNumberRecoFormatTexts(), languages);
        addQuestionnaireText(rootEl, "WILDCARDQUESTIONTEXT", settings.getFreetextSpecialTexts(), languages);
        addQuestionnaireText(rootEl, "FREETEXTANSWERSPUBLICTEXT", settings.getFreetextPublicTexts(), languages);
        addQuestionnaireText(rootEl, "PAGECOUNTTEXT", settings.getPageCountTexts(), languages);
        addQuestionnaireText(rootEl, "CHOOSELECTURERTEXT", settings.getLecturerChoiceTexts(), languages);
        addQuestionnaireText(rootEl, "CHOOSETUTORTEXT", settings.getTutorChoiceTexts(), languages);
        addQuestionnaireText(rootEl, "TUTORTEXT", settings.getTutorTexts(), languages);
        addQuestionnaireText(rootEl, "FREETEXTMARKSINSTRUCTIONTEXT", settings.getFreetextMarkInstructionTexts(), languages);
        addQuestionnaireText(rootEl, "RANKINGQUESTIONTEXTALL", settings.getGradeTexts(), languages);
        addQuestionnaireText(rootEl, "RANKINGQUESTIONTEXTEXACT", settings.getHintTexts(), languages);
        addQuestionnaireText(rootEl, "RANKINGQUESTIONTEXTMIN", settings.getLabelTexts(), languages);
        addQuestionnaireText(rootEl, "RANKINGQUESTIONTEXTONLYONE", settings.getNoteTexts(), languages);
        addQuestionnaireText(rootEl, "RANKINGQUESTIONTEXTRANGE", settings.getCommentTexts(), languages);
    }

    @SuppressWarnings({"HardCodedStringLiteral"})
    private void addExtro(@NonNls final XmlElement rootEl) {
        final XmlElement extroEl = new XmlElement();
        extroEl.setTagName("PQSEXTRO");
        extroEl.setAttribute("FONTSIZE", String.valueOf(settings.getExtroFontSize()));

        addLocalizedValues(extroEl, settings.getExtroTexts(), settings.getLanguages());

        rootEl.addChild(extroEl);
    }

    /**
     * Wraps one text group in a PQSQUESTIONNAIRETEXT element carrying the given KEY and appends it
     * to rootEl.
     */
    @SuppressWarnings({"HardCodedStringLiteral"})
    private static void addQuestionnaireText(final XmlElement rootEl, @NonNls final String key, final HashMap<Language, String> values, final List<Language> languages) {
        final XmlElement qTextsEl = new XmlElement();
        qTextsEl.setTagName("PQSQUESTIONNAIRETEXT");
        qTextsEl.setAttribute("KEY", key);

        final HashMap<Language, String> localizedValues = values;
        final List<Language> list = languages;
        addLocalizedValues(qTextsEl, localizedValues, list);

        rootEl.addChild(qTextsEl);
    }

    /**
     * Appends the element and attribute declarations for a PQS document, without the surrounding
     * DOCTYPE wrapper; buildDoctype adds that.
     */
    public void appendDtd(@NonNls final StringBuilder sb) {
        sb.append("  <!ELEMENT PQS (PQSLOGO,PQSINTRO,PQSHEADING,PQSHEADER,PQSFOOTER,PQSFONTSIZES,PQSQUESTIONNAIRETEXT*,PQSEXTRO)>\n");
        sb.append("    <!ATTLIST PQS VERSION CDATA \"").append(5).append("\">\n");
        sb.append("    <!ATTLIST PQS \n");
        sb.append("              NAME                  CDATA #REQUIRED\n");
        sb.append("              TYPE                  CDATA #REQUIRED\n");
        sb.append("              LANGUAGES             CDATA #REQUIRED\n");
        sb.append("              PRINTBORDERS          CDATA #REQUIRED\n");
        sb.append("              NOBORDERMC            CDATA #IMPLIED\n");
        sb.append("              DASHOTHERANSWERS      CDATA #REQUIRED\n");
        sb.append("              DASHFREELINES         CDATA #REQUIRED\n");
        sb.append("              QUESTIONALIGNMENT     CDATA #REQUIRED\n");
        sb.append("              COLUMNDIVIDERPOSITION CDATA #REQUIRED\n");
        sb.append("              BOEPPELPADDING        CDATA #IMPLIED\n");
        sb.append("              MARKINGSIZE           CDATA #IMPLIED>\n");
        sb.append("  <!ELEMENT PQSINTLVAL (#PCDATA)>\n");
        sb.append("    <!ATTLIST PQSINTLVAL LANG CDATA #REQUIRED>\n");
        sb.append("  <!ELEMENT PQSLOGO (PQSLOGODATA*)>\n");
        sb.append("    <!ATTLIST PQSLOGO LOGOPERLANGUAGE CDATA #REQUIRED>\n");
        sb.append("  <!ELEMENT PQSLOGODATA (#PCDATA)>\n");
        sb.append("    <!ATTLIST PQSLOGODATA\n");
        sb.append("              POS      CDATA #IMPLIED\n");
        sb.append("              LANG     CDATA #REQUIRED\n");
        sb.append("              MIMETYPE CDATA #REQUIRED\n");
        sb.append("              SIZE     CDATA #REQUIRED>\n");
        sb.append("  <!ELEMENT PQSINTRO (PQSINTLVAL+)>\n");
        sb.append("    <!ATTLIST PQSINTRO FONTSIZE CDATA #REQUIRED>\n");
        sb.append("  <!ELEMENT PQSHEADING (PQSINTLVAL+)>\n");
        sb.append("    <!ATTLIST PQSHEADING\n");
        sb.append("              FONTSIZE  CDATA #REQUIRED\n");
        sb.append("              ALIGNMENT CDATA #REQUIRED>\n");
        sb.append("  <!ELEMENT PQSHEADER (PQSINTLVAL+)>\n");
        sb.append("    <!ATTLIST PQSHEADER\n");
        sb.append("              LINES     CDATA #REQUIRED>\n");
        sb.append("  <!ELEMENT PQSFOOTER (PQSINTLVAL+)>\n");
        sb.append("  <!ELEMENT PQSFONTSIZES EMPTY>\n");
        sb.append("    <!ATTLIST PQSFONTSIZES\n");
        sb.append("              HEADERFOOTER  CDATA #REQUIRED\n");
        sb.append("              CATHEADING    CDATA #REQUIRED\n");
        sb.append("              SUBHEADING    CDATA #REQUIRED\n");
        sb.append("              SCALEHEAD     CDATA #REQUIRED\n");
        sb.append("              EXPLANATION   CDATA #REQUIRED\n");
        sb.append("              NORMAL        CDATA #REQUIRED\n");
        sb.append("              NUMBERPATTERN CDATA #REQUIRED>\n");
        sb.append("  <!ELEMENT PQSQUESTIONNAIRETEXT (PQSINTLVAL+)>\n");
        sb.append("    <!ATTLIST PQSQUESTIONNAIRETEXT KEY CDATA #REQUIRED>\n");
        sb.append("  <!ELEMENT PQSEXTRO (PQSINTLVAL+)>\n");
        sb.append("    <!ATTLIST PQSEXTRO FONTSIZE CDATA #REQUIRED>\n");
    }

    /**
     * Wraps the declarations from appendDtd in an internal DOCTYPE subset for the PQS root
     * element.
     */
    private String buildDoctype() {
        final StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE PQS [\n");
        appendDtd(sb);
        sb.append("]>\n");
        return sb.toString();
    }

    /**
     * Always writes the XML declaration and the DOCTYPE before the document.
     */
    public final void write(@NonNls final Writer w) throws IOException {
        write(w, true);
    }

    /**
     * The whole tree is built before anything reaches w, so an exception from toXml leaves the
     * writer untouched. The declaration names UTF-8, so the caller's Writer should encode UTF-8
     * for the header to be accurate; with includeHeader false only the PQS element itself is
     * written.
     */
    public final void write(@NonNls final Writer w, final boolean includeHeader) throws IOException {
        final XmlElement xml = toXml();
        if (includeHeader) {
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            w.write(buildDoctype());
        }
        xml.writeTo(w);
    }

    /**
     * Replaces the settings used by the next toXml or write call.
     */
    public void setSettings(final PaperSettings2 settings) {
        this.settings = settings;
    }
}
