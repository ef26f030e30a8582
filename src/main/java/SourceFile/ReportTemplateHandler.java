/*
 * Turns the callbacks of one report-template parse into field values, then uses those values to
 * build or check a settings section. handlePqs reads the top-level attributes. Each block handler
 * (intro, heading, header, footer, questionnaire text, extro) records its font size and points
 * currentTextMap at its per-language map. Each language value inside a block starts in
 * handleIntlVal, gathers characters through handleText and is filed by endIntlVal. The block's end
 * handler then resets the target map to null. Logo data is streamed into temp files keyed by
 * language. The whole parse must finish before createSettings or findDifference reads the fields.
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
 * SAX-driven importer for one paper report template: the parse callbacks collect per-language
 * texts, logo files and font sizes into fields, and createSettings then builds a PaperSettings2
 * from them while findDifference compares them against an existing one. An instance holds the
 * state of one parse.
 */
public class ReportTemplateHandler extends PqsBaseHandler
{
  private static final Logger logger = Logger.getLogger(ReportTemplateHandler.class.getName());

  /**
   * Read from the LANGUAGES attribute; its order drives every per-language loop below, and
   * findDifference compares it with List.equals, so order matters.
   */
  private List<Language> languages;
  /**
   * Decides which logo-map keys are used later: every template language when true, only the
   * default language when false.
   */
  private boolean logoPerLanguage;

  /**
   * The three logo maps are filled together under the LANG of each logo data element and only when
   * its temp file was created, so they hold the same keys.
   */
  private HashMap<Language, File> logoFiles = new HashMap<Language, File>();
  private HashMap<Language, String> logoMimeTypes = new HashMap<Language, String>();
  private HashMap<Language, String> logoSizes = new HashMap<Language, String>();

  private HashMap<Language, String> introTexts = new HashMap<Language, String>();
  /**
   * Int fields such as this stay 0 when their element or attribute handler never runs during the
   * parse.
   */
  private int introFontSize;

  private HashMap<Language, String> headingTexts = new HashMap<Language, String>();
  private int headingFontSize;
  /**
   * Stays null when the template has no heading element.
   */
  private TextAlignment headingAlignment;

  private HashMap<Language, String> headerTexts = new HashMap<Language, String>();
  private HashMap<Language, String> footerTexts = new HashMap<Language, String>();

  private boolean printBorders;
  private TextAlignment questionAlignment;
  /**
   * Not read from the template; handlePqs sets it to the default, so findDifference compares the
   * existing section against that default.
   */
  private CheckboxClearance bopplePadding;
  private int columnDividerPosition;

  private int headerFooterFontSize;
  private int catalogHeadingFontSize;
  private int subheadingFontSize;
  private int scaledHeadFontSize;
  private int explanationFontSize;
  private int normalFontSize;
  private int numberPatternFontSize;

  private HashMap<Language, String> multipleSelectTexts = new HashMap<Language, String>();
  private HashMap<Language, String> numberQuestionTexts = new HashMap<Language, String>();
  private HashMap<Language, String> numberQuestionRowLabels = new HashMap<Language, String>();
  private HashMap<Language, String> numberRecoTextsWithoutFormat = new HashMap<Language, String>();
  private HashMap<Language, String> numberRecoTextsWithFormat = new HashMap<Language, String>();
  private HashMap<Language, String> freetextAnswerPublicTexts = new HashMap<Language, String>();
  private HashMap<Language, String> pageCountTexts = new HashMap<Language, String>();
  private HashMap<Language, String> chooseLecturerTexts = new HashMap<Language, String>();
  private HashMap<Language, String> chooseTutorTexts = new HashMap<Language, String>();
  private HashMap<Language, String> tutorTexts = new HashMap<Language, String>();
  private HashMap<Language, String> freetextMarksInstructionTexts = new HashMap<Language, String>();

  private HashMap<Language, String> extroTexts = new HashMap<Language, String>();
  private int extroFontSize;

  /**
   * Parse cursor: the language of the value being read, the map its text goes into, and the
   * characters gathered so far.
   */
  private Language currentLanguage;
  private HashMap<Language, String> currentTextMap;
  private StringBuilder currentText = new StringBuilder();

  public ReportTemplateHandler(PaperSettingsImportTask importTask)
  {
    super(importTask);
  }

