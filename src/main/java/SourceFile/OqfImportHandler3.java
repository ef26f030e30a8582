package SourceFile;

import static de.talvano.common.Language.CANONICAL_LANGUAGE;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.KlausMain;
import de.talvano.zensus.model.Frage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import org.jetbrains.annotations.NonNls;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Diese Klasse wird von SAX aufgerufen und erzeugt daraus die Fragebogen-Objekte.
 */
public final class OqfImportHandler3 extends AbstractCatalogXmlHandler {
    /**
     * Aktuell zu erstellender Fragenkatalog.
     */
    private FragenkatalogQuestionCatalog questionnaire;
    /**
     * Aktuell zu erstellende Frage.
     */
    private Frage question;
    /**
     * Texte der aktuellen Antwort je Sprache.
     */
    private Map<Language, String> answerTexts = new HashMap<>();
    /**
     * Fragendaten zur aktuellen Grafik.
     */
    private QuestionSpec pendingImage;
    /**
     * Value of the catalog META key kdk-produkt, set in applyQuestionnaireProperties and attached
     * to every permutation block built by endPermutation; stays null if the key is absent.
     */
    private String productName;
    /**
     * IDs für diesen Permutationsbaustein.
     */
    private ArrayList<String> itemIds = new ArrayList<>();
    /**
     * Nummern für diesen Permutationsbaustein.
     */
    private ArrayList<String> itemNumbers = new ArrayList<>();
    /**
     * Name des aktuell zu importierenden Permutationsbausteins.
     */
    private String blockName;
    /**
     * Liste der Permutationsbausteine dieses Fragebogens.
     */
    private List<PairSpec> blocks = new ArrayList<>();
    /**
     * Zuordnung von Permutationsbaustein-Items -> erlaubte Antworten.
     */
    private HashMap<String, List<Integer>> filterAnswers = new HashMap<>();
    /**
     * Fragengrafik in verschiedenen Sprachvarianten
     */
    private Map<Language, File> imageFiles = new HashMap<>();
    /**
     * Serialisierungsziel für Bildbytes.
     */
    private ByteStreamWriter imageOutput;
    /**
     * Stapel der übergeordneten Fragenblöcke.
     */
    private Deque<QuestionBlock3> groupStack = new ArrayDeque<QuestionBlock3>();
    /**
     * Aktuell offener Fragenblock.
     */
    private QuestionBlock3 currentGroup;
    /**
     * Aktuelle externe ID.
     */
    private String externalId;
    /**
     * Automatischer Zähler für Permutationen, die ohne die NO-Attribute
     * gespeichert wurden.
     */
    private int numberCounter = 1;
    /**
     * Antwortoptionen der aktuellen Skalenfrage je Sprache.
     */
    private Map<Language, Map<ScaleAnswer, String>> optionSettings = new HashMap<>();
    /**
     * Name des Fragenbogens
     */
    private String questionnaireName;
    /**
     * allgemeiner Fragenbogentext (NICHT "DESCRIPTION")
     */
    private String questionnaireAbout;
    /**
     * Liste aller Fragen, die zu diesem Fragenbogen gehören. Wird für
     * Filter und Indikatoren benutzt.
     */
    private List<Frage> questions = new LinkedList<>();
    /**
     * meta-Daten für Klausuren
     */
    private ExamVersionHandler kdkMeta;
    /**
     * Aktuell zu erstellende Filterbedingung.
     */
    private ChoiceGroup currentFilter;
    /**
     * Stapel von Filterlisten zu Blöcken - aktueller oben.
     */
    private Deque<List<ChoiceGroup>> filterStack = new ArrayDeque<List<ChoiceGroup>>();
    /**
     * Standardsprache für den Fragenbogen.
     * Bei einsprachigen Fragenbögen ist das die einzige verwendete Sprache.
     */
    private Language defaultLanguage;
    /**
     * Nicht-Standardsprachen, in denen auch Texte gegeben sein können für
     * einige Elemente.
     */
    private List<Language> languages; 
    /**
     * Stack für Sprachen-basierte Textdaten.
     */
    private Deque<Map<String, Map<Language, String>>> textStack =
            new ArrayDeque<Map<String, Map<Language, String>>>();
    /**
     * Aktuell zu behandelnder Text für IntlVal.
     */
    private String currentKey;
    /**
     * Aktuell zu behandelnde Indikatordefinition.
     */
    private Indicator currentMatrix;
    /**
     * Stapel der META-Einträge je Element.
     */
    private Deque<Map<String, Map<Language, String>>> metaStack;    
    /**
     * Language map of the META element being read: startMeta creates it and registers it in the
     * innermost meta scope, and endMeta later merges VALUE translations into the same map object,
     * so the registered entry gains them without being put again.
     */
    private HashMap<Language, String> currentMeta;
    /**
     * Set by startAnswer from WEIGHT only for multiple-choice or ranking questions; a non-null
     * value tells endAnswer to add the answer to the question at this position, and it is reset to
     * null after every answer.
     */
    private Integer textPlace;
    /**
     * 1-based PLACE of an answer to any other question type; endAnswer stores the answer texts
     * under ScaleAnswer.fromIndex(pendingPlace - 1), so PLACE 3 fills index 2, and then resets it
     * to null.
     */
    private Integer pendingPlace;
    /**
     * True when the current scaled question's start tag lacks MINTEXT or MAXTEXT;
     * endScaledQuestion then passes on the per-language option texts collected from answers
     * instead of min/max labels.
     */
    private boolean scaleLabelsMissing;
    /**
     * Divisor used by scaleWeight, 100 unless the questionnaire element carries WEIGHT_FACTOR.
     */
    private int weightFactor = 100;
    
    /**
     * Erzeugt einen neuen Handler fuer OQF v.14.
     * 
     * @param importTask Importauftrag, in dessen Kontext dieses Laden durchgeführt
     * wird.
     */
    public OqfImportHandler3(QuestionnaireImportTask importTask) {
        // The import task goes to the base handler, which supplies the fields used below such as
        // handler, progressMonitor, useExternalId and skipSettings.
        super(importTask);
        // The meta stack must exist before startQuestionnaire pushes the catalog's META scope,
        // which applyQuestionnaireProperties pops when the first block starts.
        metaStack = new ArrayDeque<Map<String, Map<Language, String>>>();       
    }

    /**
     * Returns the catalog's record id once the catalog exists, and null before the first question
     * block has created it.
     */
    @Override
    public Integer getProgressLimit() {
        if (questionnaire != null) {
            return questionnaire.getRecordId();
        } else {
            return null;
        }
    }
    
    /**
     * Stores the parsed paper-settings section on the catalog, and does nothing unless a
     * PqsBaseHandler was set up by startPqs. With no name given, it prompts for a new name while a
     * stored setting of the same name differs in content, and returns null if the user cancels.
     * Otherwise it reuses an identical stored setting or creates a new one, saves the catalog and
     * returns the name read from the file. Example: the file says "A", a different "A" exists, and
     * the user types "B", which is unused, so new settings named "B" are created and "A" is
     * returned.
     */
    @Override
    public String describeRange(Integer revisionId, Integer year, String name) {
        if (!isValidating()) {
            return null;
        }
        Evaluation rev = null;
        // Both ids are optional; a null id leaves its evaluation null, and kind.resolve picks
        // which one to use for the name lookup.
        if (revisionId != null) {
            rev = Evaluation.fromId(revisionId);
        }
        Evaluation errorRev = null;
        if (year != null) {
            errorRev = Evaluation.fromId(year);
        }
        PqsBaseHandler pqs = (PqsBaseHandler) handler;
        String originalName = pqs.getName();
        String newName = name == null ? originalName : name;
        QuestionnaireKind kind = pqs.getQuestionnaireKind();
        Evaluation revToUse = kind.resolve(rev, errorRev);
        PaperSettings2 settings = PaperSettings2.findByName(revToUse, newName, kind);
        if (name == null) {
            try {
                // findDifference returns non-null when the stored setting differs from the parsed
                // one, so the loop ends once the name is unused (settings null) or the stored
                // setting matches.
                while (settings != null && pqs.findDifference(settings) != null) {
                    NameInputDialog dlg = new NameInputDialog("Neuen Namen wählen",
                            "Es gibt bereits eine Einstellung mit dem selben Namen wie der in dieser "
                            + "Datei, die sich inhaltlich von dieser unterscheidet.",
                            "Bitte wählen Sie einen neuen Namen. Wenn Sie diesen Dialog abbrechen, wird " + 
                                 "die Einstellung nicht importiert.",
                            "Neuer Name:",
                            100);
                    dlg.setInputText(newName);
                    dlg.setVisible(true);
                    newName = dlg.getInputText();
                    // A null input text means the dialog was cancelled; settings is set to null to
                    // end the loop, and the check below returns without importing.
                    if (newName != null) {
                        settings = PaperSettings2.findByName(revToUse, newName, kind);
                    } else {
                        settings = null;
                    }
                }
                // Reached with settings null and a non-null name when the chosen name is unused;
                // only the cancelled case returns here.
                if (settings == null && newName == null) {
                    ComponentFactory.showErrorDialog("Da Sie keinen neuen Namen gewählt haben, werden "
                            + "die Papierfragebogeneinstellungen nicht importiert.");
                    return null;
                }
            } catch (IOException ioe) {
                log.log(Level.SEVERE, "While comparing PQS", ioe);
                ComponentFactory.showErrorDialog(
                        "Die Papierfragebogeneinstellungen in dieser Datei konnten "
                        + "aufgrund eines EA-Fehlers nicht importiert werden.");
                return null;
            }
        }
        // No stored setting with this name, or the name is new, so fresh settings are built from
        // the parsed data; an existing match with identical content is reused as is.
        if (settings == null) {
            questionnaire.setPaperSettings(pqs.createSettings(newName, rev, errorRev));
        } else {
            questionnaire.setPaperSettings(settings);
        }
        questionnaire.save();
        // Returns the name from the file even when a different name was chosen above.
        return originalName;
    }

