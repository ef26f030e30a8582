/*
 * Turns SAX start and end callbacks for a questionnaire XML file into a persisted catalog with
 * answer ranges, nested question blocks, questions, filters, indicators, permutation lists and
 * paper settings. Each start callback pushes a fresh key-to-language-to-text map onto mapStack,
 * which collects localized texts from IntlVal and LangEntry elements, and usually also one onto
 * metaStack, which collects META entries. The matching end callback pops both maps and applies
 * their contents to currentQuestion, currentScale, currentBlock or the catalog, so pushes and pops
 * must pair up. The catalog is created only when the first question block starts, and the answer
 * ranges read so far are then registered for lookup by ID. Image bytes and nested paper-settings
 * content arrive through characters, which routes them to the open image stream or to the nested
 * handler.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import org.jetbrains.annotations.NonNls;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class QuestionnaireImportHandler extends AbstractCatalogXmlHandler {
  /**
   * Stays null until the first question block starts. getProgressLimit, describeRange and
   * endQuestionnaire all depend on it being set by then.
   */
  private FragenkatalogQuestionCatalog questionnaire;
  /**
   * Holds the question being built between a start callback and its end callback. It is null when
   * the question type was skipped for this edition, and the end callbacks and startAnswer test for
   * that.
   */
  protected Frage currentQuestion;
  /**
   * Holds the provisional scale from startAnswerRange until endAnswerRange replaces it with the
   * final one and then clears it. It is null while a skipped range is open, which makes answers
   * inside that range do nothing.
   */
  private AnswerRange2 currentScale;
  private String scaleId;

  /**
   * Holds the per-language texts of the answer being read. startAnswer or startOtherAnswer fill
   * it, IntlVal entries can add to it, and the end of every answer clears it. Because of that,
   * endOtherAnswer can recognise a skipped answer by this map being empty.
   */
  protected Map<Language, String>  itemTexts = new HashMap<Language, String>();
  /**
   * Holds an image question's spec from startImage until endImage, because the question can only
   * be created once its image file has been written. While it is set, an EXTERNALID meta entry is
   * kept in externalId instead of being applied at once.
   */
  protected QuestionSpec                  pendingImageQuestion;

  private String                          productName;

  /**
   * itemIds, itemNumbers and itemAnswers describe the permutation list being read.
   * startPermutation clears them and endPermutation copies them.
   */
  private ArrayList<String> itemIds           = new ArrayList<String>();
  private ArrayList<String> itemNumbers       = new ArrayList<String>();
  private String            listName;
  /**
   * Finished permutation lists are held here until endQuestionnaire, when the catalog exists and
   * can take them. startQuestionnaire empties the list.
   */
  private List<PairSpec>    pendingLists      = new ArrayList<PairSpec>();
  private HashMap<String,List<Integer>> itemAnswers = new HashMap<String, List<Integer>>();

  /**
   * Maps each language to the temporary image file written by startImageData. endImage and
   * endFreeQuestion read from it, and only endImage clears it.
   */
  protected Map<Language, File>   imageFiles         = new HashMap<Language, File>();

  /**
   * Non-null only between startImageData and endImageData. While it is set, characters writes the
   * incoming element content into it.
   */
  private ByteStreamWriter  imageOutput;

  /**
   * Holds the blocks that enclose currentBlock, innermost on top. endQuestionBlock pops from it to
   * return to the parent block.
   */
  private Deque<QuestionBlock3> questionStack = new ArrayDeque<QuestionBlock3>();

  protected QuestionBlock3       currentBlock;
  protected String    externalId;

  /**
   * The next number generated for a permutation reference that has no NO attribute.
   */
  private int         itemCounter       = 1;
  /**
   * Maps each language to the answer-slot labels and options of the scale being read.
   * startAnswerRange replaces it, endAnswer fills the slots, and endAnswerRange reads it.
   */
  private Map<Language, Map<ScaleAnswer, String>>  scaleMeta      = new HashMap<Language, Map<ScaleAnswer,String>>();
  private String questionnaireName;
  private String questionnaireAbout;

  /**
   * Maps question IDs to questions for block filters, category number questions and indicator
   * references. A repeated ID overwrites the earlier entry, so the later question wins.
   */
  protected Map<String, Frage>             questionsById     = new HashMap<String, Frage>();
  /**
   * Scales finished by endAnswerRange, keyed by their ID attribute. They are not yet tied to a
   * catalog.
   */
  private Map<String, AnswerRange2>              scalesById        = new HashMap<String, AnswerRange2>();
  /**
   * Persisted ranges created from scalesById when the first block starts. findRange looks
   * questions' RANGEID values up here.
   */
  private Map<String, AnswerRange>               rangesById        = new HashMap<String, AnswerRange>();
  private ExamVersionHandler       examVersionHandler;
  private ChoiceGroup currentFilter;
  /**
   * Holds one filter list per open block. The top list belongs to currentBlock and is resolved in
   * endQuestionBlock.
   */
  private Deque<List<ChoiceGroup>> filterStack  = new ArrayDeque<List<ChoiceGroup>>();

  /**
   * The catalog's main language, taken from the first LANGUAGES entry or the default language.
   */
  private Language  language;
  /**
   * The additional languages from LANGUAGES. startLangEntry drops text in any language not listed
   * here.
   */
  protected List<Language> languages;
  /**
   * Holds the localized text maps of the open elements. An IntlVal key maps to per-language values
   * inside the top map.
   */
  protected Deque<Map<String,Map<Language,String>>> mapStack      = new ArrayDeque<Map<String, Map<Language, String>>>();
  /**
   * The key of the most recent IntlVal element. The LangEntry elements that follow store their
   * values under it.
   */
  private String currentKey;
  private Indicator currentIndicator;
  /**
   * The keys of indicators already created, made from place, importance and name, so that a
   * repeated definition does not create a second indicator.
   */
  private List<IndicatorKey> indicatorKeys  = new ArrayList<IndicatorKey>();
  protected Deque<Map<String, Map<Language,String>>> metaStack = new ArrayDeque<Map<String, Map<Language,String>>>();
  /**
   * The value map of the last META entry stored by startMeta. endMeta merges the localized VALUE
   * entries into it.
   */
  private HashMap<Language, String> currentMeta;
  /**
   * Set only for answers of choice or ranking questions, and reset to null after each answer.
   */
  private Integer currentWeight;
  /**
   * The 1-based slot of the current scale answer. It is 0 at the start of a range and null outside
   * one.
   */
  private Integer currentNumber;
  /**
   * True when the range element lacked MINTEXT or MAXTEXT. In that case the per-slot answer labels
   * are kept instead of min and max labels.
   */
  private boolean useDefaultLabels;
  /**
   * The divisor used by scaleValue. At 1000 the factor 1000 / scaleDivisor is 1.
   */
  private int     scaleDivisor     = 1000;

  public QuestionnaireImportHandler(QuestionnaireImportTask importHandler) {
    super(importHandler);
  }

  /**
   * Returns the catalog id, or null before the first block has created the catalog.
   */
  @Override
  public Integer getProgressLimit() {
    return questionnaire == null ? null : questionnaire.getId();
  }

  /**
   * Attaches paper-questionnaire settings from the nested PQS handler to the catalog. It returns
   * the handler's name, or null when not validating, when the user cancels renaming, or after an
   * I/O error. min and max become evaluations that scope the lookup of existing settings by name.
   */
  @Override
  public String describeRange(Integer min, Integer max, String explicitName) {
    if (!isValidating())
      return null;

    Evaluation minEvaluation = null;
    if (min != null)
      minEvaluation = Evaluation.forId(min);

    Evaluation maxEvaluation = null;
    if (max != null)
      maxEvaluation = Evaluation.forId(max);

    PqsBaseHandler pqsHandler = (PqsBaseHandler) handler;

    String expectedName = pqsHandler.getName();
    // An explicit name takes precedence over the name stored in the nested handler.
    String name = explicitName == null ? expectedName : explicitName;

    QuestionnaireKind settingsType = pqsHandler.getQuestionnaireKind();
    PaperSettings2 existing = PaperSettings2.findByName(settingsType.resolve(minEvaluation, maxEvaluation), name, settingsType);

    // With an explicit name there is no comparison and no renaming, and a setting found under that
    // name is reused as it is.
    if (explicitName == null)
      try {
        // Example in headless mode: if "Std" exists and differs, "Std_2" is tried next, then
        // "Std_3", and the first name that is free or has identical content ends the loop.
        int i = 2;
        // ask for another name as long as a different setting with the same name exists
        while (existing != null && pqsHandler.findDifference(existing) != null) {
          if (GraphicsEnvironment.isHeadless())
            name = expectedName + "_" + i++;
          else {
            NameInputDialog nid = new NameInputDialog("Neuen Namen wählen",
                "Es gibt bereits eine Einstellung mit dem selben Namen wie der in dieser Datei, die sich inhaltlich " +
                "von dieser unterscheidet.",
                "Bitte wählen Sie einen neuen Namen. Wenn Sie diesen Dialog abbrechen, wird die Einstellung nicht importiert.",
                "Neuer Name:", 100);
            nid.setInputText(name);
            nid.setVisible(true);
            name = nid.getInputText();
          }
          // A null name means the dialog was cancelled. existing then becomes null, which ends the
          // loop and leads to the info message below.
          existing = name == null ? null : PaperSettings2.findByName(settingsType.resolve(minEvaluation, maxEvaluation), name, settingsType);
        }
        if (existing == null && name == null) {
          GuiFactory.showInfo("Da Sie keinen neuen Namen gewählt haben, werden die Papierfragebogeneinstellungen nicht importiert.");
          return null;
        }

      }
      catch (IOException e) {
        log.log(Level.SEVERE, "While comparing PQS", e);
        GuiFactory.showInfo("Die Papierfragebogeneinstellungen in dieser Datei konnten aufgrund eines EA-Fehlers nicht importiert werden.");
        return null;
      }

    // A null existing means no setting with the final name exists, so a new one is created.
    // Otherwise the found setting matches the file's content, or was matched by explicit name, and
    // is shared.
    if (existing == null)
      questionnaire.setPaperSettings(pqsHandler.createSettings(name, minEvaluation, maxEvaluation));
    else
      questionnaire.setPaperSettings(existing);

    questionnaire.save();
    // Returns the name originally read from the file even when a different name was chosen above.
    return expectedName;
  }

  @Override
  protected void startPqs(Attributes attributes) {
    if (handler != null)
      throw new IllegalStateException("Doppelter Papierfragebogeneinstellungseintrag");

    int version = getIntAttribute(attributes, "VERSION");
    switch (version) {
      case 1:
        handler = new QuestionnaireFormatParser(null);
        break;
      case 2:
        handler = new ReportTemplateHandler(null);
        break;
      case 3:
        handler = new TitlePageHandler(null);
        break;
      case 4:
        handler = new ReportFrontPageHandler(null);
        break;
      case 5:
        handler = new FrontPageXmlHandler(null);
        break;
      default:
        throw new IllegalStateException("Unknown PQS-Version: " + version);
    }
  }

  @Override
  protected void endPermutation() {
    // Copies are taken because the item lists are cleared and reused by the next permutation
    // element.
    ArrayList<String> ids = new ArrayList<String>(itemIds);
    // productName is read at the time the permutation ends. It holds the product set by the
    // catalog meta only if the first block has already started.
    ArrayList<String> numbers = new ArrayList<String>(itemNumbers);
    HashMap<String, List<Integer>> answers = new HashMap<String, List<Integer>>(itemAnswers);
    pendingLists.add(new PairSpec(listName, ids, numbers, answers, productName));
  }

  /**
   * Creates the image question now that its data has been written. On the limited edition, a
   * canonical image larger than l1 is shrunk first.
   */
  @Override
  protected void endImage() {
    File theImage = imageFiles.get(Language.CANONICAL_LANGUAGE);
    // 500 KiB, which is 512000 bytes.
    final long l1 = 500L * 1024L;
    if (Initializer.isLimitedEdition() && theImage.length() > l1) {
      File f = GuiFactory.resizeImageForDpi(theImage, 17.0F, 22.0F);
      // A null result keeps the original file. A returned file equal to the input means no scaling
      // happened, so the message is added only when a different file comes back.
      if (f != null) {
        if (!f.equals(theImage))
          addErrorMessage(OqfImportMessage.IMAGES_SCALED_DOWN.format());
        theImage = f;
      }
    }

    currentQuestion = Frage.createImage(theImage, pendingImageQuestion);
    for (Map.Entry<Language, File> e : imageFiles.entrySet()) {
      Language lang = e.getKey();
      // The canonical image was already passed to createImage. Images in other languages are kept
      // only when that language is listed in languages.
      if (!lang.equals(Language.CANONICAL_LANGUAGE) && languages.contains(lang))
        currentQuestion.setImage(lang, e.getValue());
    }

    // Cleared so that the next image or free question does not pick up these files.
    imageFiles.clear();

    // Runs while pendingImageQuestion is still set, so an EXTERNALID meta entry goes into
    // externalId and is applied just below. This also pops the meta map pushed by startImage.
    applyQuestionMeta();

    if (useExternalId)
      currentQuestion.setExternalId(externalId);

    currentQuestion.save();
    pendingImageQuestion = null;
    externalId = null;
  }

  @Override
  protected void endAnswerRange() {
    // The map is popped even for a skipped range, because startAnswerRange pushes one in every
    // branch.
    Map<String, Map<Language, String>> texts = mapStack.pop();
    if (currentScale == null)
      return;

    Map<Language, String> minLabels = texts.remove("MINTEXT");
    Map<Language, String> maxLabels = texts.remove("MAXTEXT");
    Map<Language, String> centerText = texts.remove("SCALETITLE");
    Map<Language, String> refuseLabels = nonNullMap(texts.remove("REFUSEANSWER"));

    // Only the known keys were removed above, so anything left over is logged as unused.
    logRemaining(texts, "curIntlVal", currentScale);

    // Collects every language that has a min, max, title or refuse text. The coding option is
    // later copied to each of these languages.
    Set<Language> allLanguages = new HashSet<Language>();
    if (minLabels != null)
      allLanguages.addAll(minLabels.keySet());

    if (maxLabels != null)
      allLanguages.addAll(maxLabels.keySet());

    if (centerText != null)
      allLanguages.addAll(centerText.keySet());

    allLanguages.addAll(refuseLabels.keySet());

    // Localized refuse labels are merged into scaleMeta, next to the canonical one stored by
    // startAnswerRange.
    for (Map.Entry<Language, String> e : refuseLabels.entrySet()) {
      Map<ScaleAnswer, String> list = scaleMeta.get(e.getKey());
      if (list == null) {
        list = new EnumMap<ScaleAnswer, String>(ScaleAnswer.class);
        scaleMeta.put(e.getKey(), list);
      }
      list.put(ScaleAnswer.REFUSE, e.getValue());
    }

    // These three values are carried over unchanged from the provisional scale built in
    // startAnswerRange and passed on to the final constructor.
    Integer optimum = currentScale.getSteps();
    Integer stepSize = currentScale.getRefuseWidth();
    Integer refuseTolerance = currentScale.getRefuseWidthOnline();

    Map<Language, Map<ScaleAnswer, String>> allMeta = new HashMap<Language, Map<ScaleAnswer, String>>();
    Map<Language, RangeLabels> labels = new HashMap<Language, RangeLabels>();
    // Each language with a SCALETITLE text starts with a label object that holds only that title.
    if (centerText != null)
      for (Map.Entry<Language, String> e : centerText.entrySet())
        labels.put(e.getKey(), new RangeLabels(null, null, e.getValue()));
    String leftLabel = null;
    String rightLabel = null;
    String centerTitle = currentScale.getScaleTitle(Language.CANONICAL_LANGUAGE);
    // In default-label mode, each language in languages receives the whole slot-label map
    // collected by endAnswer, including its refuse label.
    if (useDefaultLabels) {
      for (Language lang : languages) {
        Map<ScaleAnswer, String> scale = scaleMeta.get(lang);
        if (scale != null)
          allMeta.put(lang, scale);
      }
    }
    else {
      // Min and max labels per language are taken only when both maps exist, and only for
      // languages found in minLabels. A language without a max entry gets a null right label, and
      // any title already present is kept.
      if (minLabels != null && maxLabels != null)
        for (Map.Entry<Language, String> e : minLabels.entrySet()) {
          Language lang =  e.getKey();
          RangeLabels l = labels.get(lang);
          if (l == null)
            l = new RangeLabels(e.getValue(), maxLabels.get(lang), null);
          else
            l = new RangeLabels(e.getValue(), maxLabels.get(lang), l.getTitle());

          labels.put(lang, l);
        }

      leftLabel = currentScale.getMinText(Language.CANONICAL_LANGUAGE);
      rightLabel = currentScale.getMaxText(Language.CANONICAL_LANGUAGE);

      // Outside default-label mode only the refuse label is carried per language. The slot labels
      // collected by endAnswer are left out.
      for (Language lang : languages) {
        Map<ScaleAnswer, String> list = scaleMeta.get(lang);
        if (list != null && list.containsKey(ScaleAnswer.REFUSE)) {
          Map<ScaleAnswer, String> fixed = new EnumMap<ScaleAnswer, String>(ScaleAnswer.class);
          fixed.put(ScaleAnswer.REFUSE, list.get(ScaleAnswer.REFUSE));
          allMeta.put(lang, fixed);
        }
      }
    }

    Map<ScaleAnswer, String> canonicalScaleMeta = scaleMeta.get(Language.CANONICAL_LANGUAGE);
    // Applies only when the range had ANSWERCODING set in the canonical language. Each other
    // language keeps the entries gathered above and also receives the coding option.
    if (canonicalScaleMeta != null && canonicalScaleMeta.containsKey(ScaleAnswer.OPTION_CODED_HISTOGRAM_ANSWERS))
      for (Language lang : allLanguages) {
        if (lang.equals(Language.CANONICAL_LANGUAGE))
          continue;

        Map<ScaleAnswer, String> fixed = new EnumMap<ScaleAnswer, String>(ScaleAnswer.class);
        Map<ScaleAnswer, String> existing = allMeta.get(lang);
        if (existing != null)
          fixed.putAll(existing);
        String s = canonicalScaleMeta.get(ScaleAnswer.OPTION_CODED_HISTOGRAM_ANSWERS);
        fixed.put(ScaleAnswer.OPTION_CODED_HISTOGRAM_ANSWERS, s);
        // The entries already collected for that language are kept and the coding option is
        // added to them.
        allMeta.put(lang, fixed);
      }

    // leftLabel and rightLabel are assigned only in the non-default branch, so this check cannot
    // throw in default-label mode.
    if (currentScale.getType() == AnswerRangeType.POLARITY &&  (leftLabel != null || rightLabel != null))
      throw new LegacyOqfFormatException("Skalenbeschriftungen links/rechts für Polaritätenprofile werden nicht mehr unterstützt.");

    // The university edition drops the canonical title and every per-language title.
    if (Initializer.isUniversityEdition()) {
      centerTitle = null;
      for (RangeLabels label : labels.values())
        label.setTitle(null);
    }

    // Builds the final scale, which becomes a range when the first block starts. A range that ends
    // after that point only reaches scalesById, so findRange cannot see it.
    currentScale = new AnswerRange2(0, currentScale.getType(), language, leftLabel, rightLabel, centerTitle, labels,
        optimum, stepSize, refuseTolerance, currentScale.getOptimum(), scaleMeta.get(Language.CANONICAL_LANGUAGE), allMeta);

    putScale(scaleId, currentScale);
    // Resetting currentNumber makes endAnswer stop treating later answers as scale slots.
    currentScale = null;
    scaleId = null;
    currentNumber = null;
  }

  @Override
  protected void endScaledQuestion() {
    // No null check is needed, because startScaledQuestion either sets currentQuestion or throws
    // from findRange.
    Map<String, Map<Language, String>> texts = mapStack.pop();
    applyTexts(texts);
    logRemaining(texts, "curIntlVal", currentQuestion);
    applyQuestionMeta();
    currentQuestion.save();
  }

  @Override
  protected void endPolarityQuestion() {
    Map<String, Map<Language, String>> texts = mapStack.pop();
    // For a skipped question the meta map still has to be popped here, because applyQuestionMeta,
    // which normally pops it, is not reached.
    if (currentQuestion == null) {
      metaStack.pop();
      return;
    }
    applyTexts(texts);
    logRemaining(texts, "curIntlVal", currentQuestion);
    applyQuestionMeta();
    currentQuestion.save();
  }

  /**
   * Moves the question text, note and note label out of texts and onto currentQuestion, removing
   * them so that logRemaining does not report them. TEXT is used when present, otherwise NAME.
   */
  protected void applyTexts(@NonNls Map<String, Map<Language, String>> texts) {
    Map<Language, String> names = texts.remove("TEXT");
    if (names == null)
      names = texts.remove("NAME");

    Map<Language, String> notes = texts.remove("NOTE");
    Map<Language, String> noteLabels = texts.remove("NOTELABEL");

    // Nothing is written when none of the three keys was present, so questions without localized
    // texts keep the texts they were created with.
    if (names != null || notes != null || noteLabels != null) {
      names = nonNullMap(names);
      notes = nonNullMap(notes);
      noteLabels = nonNullMap(noteLabels);

      Map<Language, StringTriple> createTexts = new HashMap<Language, StringTriple>();
      // A triple is built only for languages that have a name, so a note or note label in a
      // language without a name is dropped. Example: names in de, notes in de and en gives one
      // triple, for de.
      for (Map.Entry<Language, String> entry : names.entrySet()) {
        Language lang = entry.getKey();
        createTexts.put(lang, new StringTriple(names.get(lang), noteLabels.get(lang), notes.get(lang)));
      }
      currentQuestion.setTexts(createTexts);
      currentQuestion.save();
    }
  }

  /**
   * Returns the given map, or a new empty map in place of null, so callers can iterate and look up
   * values without null checks.
   */
  private static Map<Language, String> nonNullMap(Map<Language, String> input) {
    Map<Language, String> map = input;
    if (map == null)
      map = new HashMap<Language, String>();
    return map;
  }

  @Override
  protected void endMcQuestion() {
    Map<String, Map<Language, String>> texts = mapStack.pop();

    applyTexts(texts);
    // The canonical value was seeded from the REFUSEANSWER attribute in startMcQuestion, and it
    // may be null. IntlVal entries can add other languages to it.
    Map<Language, String> refuseAnswer = nonNullMap(texts.remove("REFUSEANSWER"));
    currentQuestion.setRefuseAnswers(refuseAnswer);
    logRemaining(texts, "curIntlVal", currentQuestion);
    applyQuestionMeta();

    // Example: an answer "A" with weight 2 and code "c" becomes "+A" of type 1 with code "+c", and
    // "-A" of type 0 with code "-c". With weight 0 the types are swapped.
    if (currentQuestion.isTrueFalseScoring()) {
      // every answer is split into a "+" and a "-" variant
      List<String> canonicalAnswers = new ArrayList<String>(currentQuestion.getAnswers(Language.CANONICAL_LANGUAGE));
      List<String> answers = new ArrayList<String>();
      List<Integer> types = new ArrayList<Integer>();
      List<String> tts = new ArrayList<String>();
      for (String s : canonicalAnswers) {
        String tt = currentQuestion.getAnswerCode(s);
        Integer weight = currentQuestion.getAnswerWeight(s);
        // The weight is unboxed here, so every canonical answer must have a weight.
        boolean correct = weight > 0;
        answers.add("+" + s);
        if (tt != null)
          tts.add("+" + tt);
        else
          tts.add(null);
        types.add(correct ? 1 : 0);

        answers.add("-" + s);
        if (tt != null)
          tts.add("-" + tt);
        else
          tts.add(null);
        types.add(!correct ? 1 : 0);
      }
      // The prefixed list replaces the original answers. Codes are set only afterwards, because
      // they are looked up by the new prefixed texts.
      currentQuestion.setAnswers(answers, null, types);
      for (int i = 0; i < answers.size(); i++) {
        String tt = tts.get(i);
        if (tt != null)
          currentQuestion.setAnswerCode(answers.get(i), tt);
      }
    }

    fillMissingAnswers(currentQuestion);

    currentQuestion.save();
  }

  @Override
  protected void startQuestionnaire(Attributes attributes) {
    // The name is cut to 60 characters.
    questionnaireName = attributes.getValue("NAME");
    questionnaireName = Stuff.limitLength(questionnaireName, 60);
    questionnaireAbout = attributes.getValue("ABOUT");
    String languagesAttribute = attributes.getValue("LANGUAGES");
    if (Initializer.isEnabled(Feature.QUESTIONNAIRE_I18N) && !Stuff.isBlank(languagesAttribute, true)) {
      // Example: "de,en,fr" makes de the main language and en and fr the additional languages.
      // Codes that cannot be resolved are skipped, and an unresolvable first code falls back to
      // the default language.
      String[] languageStrings = languagesAttribute.split(",");
      try {
        language = Language.getLanguage(languageStrings[0]);
      }
      catch (AppException e) {
        language = null;
      }

      List<Language> languages =  new ArrayList<Language>();
      for (int i = 1; i < languageStrings.length; i++) {
        try {
          Language lang = Language.getLanguage(languageStrings[i]);
          languages.add(lang);
        }
        catch (AppException e) {
          // ignore
        }
      }
      // The additional languages are replaced only when at least one extra code was valid. Without
      // i18n, or with a blank attribute, languages stays as it was or becomes an empty list.
      if (!languages.isEmpty())
        this.languages = languages;
    }

    if (language == null)
      language = Language.getDefaultLanguage();

    if (this.languages == null)
      this.languages = Collections.emptyList();

    // Resets the per-file state, so the catalog is created again by the next first block.
    pendingLists.clear();
    questionnaire = null;
    currentBlock = null;

    HashMap<String, Map<Language,String>> t = new HashMap<String, Map<Language, String>>();
    // The DESCRIPTION attribute is stored under the canonical language even when it is absent.
    // IntlVal entries can then add other languages.
    putCanonicalAttribute(t, "DESCRIPTION", attributes);
    mapStack.push(t);
    pushMeta();
  }

  @Override
  protected void endQuestionnaire() {
    // Requires that at least one block was read, because that is where the catalog is created.
    // Pending permutation lists are attached first, block order is then recomputed, and the
    // catalog is saved last.
    for (PairSpec pair : pendingLists)
      questionnaire.addPair(pair);

    questionnaire.getRootBlock().updateOrder();
    questionnaire.finishImport();
    questionnaire.save();
  }

  @Override
  protected void startFilterQuestion(Attributes attributes) {
    // Filter conditions are buffered as ChoiceGroups and resolved only in endQuestionBlock, by
    // which time the questions they reference have been registered.
    String questId = attributes.getValue("QUESTIONID");
    int type = getIntAttribute(attributes, "FILTERTYPE");
    int relationNext = getIntAttribute(attributes, "RELATION2NEXT");
    int weight = getIntAttribute(attributes, "PLACE");

    currentFilter = new ChoiceGroup(weight, questId, type, relationNext);
  }

  @Override
  protected void endFilterQuestion() {
    // peekFirst returns the list pushed by the innermost open block, so the filter applies to that
    // block.
    filterStack.peekFirst().add(currentFilter);
    currentFilter = null;
  }

  @Override
  protected void startFilterAnswer(Attributes attributes) {
    // Each answer element adds one answer text to the open filter. startFilterAnswer2 adds to the
    // separate list of extra answers.
    String questAnswer = attributes.getValue("TEXT");
    currentFilter.addAnswer(questAnswer);
  }

  @Override
  protected void startFilterAnswer2(Attributes attributes) {
    String questAnswer = attributes.getValue("TEXT");
    currentFilter.addExtraAnswer(questAnswer);
  }

  @Override
  protected void startQuestionBlock(Attributes attributes) {
    // The first block triggers creation of the questionnaire. The description map pushed by
    // startQuestionnaire is popped here, as is the meta map, through applyQuestionnaireMeta.
    if (questionnaire == null) {
      Map<String, Map<Language, String>> t = mapStack.pop();
      Map<Language, String> localizedDescription = nonNullMap(t.remove("DESCRIPTION"));

      // The canonical description is cleaned and cut to 200 characters. The loop below treats
      // every additional language the same way.
      questionnaire = FragenkatalogQuestionCatalog.create(questionnaireName, language, progressMonitor.getQuestionnaire(),
          Stuff.limitLength(Stuff.cleanText(localizedDescription.get(Language.CANONICAL_LANGUAGE)), 200),
          questionnaireAbout, 0, false);

      for (Language lang : languages)
        questionnaire.setDescription(lang, Stuff.limitLength(Stuff.cleanText(localizedDescription.get(lang)), 200));

      // Keys other than DESCRIPTION that remain in the catalog's text map are only logged.
      logRemaining(t, "curIntlVal", questionnaire);
      applyQuestionnaireMeta();

      questionnaire.save();

      // Ranges read before this point get the new catalog id and are persisted through addEntry.
      // The results are what findRange later returns.
      for (Map.Entry<String, AnswerRange2> e : scalesById.entrySet()) {
        AnswerRange2 scale = e.getValue();
        scale.setCatalogId(questionnaire.getId());
        rangesById.put(e.getKey(), addEntry(scale));
      }
    }

    String name = attributes.getValue("NAME");
    // An empty NAME is stored as null.
    if (Stuff.isEmpty(name))
      name = null;

    // Boolean.valueOf yields false for a missing attribute, so absent RANDOMIZED or TUTOR flags
    // mean false.
    boolean randomize = Boolean.valueOf(attributes.getValue("RANDOMIZED"));
    boolean tutorQuestion = Boolean.valueOf(attributes.getValue("TUTOR"));
    int weight = getPlace(attributes);
    // The enclosing block is saved before currentBlock is replaced, and the enclosing block is
    // also passed to the new block's descriptor.
    if (currentBlock != null)
      questionStack.push(currentBlock);

    Integer targetLayer = getIntegerAttribute(attributes, "TARGETLAYER");
    currentBlock = QuestionBlock3.create(new QuestionBlockDescriptor(name, currentBlock, weight, randomize,
        tutorQuestion,
        RepeatScope.fromCode(targetLayer),
        questionnaire));
    // Each block gets its own filter list and meta map. endQuestionBlock pops the list and
    // applyScoring pops the map.
    filterStack.push(new ArrayList<ChoiceGroup>());
    pushMeta();
  }

  private AnswerRange findRange(String id) {
    // Rejects a missing ID as well as an ID for which no range was registered when the first block
    // started.
    if (id == null)
      throw new LegacyOqfFormatException("Antwortbereiche müssen per ID referenziert werden.");

    AnswerRange range = rangesById.get(id);
    if (range == null)
      throw new LegacyOqfFormatException("Antwortbereich mit ID=\"" + id + "\" wurde nicht definiert.");
    return range;
  }

  @Override
  protected void endQuestionBlock() {
    List<ChoiceGroup> choices = filterStack.pop();
    // The ChoiceGroups are sorted by their own ordering before being resolved, so filters are
    // added in that order.
    Collections.sort(choices);

    for (ChoiceGroup choice : choices) {
      String questionId = choice.getQuestionId();
      Frage qt = questionsById.get(questionId);

      // A referenced ID that was never registered, or a question that is not a filter question,
      // aborts the import.
      if (qt == null || !qt.isFilterQuestion())
        throw new IllegalArgumentException("Question " + qt + " is no valid filter question.");

      List<String> answerCodes = choice.getAnswers();
      // For choice questions, only codes that match a canonical answer, other answer or refuse
      // answer are kept. A filter whose codes all fail this check is dropped instead of added.
      if (qt.isChoiceQuestion()) {
        Set<String> set = new HashSet<String>(qt.getAnswers(Language.CANONICAL_LANGUAGE));
        if (qt.hasOtherAnswers())
          set.addAll(qt.getOtherAnswers(Language.CANONICAL_LANGUAGE));

        if (qt.hasRefuseAnswer())
          set.add(qt.getRefuseAnswer(Language.CANONICAL_LANGUAGE));

        answerCodes.retainAll(set);
      }

      if (!answerCodes.isEmpty()) {
        currentBlock.addFilter(new FilterCondition(qt,
            FilterType.forCode(choice.getFilterType()),
            FilterConjunction.forCode(choice.getRelation()),
            answerCodes,
            choice.getExtraAnswers()));
      }
    }

    // applyScoring runs after the filters were added, so its FILTER_FORMULA check sees this
    // block's filter count. It also pops the block's meta map.
    applyScoring();
    currentBlock.save();
    // Returns to the enclosing block, or to null after the outermost block ends.
    if (!questionStack.isEmpty())
      currentBlock = questionStack.pop();
    else
      currentBlock = null;
  }

  @Override
  protected void startHeading(Attributes attributes) {
    String name = attributes.getValue("NAME");
    Boolean tutor = parseBooleanAttribute(attributes, "TUTOR");
    int weight = getPlace(attributes);
    // Headings and explanations are not registered by ID, so filters and indicator references
    // cannot point to them.
    currentQuestion = Frage.create(new QuestionSpec(null, null, name, QuestionType3.SUB_HEADING, currentBlock, weight, tutor, Boolean.FALSE, null, null, null, null, null, false), null);
    currentQuestion.setPlace(weight);
    currentQuestion.save();
    pushMap();
    pushMeta();
  }

  @Override
  protected void endHeading() {
    // No explicit save is needed, because applyQuestionMeta ends with a save whenever
    // currentQuestion is set.
    Map<String, Map<Language, String>> t = mapStack.pop();
    applyTexts(t);
    logRemaining(t, "curIntlVal", currentQuestion);
    applyQuestionMeta();
  }

  @Override
  protected void startExplanation(Attributes attributes) {
    String name = attributes.getValue("NAME");
    Boolean tutor = parseBooleanAttribute(attributes, "TUTOR");
    int weight = getPlace(attributes);
    currentQuestion = Frage.create(new QuestionSpec(null, null, name, QuestionType3.EXPLANATION, currentBlock, weight, tutor, Boolean.FALSE, null, null, null, null, null, false), null);
    currentQuestion.setPlace(weight);
    currentQuestion.save();
    pushMap();
    pushMeta();
  }

  @Override
  protected void endExplanation() {
    Map<String, Map<Language, String>> t = mapStack.pop();
    applyTexts(t);
    logRemaining(t, "curIntlVal", currentQuestion);
    applyQuestionMeta();
    currentQuestion.save();
  }

  @Override
  protected void startAnswerRange(Attributes attributes) {
    String typ = attributes.getValue("TYP");
    // A range with the unary number type label is skipped with a message. The map is still pushed
    // so that endAnswerRange can pop it.
    if (typ.equals("Unäre Zahlenwertfragen")) {
      addErrorMessage(OqfImportMessage.UNARY_NUMBER_IGNORED.format());
      currentScale = null;
      pushMap();
      return;
    }

    AnswerRangeType ft = AnswerRangeType.fromLabel(typ);

    // Polarity ranges outside the full edition are skipped without a message. Questions that
    // reference them will then fail in findRange.
    if (ft == AnswerRangeType.POLARITY && !Initializer.isFullEdition()) {
      currentScale = null;
      pushMap();
      return;
    }

    // Each scale answer increments this before it is stored, so the first answer gets slot 1.
    currentNumber = 0;

    // Starts a fresh label map for this range, with an empty canonical entry that the lines below
    // and endAnswer fill in.
    scaleMeta = new HashMap<Language, Map<ScaleAnswer,String>>();
    scaleMeta.put(Language.CANONICAL_LANGUAGE, new EnumMap<ScaleAnswer, String>(ScaleAnswer.class));
    AnswerRangeOptimum optimum = AnswerRangeOptimum.parse(attributes.getValue("OPTIMUM"));
    Integer stepSize = getIntAttribute(attributes, "STEPS");
    Integer refuseToleranze = getIntAttribute(attributes, "REFUSEWIDTH");
    Integer digitalRefuseToleranze = getIntAttribute(attributes, "REFUSEWIDTHONLINE");

    String minText = attributes.getValue("MINTEXT");
    String maxText = attributes.getValue("MAXTEXT");
    String centerText = attributes.getValue("SCALETITLE");
    // If either end label is missing, both are replaced by empty strings and the per-slot answer
    // labels are used instead.
    if (minText == null || maxText == null) {
      useDefaultLabels = true;
      minText = "";
      maxText = "";
    }
    else
      useDefaultLabels = false;

    String refuseAnswer = attributes.getValue("REFUSEANSWER");
    Map<ScaleAnswer, String> m = new EnumMap<ScaleAnswer, String>(ScaleAnswer.class);
    // The refuse label and the coding option go both into scaleMeta and into m, the meta of the
    // provisional scale.
    if (!Stuff.isEmpty(refuseAnswer)) {
      scaleMeta.get(Language.CANONICAL_LANGUAGE).put(ScaleAnswer.REFUSE, refuseAnswer);
      m.put(ScaleAnswer.REFUSE, refuseAnswer);
    }

    if (parseBooleanAttribute(attributes, "ANSWERCODING")) {
      scaleMeta.get(Language.CANONICAL_LANGUAGE).put(ScaleAnswer.OPTION_CODED_HISTOGRAM_ANSWERS, String.valueOf(true));
      m.put(ScaleAnswer.OPTION_CODED_HISTOGRAM_ANSWERS, String.valueOf(true));
    }

    currentScale = new AnswerRange2(0, ft, language, minText, maxText, centerText,
        stepSize, refuseToleranze, digitalRefuseToleranze, optimum, m);
    // A missing ID is stored under the null key. findRange rejects a null RANGEID, so such a range
    // cannot be referenced.
    scaleId = attributes.getValue("ID");

    pushMap();
  }

  @Override
  protected void startScaledQuestion(Attributes attributes) {
    String name = attributes.getValue("TEXT");
    Boolean pub = parseBooleanAttribute(attributes, "PUBLIC");
    Boolean mandatory = parseBooleanAttribute(attributes, "ZWANG");
    Boolean tutor = parseBooleanAttribute(attributes, "TUTOR");
    Integer weight = getIntAttribute(attributes, "WEIGHT");
    String noteLabel = attributes.getValue("NOTELABEL");
    String note = attributes.getValue("NOTE");
    int place = getPlace(attributes);
    // The range must have been read before the first block started, otherwise findRange throws and
    // the question is not created.
    AnswerRange range = findRange(attributes.getValue("RANGEID"));
    currentQuestion = Frage.create(new QuestionSpec(
      weight, range, name, QuestionType3.SCALED, currentBlock, place, tutor, mandatory, null, null, pub, noteLabel, note, !Stuff.isEmpty(note)
    ),null);
    currentQuestion.setPlace(place);
    currentQuestion.save();
    registerQuestionById(attributes);
    pushMap();
    pushMeta();
  }

  @Override
  protected void startPolarityQuestion(Attributes attributes) {
    // Outside the full edition no question is created. Both maps are still pushed so that
    // endPolarityQuestion can pop them.
    if (!Initializer.isFullEdition()) {
      addErrorMessage(OqfImportMessage.POLARITY_PROFILE_NOT_IMPORTED.format());
      currentQuestion = null;
      pushMap();
      pushMeta();
      return;
    }

    String name = attributes.getValue("TEXT");
    Boolean pub = parseBooleanAttribute(attributes, "PUBLIC");
    Boolean mandatory = parseBooleanAttribute(attributes, "ZWANG");
    Boolean tutor = parseBooleanAttribute(attributes, "TUTOR");
    Integer weight = getIntAttribute(attributes, "WEIGHT");
    String noteLabel = attributes.getValue("NOTELABEL");
    String note = attributes.getValue("NOTE");
    int place = getPlace(attributes);

    AnswerRange range = findRange(attributes.getValue("RANGEID"));
    currentQuestion = Frage.create(new QuestionSpec(
      weight, range, name, QuestionType3.SCALED, currentBlock, place, tutor, mandatory, null, null, pub, noteLabel, note, !Stuff.isEmpty(note)
    ),null);
    // A polarity question is created as a scaled question with the polarity flag added.
    currentQuestion.setPolarity(true);
    currentQuestion.setPlace(place);
    currentQuestion.save();
    registerQuestionById(attributes);
    pushMap();
    pushMeta();
  }

  @Override
  protected void startWildcardQuestion(Attributes attributes) {
    // Outside the full edition no question is created. Wildcard questions are never registered by
    // ID.
    if (!Initializer.isFullEdition()) {
      addErrorMessage(OqfImportMessage.WILDCARD_QUESTION_NOT_IMPORTED.format());
      currentQuestion = null;
      pushMap();
      pushMeta();
      return;
    }

    String name = attributes.getValue("TEXT");
    Boolean mandatory = parseBooleanAttribute(attributes, "ZWANG");
    String noteLabel = attributes.getValue("NOTELABEL");
    String note = attributes.getValue("NOTE");
    String refuse = attributes.getValue("REFUSEANSWER");

    int place = getPlace(attributes);
    currentQuestion = Frage.create(new QuestionSpec(
      null, null, name, QuestionType3.WILDCARD, currentBlock, place, null, mandatory, null, null, null, noteLabel, note, !Stuff.isEmpty(note)
    ), null);
    currentQuestion.setPlace(place);
    currentQuestion.save();
    pushMap();
    // A non-empty REFUSEANSWER attribute seeds the canonical refuse text in the new map. Localized
    // entries can then extend it before endWildcardQuestion reads it.
    if (!Stuff.isEmpty(refuse)) {
      Map<Language, String> m = new HashMap<Language, String>();
      m.put(Language.CANONICAL_LANGUAGE, refuse);
      mapStack.peek().put("REFUSEANSWER", m);
    }
    pushMeta();
  }

  @Override
  protected void endWildcardQuestion() {
    Map<String, Map<Language, String>> t = mapStack.pop();
    if (currentQuestion == null) {
      metaStack.pop();
      return;
    }

    applyTexts(t);
    Map<Language, String> refuseAnswer = nonNullMap(t.remove("REFUSEANSWER"));
    currentQuestion.setRefuseAnswers(refuseAnswer);
    logRemaining(t, "curIntlVal", currentQuestion);
    this.applyQuestionMeta();
  }

  @Override
  protected void startFreeQuestion(Attributes attributes) {
    String name = attributes.getValue("TEXT");
    Boolean pub = parseBooleanAttribute(attributes, "PUBLIC");
    Boolean mandatory = parseBooleanAttribute(attributes, "ZWANG");
    Boolean tutorQuestion = parseBooleanAttribute(attributes, "TUTOR");
    String noteLabel = attributes.getValue("NOTELABEL");
    String note = attributes.getValue("NOTE");

    Integer fieldWidth = getIntAttribute(attributes, "FIELD_IMAGE_WIDTH");
    Integer fieldHeight = getIntAttribute(attributes, "FIELD_IMAGE_HEIGHT");

    Long lines = null;
    // Example: ROWS="3" gives 3 lines, and a value that is not a number gives null. On the limited
    // edition, 0 is replaced by the line count of AnswerSpace.NONE.
    String linesAttr = attributes.getValue("ROWS");
    if (linesAttr != null)
      try {
        lines = Long.parseLong(linesAttr);
        if (Initializer.isLimitedEdition() && lines == 0)
          lines = AnswerSpace.NONE.getLines();
      }
      catch (NumberFormatException e) {
        lines = null;
      }

    int place = getPlace(attributes);
    currentQuestion = Frage.create(new QuestionSpec(null, null, name, QuestionType3.FREETEXT, currentBlock, place, tutorQuestion, mandatory, null, lines, pub,
      noteLabel, note, !Stuff.isEmpty(note)),null);
    currentQuestion.setPlace(place);
    currentQuestion.save();
    registerQuestionById(attributes);
    pushMap();
    pushMeta();
  }

  protected void pushMap() {
    mapStack.push(new HashMap<String, Map<Language, String>>());
  }

  @Override
  protected void endFreeQuestion() {
    Map<String, Map<Language, String>> t = mapStack.pop();
    applyTexts(t);
    logRemaining(t, "curIntlVal", currentQuestion);
    applyQuestionMeta();

    // Barcode meta entries are removed from questions that are not barcode questions.
    if (!currentQuestion.isBarcode()) {
      currentQuestion.removeMeta(QuestionMetaKey.BARCODE_WIDTH);
      currentQuestion.removeMeta(QuestionMetaKey.BARCODE_HEIGHT);
      currentQuestion.removeMeta(QuestionMetaKey.BARCODE_VALIDATION);
      currentQuestion.removeMeta(QuestionMetaKey.BARCODE_FIELD_TEXT);
      currentQuestion.save();
    }

    // A user-uploaded background takes the canonical image file from imageFiles.
    if (currentQuestion.getBackgroundType() == BackgroundType.USER_UPLOADED) {
      currentQuestion.setImage(Language.CANONICAL_LANGUAGE, imageFiles.get(Language.CANONICAL_LANGUAGE));
      currentQuestion.save();
    }
  }

  @Override
  protected void startRankingQuestion(Attributes attributes) {
    // Outside the full edition no question is created. Both maps are still pushed for
    // endRankingQuestion.
    if (!Initializer.isFullEdition()) {
      addErrorMessage(OqfImportMessage.RANKING_QUESTION_NOT_IMPORTED.format());
      currentQuestion = null;
      pushMap();
      pushMeta();
      return;
    }

    String name = attributes.getValue("TEXT");
    Boolean mandatory = parseBooleanAttribute(attributes, "ZWANG");
    Boolean tutor = parseBooleanAttribute(attributes, "TUTOR");
    String noteLabel = attributes.getValue("NOTELABEL");
    String note = attributes.getValue("NOTE");
    String refuse = attributes.getValue("REFUSEANSWER");

    int place = getPlace(attributes);
    currentQuestion = Frage.createRanking(name, currentBlock, place, tutor, mandatory, null, null);
    currentQuestion.setNote(noteLabel, note, !Stuff.isEmpty(note));
    currentQuestion.setPlace(place);
    currentQuestion.save();
    pushMap();

    if (!Stuff.isEmpty(refuse)) {
      Map<Language, String> m = new HashMap<Language, String>();
      m.put(Language.CANONICAL_LANGUAGE, refuse);
      mapStack.peek().put("REFUSEANSWER", m);
    }
    registerQuestionById(attributes);
    pushMeta();
  }

  @Override
  protected void endRankingQuestion() {
    // applyQuestionMeta pops the meta map before the null check, so a skipped question still
    // leaves metaStack balanced.
    applyQuestionMeta();
    Map<String, Map<Language, String>> t = mapStack.pop();
    if (currentQuestion != null) {
      applyTexts(t);
      Map<Language, String> refuseAnswer = nonNullMap(t.remove("REFUSEANSWER"));
      currentQuestion.setRefuseAnswers(refuseAnswer);
      logRemaining(t, "curIntlVal", currentQuestion);
      currentQuestion.save();
    }
  }

  @Override
  protected void startNumberQuestion(Attributes attributes) {
    Frage attachedQuestion = null;
    Integer attachedAnswer = null;

    String attchedQuestionId = attributes.getValue("CATQUEST");
    // CATQUEST attaches this number question to an earlier question. With the feature off, the
    // question is skipped with a message. An unknown ID is treated as if CATQUEST were absent.
    if (attchedQuestionId != null) {
      if (Initializer.isEnabled(Feature.FREETEXT_CATEGORY_QUESTIONS))
        attachedQuestion = questionsById.get(attchedQuestionId);
      else {
        addErrorMessage(OqfImportMessage.CATEGORY_QUESTION_NOT_IMPORTED.format());
        currentQuestion = null;
        pushMeta();
        pushMap();
        return;
      }

      if (attachedQuestion != null) {
        attachedAnswer = getIntegerAttribute(attributes, "CATANSWER");
        // When the attached question exists but CATANSWER is missing, the number question is
        // skipped without a message.
        if (attachedAnswer == null) {
          currentQuestion = null;
          pushMeta();
          pushMap();
          return;
        }
      }
    }

    String name = attributes.getValue("TEXT");
    Boolean pub = parseBooleanAttribute(attributes, "PUBLIC");
    Boolean mandatory = parseBooleanAttribute(attributes, "ZWANG");
    Boolean tutor = parseBooleanAttribute(attributes, "TUTOR");
    long min = getLongAttribute(attributes, "MIN");
    long max = getLongAttribute(attributes, "MAX");
    String noteLabel = attributes.getValue("NOTELABEL");
    String refuse = attributes.getValue("REFUSEANSWER");
    String note = attributes.getValue("NOTE");
    int place = getPlace(attributes);
    currentQuestion = Frage.create(
      new QuestionSpec(0, null, name, QuestionType3.NUMBER, currentBlock, place, tutor, mandatory,
        min, max, pub, noteLabel, note, !Stuff.isEmpty(note)
      ), null
    );
    currentQuestion.setPlace(place);
    if (attributes.getValue("RANGEID") != null)
      addErrorMessage(OqfImportMessage.UNARY_NUMBER_IGNORED.format());

    // The attached question is flagged and saved, and the new question records which of its
    // answers it belongs to.
    if (attachedQuestion != null) {
      attachedQuestion.setCategoryQuestion(true);
      attachedQuestion.save();
      currentQuestion.setCategory(attachedQuestion, attachedAnswer);
    }
    currentQuestion.save();

    registerQuestionById(attributes);
    pushMap();

    if (!Stuff.isEmpty(refuse)) {
      Map<Language, String> m = new HashMap<Language, String>();
      m.put(Language.CANONICAL_LANGUAGE, refuse);
      mapStack.peek().put("REFUSEANSWER", m);
    }
    pushMeta();
  }

  @Override
  protected void endNumberQuestion() {
    applyQuestionMeta();
    Map<String, Map<Language, String>> t = mapStack.pop();
    if (currentQuestion != null) {
      applyTexts(t);
      Map<Language, String> m = nonNullMap(t.remove("REFUSEANSWER"));
      currentQuestion.setRefuseAnswers(m);
      logRemaining(t, "curIntlVal", currentQuestion);
      currentQuestion.save();
    }
  }


  @Override
  protected void startDateQuestion(Attributes attributes) {
    // Outside the full edition no question is created. Both maps are still pushed for
    // endDateQuestion.
    if (!Initializer.isFullEdition()) {
      addErrorMessage(OqfImportMessage.DATE_QUESTION_NOT_IMPORTED.format());
      currentQuestion = null;
      pushMap();
      pushMeta();
      return;
    }

    String name = attributes.getValue("TEXT");
    Boolean pub = parseBooleanAttribute(attributes, "PUBLIC");
    Boolean mandatory = parseBooleanAttribute(attributes, "ZWANG");
    Boolean tutor = parseBooleanAttribute(attributes, "TUTOR");
    String noteLabel = attributes.getValue("NOTELABEL");
    String refuse = attributes.getValue("REFUSEANSWER");
    String note = attributes.getValue("NOTE");
    int place = getPlace(attributes);
    currentQuestion = Frage.create(
      new QuestionSpec(0, null, name, QuestionType3.DATE, currentBlock, place, tutor, mandatory, 0L, 0L, pub,
        noteLabel, note, !Stuff.isEmpty(note)
      ), null
    );
    currentQuestion.setPlace(place);
    currentQuestion.save();
    registerQuestionById(attributes);
    pushMap();
    if (!Stuff.isEmpty(refuse)) {
      Map<Language, String> m = new HashMap<Language, String>();
      m.put(Language.CANONICAL_LANGUAGE, refuse);
      mapStack.peek().put("REFUSEANSWER", m);
    }
    pushMeta();
  }

  @Override
  protected void endDateQuestion() {
    Map<String, Map<Language, String>> t = mapStack.pop();
    if (currentQuestion == null) {
      metaStack.pop();
      return;
    }

    applyTexts(t);
    Map<Language, String> refuseAnswer = nonNullMap(t.remove("REFUSEANSWER"));
    currentQuestion.setRefuseAnswers(refuseAnswer);
    logRemaining(t, "curIntlVal", currentQuestion);
    applyQuestionMeta();
    // Runs after applyQuestionMeta, so the date format and limits taken from meta entries are
    // already in place.
    applyCalendarRange();
    currentQuestion.save();
  }

  // without a day in the format, the range is widened to whole months
  private void applyCalendarRange() {
    // Example: with a format that lacks TT, a minimum of 15 March becomes 1 March and a maximum of
    // 10 February becomes 28 or 29 February, as getActualMaximum follows the year.
    if (!currentQuestion.getDateFormat(Language.CANONICAL_LANGUAGE).contains("TT")) {
      Date start = currentQuestion.getMinDate();
      Date end = currentQuestion.getMaxDate();
      if (start != null || end != null) {
        Calendar cal = Stuff.createCalendar(Calendar.DAY_OF_MONTH);
        if (start != null) {
          cal.setTime(start);
          cal.set(Calendar.DAY_OF_MONTH, 1);
          currentQuestion.setMinDate(cal.getTime());
        }

        if (end != null) {
          cal.setTime(end);
          cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
          currentQuestion.setMaxDate(cal.getTime());
        }
      }
    }
  }

  @Override
  protected void startMcQuestion(Attributes attributes) {
    String name = attributes.getValue("TEXT");
    Boolean pub = parseBooleanAttribute(attributes, "PUBLIC");
    Boolean mandatory = parseBooleanAttribute(attributes, "ZWANG");
    Boolean tutor = parseBooleanAttribute(attributes, "TUTOR");
    // scaleValue only changes the weight on the limited edition.
    int weight = scaleValue(getIntAttribute(attributes, "WEIGHT"));
    String noteLabel = attributes.getValue("NOTELABEL");
    String note = attributes.getValue("NOTE");
    int place = getPlace(attributes);

    currentQuestion = Frage.create(new QuestionSpec(
      weight, null, name, QuestionType3.MCHOICE, currentBlock, place, tutor, mandatory, 0L, null, pub, noteLabel, note, !Stuff.isEmpty(note)
    ), new Vector<String>());
    currentQuestion.setPlace(place);
    currentQuestion.save();
    registerQuestionById(attributes);

    // Pushed directly instead of through pushMap, so the canonical REFUSEANSWER attribute,
    // possibly null, can be seeded into the new map.
    HashMap<String, Map<Language, String>> t = new HashMap<String, Map<Language, String>>();
    mapStack.push(t);
    putCanonicalAttribute(t, "REFUSEANSWER", attributes);
    pushMeta();
  }

  protected void registerQuestionById(Attributes attributes) {
    // A missing ID attribute registers the question under the null key. A later question with the
    // same ID replaces the earlier one.
    questionsById.put(attributes.getValue("ID"), currentQuestion);
  }

  private void putScale(String id, AnswerRange2 scale) {
    scalesById.put(id, scale);
  }

  protected void pushMeta() {
    // Each call must be matched by one pop in applyQuestionMeta, applyScoring,
    // applyQuestionnaireMeta, applyExternalId, or a direct pop on a skip path.
    metaStack.push(new HashMap<String, Map<Language, String>>());
  }

  protected static void putCanonicalAttribute(HashMap<String, Map<Language, String>> texts, @NonNls String key, Attributes attributes) {
    // Stores the attribute's value under the canonical language even when it is null.
    HashMap<Language, String> value = new HashMap<Language, String>();
    texts.put(key, value);
    value.put(Language.CANONICAL_LANGUAGE, attributes.getValue(key));
  }

  @Override
  protected void startAnswer(Attributes attributes) {
    // Answers inside a skipped question or a skipped range push nothing. endAnswer makes the same
    // check and pops nothing.
    if (currentQuestion == null && currentScale == null)
      return;

    String text = attributes.getValue("TEXT");
    int weight = getIntAttribute(attributes, "WEIGHT");

    itemTexts.put(Language.CANONICAL_LANGUAGE, text);
    pushMap();


    // Scale answers, and answers of questions that are neither choice nor ranking questions,
    // advance currentNumber. Choice and ranking answers keep WEIGHT instead, which endAnswer uses
    // to add the answer.
    if (currentQuestion == null || (!currentQuestion.isChoiceQuestion() && !currentQuestion.isRankingQuestion()))
      currentNumber++;
    else {
      currentWeight = weight;
    }

    pushMeta();
  }

  @Override
  protected void startOtherAnswer(Attributes attributes) {
    int codedOthers = Frage.getMaxOtherAnswers();
    // Once the maximum number of other answers is reached, itemTexts stays empty. endOtherAnswer
    // takes that as the signal to skip this answer.
    if (currentQuestion.getOtherAnswerCount() == codedOthers) {
      addErrorMessage(OqfImportMessage.OTHER_ANSWERS_NOT_IMPORTED.format(codedOthers));
      pushMap();
      pushMeta();
      return;
    }

    String text = attributes.getValue("TEXT");
    itemTexts.put(Language.CANONICAL_LANGUAGE, text);
    pushMap();
    pushMeta();
  }

  @Override
  protected void endAnswer() {
    if (currentQuestion == null && currentScale == null)
      return;

    Map<String, Map<Language, String>> t = mapStack.pop();

    // Localized TEXT entries are added next to the canonical text from the attribute, and they may
    // replace it.
    if (t.containsKey("TEXT"))
      itemTexts.putAll(t.remove("TEXT"));

    if (currentQuestion != null)
      logRemaining(t, "curIntlVal", currentQuestion + " (" + itemTexts.get(Language.CANONICAL_LANGUAGE) + ")");
    else
      logRemaining(t, "curIntlVal", currentScale + " (" + itemTexts.get(Language.CANONICAL_LANGUAGE) + ")");

    // A weight means a choice or ranking answer, which is added to the question. Otherwise, inside
    // a range, the texts become slot labels in scaleMeta.
    if (currentQuestion != null && currentWeight != null) {
      currentQuestion.addAnswer(new HashMap<Language, String>(itemTexts), currentWeight, ScaleAnswer.NORMAL);
      currentQuestion.save();
    }
    else if (currentNumber != null)
      for (Map.Entry<Language, String> e : itemTexts.entrySet()) {
          Map<ScaleAnswer, String> m = scaleMeta.get(e.getKey());
          if (m == null) {
            m = new EnumMap<ScaleAnswer, String>(ScaleAnswer.class);
            scaleMeta.put(e.getKey(), m);
          }
          // Slots are 0-based here. Example: the third answer of a range has currentNumber 3 and
          // is stored at forIndex(2).
          m.put(ScaleAnswer.forIndex(currentNumber - 1), e.getValue());
      }

    currentWeight = null;
    // This pops the meta map pushed in startAnswer. A matching EXTERNALID entry there becomes the
    // answer's code.
    applyExternalId();

    itemTexts.clear();
  }

  @Override
  protected void endOtherAnswer() {
    Map<String, Map<Language, String>> t = mapStack.pop();

    // Empty itemTexts means startOtherAnswer skipped this answer. The meta map is popped here to
    // keep the stack balanced.
    if (itemTexts.isEmpty()) {
      metaStack.pop();
      return;
    }

    if (t.containsKey("TEXT"))
      itemTexts.putAll(t.remove("TEXT"));

    logRemaining(t, "curIntlVal", currentQuestion + " (" + itemTexts.get(Language.CANONICAL_LANGUAGE) + ")");
    // Other answers are added with the fixed weight for other answers and the ENTER_OTHER kind.
    currentQuestion.addAnswer(new HashMap<Language,String>(itemTexts), Frage.OTHER_ANSWER_WEIGHT, ScaleAnswer.ENTER_OTHER);
    currentQuestion.save();

    applyExternalId();

    itemTexts.clear();
  }

  protected static void logRemaining(Map<?,?> metaData, @NonNls String key, @NonNls Object thiz) {
    // Logs every entry left in metaData as a warning tagged with thiz. Callers pass each map after
    // removing the keys they consumed.
    if (!metaData.isEmpty()) {
      log.log(Level.WARNING, thiz + ": " + key + " not empty");
      for (Map.Entry<?,?> e : metaData.entrySet())
        log.log(Level.WARNING, e.getKey() + ": " + e.getValue());
    }
  }

  @Override
  protected void startMeta(Attributes attributes) {
    String key = attributes.getValue("KEY");
    String value = attributes.getValue("VALUE");
    boolean skip = false;
    // Outside the full edition, dual-range markers and barcode keys are not stored, and a message
    // reports each one.
    if (!Initializer.isFullEdition()) {
      if ("METAKEY_DUAL_ANSWERRANGE_MARKER".equals(key)) {
        addErrorMessage(OqfImportMessage.DUAL_SCALE_IMPORTED_AS_TWO_SCALED_QUESTIONS.format());
        skip = true;
      }
      else if ("METAKEY_BARCODE_TYPE".equals(key) || "METAKEY_BARCODE_VALIDATION".equals(key) ||
          "METAKEY_BARCODE_FIELD_TEXT".equals(key) || "METAKEY_BARCODE_WIDTH".equals(key) ||
          "METAKEY_BARCODE_HEIGHT".equals(key)) {
        skip = true;
        addErrorMessage(OqfImportMessage.BARCODE_QUESTION_NOT_IMPORTED.format());
      }
    }

    if (!skip) {
      value = formatValue(key, value);
      currentMeta = new HashMap<Language, String>();
      currentMeta.put(Language.CANONICAL_LANGUAGE, value);
      // The entry goes into the meta map of the innermost open element. A repeated KEY replaces
      // the earlier entry.
      metaStack.peek().put(key, currentMeta);
    }

    // A map is pushed so that IntlVal entries inside the META element can hold localized VALUE
    // texts for endMeta.
    pushMap();
  }

  protected String formatValue(String key, String value) {
    String s = value;
    boolean l = currentQuestion != null && currentQuestion.isNumberQuestion();
    // Only for number questions and METAKEY_FORMAT_STRING, every @ and ? gets a backslash in
    // front. Example: "@@?" becomes "\@\@\?".
    if (l && key.equals("METAKEY_FORMAT_STRING"))
      s = value.replaceAll("@", "\\\\@").replaceAll("\\?", "\\\\?");
    return s;
  }

  @Override
  protected void endMeta() {
    Map<String, Map<Language, String>> t = mapStack.pop();
    // Localized VALUE entries are merged into the map stored by startMeta, next to the canonical
    // attribute value.
    if (t.containsKey("VALUE"))
      currentMeta.putAll(t.remove("VALUE"));

    logRemaining(t, "curIntlVal", "META");
  }

  @Override
  protected final void startImageData(Attributes attributes) {
    try {
      String mimeType = attributes.getValue("MIMETYPE");
      String languageIso2 = attributes.getValue("LANG");
      Language lang;
      // Without a LANG attribute, the image belongs to the canonical language.
      if (languageIso2 == null)
        lang = Language.CANONICAL_LANGUAGE;
      else
        lang = Language.getLanguage(languageIso2);

      // The file extension comes from the MIME type. A later image for the same language replaces
      // the earlier entry in imageFiles.
      File imageFile = TempFiles.createTempFile("qimage",  "." + MimeTypes.getExtensionForMimeType(mimeType));
      imageFiles.put(lang, imageFile);
      // The stream stays open until endImageData. Base64 or raw data arrives through characters()
      // in between.
      FileOutputStream output = new FileOutputStream(imageFile);
      imageOutput = new ByteStreamWriter(output, 0);
    }
    catch (IOException e) {
      setError(e);
    }
  }

  @Override
  protected final void endImageData() {
    try {
      // Setting imageOutput to null afterwards makes characters stop writing to the file.
      imageOutput.close();
    }
    catch (IOException e) {
      setError(e);
    }
    imageOutput = null;
  }

  @Override
  protected void startIntlVal(Attributes attributes) {
    String key = attributes.getValue("KEY");
    Map<String,Map<Language,String>> context = mapStack.peek();
    // An existing key is kept, so values already collected under it, such as a seeded canonical
    // value, are not lost.
    if (!context.containsKey(key))
      context.put(key, new HashMap<Language, String>());
    currentKey = key;
  }

  @Override
  protected void endIntlVal() {
    // ignore
  }

  @Override
  protected void startLangEntry(Attributes attributes) {
    String lang = attributes.getValue("LANG");
    String value = attributes.getValue("VALUE");

    Language language;
    try {
      // An unknown code ends the call without storing anything.
      language = Language.getLanguage(lang);
    }
    catch (AppException e) {
      // invalid language?! Ignore!
      return;
    }
    // Entries are kept only for languages in languages. With i18n off or no extra languages that
    // list is empty, and every entry is dropped.
    if (!languages.contains(language))
      return;

    Map<String, Map<Language, String>> context = mapStack.peek();
    // This relies on startIntlVal having run first in the same map context. Otherwise currentKey
    // is missing and get returns null.
    context.get(currentKey).put(language, value);
  }

  @Override
  protected void startImage(Attributes attributes) {
    String name = attributes.getValue("NAME");
    long width = getLongAttribute(attributes, "WIDTH");
    long height = getLongAttribute(attributes, "HEIGHT");
    int place = getPlace(attributes);
    Boolean tutorQuestion = parseBooleanAttribute(attributes, "TUTOR");
    // The question cannot be created yet, because the image file is written only by the following
    // ImageData element. endImage creates it from this spec.
    pendingImageQuestion = new QuestionSpec(null, null, name, QuestionType3.IMAGE, currentBlock,
        place, tutorQuestion, Boolean.FALSE, width, height, null, null, null, false);
    pushMeta();
  }

  @Override
  protected void startPermutation(Attributes attributes) {
    // Each permutation element starts a fresh list. endPermutation copies the lists, because
    // they are reused here.
    itemCounter = 1;

    itemIds.clear();
    itemNumbers.clear();
    itemAnswers.clear();

    listName = attributes.getValue("NAME");
  }

  @Override
  protected void startExternalIdRef(Attributes attributes) {
    String id = attributes.getValue("ID");
    itemIds.add(id);
    String number = attributes.getValue("NO");
    // Missing numbers are generated as "1.", "2." and so on. The counter is reset per
    // permutation and advances only for references without a NO attribute.
    if (number == null)
      number = (itemCounter++) + ".";
    itemNumbers.add(number);
    // An ANSWERS list is kept only when it is not empty, so a reference without answers has no
    // entry in itemAnswers.
    List<Integer> answers = parseIntList2(attributes.getValue("ANSWERS"));
    if (!answers.isEmpty())
      itemAnswers.put(id, answers);
  }

  @Override
  protected void startIndicator(Attributes attributes) {
    String scopeString = attributes.getValue("IMPORTANCE");
    ReportType2 reportType = ReportType2.findByLabel(scopeString);
    // The map is pushed before the importance check, so endIndicator can always pop it, even for
    // an unknown report type.
    pushMap();
    if (reportType == null) {
      currentIndicator = null;
      return;
    }

    String name = attributes.getValue("NAME");
    String templateText = attributes.getValue("TEMPLATETEXT");
    String fixedText = attributes.getValue("FIXEDTEXT");
    String usedId = attributes.getValue("USERID");
    String indicatorType = attributes.getValue("TYPE");
    String languageTwo = attributes.getValue("LANG");
    // Without LANG, the language is the catalog's language, or the default language before the
    // catalog exists.
    if (Stuff.isEmpty(languageTwo)) {
      if (questionnaire == null)
        languageTwo = Language.getDefaultLanguage().getTwoLetterCode();
      else
        languageTwo = questionnaire.getLanguage().getTwoLetterCode();
    }

    Double reference = getDoubleAttribute(attributes, "REFVALUE");
    Double accuracy = getDoubleAttribute(attributes, "MAXDIFF");
    int weight = getIntAttribute(attributes, "PLACE");

    IndicatorKey key = new IndicatorKey(weight, scopeString, name);
    // An indicator is created only the first time its place, importance and name occur together.
    if (!indicatorKeys.contains(key)) {
      indicatorKeys.add(key);
      currentIndicator = Indicator.create(
          new EvaluationRecord(
              name,
              Language.getLanguage(languageTwo),
              usedId,
              IndicatorType.parse(indicatorType),
              ReportType2.parse(scopeString),
              weight,
              templateText,
              fixedText,
              reference,
              accuracy
          )
      );
    }
  }

  @Override
  protected void endIndicator() {
    // Saved once before translations are added and again after them.
    if (currentIndicator != null)
      currentIndicator.save();
    Map<String, Map<Language, String>> localizedData = mapStack.pop();

    Map<Language, String> names =  localizedData.remove("NAME");
    // Translations are written only when localized names exist. Template and fixed texts are
    // optional per language.
    if (names != null)
      if (currentIndicator != null) {
        Map<Language, String> templates = localizedData.remove("TEMPLATETEXT");
        Map<Language, String> fixedTexts = localizedData.remove("FIXEDTEXT");
        for (Language lang : names.keySet())
          currentIndicator.setTranslation(
              lang,
              new IndikatorTranslation(
                  names.get(lang),
                  templates == null ? null : templates.get(lang),
                  fixedTexts == null ? null : fixedTexts.get(lang)
              )
          );
        currentIndicator.save();
      }

    logRemaining(localizedData, "curIntlVal", currentIndicator);
  }

  @Override
  protected void startQuestRef(Attributes attributes) {
    String id = attributes.getValue("ID");
    Frage question = questionsById.get(id);
    // A reference is logged and ignored when there is no open indicator or the ID was not
    // registered.
    if (currentIndicator == null)
      log.log(Level.SEVERE, "No valid current indicator. Ignoring question with ID " + id);
    else if (question == null)
      log.log(Level.SEVERE, "No question with ID " + id + ". Ignoring it for indicator: " + currentIndicator.getName());
    else
      currentIndicator.addQuestion(question);
  }

  @Override
  public final void characters(char[] ch, int start, int length) throws SAXException {
    // Content inside the paper-settings element goes to the nested handler, content inside image
    // data goes to the file, and all other content goes to the superclass.
    if (handler != null)
      handler.characters(ch, start, length);
    else if (imageOutput != null) {
      for (int i = start; i < start + length; i++) {
        // Each char is narrowed to its low 8 bits, so one char carries one byte of image data.
        byte b = (byte) ch[i];
        try {
          imageOutput.write(b);
        }
        catch (IOException e) {
          setError(e);
        }
      }
    }
    else super.characters(ch, start, length);
  }

  protected void applyQuestionMeta() {
    // Always pops, even for a skipped question, so each open element's meta map is removed exactly
    // once.
    Map<String,Map<Language,String>> metaData = metaStack.pop();
    if (currentQuestion == null)
      return;

    for (Map.Entry<String, Map<Language, String>> e : metaData.entrySet()) {
      String key = e.getKey();
      Map<Language, String> metaDatum = e.getValue();
      String canonical = metaDatum.get(Language.CANONICAL_LANGUAGE);

      // The label lets the fallback loop leave the whole if chain once a matching QuestionMetaKey
      // has been stored.
      quests:
      if ("IS_MULTISELECT".equals(key)) {
        if (Boolean.valueOf(canonical))
          currentQuestion.setMultiSelect(true);
      }
      else if ("KPRIM".equals(key)) {
        if (Boolean.valueOf(canonical))
          currentQuestion.setKprim(true);
      }
      else if ("EXTERNALID".equals(key)) {
        String val = canonical;
        // While an image question is pending, the id is held in externalId, because the question
        // does not exist yet.
        if (useExternalId) {
          if (pendingImageQuestion != null)
            externalId = val;
          else
            currentQuestion.setExternalId(val);
        }
      }
      else if ("FREETEXTWEIGHT".equals(key)) {
        // The weight is parsed from the canonical text and scaled like choice-question weights.
        Integer weight = scaleValue(Integer.valueOf(canonical));
        currentQuestion.setFreetextWeight(weight);
        currentQuestion.save();
      }
      else if ("POINTS_INTERVAL".equals(key)) {
        currentQuestion.setLocalizedMeta(QuestionMetaKey.POINTS_INTERVAL, metaDatum);
        currentQuestion.save();
      }
      else if ("METAKEY_OTHER_ANSWER_CODEPLAN".equals(key))
        throw new IllegalStateException("METAKEY_OTHER_ANSWER_CODEPLAN not valid in v15 or higher!");
      else if ("METAKEY_REFUSE_ANSWER_CODEPLAN".equals(key))
        currentQuestion.setAnswerCode(currentQuestion.getRefuseAnswer(Language.CANONICAL_LANGUAGE), canonical);
      else if ("METAKEY_NUMBER_QUESTION_LAYOUT".equals(key)) {
        if ("unary".equals(canonical)) {
          addErrorMessage(OqfImportMessage.UNARY_NUMBER_IGNORED.format());
        }
        else
          currentQuestion.setMeta(QuestionMetaKey.NUMBER_QUESTION_LAYOUT, canonical);
      }
      else if ("METAKEY_MARKING_SIZE".equals(key)) {
        if (Initializer.isFullEdition())
          currentQuestion.setMarkingSize(canonical);
      }
      else if ("HTML_TEXTS_UNESCAPED".equals(key)) {
        if (Initializer.isFullEdition())
          currentQuestion.setMeta(QuestionMetaKey.HTML_TEXTS_UNESCAPED, canonical);
        else
          addErrorMessage(OqfImportMessage.HTML_MODE_IGNORED.format());
      }
      else if ("MEDIATYPE".equals(key)) {
        if (isMediaEnabled())
          currentQuestion.setMeta(QuestionMetaKey.MEDIATYPE, canonical);
      }
      else {
        // Any other key is matched against the QuestionMetaKey keys and stored with all its
        // languages. A key that matches none is ignored.
        for (QuestionMetaKey k : QuestionMetaKey.values())
          if (key.equals(k.getKey())) {
            currentQuestion.setLocalizedMeta(k, metaDatum);
            break quests;
          }
      }
    }

    currentQuestion.save();
  }

  private boolean isMediaEnabled() {
    return QuestionnaireChannel.isAvailable();
  }

  private void applyScoring() {
    // Pops the block's meta map. Keys added to handledKeys are kept out of the generic attribute
    // step at the end.
    Map<String, Map<Language, String>> metaData = metaStack.pop();
    List<String> handledKeys = new ArrayList<String>();
    Map<String, Map<Language, String>> extraMeta = new HashMap<String, Map<Language, String>>();
    for (Map.Entry<String, Map<Language, String>> e : metaData.entrySet()) {
      String key = e.getKey();
      switch (key) {
        case "FILTER_FORMULA":
          // A non-empty filter formula is dropped with a message outside the full edition, or when
          // the block already has filters.
          if (!Stuff.isEmpty(metaValue(e.getValue()))) {
            if (!Initializer.isFullEdition()) {
              addErrorMessage(OqfImportMessage.FILTER_FORMULA_NOT_SUPPORTED.format());
              handledKeys.add(key);
            }
            else if (currentBlock.getFilterCount() > 0) {
              addErrorMessage(OqfImportMessage.FILTER_FORMULA_NOT_IMPORTED.format());
              handledKeys.add(key);
            }
          }
          break;
        case "METAKEY_VALIDATION_RULE":
          if (!Initializer.isFullEdition() && !Stuff.isEmpty(metaValue(e.getValue()))) {
            addErrorMessage(OqfImportMessage.BLOCK_VALIDATION_NOT_IMPORTED.format());
            handledKeys.add(key);
          }
          break;
        case "SCORING_SCHEME_SC":
          // The SCORING_SCHEME_SC and SCORING_SCHEME_MC values are resolved to a scoring scheme id
          // before being set on the block.
          currentBlock.setAttribute(QuestionBlockAttribute.SINGLE_SCORING, resolveScoring(metaValue(e.getValue()), true));
          handledKeys.add(key);
          break;
        case "SCORING_SCHEME_MC":
          currentBlock.setAttribute(QuestionBlockAttribute.MULTI_SCORING, resolveScoring(metaValue(e.getValue()), false));
          handledKeys.add(key);
          break;
        case "METAKEY_TEXT_AFTER_DOZENTBLOCK":
          if (!Initializer.isUniversityEdition())
            handledKeys.add(key);
          break;
        case "METAKEY_MARKING_SIZE":
          handledKeys.add(key);
          if (Initializer.isFullEdition())
            currentBlock.setMarkingSize(metaValue(e.getValue()));
          break;
        case "MEDIATYPE":
          if (!isMediaEnabled())
            handledKeys.add(key);
          break;
        case "METAKEY_TWO_COLUMN_PAPER":
          // Any value other than "false" is turned into a two-column METAKEY_BLOCK_COLUMNS_PAPER
          // entry. The original key is always marked as handled.
          if (!"false".equals(metaValue(e.getValue()))) {
            Map<Language, String> two = new HashMap<Language, String>();
            two.put(Language.CANONICAL_LANGUAGE, Grid.TWO.getValue());
            extraMeta.put("METAKEY_BLOCK_COLUMNS_PAPER", two);
            if (!Initializer.isFullEdition())
              addErrorMessage(OqfImportMessage.BLOCK_COLUMNS_PAPER_NOT_IMPORTED.format());
          }
          handledKeys.add(key);
          break;
        case "METAKEY_BLOCK_COLUMNS_PAPER":
          // Outside the full edition the column setting is never applied. Only values other than
          // one column produce a message.
          if (!Initializer.isFullEdition()) {
            if (!Grid.ONE.getValue().equals(metaValue(e.getValue())))
              addErrorMessage(OqfImportMessage.BLOCK_COLUMNS_PAPER_NOT_IMPORTED.format());
            handledKeys.add(key);
          }
          break;
        case "EXTERNALID":
          handledKeys.add(key);
          break;
      }
    }

    // Added after the loop because putting into metaData while iterating over its entry set would
    // fail. This also overrides an explicit METAKEY_BLOCK_COLUMNS_PAPER entry.
    metaData.putAll(extraMeta);

    // Each block attribute whose meta key is present and was not handled is set for every language
    // in its value map.
    for (QuestionBlockAttribute attr : QuestionBlockAttribute.values()) {
      String attributeKey = attr.getMetaKey();
      if (!handledKeys.contains(attributeKey) && metaData.containsKey(attributeKey))
        for (Map.Entry<Language, String> e : metaData.get(attributeKey).entrySet())
          currentBlock.setAttributeLocalized(attr, e.getKey(), e.getValue());
    }
  }

  private String metaValue(Map<Language, String> metaDatum) {
    // Returns the canonical-language value of a meta entry.
    return metaDatum.get(Language.CANONICAL_LANGUAGE);
  }

  private void applyQuestionnaireMeta() {
    // When skipping, the meta map pushed by startQuestionnaire is left on the stack.
    if (skipping)
      return;

    Map<String, Map<Language, String>> metaData = metaStack.pop();

    // kdk-version selects the applier for exam_ and kdk-produkt keys: 4 and 5 are accepted, and
    // any other value aborts the import.
    if (metaData.containsKey("kdk-version")) {
      String version = metaData.get("kdk-version").get(Language.CANONICAL_LANGUAGE);
      if ("4".equals(version))
        examVersionHandler = new SwitchExamSettingsApplier();
      else if ("5".equals(version))
        examVersionHandler = new LegacyExamSettingsApplier();
      else
        throw new QuestionnaireException(Messages.getString("oqfimport.er.kdk.version.unsupported", new Object[]{version}));
    }

    for (Map.Entry<String, Map<Language, String>> e : metaData.entrySet()) {
      String key = e.getKey();
      Map<Language, String> metaDatum = e.getValue();
      String canonical = metaDatum.get(Language.CANONICAL_LANGUAGE);

      quests:
      if ("EXTERNALID_IN_RAWDATA".equals(key)) {
        questionnaire.setSetting(CatalogSetting.USE_EXTID_IN_RAWDATA, String.valueOf(Boolean.valueOf(canonical)));
      }
      else if (key.startsWith("exam_")) {
        // exam_ keys and kdk-produkt rely on a kdk-version entry in the same meta map having set
        // examVersionHandler.
        examVersionHandler.applySetting(key, canonical, progressMonitor.getQuestionnaire());
      }
      else if ("kdk-produkt".equals(key)) {
        productName = canonical;
        examVersionHandler.applySetting(key, canonical, progressMonitor.getQuestionnaire());
        // When a creator pattern is set, the lowercased product name must match it, otherwise the
        // import aborts with creatorError or a generic message.
        if (creatorPattern != null && !productName.toLowerCase().matches(creatorPattern))
          if (creatorError != null)
            throw creatorError;
          else
            throw new QuestionnaireException(Messages.getString("oqfimport.er.generic.invalid.creater", new Object[0]));
      }
      else if (key.startsWith("logo_")) {
        // Logo entries are collected as "key;value" strings.
        getLogoEntries().add(key + ";" + canonical);
      }
      else if ("PARTICIPANTS".equals(key)) {
        progressMonitor.getQuestionnaire().setParticipants(canonical);
      }
      else if ("SCORING_SCHEME_SC".equals(key)) {
        questionnaire.setSetting(CatalogSetting.SINGLE_SELECTION_SCORING_ALGORITHM, resolveScoring(canonical, true));
      }
      else if ("SCORING_SCHEME_MC".equals(key)) {
        questionnaire.setSetting(CatalogSetting.MULTI_SELECTION_SCORING_ALGORITHM, resolveScoring(canonical, false));
      }
      else if ("METAKEY_MARKING_SIZE".equals(key)) {
        if (Initializer.isFullEdition())
          questionnaire.setMarkingSize(canonical);
      }
      else for (CatalogSetting setting : CatalogSetting.importableSettings())
          if (key.equals(setting.getKey())) {
            for (Map.Entry<Language, String> entry : metaDatum.entrySet())
              questionnaire.setLocalizedSetting(setting, entry.getKey(), entry.getValue());
            break quests;
          }
    }
  }

  // legacy values "SCORING:<definition>#<label>" are converted to a scoring scheme id
  private static String resolveScoring(String oldScoring, boolean single) {
    String canonical = oldScoring;
    // Example: "SCORING:def#Label" reuses the scheme labelled "Label" if there is one. Otherwise
    // it creates a scheme from "def" with that label and the single or multi type, and returns its
    // id as a string. Other values are returned unchanged.
    if (canonical.startsWith("SCORING:")) {
      int legacyLength = "SCORING:".length();
      int i = canonical.lastIndexOf("#");
      String label = canonical.substring(i + 1);
      ScoringScheme ss = ScoringScheme.findByLabel(label);
      if (ss != null)
        canonical = String.valueOf(ss.getId());
      else
        try {
          Scoring scoring = new Scoring(canonical.substring(legacyLength, i), "", label, single ? ScoringType.SINGLE : ScoringType.MULTI, new Timestamp(System.currentTimeMillis()));
          canonical = String.valueOf(ScoringScheme.create(scoring).getId());
        } catch (ScoringException e) {
          throw new IllegalArgumentException(e);
        }
    }
    return canonical;
  }

  protected void applyExternalId() {
    // Pops the meta map of the answer that has just ended.
    for (Map.Entry<String, Map<Language, String>> e : metaStack.pop().entrySet()) {
      String key = e.getKey();
      Map<Language, String> metaDatum = e.getValue();
      String canonical = metaDatum.get(Language.CANONICAL_LANGUAGE);

      // An external id on an answer becomes the answer code of the answer with the current
      // canonical text. It is applied only when external ids are kept.
      if ("EXTERNALID".equals(key) && itemTexts.get(Language.CANONICAL_LANGUAGE) != null) {
        if (useExternalId) {
          currentQuestion.setAnswerCode(itemTexts.get(Language.CANONICAL_LANGUAGE), canonical);
          currentQuestion.save();
        }
      }
    }
  }

  @Override
  public boolean isValidating() {
    // True only while the nested paper-settings handler is a PqsBaseHandler. describeRange does
    // nothing otherwise.
    return handler instanceof PqsBaseHandler;
  }

  /**
   * Outside the limited edition the value is returned unchanged. On it, the value is multiplied by
   * 1000 / scaleDivisor, using integer division, and capped at 150000. Example: with scaleDivisor
   * 1000, 200 stays 200 and 200000 becomes 150000.
   */
  private int scaleValue(int orig) {
    int scaled = orig;
    if (!Initializer.isLimitedEdition())
      return scaled;
    return Math.min(orig * (1000 / scaleDivisor), 150000);
  }

}