  @Override
  protected void handlePqs(Attributes attributes)
  {
    // name and questionnaireKind are fields of the base handler; SAX getValue yields null for an
    // absent attribute, which is passed on unchanged.
    name = attributes.getValue("NAME");
    questionnaireKind = QuestionnaireKind.fromDbId(attributes.getValue("TYPE"));
    languages = Language.createLanguageList(attributes.getValue("LANGUAGES"));
    printBorders = getBooleanAttribute(attributes, "PRINTBORDERS");
    questionAlignment = TextAlignment.fromDbId(attributes.getValue("QUESTIONALIGNMENT"));
    columnDividerPosition = getIntAttribute(attributes, "COLUMNDIVIDERPOSITION");

    // The template carries no padding attribute, so every import gets the default value.
    bopplePadding = CheckboxClearance.getDefault();
  }

  @Override
  protected void handleIntlVal(Attributes attributes)
  {
    // handleText also appends whitespace between elements, so the buffer is cleared here to keep
    // only this value's characters.
    currentLanguage = Language.getLanguage(attributes.getValue("LANG"));
    currentText.setLength(0);
  }

  @Override
  protected void handleLogo(Attributes attributes)
  {
    // Only the flag is read here; the logo bytes themselves arrive through handleLogoData.
    logoPerLanguage = getBooleanAttribute(attributes, "LOGOPERLANGUAGE");
  }

  @Override
  protected void handleLogoData(Attributes attributes)
  {
    try
    {
      // Each logo data element names its own language, independent of the enclosing logo element.
      Language logoLanguage = Language.getLanguage(attributes.getValue("LANG"));
      String mimeType = attributes.getValue("MIMETYPE");
      String size = attributes.getValue("SIZE");

      // The temp file's extension comes from the MIMETYPE attribute, so the stored file keeps a
      // type-matching suffix.
      File logoFile = TempFiles.createTempFile("pqslogo", "." + MimeTypes.getExtensionForMimeType(mimeType));
      FileOutputStream out = new FileOutputStream(logoFile);
      // The logo bytes from the following content are written through this stream into the temp
      // file; endLogoData closes it. If a second logo starts before that, the earlier stream is
      // replaced without being closed.
      output = new ByteStreamWriter(out, 0);

      // A second logo for the same language overwrites all three entries, so the last one read
      // wins.
      logoFiles.put(logoLanguage, logoFile);
      logoMimeTypes.put(logoLanguage, mimeType);
      logoSizes.put(logoLanguage, size);
    }
    catch (IOException e)
    {
      // Stream creation failed, so the maps are left without an entry for this language and
      // createSettings later passes nulls for it.
      logger.log(Level.SEVERE, "While creating tempfile", e);
      setException(e);
    }
  }

  @Override
  protected void handleIntro(Attributes attributes)
  {
    // Intro text font size; the header and footer get theirs from the font-sizes element instead.
    introFontSize = getIntAttribute(attributes, "FONTSIZE");

    currentTextMap = introTexts;
  }

  @Override
  protected void handleHeading(Attributes attributes)
  {
    headingFontSize = getIntAttribute(attributes, "FONTSIZE");
    headingAlignment = TextAlignment.fromDbId(attributes.getValue("ALIGNMENT"));

    currentTextMap = headingTexts;
  }

  @Override
  protected void handleHeader(Attributes attributes)
  {
    // Header and footer carry no attributes here; their shared font size comes from HEADERFOOTER
    // in handleFontSizes.
    currentTextMap = headerTexts;
  }

  @Override
  protected void handleFooter(Attributes attributes)
  {
    currentTextMap = footerTexts;
  }

  @Override
  protected void handleFontSizes(Attributes attributes)
  {
    // All seven sizes come from one element; any attribute missing there is handled by
    // getIntAttribute in the base handler.
    headerFooterFontSize = getIntAttribute(attributes, "HEADERFOOTER");
    catalogHeadingFontSize = getIntAttribute(attributes, "CATHEADING");
    subheadingFontSize = getIntAttribute(attributes, "SUBHEADING");
    scaledHeadFontSize = getIntAttribute(attributes, "SCALEHEAD");
    explanationFontSize = getIntAttribute(attributes, "EXPLANATION");
    normalFontSize = getIntAttribute(attributes, "NORMAL");
    numberPatternFontSize = getIntAttribute(attributes, "NUMBERPATTERN");
  }