    /**
     * Chooses the paper-settings parser from the VERSION attribute: versions 1 to 4 each map to
     * their own handler, and any other number throws. A second paper-settings element also throws.
     * Once handler is set, characters() forwards all text to it.
     */
    @Override
    protected void startPqs(Attributes attrs) {
        if (handler != null) {
            throw new IllegalStateException("Doppelter Papierfragebogeneinstellungseintrag");
        } else {
            int pqsVersion = getIntAttribute(attrs, "VERSION");
            if (pqsVersion == 1) {
                handler = new QuestionnaireFormatParser(null);
            } else if (pqsVersion == 2) {
                handler = new ReportTemplateHandler(null);
            } else if (pqsVersion == 3) {
                handler = new TitlePageHandler(null);
            } else if (pqsVersion == 4) {
                handler = new ReportFrontPageHandler(null);
            } else {
                throw new IllegalStateException("Unknown PQS-Version: " + pqsVersion);
            }
        }
    }
    
    /**
     * Copies the item lists and the answer map before building the block, because startPermutation
     * clears these shared collections for the next block and a block holding them directly would
     * lose its contents.
     */
    @Override
    protected void endPermutation() {
        ArrayList<String> ids = new ArrayList<String>(itemIds);
        ArrayList<String> numbers = new ArrayList<String>(itemNumbers);
        HashMap<String, List<Integer>> answers = new HashMap<String, List<Integer>>(
                filterAnswers);
        blocks.add(new PairSpec(
                blockName, ids, numbers, answers, productName));
    }
    
    /**
     * Creates the image question once all image data has been written. The canonical-language file
     * is the main image and is resized when Initializer.isKlaus() is true and the file is larger
     * than 512000 bytes. Files for other languages are attached only if they are in the
     * questionnaire's languages. The meta scope pushed by startImage is applied while pendingImage
     * is still set, so an EXTERNALID goes into externalId and is set here.
     */
    @Override
    protected void endImage() {  
        // Looks up the file that startImageData wrote for the canonical language, that is, image
        // data with no LANG attribute.
        File imageFile = imageFiles.get(CANONICAL_LANGUAGE);
        if (Initializer.isKlaus()) {
            if (imageFile.length() > 512000L) {
                File smallerImage = ComponentFactory.resizeImageForDpi(
                        imageFile, 17.0F, 22.0F);
                // A null result from the resize keeps the original file; a different file means
                // the image was actually shrunk, and the user is told so through an error message.
                if (smallerImage != null) {
                    if (!smallerImage.equals(imageFile)) {
                        this.addErrorMessage(OqfImportMessage.IMAGES_SCALED_DOWN.format());
                    }
                    imageFile = smallerImage;
                }
            }
        }
        this.question = Frage.createImage(imageFile, pendingImage);
        for (Entry<Language, File> e : imageFiles.entrySet()) {
            Language lang = e.getKey();
            if (lang.equals(Language.CANONICAL_LANGUAGE)) {
                continue;
            }
            if (languages.contains(lang)) {
                question.setImageFile(lang, e.getValue());
            }
        }
        // Cleared so that the next image starts with no leftover language variants.
        imageFiles.clear();
        // Must run before pendingImage is reset below, because applyQuestionProperties checks
        // pendingImage to defer EXTERNALID into the externalId field.
        applyQuestionProperties();
        if (useExternalId) {
            question.setExternalId(externalId);
        }
        question.save();
        questions.add(question);
        // Reset so that META scopes of later non-image questions set their external id directly
        // again.
        pendingImage = null;        
        externalId = null;
    }

    /**
     * Completes a scaled question by popping its text scope, applying translations and META, and
     * replacing its answer range with one that carries per-language labels. Steps, refuse widths
     * and optimum are copied from the range made in startScaledQuestion. MINTEXT, MAXTEXT,
     * SCALETITLE and REFUSEANSWER are removed from the scope, so warnIfNotEmpty logs only keys
     * left unconsumed.
     */
    @Override
    protected void endScaledQuestion() {  
        Map<String, Map<Language, String>> meta = this.textStack.pop();
        applyTexts(meta);
        Map<Language, String> stepTexts = meta.remove("MINTEXT");
        Map<Language, String> stepEndTexts = meta.remove("MAXTEXT");
        Map<Language, String> scaleTitles = meta.remove("SCALETITLE");
        Map<Language, String> refuseTexts = orEmptyMap(meta.remove("REFUSEANSWER"));
        warnIfNotEmpty(meta, "curIntlVal", question);
        
        applyQuestionProperties();
        
        // Collects every language that has any scale label or refuse text; these languages later
        // receive the coded-histogram flag if the canonical settings hold it.
        Set<Language> refuseLanguages = new HashSet<>();
        if (stepTexts != null) {
            refuseLanguages.addAll(stepTexts.keySet());
        }
        if (stepEndTexts != null) {
            refuseLanguages.addAll(stepEndTexts.keySet());
        }
        if (scaleTitles != null) {
            refuseLanguages.addAll(scaleTitles.keySet());
        }
        refuseLanguages.addAll(refuseTexts.keySet());
        // Refuse translations are merged into optionSettings under REFUSE, creating a map for a
        // language that has none yet.
        for (Entry<Language, String> e : refuseTexts.entrySet()) {
            Map<ScaleAnswer, String> opts = optionSettings.get(e.getKey());
            if (opts == null) {
                opts = new EnumMap<>(ScaleAnswer.class);
                optionSettings.put(e.getKey(), opts);
            }
            opts.put(ScaleAnswer.REFUSE, e.getValue());
        }
        AnswerRange oldRange = question.getScale();
        Integer optMax = oldRange.getSteps();
        Integer refuseWidth = oldRange.getRefuseWidthPaper();
        Integer deRefuseWidth = oldRange.getRefuseWidthOnline();
        Map<Language, Map<ScaleAnswer, String>> otherAnswerSettings = new HashMap<>();
        Map<Language, RangeLabels> optionTexts = new HashMap<>();
        // The scale title of each language starts its RangeLabels as the note; min and max texts
        // are filled in below when both are present.
        if (scaleTitles != null) {
            for (Entry<Language, String> en : scaleTitles.entrySet()) {
                optionTexts.put(en.getKey(), new RangeLabels(null, null, en.getValue()));
            }
        }
        String stepNames = null;
        String stepEndNames = null;
        String scaleNote = oldRange.getTitle(CANONICAL_LANGUAGE);
        // Without min/max labels the scale is described by option texts taken from answers, so
        // each listed language's full option map from optionSettings is passed on.
        if (scaleLabelsMissing) {
            for (Language lang : languages) {
                Map<ScaleAnswer, String> opts = optionSettings.get(lang);
                if (opts != null) {
                    otherAnswerSettings.put(lang, opts);
                }
            }
        } else {
            // Labels are built only when both MINTEXT and MAXTEXT translations exist, and the
            // language set comes from MINTEXT. Example: min {en: "bad"}, max {en: "good"}, title
            // {en: "Quality"} gives RangeLabels("bad", "good", "Quality") for en.
            if (stepTexts != null && stepEndTexts != null) {
                for (Entry<Language, String> en : stepTexts.entrySet()) {
                    Language key = en.getKey();
                    RangeLabels old = optionTexts.get(key);
                    RangeLabels selectedTexts;
                    if (old == null) {
                        selectedTexts = new RangeLabels(
                            en.getValue(), stepEndTexts.get(key), null);
                    } else {
                        selectedTexts = new RangeLabels(
                            en.getValue(), stepEndTexts.get(key), old.getNote());
                    }
                    optionTexts.put(key, selectedTexts);
                }
            }
            // The canonical min and max texts stay those set from the start tag attributes.
            stepNames = oldRange.getMinText(CANONICAL_LANGUAGE);
            stepEndNames = oldRange.getMaxText(CANONICAL_LANGUAGE);

            // With min/max labels present, only the refuse text of each listed language is passed
            // on as an extra answer setting.
            for (Language lang : languages) {
                Map<ScaleAnswer, String> opts = optionSettings.get(lang);
                if (opts == null) {
                    continue;
                }
                if (opts.containsKey(ScaleAnswer.REFUSE)) {
                    Map<ScaleAnswer, String> settings = new EnumMap<>(ScaleAnswer.class);
                    settings.put(ScaleAnswer.REFUSE, opts.get(ScaleAnswer.REFUSE));
                    otherAnswerSettings.put(lang, settings);
                }
            }
        }
        // When the canonical settings carry the coded-histogram flag, each other language in
        // refuseLanguages gets a new map that holds only this flag, put in place of any map
        // already stored for that language.
        Map<ScaleAnswer, String> settings1 = optionSettings.get(CANONICAL_LANGUAGE);
        if (settings1 != null && settings1.containsKey(ScaleAnswer.OPTION_CODED_HISTOGRAM_ANSWERS)) {
            for (Language lang : refuseLanguages) {
                if (lang.equals(CANONICAL_LANGUAGE)) {
                    continue;
                }
                Map<ScaleAnswer, String> settings = new EnumMap<>(ScaleAnswer.class);
        
                String s = settings1.get(ScaleAnswer.OPTION_CODED_HISTOGRAM_ANSWERS);
                settings.put(ScaleAnswer.OPTION_CODED_HISTOGRAM_ANSWERS, s);
                otherAnswerSettings.put(lang, settings);
            }
        }
        // When Initializer.isUnizensusMode() is true, the scale title is dropped from both the
        // canonical range and every language's labels.
        if (Initializer.isUnizensusMode()) {
            scaleNote = null;
            for (RangeLabels rl : optionTexts.values()) {
                rl.setNote(null);
            }
        }            
        Integer minRev = questionnaire.getRecordId();
        AnswerRangeType type;
        // The range type follows the question's polarity-profile state at this point, after META
        // has been applied.
        if (question.hasPolarityProfile()) {
            type = AnswerRangeType.POLARITY;
        } else {
            type = AnswerRangeType.SCALED;
        }
        AnswerRange newRange = createEntry(minRev, type, defaultLanguage, 
                stepNames, stepEndNames, scaleNote, 
                optionTexts, optMax, refuseWidth, deRefuseWidth, oldRange.getOptimum(), 
                optionSettings.get(CANONICAL_LANGUAGE), otherAnswerSettings);
        question.setScale(newRange);
        question.save();
        // The old range is removed only when isLocked() reports true.
        if (oldRange.isLocked()) {
            removeEntry(oldRange);
        }
    }