  @Override
  protected void handleQuestionnaireText(Attributes attributes)
  {
    // KEY must be present: a missing attribute leaves key null and the first equals call throws
    // NullPointerException.
    String key = attributes.getValue("KEY");

    if (key.equals("MULTIPLESELECTPOSSIBLETEXT"))
    {
      currentTextMap = multipleSelectTexts;
    }
    else if (key.equals("NUMBERQUESTIONTEXT"))
    {
      currentTextMap = numberQuestionTexts;
    }
    else if (key.equals("NUMBERQUESTIONROWLABELS"))
    {
      currentTextMap = numberQuestionRowLabels;
    }
    else if (key.equals("NUMBERRECOQUESTIONTEXTWOFORMAT"))
    {
      currentTextMap = numberRecoTextsWithoutFormat;
    }
    else if (key.equals("NUMBERRECOQUESTIONTEXTWFORMAT"))
    {
      currentTextMap = numberRecoTextsWithFormat;
    }
    else if (key.equals("FREETEXTANSWERSPUBLICTEXT"))
    {
      currentTextMap = freetextAnswerPublicTexts;
    }
    else if (key.equals("PAGECOUNTTEXT"))
    {
      currentTextMap = pageCountTexts;
    }
    else if (key.equals("CHOOSELECTURERTEXT"))
    {
      currentTextMap = chooseLecturerTexts;
    }
    else if (key.equals("CHOOSETUTORTEXT"))
    {
      currentTextMap = chooseTutorTexts;
    }
    else if (key.equals("TUTORTEXT"))
    {
      currentTextMap = tutorTexts;
    }
    else if (key.equals("FREETEXTMARKSINSTRUCTIONTEXT"))
    {
      currentTextMap = freetextMarksInstructionTexts;
    }
    else
    {
      // An unknown key is only logged and currentTextMap is left unchanged; when the previous
      // block has ended it is null, so storeCurrentText drops this block's texts.
      logger.log(Level.SEVERE, "Unknown questionnare text key: " + key);
    }
  }

  @Override
  protected void handleExtro(Attributes attributes)
  {
    extroFontSize = getIntAttribute(attributes, "FONTSIZE");

    currentTextMap = extroTexts;
  }

  /**
   * Nothing to reset: the flag set in handleLogo must survive until createSettings or
   * findDifference reads it.
   */
  @Override
  protected void endLogo()
  {
  }

  @Override
  protected void endIntlVal()
  {
    // Must run before currentLanguage is cleared, because storeCurrentText needs both the language
    // and the target map.
    storeCurrentText();

    // Cleared so characters after this value are not filed under it; the next handleIntlVal sets a
    // fresh language.
    currentLanguage = null;
  }

  @Override
  protected void endIntro()
  {
  }

  @Override
  protected void endLogoData()
  {
    try
    {
      // Closing ends writing into the temp file registered in handleLogoData; a failure is
      // recorded through setException, not thrown.
      output.close();
    }
    catch (IOException e)
    {
      setException(e);
    }

    // Cleared so no closed writer stays referenced after this logo's data ends.
    output = null;
  }

  @Override
  protected void endHeader()
  {
    // Resetting the target map at each block end means a language value outside any block is never
    // stored.
    currentTextMap = null;
  }

  @Override
  protected void endFooter()
  {
    currentTextMap = null;
  }

  @Override
  protected void endHeading()
  {
    currentTextMap = null;
  }

  @Override
  protected void endQuestionnaireText()
  {
    currentTextMap = null;
  }

  @Override
  protected void endPqs()
  {
    // Last reset of the parse; fields keep their values for createSettings and findDifference.
    currentTextMap = null;
  }

  @Override
  protected void endExtro()
  {
    currentTextMap = null;
  }

  @Override
  protected void handleText(String append)
  {
    // SAX may deliver one text node in several chunks, so chunks are appended and only stored when
    // the language value ends.
    currentText.append(append);
  }

  /**
   * Called only from endIntlVal, so text collected between a language start and its end is
   * filed under that language in whichever map the enclosing block selected. If either the map or
   * the language is null, nothing is stored and the buffer is kept until the next language starts.
   */
  private void storeCurrentText()
  {
    if (currentTextMap != null && currentLanguage != null)
    {
      currentTextMap.put(currentLanguage, currentText.toString());
      currentText.setLength(0);
    }
  }

  @Override
  public PaperSettings2 createSettings(String baseName, Evaluation configurationEvaluat, Evaluation questionnaireConfigurationEvaluat)
  {
    // The caller's questionnaire evaluation is replaced by what the questionnaire kind resolves
    // from both arguments, and only that result is used below.
    questionnaireConfigurationEvaluat = questionnaireKind.resolve(configurationEvaluat, questionnaireConfigurationEvaluat);

    PaperSettings2 newSection = PaperSettings2.create(questionnaireConfigurationEvaluat, baseName, questionnaireKind, languages);

    // Languages
    newSection.setLanguages(languages);
    // The logo-per-language flag is stored as the section's language-specific setting, which
    // findDifference reads back through isLanguageSpecific.
    newSection.setLanguageSpecific(logoPerLanguage);

    // Logo
    List<Language> logoLanguages;
    // Example: languages [de, en] with logoPerLanguage true sets two logos; with false only the
    // default language is looked up, so logos tagged with another language are not used.
    if (logoPerLanguage)
    {
      logoLanguages = languages;
    }
    else
    {
      logoLanguages = Collections.singletonList(Language.getDefaultLanguage());
    }
    for (Language logoLanguage : logoLanguages)
    {
      // A language without logo data gets null for the file, MIME type and size alike, since the
      // three maps share keys.
      newSection.setBackLogo(logoLanguage, logoFiles.get(logoLanguage), logoMimeTypes.get(logoLanguage), logoSizes.get(logoLanguage));
    }

    newSection.setIntroFontSize(introFontSize);
    newSection.setHeadingFontSize(headingFontSize);
    newSection.setHeadingAlignment(headingAlignment);
    // A language with no stored text passes null, because HashMap.get returns null for a missing
    // key.
    for (Language language : languages)
    {
      newSection.setIntro(language, introTexts.get(language));
      newSection.setHeading(language, headingTexts.get(language));
    }

    newSection.setPrintBorders(printBorders);
    newSection.setQuestionAlignment(questionAlignment);
    newSection.setBoeppelPadding(bopplePadding);
    newSection.setColumnDividerPosition(columnDividerPosition);

    newSection.setHeaderFooterFontSize(headerFooterFontSize);
    newSection.setCatalogHeadingSize(catalogHeadingFontSize);
    newSection.setSubheadingSize(subheadingFontSize);
    newSection.setScaledHeadFootFontSize(scaledHeadFontSize);
    newSection.setExplanationFontSize(explanationFontSize);
    newSection.setNormalFontSize(normalFontSize);
    newSection.setNumberPatternFontSize(numberPatternFontSize);

    // Header, footer and questionnaire texts share one pass over the languages; each map is read
    // by the same language key.
    for (Language language : languages)
    {
      newSection.setHeader(language, headerTexts.get(language));
      newSection.setFooter(language, footerTexts.get(language));

      newSection.setMultipleSelectionText(language, multipleSelectTexts.get(language));
      newSection.setNumberQuestionText(language, numberQuestionTexts.get(language));
      newSection.setNumberRowLabels(language, numberQuestionRowLabels.get(language));
      newSection.setNumberRecoText(language, numberRecoTextsWithoutFormat.get(language));
      newSection.setNumberRecoFormatText(language, numberRecoTextsWithFormat.get(language));
      newSection.setFreetextPublicText(language, freetextAnswerPublicTexts.get(language));
      newSection.setPageCountText(language, pageCountTexts.get(language));
      newSection.setLecturerChoiceText(language, chooseLecturerTexts.get(language));
      newSection.setTutorChoiceText(language, chooseTutorTexts.get(language));
      newSection.setTutorText(language, tutorTexts.get(language));
      newSection.setFreetextMarkInstructionText(language, freetextMarksInstructionTexts.get(language));
    }

    // Extro size and texts are set last, mirroring the order the template blocks are compared in
    // findDifference.
    newSection.setExtroFontSize(extroFontSize);
    for (Language language : languages)
    {
      newSection.setExtroText(language, extroTexts.get(language));
    }

    newSection.isClosed();

    return newSection;
  }