    /**
     * Gathers the main text (TEXT, or NAME when TEXT is absent), NOTE and NOTELABEL translations
     * into a StringTriple per language and saves them on the current question. Languages come only
     * from the main-text map, so a language that has only a NOTE is dropped. The keys are removed
     * from meta, so callers see only leftovers afterwards. If all three keys are missing, the
     * question is left unchanged.
     */
    private void applyTexts(@NonNls Map<String, Map<Language, String>> meta) {
        Map<Language, String> newTexts = meta.remove("TEXT");
        if (newTexts == null) {
            newTexts = meta.remove("NAME");
        }
        Map<Language, String> newInternalTexts = meta.remove("NOTE");
        Map<Language, String> newCommentLabels = meta.remove("NOTELABEL");
        if (newTexts != null || newInternalTexts != null || newCommentLabels != null) {
            newTexts = orEmptyMap(newTexts);
            newInternalTexts = orEmptyMap(newInternalTexts);
            newCommentLabels = orEmptyMap(newCommentLabels);
            Map<Language, StringTriple> updatedTexts = new HashMap<>();
            for (Entry<Language, String> e : newTexts.entrySet()) {
                Language lang = e.getKey();
                updatedTexts.put(lang, new StringTriple(
                        newTexts.get(lang),
                        newCommentLabels.get(lang),
                        newInternalTexts.get(lang)));
            }
            question.setTexts(updatedTexts);
            question.save();
        }
    }
    
    /**
     * Returns a new mutable HashMap for null, so callers can remove entries from the result
     * without null checks.
     */
    private static Map<Language, String> orEmptyMap(Map<Language, String> map) {
        if (map == null) {
            map = new HashMap<>();
        }
        return map;
    }

    /**
     * Completes a multiple-choice question. A canonical OTHERANSWER value sets the single
     * other-answer value, and each translation becomes a one-element input list. The refuse map is
     * always set, even when empty. Both are set before applyQuestionProperties so that the
     * codeplan META keys can find the other and refuse values. The question is appended to
     * questions only here, after all its answers are known.
     */
    @Override
    protected void endMcQuestion() {
        Map<String, Map<Language, String>> meta = this.textStack.pop();
        applyTexts(meta);

        Map<Language, String> otherAnswer = orEmptyMap(meta.remove("OTHERANSWER")); 
        // The canonical entry comes from the start tag and may hold null when the attribute is
        // missing; in that case no other-answer value is set.
        String val = otherAnswer.remove(CANONICAL_LANGUAGE);
        if (val != null) {
            Map<Language, List<String>> inputs = new HashMap<>();
            for (Language lang : otherAnswer.keySet()) {
                String text = otherAnswer.get(lang);
                if (text != null) {
                    inputs.put(lang, List.of(text));
                }               
            }
            question.setOtherValues(List.of(val), inputs);
        }
        
        Map<Language, String> refuseAnswer = orEmptyMap(meta.remove("REFUSEANSWER"));
        question.setRefuseMap(refuseAnswer);

        warnIfNotEmpty(meta, "curIntlVal", this.question);

        applyQuestionProperties();
        // For K-prime questions whose answers do not already come in +/- pairs, each answer v is
        // replaced by "+v" and "-v". If getAnswerIndex(v) > 0, the codes are 1 for "+v" and 0 for
        // "-v"; otherwise they are 0 and 1. Example: answers A (index 1) and B (index 0) become
        // +A, -A, +B, -B with codes 1, 0, 0, 1, and external ids get the same prefixes.
        if (question.isKPrim()) {
            List<String> values = question.getValues(Language.CANONICAL_LANGUAGE);
            if (isInvalidSelectionList(values)) {
                values = new ArrayList<String>(values);
                List<String> newValues = new ArrayList<String>();
                List<Integer> newCodes = new ArrayList<Integer>();
                List<String> externalIds = new ArrayList<String>();
                for (String val1 : values) {
                    String val2 = question.getAttribute(val1);
                    boolean plus = question.getAnswerIndex(val1) > 0;
                    newValues.add("+" + val1);
                    if (val2 != null) {
                        externalIds.add("+" + val2);
                    } else {
                        externalIds.add(null);
                    }
                    newCodes.add(plus ? 1 : 0);
                    newValues.add("-" + val1);
                    if (val2 != null) {
                        externalIds.add("-" + val2);
                    } else {
                        externalIds.add(null);
                    }
                    newCodes.add(plus ? 0 : 1);
                }
                question.setAnswers(newValues, null, newCodes);
                // externalIds runs parallel to newValues, with null where the original answer had
                // no mapped id.
                for (int idx = 0; idx < newValues.size(); idx++) {
                    String val2 = externalIds.get(idx);
                    if (val2 != null) {
                        question.setAnswerPair(newValues.get(idx), val2);
                    }
                }
            }
        }
        fillMissingAnswers(question);
        questions.add(question);
        question.save();
    }

    /**
     * A list counts as valid only if it has an even length and each pair at positions (0,1), (2,3)
     * and so on has both entries starting with '+' or '-' and the same rest under collated
     * comparison. The two signs are not checked against each other: ["+A", "-A"] and ["+A", "+A"]
     * are valid, while ["+A", "-B"] and any odd-length list are not. An empty list is valid.
     */
    private boolean isInvalidSelectionList(List<String> values) {
        boolean invalid;
        if (values.size()%2 != 0) {
            invalid = true;
        } else {
            invalid = false; // preset
            for (int idx = 0; idx < values.size(); idx += 2) {
                String first = values.get(idx);
                if (first.isEmpty() || (!first.startsWith("+") && !first.startsWith("-"))) {
                    invalid = true;
                    break;
                }
                first = first.substring(1);
                String second = values.get(idx + 1);
                if (second.isEmpty() || (!second.startsWith("+") && !second.startsWith("-"))) {
                    invalid = true;
                    break;
                }
                second = second.substring(1);
                if (!Messages.equalsCollated(first, second)) {
                    invalid = true;
                    break;
                }
            }
        }
        return invalid;
    }