  /**
   * Returns a short English reason for the first field that differs, in the same order as
   * createSettings sets them, or null when the template matches the existing section. Texts are
   * compared with collation-aware equality instead of String.equals.
   */
  @Override
  @NonNls
  public String findDifference(PaperSettings2 currentSelection) throws IOException
  {
    // Enum values are compared by identity, which is correct for constants returned by fromDbId.
    if (questionnaireKind != currentSelection.getType())
    {
      return "Types different";
    }
    // The name read from the template is compared; createSettings does not set it, so it must
    // already be present in the existing section.
    if (!Messages.equalsCollated(name, currentSelection.getName10()))
    {
      return "Names different";
    }
    // Order-sensitive: [de, en] against [en, de] reports a difference even though the set is the
    // same.
    if (!languages.equals(currentSelection.getLanguages()))
    {
      return "Languages different";
    }
    // Must match before the logo loop, because the flag picks which language keys are checked.
    if (logoPerLanguage != currentSelection.isLanguageSpecific())
    {
      return "Logo per language different";
    }

    {
      // Same language choice as createSettings, so the checks cover exactly the logos an import
      // would set.
      List<Language> logoLanguages;
      if (logoPerLanguage)
      {
        logoLanguages = languages;
      }
      else
      {
        logoLanguages = Collections.singletonList(Language.getDefaultLanguage());
      }

      for (Language logoLanguage : logoLanguages)
      {
        LogoEntry backLogo = currentSelection.getBackLogo(logoLanguage);
        File logoFile = logoFiles.get(logoLanguage);
        String logoMimeType = logoMimeTypes.get(logoLanguage);
        String logoSize = logoSizes.get(logoLanguage);

        // An existing section without a logo counts as equal only if the template supplied none of
        // file, MIME type or size for that language.
        if (backLogo == null)
        {
          if (logoFile != null || logoMimeType != null || logoSize != null)
          {
            return "Logo for language " + logoLanguage.getTwoLetterCode() + " different";
          }
        }
        else
        {
          // The MIME type is compared with the entry's content and the size with its title, each
          // through collated equality.
          if (!Messages.equalsCollated(logoMimeType, backLogo.getContent(logoLanguage)))
          {
            return "Logo mimetype for language " + logoLanguage.getTwoLetterCode() + " different";
          }
          if (!Messages.equalsCollated(logoSize, backLogo.getTitle(logoLanguage)))
          {
            return "Logo size for language " + logoLanguage.getTwoLetterCode() + " different";
          }
          // Byte-wise file comparison from Commons IO; its IOException propagates out of
          // findDifference.
          if (!FileUtils.contentEquals(logoFile, backLogo.getFile(logoLanguage)))
          {
            return "Logo content for language " + logoLanguage.getTwoLetterCode() + " different";
          }
        }
      }
    }

    if (introFontSize != currentSelection.getIntroFontSize())
    {
      return "Intro font size different";
    }
    if (headingFontSize != currentSelection.getHeadingFontSize())
    {
      return "Heading font size different";
    }
    if (headingAlignment != currentSelection.getHeadingAlignment())
    {
      return "Heading alignment different";
    }
    // Only the template's languages are checked, which is enough because the language lists were
    // already found equal.
    for (Language language : languages)
    {
      if (!Messages.equalsCollated(introTexts.get(language), currentSelection.getIntro(language)))
      {
        return "Intro for language " + language.getTwoLetterCode() + " different";
      }
      if (!Messages.equalsCollated(headingTexts.get(language), currentSelection.getHeading(language)))
      {
        return "Heading for language " + language.getTwoLetterCode() + " different";
      }
    }
    if (printBorders != currentSelection.isPrintBorders())
    {
      return "Print borders different";
    }
    if (questionAlignment != currentSelection.getQuestionAlignment())
    {
      return "Question alignment different";
    }
    // Compares the existing section against the default set in handlePqs, not against a template
    // value.
    if (bopplePadding != currentSelection.getBoeppelPadding())
    {
      return "Böppel padding different";
    }
    if (columnDividerPosition != currentSelection.getColumnDividerPosition())
    {
      return "Column divider position different";
    }
    if (headerFooterFontSize != currentSelection.getHeaderFooterFontSize())
    {
      return "Header/footer font size different";
    }
    if (catalogHeadingFontSize != currentSelection.getCatalogHeadingSize())
    {
      return "Catalog heading different";
    }
    if (subheadingFontSize != currentSelection.getSubheadingSize())
    {
      return "Subheading different";
    }
    if (scaledHeadFontSize != currentSelection.getScaledHeadFootFontSize())
    {
      return "Scaled head/foot font size different";
    }
    if (explanationFontSize != currentSelection.getExplanationFontSize())
    {
      return "Explanation font size different";
    }
    if (normalFontSize != currentSelection.getNormalFontSize())
    {
      return "Normal font size different";
    }
    if (numberPatternFontSize != currentSelection.getNumberPatternFontSize())
    {
      return "Number pattern font size different";
    }

    // Every per-language text is checked for one language before the next language begins, so the
    // first reported text is the earliest in this order.
    for (Language language : languages)
    {
      if (!Messages.equalsCollated(headerTexts.get(language), currentSelection.getHeader(language)))
      {
        return "Header for language " + language.getTwoLetterCode() + " different";
      }
      if (!Messages.equalsCollated(footerTexts.get(language), currentSelection.getFooter(language)))
      {
        return "Footer for language " + language.getTwoLetterCode() + " different";
      }
      if (!Messages.equalsCollated(multipleSelectTexts.get(language), currentSelection.getMultipleSelectionText(language)))
      {
        return "Multiple selection possible text for language " + language.getTwoLetterCode() + " different";
      }
      if (!Messages.equalsCollated(numberQuestionTexts.get(language), currentSelection.getNumberQuestionText(language)))
      {
        return "Number question text for language " + language.getTwoLetterCode() + " different";
      }
      if (!Messages.equalsCollated(numberQuestionRowLabels.get(language), currentSelection.getNumberRowLabels(language)))
      {
        return "Number question row labels for language " + language.getTwoLetterCode() + " different";
      }
      if (!Messages.equalsCollated(numberRecoTextsWithoutFormat.get(language), currentSelection.getNumberRecoText(language)))
      {
        return "Number reco question w/o format text for language " + language.getTwoLetterCode() + " different";
      }
      if (!Messages.equalsCollated(numberRecoTextsWithFormat.get(language), currentSelection.getNumberRecoFormatText(language)))
      {
        return "Number reco question w/ format text for language " + language.getTwoLetterCode() + " different";
      }
      if (!Messages.equalsCollated(freetextAnswerPublicTexts.get(language), currentSelection.getFreetextPublicText(language)))
      {
        return "Freetext answer public text for language " + language.getTwoLetterCode() + " different";
      }
      if (!Messages.equalsCollated(pageCountTexts.get(language), currentSelection.getPageCountText(language)))
      {
        return "Page count text for language " + language.getTwoLetterCode() + " different";
      }
      if (!Messages.equalsCollated(chooseLecturerTexts.get(language), currentSelection.getLecturerChoiceText(language)))
      {
        return "Choose lecturer text for language " + language.getTwoLetterCode() + " different";
      }
      if (!Messages.equalsCollated(chooseTutorTexts.get(language), currentSelection.getTutorChoiceText(language)))
      {
        return "Choose tutor text for language " + language.getTwoLetterCode() + " different";
      }
      if (!Messages.equalsCollated(tutorTexts.get(language), currentSelection.getTutorText(language)))
      {
        return "Tutor text for language " + language.getTwoLetterCode() + " different";
      }
      if (!Messages.equalsCollated(freetextMarksInstructionTexts.get(language), currentSelection.getFreetextMarkInstructionText(language)))
      {
        return "Freetext marks instruction text for language " + language.getTwoLetterCode() + " different";
      }
    }

    // Extro checks come last, as in createSettings.
    if (extroFontSize != currentSelection.getExtroFontSize())
    {
      return "Extro font size different";
    }
    for (Language language : languages)
    {
      if (!Messages.equalsCollated(extroTexts.get(language), currentSelection.getExtroText(language)))
      {
        return "Extro for language " + language.getTwoLetterCode() + " different";
      }
    }

    // Reached only when every field, logo and per-language text matched.
    return null;
  }
}