    /**
     * Starts a questionnaire by reading its name, ABOUT text and languages, and by resetting
     * per-questionnaire state. LANGUAGES is read only when the QUESTIONNAIRE_I18N feature is
     * allowed: the first code becomes the default language and the rest become the additional
     * languages, with unknown codes dropped. The DESCRIPTION attribute goes into a new text scope,
     * and a META scope is pushed as well; startQuestionBlock pops both when it creates the
     * catalog.
     */
    @Override
    protected void startQuestionnaire(Attributes attrs) {
        questionnaireName = Stuff.truncate(attrs.getValue("NAME"), 60);
        questionnaireAbout = attrs.getValue("ABOUT");
        String langs = attrs.getValue("LANGUAGES");
        if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            if (!Stuff.isBlank(langs, true)) {
                String[] langSplit = langs.split(",");
                try {
                    // An unknown first code leaves defaultLanguage null, so it falls back to
                    // Language.getDefaultLanguage() below.
                    defaultLanguage = Language.getLanguage(langSplit[0]);
                } catch (AppException ax) {
                    defaultLanguage = null;
                }

                List<Language> newLangs = new ArrayList<>();
                for (int idx = 1; idx < langSplit.length; idx++) {
                    try {
                        newLangs.add(Language.getLanguage(langSplit[idx]));
                    } catch (AppException ax) {
                        // Can't use it
                    }
                }
                // Additional languages are taken only if at least one code was recognized;
                // otherwise the empty list set below applies.
                if (!newLangs.isEmpty()) {
                    languages = newLangs;
                }
            }
        }
        if (defaultLanguage == null) {
            defaultLanguage = Language.getDefaultLanguage();
        }
        if (languages == null) {
            languages = Collections.emptyList();
        }
        blocks.clear();
        questionnaire = null;
        currentGroup = null;
        HashMap<String, Map<Language, String>> meta = new HashMap<>();
        putAttributeText(meta, "DESCRIPTION", attrs);
        textStack.push(meta);
        pushMetaScope();
        // WEIGHT_FACTOR is parsed with Integer.parseInt, so a non-numeric value throws
        // NumberFormatException; without the attribute the current factor stays.
        if (attrs.getValue("WEIGHT_FACTOR") != null) {
            weightFactor = Integer.parseInt(attrs.getValue("WEIGHT_FACTOR"));
        }
    }

    /**
     * Attaches the collected permutation blocks to the catalog. With exactly one block, it sets
     * HAS_CUSTOM_NUMBERING when that block's first id list matches the external ids of all
     * questions in tree order.
     */
    @Override
    protected void endQuestionnaire() {
        for (PairSpec block : blocks) {
            questionnaire.addPairSpec(block);
        }
        if (blocks.size() == 1 && hasCustomNumbering(blocks.get(0))) {
            questionnaire.setOption(CatalogSetting.HAS_CUSTOM_NUMBERING, String.valueOf(true));
        }
        
        // questionnaire.save() stores the indicator placements with the catalog's other modules.
        questionnaire.finish();
        questionnaire.save();
    }
    
    /**
     * Starts the tree walk at the catalog's root block with an iterator over the block's first
     * group of ids.
     */
    private boolean hasCustomNumbering(PairSpec pair) {
        Iterator<String> ids = pair.getFirstGroup().iterator();
        return matchesNumbering(questionnaire.getRootBlock(), ids);
    }

    /**
     * Walks the blocks depth first in child order and checks each question's external id against
     * the next id from the iterator, under collated comparison. It fails if ids run out or differ,
     * and succeeds if every question matched, even when ids remain. Example: root [Q(a), block
     * [Q(b)]] with ids a, b, c gives true, and ids b, a gives false.
     */
    private boolean matchesNumbering(QuestionBlock3 parent, Iterator<String> ids) {
        for (QuestionBlockChild el : parent.getChildren()) {
            if (el.getBlock() != null) {
                if (!matchesNumbering(el.getBlock(), ids)) {
                    return false;
                }
            } else {
                String id = el.getQuestion().getExternalId();
                if (!ids.hasNext() || !Messages.equalsCollated(ids.next(), id)) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * QUESTION is 1-based and is turned into a 0-based index into questions, so QUESTION 1 points
     * at the first question added. The filter stays in currentFilter while FilterAnswer elements
     * add choices.
     */
    @Override
    protected void startFilterQuestion(Attributes attrs) {
        int questionId = getIntAttribute(attrs, "QUESTION") - 1;
        int conj = getIntAttribute(attrs, "FILTERTYPE");
        int skip = getIntAttribute(attrs, "RELATION2NEXT");
        int place = getIntAttribute(attrs, "PLACE");
        currentFilter = new ChoiceGroup(place, questionId, conj, skip);
    }
    
    @Override
    protected void endFilterQuestion() {
        // Adds the filter to the list of the innermost open block, so a filter element needs an
        // enclosing question block.
        filterStack.peekFirst().add(currentFilter);
        currentFilter = null;
    }

    @Override
    protected void startFilterAnswer(Attributes attrs) {
        String text = attrs.getValue("TEXT");
        currentFilter.addChoice(text);
    }

    @Override
    protected void startFilterAnswer2(Attributes attrs) {
        String text = attrs.getValue("TEXT");
        currentFilter.addExcludedChoice(text);
    }
    
    /**
     * On the first block, creates the catalog from the stored name, ABOUT text and the DESCRIPTION
     * scope pushed by startQuestionnaire. It sets the per-language descriptions and then applies
     * catalog-level META. It then opens the new block: the enclosing block goes onto groupStack
     * and becomes the new block's parent. A filter list and a META scope are pushed, and
     * endQuestionBlock pops them.
     */
    @Override
    protected void startQuestionBlock(Attributes attrs) {
        if (questionnaire == null) {
            Map<String, Map<Language, String>> meta = textStack.pop();
            Map<Language, String> descriptions = orEmptyMap(meta.remove("DESCRIPTION"));
            questionnaire = FragenkatalogQuestionCatalog.create(questionnaireName, 
                    defaultLanguage, 
                    progressMonitor.getProject(), 
                    Stuff.normalizeText(descriptions.get(CANONICAL_LANGUAGE)),
                    questionnaireAbout, 0, false);
            for (Language lang : languages) {
                questionnaire.setText(lang, Stuff.normalizeText(descriptions.get(lang)));
            }
            warnIfNotEmpty(meta, "curIntlVal", questionnaire);
            applyQuestionnaireProperties();
            questionnaire.save();
        }
        String name = attrs.getValue("NAME");
        if (Stuff.isEmpty(name)) {
            name = null;
        }
        // Boolean.valueOf gives false for a missing attribute, so RANDOMIZED and TUTOR default to
        // false.
        boolean fragen = Boolean.valueOf(attrs.getValue("RANDOMIZED"));
        boolean tutor = Boolean.valueOf(attrs.getValue("TUTOR"));
        int order = getPlace(attrs);
        if (currentGroup != null) {
            groupStack.push(currentGroup);
        }
        Integer repeatRef = getIntegerAttribute(attrs, "TARGETLAYER");
        // currentGroup is read as the parent argument before it is reassigned, so a top-level
        // block gets a null parent.
        currentGroup = QuestionBlock3.createFromData(new QuestionBlockDescriptor(
                name, currentGroup, order, fragen, tutor, RepeatScope.fromCode(repeatRef), questionnaire));
        filterStack.push(new ArrayList<>());
        pushMetaScope();       
    }

    /**
     * Turns the block's collected filters into filter conditions, applies its META scope, saves it
     * and reopens the parent block. Each filter's code indexes questions; codes at or beyond the
     * current size are skipped. A question that is not a valid filter question throws
     * IllegalArgumentException.
     */
    @Override
    protected void endQuestionBlock() {
        List<ChoiceGroup> filters = filterStack.pop();
        Collections.sort(filters);
        for (ChoiceGroup choiceGroup : filters) {
            int code = choiceGroup.getCode();
            if (code >= questions.size()) {
                continue;
            }
            Frage filterQuestion = questions.get(code);
            if (!filterQuestion.isValidFilterQuestion()) {
                throw new IllegalArgumentException("Question " + filterQuestion + " is no valid filter question.");
            }
            // Allowed choices are the canonical answer values plus any other-answer values and the
            // refuse value. Example: choices ["Yes", "Maybe"] against values ["Yes", "No"] keep
            // only "Yes", and a filter with no remaining choice adds no condition.
            Set<String> validChoices = new HashSet<>(
                    filterQuestion.getValues(Language.CANONICAL_LANGUAGE));
            if (filterQuestion.hasOtherValues()) {
                validChoices.addAll(
                        filterQuestion.getOtherValues(Language.CANONICAL_LANGUAGE));
            }
            if (filterQuestion.hasRefuseValue()) {
                validChoices.add(filterQuestion.getRefuseValue(Language.CANONICAL_LANGUAGE));
            }
            List<String> choices = choiceGroup.getChoices();
            choices.retainAll(validChoices);
            if (!choices.isEmpty()) {
                FilterCondition cond = new FilterCondition(filterQuestion,
                        FilterType.fromValue(choiceGroup.getMinScore()),
                        FilterConjunction.fromValue(choiceGroup.getMaxScore()),
                        choices, null);
                currentGroup.addFilterCondition(cond);
            }
        }        
        applyScoring();
        currentGroup.save();

        // Restores the enclosing block, or null after a top-level block ends.
        if (!groupStack.isEmpty()) {
            currentGroup = groupStack.pop();
        } else {
            currentGroup = null;
        }
    }
    
    /**
     * A heading becomes a SUB_HEADING question that is saved and appended to questions right away.
     * It pushes the text and META scopes that endHeading pops.
     */
    @Override
    protected void startHeading(Attributes attrs) {
        String title = attrs.getValue("NAME");
        Boolean tutor = parseBooleanAttribute(attrs, "TUTOR");
        int order = getPlace(attrs);
        question = Frage.createWithAnswers(new QuestionSpec(null, null, 
                title, QuestionType3.SUB_HEADING, currentGroup, order, tutor, 
                Boolean.FALSE, null, null, null, null, null, false), null);
        question.setOrder(order);
        question.save();
        questions.add(question);
        pushScope();
        pushMetaScope();
    }

    @Override
    protected void endHeading() {
        Map<String, Map<Language, String>> meta = textStack.pop();
        applyTexts(meta);
        warnIfNotEmpty(meta, "curIntlVal", question);
        applyQuestionProperties();
    }

    /**
     * An explanation is saved at once but appended to questions only in endExplanation, which
     * affects the 1-based question indexes used by filters and indicators.
     */
    @Override
    protected void startExplanation(Attributes attrs) {
        String text = attrs.getValue("NAME");
        Boolean tutor = parseBooleanAttribute(attrs, "TUTOR");
        int order = getPlace(attrs);
        question = Frage.createWithAnswers(new QuestionSpec(null, null, text,
                QuestionType3.EXPLANATION, currentGroup, order, tutor, 
                Boolean.FALSE, null, null, null, null, null, false), null);
        question.setOrder(order);
        question.save();
        pushScope();
        pushMetaScope();
    }

    @Override
    protected void endExplanation() {
        Map<String, Map<Language, String>> meta = textStack.pop();
        applyTexts(meta);
        warnIfNotEmpty(meta, "curIntlVal", question);
        applyQuestionProperties();
        questions.add(question);
        question.save();
    }

    /**
     * Starts a scaled question and builds an initial answer range from the attributes;
     * endScaledQuestion later replaces it with one that carries translations. optionSettings is
     * reset with an empty canonical map for answers and refuse texts. A missing MINTEXT or MAXTEXT
     * sets scaleLabelsMissing and uses empty strings for both. WEIGHT is passed without
     * scaleWeight. The question is appended to questions immediately.
     */
    @Override
    protected void startScaledQuestion(Attributes attrs) {
        optionSettings = new HashMap<>();
        optionSettings.put(CANONICAL_LANGUAGE, new EnumMap<ScaleAnswer, String>(ScaleAnswer.class));
        String text = attrs.getValue("TEXT");
        Boolean visibleToStudent = parseBooleanAttribute(attrs, "PUBLIC");
        Boolean required = parseBooleanAttribute(attrs, "ZWANG");
        Boolean tutor = parseBooleanAttribute(attrs, "TUTOR");
        AnswerRangeOptimum optimum = AnswerRangeOptimum.fromId(getIntAttribute(attrs, "OPTIMUM"));
        Integer stepCount = getIntAttribute(attrs, "STEPS");
        Integer refuseWidth = getIntAttribute(attrs, "REFUSEWIDTH");
        Integer deRefuseWidth = getIntAttribute(attrs, "REFUSEWIDTHONLINE");
        String stepNames = attrs.getValue("MINTEXT");
        String stepEndNames = attrs.getValue("MAXTEXT");
        String scaleTitle = attrs.getValue("SCALETITLE");
        if (stepNames == null || stepEndNames == null) {
            scaleLabelsMissing = true;
            stepNames = "";
            stepEndNames = "";
        } else {
            scaleLabelsMissing = false;
        }
        Integer weight = getIntAttribute(attrs, "WEIGHT");
        String refuseText = attrs.getValue("REFUSEANSWER");
        String commentLabel = attrs.getValue("NOTELABEL");
        String internalText = attrs.getValue("NOTE");
        int order = getPlace(attrs);
        // The refuse text and the coded-histogram flag go into both the canonical optionSettings,
        // which feed the final range, and extraSettings, which feed the initial range.
        Map<ScaleAnswer, String> extraSettings = new EnumMap<ScaleAnswer, String>(ScaleAnswer.class);
        if (!Stuff.isEmpty(refuseText)) {
            optionSettings.get(CANONICAL_LANGUAGE).put(ScaleAnswer.REFUSE, refuseText);
            extraSettings.put(ScaleAnswer.REFUSE, refuseText);
        }
        if (parseBooleanAttribute(attrs, "ANSWERCODING")) {
            optionSettings.get(CANONICAL_LANGUAGE).put(ScaleAnswer.OPTION_CODED_HISTOGRAM_ANSWERS, String.valueOf(true));
            extraSettings.put(ScaleAnswer.OPTION_CODED_HISTOGRAM_ANSWERS, String.valueOf(true));
        }
        // Reads the catalog's record id, so a scaled question is only handled after the first
        // block has created the catalog.
        Integer minRev = questionnaire.getRecordId();
        AnswerRangeType type = AnswerRangeType.SCALED;
        AnswerRange scale = createEntry(minRev, type, defaultLanguage, stepNames, stepEndNames, 
                scaleTitle, stepCount, refuseWidth, 
                deRefuseWidth, optimum, extraSettings);
        question = Frage.createWithAnswers(new QuestionSpec(weight, scale, 
                text, QuestionType3.SCALED, currentGroup, order, tutor, required, 
                null, null, visibleToStudent, 
                commentLabel, internalText, !Stuff.isEmpty(internalText)), null);
        question.setOrder(order);
        question.save();
        questions.add(question);
        pushScope();
        pushMetaScope();
    }

    /**
     * Starts a free-text question whose ROWS attribute sets the answer space. A non-numeric ROWS
     * gives null, and when Initializer.isKlaus() is true, 0 is replaced by the line count of
     * AnswerSpace.NONE. Its weight can come later from the FREETEXTWEIGHT META key.
     */
    @Override
    protected void startFreeQuestion(Attributes attrs) {
        Long rows = null;
        String text = attrs.getValue("TEXT");
        Boolean visibleToStudent = parseBooleanAttribute(attrs, "PUBLIC");
        Boolean required = parseBooleanAttribute(attrs, "ZWANG");
        Boolean tutor = parseBooleanAttribute(attrs, "TUTOR");
        String commentLabel = attrs.getValue("NOTELABEL");
        String internalText = attrs.getValue("NOTE");
        String rowCount = attrs.getValue("ROWS");
        if (rowCount != null) {
            try {
                rows = Long.parseLong(rowCount);
                if (Initializer.isKlaus() && rows == 0) {
                    rows = AnswerSpace.NONE.getLines();
                }
            } catch (NumberFormatException e) {
                rows = null;
            }
        }
        int order = getPlace(attrs);
        question = Frage.createWithAnswers(new QuestionSpec(null, null, 
                text, QuestionType3.FREETEXT, currentGroup, order, tutor, required,
                null, rows, visibleToStudent, commentLabel, internalText, 
                !Stuff.isEmpty(internalText)), null);
        question.setOrder(order);
        question.save();
        questions.add(question);
        pushScope();
        pushMetaScope();
    }

    /**
     * Pushes an empty text scope; each end handler of an element that pushes one pops it to
     * collect the IntlVal translations gathered inside.
     */
    private void pushScope() {
        textStack.push(new HashMap<String, Map<Language, String>>());
    }

    @Override
    protected void endFreeQuestion() {
        Map<String, Map<Language, String>> meta = textStack.pop();
        applyTexts(meta);
        warnIfNotEmpty(meta, "curIntlVal", question);
        applyQuestionProperties();
    }

    /**
     * Ranking and date question elements are rejected with IllegalStateException.
     */
    @Override
    protected void startRankingQuestion(Attributes attrs) {
        throw new IllegalStateException(
                "Ranking question found in Oqf v.14 - this is not possible.");
    }

    @Override
    protected void startDateQuestion(Attributes attrs) {
        throw new IllegalStateException(
                "Date question found in Oqf v.14 - this is not possible.");
    }

    /**
     * Starts a number question with MIN and MAX as its value bounds and weight 0. The canonical
     * refuse text is placed in the new text scope under REFUSEANSWER, so IntlVal translations for
     * that key merge into the same map and endNumberQuestion applies them together.
     */
    @Override
    protected void startNumberQuestion(Attributes attrs) {
        String text = attrs.getValue("TEXT");
        Boolean visibleToStudent = parseBooleanAttribute(attrs, "PUBLIC");
        Boolean required = parseBooleanAttribute(attrs, "ZWANG");
        Boolean tutor = parseBooleanAttribute(attrs, "TUTOR");
        long minValue = getLongAttribute(attrs, "MIN");
        long maxValue = getLongAttribute(attrs, "MAX");
        String commentLabel = attrs.getValue("NOTELABEL");
        String refuseText = attrs.getValue("REFUSEANSWER");
        String internalText = attrs.getValue("NOTE");
        int order = getPlace(attrs);

        question = Frage.createWithAnswers(new QuestionSpec(0, null, text, QuestionType3.NUMBER, currentGroup, 
                order, tutor, required, minValue, maxValue, 
                visibleToStudent, commentLabel, internalText, 
                !Stuff.isEmpty(internalText)), null);
        question.setOrder(order);
        question.save();
        questions.add(question);
        pushScope();
        if (!Stuff.isEmpty(refuseText)) {
            Map<Language, String> refuseTexts = new HashMap<>();
            refuseTexts.put(CANONICAL_LANGUAGE, refuseText);
            textStack.peek().put("REFUSEANSWER", refuseTexts);
        }
        pushMetaScope();
    }

    @Override
    protected void endNumberQuestion() {        
        Map<String, Map<Language, String>> meta = textStack.pop();
        applyTexts(meta);        
        Map<Language, String> refuseAnswer = orEmptyMap(meta.remove("REFUSEANSWER"));
        question.setRefuseMap(refuseAnswer);
        warnIfNotEmpty(meta, "curIntlVal", question);
        applyQuestionProperties();
        question.save();
    }
    
    /**
     * Starts a multiple-choice question with WEIGHT passed through scaleWeight and an empty answer
     * list, which answer elements fill later. The text scope gets canonical REFUSEANSWER and
     * OTHERANSWER entries from the attributes before any translations arrive.
     */
    @Override
    protected void startMcQuestion(Attributes attrs) {
        String text = attrs.getValue("TEXT");
        Boolean visibleToStudent = parseBooleanAttribute(attrs, "PUBLIC");
        Boolean required = parseBooleanAttribute(attrs, "ZWANG");
        Boolean tutor = parseBooleanAttribute(attrs, "TUTOR");
        int weight = scaleWeight(getIntAttribute(attrs, "WEIGHT"));
        String commentLabel = attrs.getValue("NOTELABEL");
        String internalText = attrs.getValue("NOTE");
        int order = getPlace(attrs);

        question = Frage.createWithAnswers(new QuestionSpec(weight, null, 
                text, QuestionType3.MCHOICE, currentGroup, order, tutor, 
                required, 0L, null, visibleToStudent, 
                commentLabel, internalText, !Stuff.isEmpty(internalText)),
                new Vector<String>());
        question.setOrder(order);
        question.save();
        
        HashMap<String, Map<Language, String>> meta = new HashMap<>();
        textStack.push(meta);
        putAttributeText(meta, "REFUSEANSWER", attrs);
        putAttributeText(meta, "OTHERANSWER", attrs);
        pushMetaScope();
    }

    /**
     * Each element start that needs META pushes one scope, and the matching apply method pops it:
     * applyQuestionProperties, applyScoring, applyQuestionnaireProperties or applyExternalId.
     */
    private void pushMetaScope() {
        metaStack.push(new HashMap<String, Map<Language, String>>());
    }

    /**
     * Always creates the key's map with a canonical entry, holding null when the attribute is
     * absent, so later IntlVal entries for the key add to it.
     */
    private static void putAttributeText(
            HashMap<String, Map<Language, String>> meta, @NonNls String key, Attributes attrs) {
        HashMap<Language, String> map = new HashMap<>();
        meta.put(key, map);
        map.put(CANONICAL_LANGUAGE, attrs.getValue(key));
    }

    /**
     * Records the answer's canonical text and decides how endAnswer stores it. For multiple-choice
     * and ranking questions WEIGHT is the position; for other types PLACE selects the scale
     * option. A text scope for translations and a META scope for the answer's external id are
     * pushed.
     */
    @Override
    protected void startAnswer(Attributes attrs) {
        String value = attrs.getValue("TEXT");
        int weight = getIntAttribute(attrs, "WEIGHT");
        answerTexts.put(Language.CANONICAL_LANGUAGE, value);
        pushScope();
        if (question.isMcChoice() || question.isRanking()) {
            textPlace = weight;
        } else {
            pendingPlace = getIntAttribute(attrs, "PLACE");
        }
        pushMetaScope();        
    }

    /**
     * Completes an answer. TEXT translations are merged with the canonical text; multiple-choice
     * and ranking answers are added to the question with all languages. Scale answers go into
     * optionSettings at index PLACE - 1 for each language, and endScaledQuestion reads them from
     * there. Both position fields are then reset, the META scope is popped by applyExternalId
     * while the texts are still present, and the texts are cleared.
     */
    @Override
    protected void endAnswer() {
        Map<String, Map<Language, String>> text = textStack.pop();
        if (text.containsKey("TEXT")) {
            answerTexts.putAll(text.remove("TEXT"));
        }
        warnIfNotEmpty(text, "curIntlVal", 
                question + " (" + answerTexts.get(Language.CANONICAL_LANGUAGE) + ")");
        if (textPlace != null) {
            question.addAnswer(new HashMap<Language, String>(answerTexts), 
                    textPlace, ScaleAnswer.NORMAL);
            question.save();
        } else if (pendingPlace != null) {
            for (Entry<Language, String> e : answerTexts.entrySet()) {
                Map<ScaleAnswer, String> answerSettings = optionSettings.get(e.getKey());
                if (answerSettings == null) {
                    answerSettings = new EnumMap<>(ScaleAnswer.class);
                    optionSettings.put(e.getKey(), answerSettings);
                }
                answerSettings.put(ScaleAnswer.fromIndex(pendingPlace - 1), e.getValue());
            }
        }
        pendingPlace = null;
        textPlace = null;
        applyExternalId();
        answerTexts.clear();
    }

    /**
     * Logs each entry left in a scope after its consumer removed the keys it handles; nothing is
     * thrown.
     */
    private static void warnIfNotEmpty(Map<?, ?> map, @NonNls String name, 
            @NonNls Object owner) {
        if (!map.isEmpty()) {
            log.log(Level.WARNING, owner + ": " + name + " not empty");
            for (Entry<?, ?> en : map.entrySet()) {
                log.log(Level.WARNING, en.getKey() + ": " + en.getValue());
            }
        }
    }

    /**
     * Registers the META entry in the innermost META scope with its canonical VALUE. It also
     * pushes a text scope in which IntlVal elements keyed VALUE collect translations for endMeta.
     */
    @Override
    protected void startMeta(Attributes attrs) {
        String name = attrs.getValue("KEY");
        String text = attrs.getValue("VALUE");
        currentMeta = new HashMap<>();
        currentMeta.put(CANONICAL_LANGUAGE, text);
        metaStack.peek().put(name, currentMeta);
        pushScope();
    }

    @Override
    protected void endMeta() {
        // Merges the VALUE translations into currentMeta, the same map already stored in the META
        // scope.
        Map<String, Map<Language, String>> text = textStack.pop();
        if (text.containsKey("VALUE")) {
            currentMeta.putAll(text.remove("VALUE"));
        }
        warnIfNotEmpty(text, "curIntlVal", "META");
    }

    /**
     * Opens a temp file for one language's image bytes, using the canonical language when LANG is
     * absent and an extension derived from MIMETYPE. Setting imageOutput sends the following
     * character data to this file. An IOException is recorded with setError instead of being
     * thrown.
     */
    @Override
    protected final void startImageData(Attributes attrs) {
        try {
            String mime = attrs.getValue("MIMETYPE");
            String langCode = attrs.getValue("LANG");
            Language lang;
            if (langCode == null) {
                lang = CANONICAL_LANGUAGE;
            } else {
                lang = Language.getLanguage(langCode);
            }
            File target = TempFiles.createTempFile("qimage", "." + MimeTypes.getExtensionForMimeType(mime));
            imageFiles.put(lang, target);
            FileOutputStream out = new FileOutputStream(target);
            imageOutput = new ByteStreamWriter(out, 0);
        } catch (IOException e) {
            setError(e);
        }
    }

    /**
     * Closes the image stream and clears imageOutput so that later character data goes to the base
     * handler again.
     */
    @Override
    protected final void endImageData() {
        try {
            imageOutput.close();
        } catch (IOException e) {
            setError(e);
        }
        imageOutput = null;
    }
    
    /**
     * Makes sure the innermost text scope has a map for KEY without replacing an existing one,
     * which keeps canonical entries already put from attributes. LangEntry elements then write
     * into the map named by currentKey.
     */
    @Override
    protected void startIntlVal(Attributes attrs) {
        String key = attrs.getValue("KEY");
        Map<String, Map<Language, String>> map = textStack.peek();
        if (!map.containsKey(key)) {
            map.put(key, new HashMap<Language, String>());
        }
        currentKey = key;
    }

    @Override
    protected void endIntlVal() {
    }

    /**
     * Adds one translation to the current IntlVal key. Unknown language codes and languages not in
     * the languages list, which holds the LANGUAGES entries after the first, are skipped. A
     * preceding IntlVal in the same scope must have created the key's map.
     */
    @Override
    protected void startLangEntry(Attributes attrs) {
        String lang = attrs.getValue("LANG");
        String text = attrs.getValue("VALUE");
        Language l;
        try {
            l = Language.getLanguage(lang);
        } catch (AppException ax) {
            return;
        }
        if (!languages.contains(l)) {
            return;
        }
        textStack.peek().get(currentKey).put(l, text);
    }

    /**
     * Only the question data is kept here; the image question is created in endImage after its
     * data has been written. Only a META scope is pushed, with no text scope, and endImage pops
     * it.
     */
    @Override
    protected void startImage(Attributes attrs) {
        String name = attrs.getValue("NAME");
        Boolean tutor = parseBooleanAttribute(attrs, "TUTOR");
        long width = getLongAttribute(attrs,"WIDTH");
        long height = getLongAttribute(attrs, "HEIGHT");
        int order = getPlace(attrs);
        pendingImage = new QuestionSpec(null, null, name, 
                QuestionType3.IMAGE, currentGroup, order, tutor, 
                Boolean.FALSE, width, height, null, null, null, false);
        pushMetaScope();
    }

    /**
     * Resets the counter and the shared item collections, which endPermutation copies before the
     * next block reuses them.
     */
    @Override
    protected void startPermutation(Attributes attrs) {
        numberCounter = 1;
        itemIds.clear();
        itemNumbers.clear();
        filterAnswers.clear();
        blockName = attrs.getValue("NAME");
    }
    
    /**
     * Adds one item with its id and number. An item without NO gets the next automatic number:
     * refs without NO, with NO "7" and without NO get "1.", "7" and "2.". Required answers from
     * ANSWERS are stored per id only when the parsed list is not empty, and a repeated id replaces
     * the earlier entry.
     */
    @Override
    protected void startExternalIdRef(Attributes attrs) {
        String id = attrs.getValue("ID");
        itemIds.add(id);
        String number = attrs.getValue("NO");
        if (number == null) {
            // Without NO attribute: number consecutively
            number = numberCounter + ".";
            numberCounter++;
        } 
        itemNumbers.add(number);
        String answersString = attrs.getValue("ANSWERS");
        List<Integer> neededAnswers = 
                parseIntList2(answersString);
        if (!neededAnswers.isEmpty()) {
            filterAnswers.put(id, neededAnswers);
        }
    }

    /**
     * Creates an indicator from the attributes. A missing LANG falls back to the catalog language,
     * or to the default language before the catalog exists. An unknown IMPORTANCE label leaves
     * currentMatrix null and stores nothing, but the text scope is still pushed for endIndicator.
     * QUESTIONINDICES is a 1-based comma list: "1,3" adds questions.get(0) and questions.get(2),
     * so those questions must already be in the list.
     */
    @Override
    protected void startIndicator(Attributes attrs) {
        String name = attrs.getValue("NAME");
        String template = attrs.getValue("TEMPLATETEXT");
        String fixed = attrs.getValue("FIXEDTEXT");
        String userId = attrs.getValue("USERID");
        String typeCode = attrs.getValue("TYPE");
        String reportTypeCode = attrs.getValue("IMPORTANCE");
        String lang = attrs.getValue("LANG");
        Double referenceValue = getDoubleAttribute(attrs, "REFVALUE");
        Double maxDifference = getDoubleAttribute(attrs, "MAXDIFF");
        if (Stuff.isEmpty(lang)) {
            if (questionnaire == null) {
                lang = Language.getDefaultLanguage().getTwoLetterCode();
            } else {
                lang = questionnaire.getLanguage().getTwoLetterCode();
            }
        }
        int place = getIntAttribute(attrs, "PLACE");
        String questionIds = attrs.getValue("QUESTIONINDICES");
        ReportType2 type = ReportType2.findByLabel(reportTypeCode);
        pushScope();
        if (type == null) {
            currentMatrix = null;
        } else {
            currentMatrix = Indicator.fromData(
                    new EvaluationRecord(name, Language.getLanguage(lang), userId,
                    IndicatorType.findByCode(typeCode), type, place, template, 
                    fixed, referenceValue, maxDifference));
            String[] idStrings = questionIds.split(",");
            for (String id : idStrings) {
                int index = Integer.parseInt(id) - 1;
                currentMatrix.addQuestion(questions.get(index));
            }
            currentMatrix.save();
        }
    }

    @Override
    protected void endIndicator() {
        // Sets one translation for each language that has a NAME; TEMPLATETEXT and FIXEDTEXT are
        // optional per language. Nothing is stored when there is no NAME or no indicator.
        Map<String, Map<Language, String>> text = textStack.pop();
        Map<Language, String> name = text.remove("NAME");
        Map<Language, String> template = text.remove("TEMPLATETEXT");
        Map<Language, String> fixed = text.remove("FIXEDTEXT");
        if (name != null && currentMatrix != null) {
            for (Language lang : name.keySet()) {
                currentMatrix.setTranslation(lang, 
                        new IndikatorTranslation(name.get(lang), 
                            template == null ? null : template.get(lang), 
                            fixed == null ? null : fixed.get(lang)));
            }
            currentMatrix.save();
        }
        warnIfNotEmpty(text, "curIntlVal", currentMatrix);
    }

    /**
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    @Override
    public final void characters(char[] ch, int start, int length) throws SAXException {
        // Inside a paper-settings section all text goes to that handler, and image data and base
        // processing are bypassed.
        if (handler != null) {
            handler.characters(ch, start, length);
            return;
        }
        if (imageOutput != null) {
            for (int idx = start; idx < start + length; idx++) {
                // Each char is narrowed to a byte, keeping only its low eight bits, so the image
                // data must carry one byte value per character; write errors are recorded and the
                // loop goes on.
                byte b = (byte) ch[idx];
                try {
                    imageOutput.write(b);
                } catch (IOException e) {
                    setError(e);
                }
            }
        } else {
            super.characters(ch, start, length);
        }
    }

    /**
     * Setzt Eigenschaften für die letzte Frage direkt als Metadaten in der Frage um.
     */
    private void applyQuestionProperties() {
        // Pops the question's META scope and applies each key to the current question, saving
        // after each change. Keys are compared with Messages.equalsCollated. Known keys set flags,
        // external ids, weights, code plans, formats and layout. Any other key is stored under the
        // first QuestionMetaKey with the same meta key, and keys matching none are ignored.
        Map<String, Map<Language, String>> meta = metaStack.pop();
        for (Entry<String, Map<Language,String>> e : meta.entrySet()) {
            String key = e.getKey();
            Map<Language, String> values = e.getValue();
            String de = values.get(CANONICAL_LANGUAGE);
            if (Messages.equalsCollated(key, "IS_MULTISELECT")) {
                if (Boolean.valueOf(de)) {
                    question.setMinValueFlag(true);
                    question.save();
                }
            } else if (Messages.equalsCollated(key, "KPRIM")) {
                if (Boolean.valueOf(de)) {
                    question.setKPrim(true);
                    question.save();
                }
            } else if (Messages.equalsCollated(key, "EXTERNALID")) {
                // The external id is used only when useExternalId is set; for a pending image it
                // is kept in externalId and endImage sets it on the image question.
                external: {
                    String id = de;
                    if (!useExternalId) {
                        break external;
                    }
                    // Bei Grafiken wird die ID erst beim Abschluss der Grafik gesetzt.
                    if (pendingImage != null) {
                        externalId = id;
                        break external;
                    }
                    question.setExternalId(id);
                    question.save();
                }
            } else if (Messages.equalsCollated(key, "FREETEXTWEIGHT")) {
                // Integer.valueOf throws NumberFormatException for a non-numeric weight; the value
                // then goes through scaleWeight like the multiple-choice weights.
                int w = Integer.valueOf(de);
                w = scaleWeight(w);
                question.setWeight(w);
                question.save();
            } else if (Messages.equalsCollated(key, "POINTS_INTERVAL")) {
                question.setAttrMap(QuestionMetaKey.POINTS_INTERVAL, values);
                question.save();
            } else if (Messages.equalsCollated(key, "METAKEY_OTHER_ANSWER_CODEPLAN")) {
                // Pairs the code-plan value with the first canonical other-answer value, which
                // endMcQuestion sets before calling this method.
                question.setAnswerPair(question.getOtherValues(CANONICAL_LANGUAGE).get(0), de);
                question.save();
            } else if (Messages.equalsCollated(key, "METAKEY_REFUSE_ANSWER_CODEPLAN")) {
                question.setAnswerPair(question.getRefuseValue(CANONICAL_LANGUAGE), de);
                question.save();
            } else if (Messages.equalsCollated(key, "METAKEY_FORMAT_STRING")) {
                question.setFormatString(CANONICAL_LANGUAGE, de);
                question.save();
            } else if (Messages.equalsCollated(key, "METAKEY_NUMBER_QUESTION_LAYOUT")) {
                // A "unary" layout is not stored and only produces an import message; any other
                // value is kept as an attribute.
                if ("unary".equals(de)) {
                    // Unäres Layout wird ignoriert.
                    addErrorMessage(OqfImportMessage.UNARY_NUMBER_IGNORED.format());
                } else {
                    question.setAttr(QuestionMetaKey.NUMBER_QUESTION_LAYOUT, de);
                }
                question.save();
            } else {
                for (QuestionMetaKey k : QuestionMetaKey.values()) {
                    if (Messages.equalsCollated(key, k.getMetaKey())) {
                        question.setAttrMap(k, values);
                        question.save();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Setzt Eigenschaften für den letzten Fragenblock direkt als Metadaten im Fragenblock um.
     */
    private void applyScoring() {
        // Pops the block's META scope and applies it to currentGroup. The switch compares keys
        // exactly, unlike the collated comparison used for questions. EXTERNALID is ignored for
        // blocks. Scoring schemes are resolved to rule ids, and other keys are set per language on
        // the first QuestionBlockAttribute with that meta key.
        Map<String, Map<Language, String>> meta = metaStack.pop();
        for (Entry<String, Map<Language, String>> e : meta.entrySet()) {
            String key = e.getKey();
            Map<Language, String> values = e.getValue();
            String de = values.get(CANONICAL_LANGUAGE);
            switch (key) {
                case "EXTERNALID":
                    break;
                case "SCORING_SCHEME_SC":
                    currentGroup.setAttribute(QuestionBlockAttribute.SINGLE_SCORING, 
                            resolveScoringScheme(de, true));
                    break;
                case "SCORING_SCHEME_MC":
                    currentGroup.setAttribute(QuestionBlockAttribute.MULTI_SCORING, 
                            resolveScoringScheme(de, false));
                    break;
                // When Initializer.isQuestorPro() is false, a non-empty validation rule produces a
                // message and is dropped. When it is true, control falls through to default and
                // the rule is stored like any block attribute.
                case "METAKEY_VALIDATION_RULE":
                    if (!Initializer.isQuestorPro()) {
                        if (!Stuff.isEmpty(de)) {
                            addErrorMessage(OqfImportMessage.BLOCK_VALIDATION_NOT_IMPORTED.format());
                        }
                        break;
                    }
                default:
                    for (QuestionBlockAttribute k : QuestionBlockAttribute.values()) {
                        if (Messages.equalsCollated(key, k.getMetaKey())) {
                            for (Entry<Language, String> e1 : values.entrySet()) {
                                currentGroup.setAttribute(k, e1.getKey(), e1.getValue());
                            }
                            break;
                        }
                    }               
            }
        }
    }

    /**
     * Setzt Eigenschaften für den Fragenbogen direkt als Metadaten im Fragebogen um.
     */
    private void applyQuestionnaireProperties() {
        // Applies catalog-level META to the new catalog. With skipSettings set, it returns before
        // popping the META scope. Known keys set catalog options, exam settings through kdkMeta,
        // logo entries, participants and scoring algorithms. Any other key is set per language on
        // the first CatalogSetting whose meta key matches.
        if (skipSettings) {
            return;
        }
        Map<String, Map<Language, String>> meta = metaStack.pop();
        // kdkMeta is created before the loop because exam_ and kdk-produkt keys can come in any
        // HashMap order and are all passed to it.
        if (meta.containsKey("kdk-version") && Messages.equalsCollated("4", meta.get("kdk-version").get(CANONICAL_LANGUAGE))) {
            kdkMeta = new SwitchExamSettingsApplier();
        }
        for (Entry<String, Map<Language, String>> en : meta.entrySet()) {
            String key = en.getKey();
            Map<Language, String> text = en.getValue();
            String de = text.get(CANONICAL_LANGUAGE);
            if (Messages.equalsCollated(key, "EXTERNALID_IN_RAWDATA")) {
                questionnaire.setOption(CatalogSetting.USE_EXTID_IN_RAWDATA, String.valueOf(Boolean.valueOf(de)));
            } else if (key.startsWith("exam_")) {
                kdkMeta.applySetting(key, de, progressMonitor.getProject());
            } else if (Messages.equalsCollated(key, "kdk-produkt")) {
                productName = de;
                kdkMeta.applySetting(key, de, progressMonitor.getProject());
                // The lower-cased product name must match creatorPattern when one is set;
                // otherwise creatorError is thrown if set, else a QuestionnaireException.
                if (creatorPattern != null && !productName.toLowerCase().matches(creatorPattern)) {
                    if (creatorError != null) {
                        throw creatorError;
                    }
                    throw new QuestionnaireException(Messages.getString("oqfimport.er.generic.invalid.creater"));
                }
            } else if (key.startsWith("logo_")) {
                getLogoEntries().add(key + ";" + de);
            } else if (Messages.equalsCollated(key, "PARTICIPANTS")) {
                progressMonitor.getProject().setParticipants(de);
            } else if (Messages.equalsCollated(key, "SCORING_SCHEME_SC")) {
                questionnaire.setOption(CatalogSetting.SINGLE_SELECTION_SCORING_ALGORITHM, resolveScoringScheme(de, true));
            } else if (Messages.equalsCollated(key, "SCORING_SCHEME_MC")) {
                questionnaire.setOption(CatalogSetting.MULTI_SELECTION_SCORING_ALGORITHM, resolveScoringScheme(de, false));
            } else if (Messages.equalsCollated(key, "POINTS_INTERVAL")) { 
                // Takes the first value in the map's iteration order, whatever its language;
                // HUNDREDTH is refused unless KlausMain.isImsProduct() is true.
                String q = text.values().iterator().next();
                if (ExamCourse.valueOf(q) == ExamCourse.HUNDREDTH && !KlausMain.isImsProduct()) {
                    throw new QuestionnaireException(
                            Messages.getString("oqfimport.er.generic.invalid.creater.reason",
                                Messages.getString("oqfimport.er.invalid.points.interval")));
                }
                questionnaire.setOption(CatalogSetting.POINTS_INTERVAL, q);
            } else {
                for (CatalogSetting k : CatalogSetting.listWithMetaKey()) {
                    if (Messages.equalsCollated(key, k.getMetaKey())) {
                        for (Entry<Language, String> e : text.entrySet()) {
                            questionnaire.setSetting(k, e.getKey(), e.getValue());
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Values without the "SCORING:" prefix are returned unchanged as the scheme. With the prefix,
     * the text after the last '#' is the expression, and the value must contain '#' after the
     * prefix. A scheme already known for the expression gives its rule id; otherwise a new single-
     * or multi-choice scheme is registered, named by the text between prefix and '#'. Example:
     * "SCORING:Half#x" looks up expression "x" and registers it as "Half" if it is unknown.
     */
    private static String resolveScoringScheme(String de, boolean singleChoice) {
        String scheme = de;
        if (de.startsWith("SCORING:")) {
            int start = "SCORING:".length();
            int lastIndex = de.lastIndexOf("#");
            String expression = de.substring(lastIndex + 1);
            ScoringScheme s = ScoringScheme.findByExpression(expression);
            if (s != null) {
                scheme = String.valueOf(s.getRuleId());
            } else {
                try {
                    scheme = String.valueOf(ScoringScheme.register(
                            new Scoring(de.substring(start, lastIndex), 
                                "", expression, 
                                singleChoice ? 
                                        ScoringType.SINGLE : ScoringType.MULTI,
                                new Timestamp(System.currentTimeMillis()))).getRuleId());
                } catch (ScoringException sx) {
                    // Registration failures become an unchecked IllegalArgumentException that
                    // carries the ScoringException as cause.
                    throw new IllegalArgumentException(sx);
                }
            }
        }
        return scheme;
    }

    /**
     * Pops the answer's META scope and, when useExternalId is set, pairs the answer's canonical
     * text with the EXTERNALID value; other META keys on answers are ignored.
     */
    private void applyExternalId() {
        Map<String, Map<Language, String>> meta = metaStack.pop();
        for (Entry<String, Map<Language,String>> e : meta.entrySet()) {
            String key = e.getKey();
            String de = e.getValue().get(CANONICAL_LANGUAGE);
            if (Messages.equalsCollated(key, "EXTERNALID")) {
                String text = answerTexts.get(CANONICAL_LANGUAGE);
                if (text != null && useExternalId) {
                    question.setAnswerPair(text, de);
                    question.save();
                }
            }
        }
    }
    
    /**
     * Scales weights only when Initializer.isKlaus() is true, multiplying by the integer quotient
     * 1000 / weightFactor and capping at 150000. With factor 100: w 20 gives 200, and w 20000
     * gives 200000, capped to 150000. Factor 300 gives multiplier 3, and any factor above 1000
     * gives 0.
     */
    private int scaleWeight(int w) {
        if (!Initializer.isKlaus()) {
            return w;
        }
        return Math.min(150000,
                w * (1000 / weightFactor));
    }

    @Override
    public boolean isValidating() {
        // True only after startPqs has created a handler that is a PqsBaseHandler; describeRange
        // depends on this check before casting.
        return handler != null && handler instanceof PqsBaseHandler;
    }

}
