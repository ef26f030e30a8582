package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Erzeugt das QA-XML-Format eines Fragebogens.
 */
public class QuestionnaireXmlWriter extends QuestionnaireWriter {

    private String name;
    private Map<Language, String> description;
    private String about;
    private String languageCodes;
    private boolean includeLanguages;
    private Map<String, String> extraAttributes;

    /**
     * Erzeugt einen XML-anwendungsspezifischen Speicherprozess.
     * @param name Fragebogenname
     * @param description Fragebogenbeschreibung
     * @param about Information über Fragebogenersteller etc.
     * @param mainlang Hauptsprache
     * @param otherlangs weitere Sprachen, falls vorhanden
     * @param isUtf8 ob das LANGUAGES-Attribut geschrieben wird
     * @param root zusätzliche DTD-Definitionen; wenn gesetzt, darf der
     *         Fragebogen ein PQS-Element enthalten
     * @param rootElement zusätzliches Element
     * @param extraAttributes optionale zusätzliche XML-Attribute, die der
     *         Fragebogen-Tag erhalten soll.
     */
    public QuestionnaireXmlWriter(final String name,
                                  final Map<Language, String> description,
                                  final String about,
                                  final Language mainlang,
                                  final Collection<Language> otherlangs,
                                  final boolean isUtf8,
                                  final String root,
                                  final XmlElement rootElement,
                                  final Map<String, String> extraAttributes) {
        this.name = name;
        this.description = description;
        this.about = about;
        // A non-null root both adds an optional PQS child to the QUESTIONNAIRE declaration and
        // appends its text to the DTD.
        this.root = root;
        // This flag only controls whether the LANGUAGES attribute is written on the root node.
        includeLanguages = isUtf8;
        // The extra element given as rootElement is kept in the footer field.
        footer = rootElement;
        // The main language always comes first in the LANGUAGES list, followed by the other
        // languages in the order their collection yields them.
        ArrayList<Language> languages = new ArrayList<Language>();
        languages.add(mainlang);
        if (otherlangs != null) {
            languages.addAll(otherlangs);
        }
        languageCodes = Language.twoLetterCodesString(languages);
        this.extraAttributes = extraAttributes;
    }

    /**
     * Gibt die zu benutzende Version des QA-XML-Formats zurück.
     */
    @Override
    public int getQuestionType() {
        // This value is written as the root VERSION attribute and also as the fixed VERSION value
        // in the DTD, so both always change together.
        return 15;
    }

    /**
     * Speichert eine Multiple-Choice-Frage.
     *
     * @param text der Fragetext
     * @param tutor ob die Frage nur für Tutoren sichtbar ist
     * @param zwang wenn nicht null, ob die Frage nicht übersprungen
     * werden darf
     * @param weight optionales Gewicht
     * @param isScaled ob eine Mehrfachauswahl erlaubt ist
     * @param answers die Antwortmoeglichkeiten als Text
     * @param answerIds externe IDs der Antworten
     * @param answerWeights optionale Gewichte der Antworten
     * @param refuseAnswer Text der Verweigerungsantwort
     * @param freitextText die Alternativantworten, die Freitext erfordern.
     * @param freitextIds Ids der Alternativantworten
     * @param noteLabel Feldname für Freeform-Feld zu jeder Frage
     * @param notePlaceholder zugehörige Verständnis-Hilfe für Freeform-Feld
     * @param place die Position der Frage in der Befragung.
     * @param metaData optionale Metainformationen zu der Frage
     * @param id ID der Frage
     */
    @Override
    public void writeScaleQuestion(Map<Language, String> text, Boolean tutor,
            Boolean zwang, Integer weight, boolean isScaled,
            Map<Language, List<String>> answers, List<String> answerIds,
            List<Integer> answerWeights, Map<Language, String> refuseAnswer,
            Map<Language, List<String>> freitextText,
            List<String> freitextIds, Map<Language, String> noteLabel,
            Map<Language, String> notePlaceholder, int place,
            Map<String, Map<Language, String>> metaData, String id) {
        XmlElement node = new XmlElement();
        node.setTagName("MCQUESTION");
        // IS_MULTISELECT is written only when multiple selection is allowed, as the META entry the
        // importers read; no entry at all means single choice.
        if (isScaled) {
            addMeta(node, "IS_MULTISELECT", Language.buildCanonicalLanguageMap("TRUE"));
        }
        addMetaMap(node, metaData);
        writeCommonAttributes(node, text, tutor, zwang, null, place,
                noteLabel, notePlaceholder);
        // The ID is set after the common attributes. A null id is still passed on to setAttribute.
        node.setAttribute("ID", (Serializable) id);
        addTranslatedAttribute(node, "REFUSEANSWER", refuseAnswer);
        // Regular answers come before the free-text alternatives, matching the DTD order ANSWER*
        // then OTHERANSWER*.
        writeAnswers(node, answers, answerIds, answerWeights);
        writeOtherAnswers(node, freitextText, freitextIds);
        if (null != weight) {
            node.setAttribute("WEIGHT", weight);
        }
        appendNode(node);
    }

    private void writeAnswers(XmlElement questionNode,
            Map<Language, List<String>> answers,
            List<String> answerIds,
            List<Integer> answerWeights) {
        writeAnswerGroup(questionNode, answers, answerIds, answerWeights,
                "ANSWER");
    }

    private void writeOtherAnswers(
            XmlElement questionNode,
            Map<Language, List<String>> texts,
            List<String> ids) {
        // Alternative answers never carry weights, so null is passed for them.
        writeAnswerGroup(questionNode, texts, ids, null,
                "OTHERANSWER");
    }

    protected void writeAnswerGroup(XmlElement questionNode,
            Map<Language, List<String>> answers,
            List<String> answerIds,
            List<Integer> answerWeights, String tagValue) {
        // Null or empty answers write nothing, so a question without options keeps only its own
        // attributes.
        if (answers == null || answers.isEmpty()) {
            return;
        }
        // The canonical-language list decides how many answer elements are written, so the map
        // must contain Language.CANONICAL_LANGUAGE. Every other language's list is read at the
        // same index and must be at least as long as this one.
        List<String> canonicalAnswers = answers.get(Language.CANONICAL_LANGUAGE);
        for (int i = 0; i < canonicalAnswers.size(); ++i) {
            String answerText = canonicalAnswers.get(i);
            XmlElement answerNode = new XmlElement();
            answerNode.setTagName(tagValue);
            answerNode.setAttribute("TEXT", (Serializable) answerText);
            // Weights are read by index without a size check, so a non-null weight list must be at
            // least as long as the canonical answers. Only null entries are skipped.
            if (answerWeights != null) {
                Integer w = answerWeights.get(i);
                if (null != w) {
                    answerNode.setAttribute("WEIGHT", w);
                }
            }
            // IDs, unlike weights, may be shorter than the answers. Answers past the end of the
            // list, or with a null ID, get no EXTERNALID.
            if (answerIds != null && answerIds.size() > i) {
                String id = answerIds.get(i);
                if (id != null) {
                    answerNode.setAttribute("EXTERNALID", (Serializable) id.toString());
                }
            }
            // Holds one LANGENTRY per non-canonical language for this answer. The canonical text
            // is already in the TEXT attribute.
            XmlElement intlVal = new XmlElement();
            intlVal.setTagName("INTLVAL");
            intlVal.setAttribute("KEY", (Serializable) "TEXT");
            boolean needLocalizedNode = false;
            for (Map.Entry<Language, List<String>> e : answers.entrySet()) {
                if (e.getKey().equals(Language.CANONICAL_LANGUAGE)) {
                    continue;  // skip redundant canonical answers
                }
                needLocalizedNode = true;
                XmlElement langNode = new XmlElement();
                langNode.setTagName("LANGENTRY");
                langNode.setAttribute("LANG",
                        (Serializable) e.getKey().getTwoLetterCode());
                langNode.setAttribute("VALUE",
                        (Serializable) e.getValue().get(i));
                intlVal.addChild(langNode);
            }
            // The INTLVAL is attached only if at least one non-canonical language exists, because
            // the DTD requires INTLVAL to have at least one LANGENTRY. For example, with canonical
            // and "en" answers, each ANSWER gets one INTLVAL holding a single LANGENTRY LANG="en".
            if (needLocalizedNode) {
                answerNode.addChild(intlVal);
            }
            questionNode.addChild(answerNode);
        }
    }

    /**
     * Speichert eine Ranking-Frage.
     *
     * @param text der Fragetext
     * @param tutor ob die Frage nur für Tutoren sichtbar ist
     * @param zwang erzwungene Frage (nicht skippbar)
     * @param answers die Antwortmöglichkeiten als Text
     * @param answerIds externe IDs fuer die Antworten
     * @param answerWeights optionale Gewichte der Antworten
     * @param refuseAnswer Text der Verweigerungsantwort
     * @param noteLabel Feldname für Freeform-Feld zu jeder Frage
     * @param notePlaceholder zugehörige Verständnis-Hilfe für Freeform-Feld
     * @param place Position der Frage in der Befragung
     * @param metaData optionale meta-Informationen
     * @param id ID der Frage
     */
    @Override
    public void writeChoiceQuestion(Map<Language, String> text, Boolean tutor,
            Boolean zwang, Map<Language, List<String>> answers, Vector<String> answerIds,
            List<Integer> answerWeights,
            Map<Language, String> refuseAnswer,
            Map<Language, String> noteLabel, Map<Language, String> notePlaceholder,
            int place, Map<String, Map<Language, String>> metaData, String id) {
        XmlElement node = new XmlElement();
        node.setTagName("RANKINGQUESTION");
        addMetaMap(node, metaData);
        writeCommonAttributes(node, text, tutor, zwang, null, place,
                noteLabel, notePlaceholder);
        node.setAttribute("ID", (Serializable) id);
        addTranslatedAttribute(node, "REFUSEANSWER", refuseAnswer);
        // The ranking question reuses the multiple-choice answer writer, so the same length rules
        // for answers and weights apply here.
        writeAnswers(node, answers, answerIds, answerWeights);
        appendNode(node);
    }

    /**
     * Speichert eine Nummernfrage.
     * @param text Fragetext
     * @param tutor ob die Frage nur für Tutoren sichtbar ist
     * @param zwang erzwungene Frage (nicht skippbar)
     * @param min minimaler erlaubter Wert
     * @param refuseAnswers die Antworten, die zur Verweigerung führen.
     * @param max maximal erlaubter Wert
     * @param noteLabel Feldname für Freeform-Feld zu jeder Frage
     * @param notePlaceholder Verständnis-Hilfe zum Freeform-Feld
     * @param place Position der Frage in der Befragung
     * @param metaData optionale metas
     * @param numberQuestionSkala optionaler Antwortbereich (RANGEID)
     * @param id ID der Frage
     * @param externalId optionaler Wert für CATQUEST
     * @param externalScore Wert für CATANSWER, wenn externalId gesetzt ist
     */
    @Override
    public void writeNumberQuestion(Map<Language, String> text, Boolean tutor,
            Boolean zwang, Long min,
            Map<Language, List<String>> refuseAnswers,
            Long max, Map<Language, String> noteLabel,
            Map<Language, String> notePlaceholder,
            int place,
            Map<String, Map<Language, String>> metaData,
            QuestionDefinition numberQuestionSkala,
            String id,
            String externalId,
            Integer externalScore) {
        XmlElement node = new XmlElement();
        node.setTagName("NUMBERQUESTION");
        addMetaMap(node, metaData);
        writeCommonAttributes(node, text, tutor, zwang, null, place, noteLabel, notePlaceholder);
        node.setAttribute("ID", (Serializable) id);
        // Only the first value of each language's refuse-answer list is used, as chosen by
        // firstValues.
        addTranslatedAttribute(node, "REFUSEANSWER",
                firstValues(refuseAnswers));
        // MIN and MAX are set even when null, because the DTD declares both as required.
        node.setAttribute("MIN", min);
        node.setAttribute("MAX", max);
        if (numberQuestionSkala != null) {
            node.setAttribute("RANGEID", (Serializable) numberQuestionSkala.getKey());
        }
        // CATANSWER is written only together with CATQUEST and may itself be null.
        if (externalId != null) {
            node.setAttribute("CATQUEST", (Serializable) externalId);
            node.setAttribute("CATANSWER", externalScore);
        }
        appendNode(node);
    }

    /**
     * Speichert eine Datumsfrage.
     *
     * @param text Fragetext
     * @param tutor ob die Frage nur für Tutoren sichtbar ist
     * @param zwang erzwungene Frage (nicht skippbar)
     * @param refuseAnswers Text der Verweigerungsantwort
     * @param noteLabel Feldname für Freeform-Feld zu jeder Frage
     * @param notePlaceholder Verständnis-Hilfe zum Freeform-Feld
     * @param place Position der Frage in der Befragung
     * @param metaData optionale metas
     * @param id ID der Frage
     */
    @Override
    public void writeTextQuestion(Map<Language, String> text, Boolean tutor,
            Boolean zwang,
            Map<Language, String> refuseAnswers,
            Map<Language, String> noteLabel,
            Map<Language, String> notePlaceholder,
            int place,
            Map<String, Map<Language, String>> metaData,
            String id) {
        XmlElement node = new XmlElement();
        node.setTagName("DATEQUESTION");
        addMetaMap(node, metaData);
        writeCommonAttributes(node, text, tutor, zwang, null, place,
                noteLabel, notePlaceholder);
        node.setAttribute("ID", (Serializable) id);
        addTranslatedAttribute(node, "REFUSEANSWER",
                refuseAnswers);
        appendNode(node);
    }

    /**
     * Speichert einen Antwortbereich (ANSWERRANGE). Ohne Minimal-Text wird
     * für jeden Skalenschritt ein eigenes ANSWER-Element geschrieben.
     *
     * @param questionDefinition die Definition des Antwortbereichs
     */
    @Override
    public void writeAnswerRange(QuestionDefinition questionDefinition) {
        Map<Language, String> minText = questionDefinition.getLabels();
        Map<Language, String> maxText = questionDefinition.getHelpTexts();
        Map<Language, String> description = questionDefinition.getTitles();
        Integer steps = questionDefinition.getPosition();
        String numberCoding = questionDefinition.getDescription();
        boolean aOptions = questionDefinition.isRequired();
        Map<Language, String> refuseText = questionDefinition.getNotes();
        Integer refuseWidthSurvey = questionDefinition.getMinValue();
        Integer refuseWidthOnline = questionDefinition.getMaxValue();
        Map<Language, List<String>> labels = questionDefinition.getOptions();
        XmlElement node = new XmlElement();
        node.setTagName("ANSWERRANGE");
        node.setAttribute("ID", (Serializable) questionDefinition.getKey());
        node.setAttribute("TYP", (Serializable) questionDefinition.getCode());
        node.setAttribute("STEPS", steps);
        node.setAttribute("OPTIMUM", (Serializable) String.valueOf(numberCoding));
        node.setAttribute("ANSWERCODING", (Serializable) String.valueOf(aOptions));
        addTranslatedAttribute(node, "REFUSEANSWER", refuseText);
        if (refuseWidthSurvey != null) {
            node.setAttribute("REFUSEWIDTH", refuseWidthSurvey);
        }
        if (refuseWidthOnline != null) {
            node.setAttribute("REFUSEWIDTHONLINE", refuseWidthOnline);
        }
        if (description != null) {
            addTranslatedAttribute(node, "SCALETITLE", description);
        }
        // MINTEXT and MAXTEXT are written only when a minimum text exists. Otherwise every scale
        // step gets its own ANSWER element built from the option labels.
        if (minText != null) {
            addTranslatedAttribute(node, "MINTEXT", minText);
            addTranslatedAttribute(node, "MAXTEXT", maxText);
        } else {
            // The per-step texts are collected first and turned into ANSWER elements afterwards.
            // The result is one ANSWER per step, in step order.
            List<Map<Language, String>> eachStepsText =
                    new ArrayList<Map<Language, String>>();
            // In this branch labels and steps must be non-null: steps is unboxed for the loop
            // bound and labels is dereferenced here.
            Set<Language> languages = labels.keySet();
            for (int i = 0; i < steps; ++i) {
                Map<Language, String> stepsText;
                stepsText = new HashMap<Language, String>();
                for (Language l : languages) {
                    // A language whose label list is missing or shorter than steps gets an empty
                    // string for the missing steps. For example, with steps = 3 and a "de" list of
                    // two labels, step 3 gets "" for "de".
                    stepsText.put(l, getElementOrEmpty(labels.get(l), i));
                }
                eachStepsText.add(stepsText);
            }
            for (int i = 0; i < steps; ++i) {
                Map<Language, String> stepsText = eachStepsText.get(i);
                XmlElement element = new XmlElement();
                element.setTagName("ANSWER");
                addTranslatedAttribute(element, "TEXT", stepsText);
                node.addChild(element);
            }
        }
        // Answer ranges are collected apart from the question tree, not added to the current block
        // with addNode.
        answerRanges.add(node);
    }

    /**
     * Speichert eine Frage, die auf einen Antwortbereich bezogen ist.
     *
     * @param text Fragetext
     * @param tutor ob die Frage nur für Tutoren sichtbar ist
     * @param zwang erzwungene Frage (nicht skippbar)
     * @param answerRange der Antwortbereich (RANGEID)
     * @param weight optionales Gewicht
     * @param noteLabel Feldname für Freeform-Feld zu jeder Frage
     * @param notePlaceholder Verständnis-Hilfe für Freeform-Feld der Frage
     * @param place Position der Frage in der Befragung
     * @param metaData optionale metas
     * @param id ID der Frage
     */
    @Override
    public void writeScaledQuestion(Map<Language, String> text,
            Boolean tutor,
            Boolean zwang,
            QuestionDefinition answerRange,
            Integer weight,
            Map<Language, String> noteLabel,
            Map<Language, String> notePlaceholder,
            int place,
            Map<String, Map<Language, String>> metaData,
            String id) {
        XmlElement node = new XmlElement();
        node.setTagName("SCALEDQUESTION");
        addMetaMap(node, metaData);
        writeCommonAttributes(node, text, tutor, zwang, null,
                place, noteLabel, notePlaceholder);
        node.setAttribute("ID", (Serializable) id);
        // answerRange must not be null; the question refers to its range only through the key.
        node.setAttribute("RANGEID", (Serializable) answerRange.getKey());
        if (weight != null) {
            node.setAttribute("WEIGHT", weight);
        }
        appendNode(node);
    }

    /**
     * Speichert eine Frage mit Polaritäten, die auf einen Antwortbereich
     * bezogen ist.
     *
     * @param text Fragetext
     * @param tutor ob die Frage nur für Tutoren sichtbar ist
     * @param zwang erzwungene Frage (nicht skippbar)
     * @param answerRange der Antwortbereich (RANGEID)
     * @param weight optionales Gewicht
     * @param noteLabel Feldname für Freeform-Feld zu jeder Frage
     * @param notePlaceholder Verständnis-Hilfe zum Freeform-Feld
     * @param place Position der Frage in der Befragung
     * @param metaData metas; das Polaritätsprofil wird daraus entfernt
     * @param id ID der Frage
     */
    @Override
    public void writePolarityQuestion(Map<Language, String> text, Boolean tutor, Boolean zwang,
            QuestionDefinition answerRange, Integer weight, Map<Language, String> noteLabel,
            Map<Language, String> notePlaceholder, int place,
            Map<String, Map<Language, String>> metaData, String id) {
        XmlElement node = new XmlElement();
        node.setTagName("POLARITYQUESTION");
        // The caller's metadata map is changed here, so the polarity-profile entry is gone for the
        // caller too. metaData must not be null.
        metaData.remove("METAKEY_POLARITY_PROFILE");        // Meta-Attribut soll im XML nicht erscheinen!
        addMetaMap(node, metaData);
        writeCommonAttributes(node, text, tutor, zwang, null, place,
                noteLabel, notePlaceholder);
        node.setAttribute("ID", (Serializable) id);
        node.setAttribute("RANGEID", (Serializable) answerRange.getKey());
        if (weight != null) {
            node.setAttribute("WEIGHT", weight);
        }
        appendNode(node);
    }

    /**
     * Liefert das bereinigte Element an der Stelle index oder einen leeren
     * String, wenn es nicht existiert.
     */
    private static String getElementOrEmpty(List<String> list, int index) {
        // Text that exists is passed through Stuff.cleanText. A missing list or a too-short list
        // gives an empty string, never null.
        if (list != null && index < list.size()) {
            return Stuff.cleanText(list.get(index));
        }
        return "";
    }

    /**
     * Speichert eine Überschrift.
     *
     * @param text Überschrift
     * @param tutor ob die Überschrift nur für Tutoren relevant ist
     * @param place Position in der Befragung
     * @param metaData optionale Metainformationen
     * @param questionTextPlaceholder wird nicht geschrieben
     * @param questionTextPlaceholderNote wird nicht geschrieben
     */
    @Override
    public void writeSimpleQuestion(Map<Language, String> text,
            Boolean tutor, final int place,
            Map<String, Map<Language, String>> metaData,
            Map<Language, String> questionTextPlaceholder,
            Map<Language, String> questionTextPlaceholderNote) {
        XmlElement node = new XmlElement();
        node.setTagName("HEADING");
        addMetaMap(node, metaData);
        // Headings pass no question text. Their text goes to NAME instead, and ZWANG and PUBLIC
        // are left out.
        writeCommonAttributes(node, null, tutor, null, null, place,
                null, null);
        addTranslatedAttribute(node, "NAME", text);
        appendNode(node);
    }

    /**
     * Speichert ein Bild. Fehlen Bilder oder MIME-Typen, wird nichts
     * geschrieben.
     *
     * @param name Name des Bildes
     * @param width Bildbreite
     * @param height Bildhöhe
     * @param mimeTypes MIME-Typen je Sprache
     * @param images die Bilddateien je Sprache
     * @param place Position im Fragenbaum
     * @param metaData optionale Metainformationen
     * @param tutor ob das Bild nur für Tutoren sichtbar ist
     * @throws IOException wenn eine Bilddatei nicht gelesen werden konnte
     */
    @Override
    public void writeFileQuestion(Map<Language, String> name,
            Long width, Long height, Map<Language, String> mimeTypes,
            Map<Language, File> images, final int place,
            Map<String, Map<Language, String>> metaData,
            Boolean tutor)
            throws IOException {
        // Either map being null skips the image completely, including its metadata and place.
        if (images == null || mimeTypes == null) {
            return;
        }
        XmlElement node = new XmlElement();
        node.setTagName("IMAGE");
        addMetaMap(node, metaData);
        // The image name is taken only from the canonical language; other languages in the name
        // map are not written.
        node.setAttribute("NAME", (Serializable) name.get(Language.CANONICAL_LANGUAGE));
        writeCommonAttributes(node, null, tutor, null, null, place,
                null, null);
        node.setAttribute("WIDTH", width);
        node.setAttribute("HEIGHT", height);
        // One IMAGEDATA is written per language that has a file. Each language is expected to have
        // a MIME type in mimeTypes under the same key.
        for (Language lang : images.keySet()) {
            XmlElement imageData = new XmlElement();
            imageData.setTagName("IMAGEDATA");
            boolean isCan = lang.equals(Language.CANONICAL_LANGUAGE);
            // The canonical image carries no LANG attribute, which the DTD allows as optional.
            // Every other image is tagged with its two-letter code.
            if (!isCan) {
                imageData.setAttribute("LANG",
                        (Serializable) lang.getTwoLetterCode());
            }
            imageData.setAttribute("MIMETYPE", (Serializable) mimeTypes.get(lang));
            // The file content goes into the element body as text through readFileText. A read
            // failure propagates as IOException and no node is added.
            imageData.setText(readFileText(images.get(lang)));
            node.addChild(imageData);
        }
        appendNode(node);
    }

    /**
     * Speichert eine Erläuterung; der Text wird als NAME geschrieben.
     */
    @Override
    public void writeStopQuestion(Map<Language, String> text,
            Boolean tutor, int place,
            Map<String, Map<Language, String>> metaData) {
        XmlElement node = new XmlElement();
        node.setTagName("EXPLANATION");
        addMetaMap(node, metaData);
        // Explanations, like headings, store their text under NAME rather than TEXT.
        writeCommonAttributes(node, null, tutor, null, null, place,
                null, null);
        addTranslatedAttribute(node, "NAME", text);
        appendNode(node);
    }

    /**
     * Speichert eine Freitextfrage.
     *
     * @param text Fragetext
     * @param tutor ob die Frage nur für Tutoren sichtbar ist
     * @param zwang erzwungene Frage (nicht skippbar)
     * @param isPublic optionaler Wert für das PUBLIC-Attribut
     * @param zeile optionale Zeilenanzahl des Freitextfeldes
     * @param noteLabel Feldname für Freeform-Feld zu jeder Frage
     * @param notePlaceholder Verständnis-Hilfe für Freeform-Feld der Frage
     * @param place Position der Frage in der Befragung
     * @param metaData metas; ohne Barcode-Typ werden die übrigen
     * Barcode-Angaben daraus entfernt
     * @param img optionales Bild zum Feld
     * @param id ID der Frage
     * @throws IOException wenn das Bild nicht gelesen werden konnte.
     */
    @Override
    public void writeFreeQuestion(Map<Language, String> text, Boolean tutor,
            Boolean zwang, Boolean isPublic, Long zeile,
            Map<Language, String> noteLabel,
            Map<Language, String> notePlaceholder,
            final int place,
            Map<String, Map<Language, String>> metaData, FieldImage img,
            String id)
            throws IOException {
        XmlElement node = new XmlElement();
        node.setTagName("FREEQUESTION");
        // Without a barcode type, the remaining barcode entries are removed from the caller's map
        // before writing. Entries of that kind are therefore never written on their own. metaData
        // must not be null.
        if (!(metaData.containsKey("METAKEY_BARCODE_TYPE"))) {
            metaData.remove("METAKEY_BARCODE_WIDTH");
            metaData.remove("METAKEY_BARCODE_HEIGHT");
            metaData.remove("METAKEY_BARCODE_VALIDATION");
            metaData.remove("METAKEY_BARCODE_FIELD_TEXT");
        }
        addMetaMap(node, metaData);
        writeCommonAttributes(node, text, tutor, zwang, isPublic, place,
                noteLabel, notePlaceholder);
        if (null != zeile) {
            node.setAttribute("ROWS", zeile);
        }
        node.setAttribute("ID", (Serializable) id);
        if (img != null) {
            XmlElement imageData = new XmlElement();
            imageData.setTagName("IMAGEDATA");
            imageData.setAttribute("MIMETYPE", (Serializable) img.mimeType);
            imageData.setText(java.util.Base64.getEncoder().encodeToString(img.data));
            node.addChild(imageData);
        }
        appendNode(node);
    }

    /**
     * Speichert eine Wildcard-Frage.
     * @param text Fragetext
     * @param answers4Refuse Text der Verweigerungsantwort
     * @param tutor wird als ZWANG-Attribut geschrieben
     * @param noteLabel Feldname für Freeform-Feld zu jeder Frage
     * @param notePlaceholder Verständnis-Hilfe für Freeform-Feld der Frage
     * @param place Position der Frage in der Befragung
     * @param metaData optionale metas
     * @param id ID
     */
    @Override
    public void writeWildcardQuestion(Map<Language, String> text,
            Map<Language, String> answers4Refuse,
            Boolean tutor,
            Map<Language, String> noteLabel,
            Map<Language, String> notePlaceholder,
            int place,
            Map<String, Map<Language, String>> metaData,
            String id) {
        XmlElement node = new XmlElement();
        node.setTagName("WILDCARDQUESTION");
        addMetaMap(node, metaData);
        addTranslatedAttribute(node, "REFUSEANSWER", answers4Refuse);
        // The tutor parameter is passed in the zwang position, so it ends up as the ZWANG
        // attribute and no TUTOR attribute is written. This matches the WILDCARDQUESTION
        // declaration in the DTD, which has ZWANG but no TUTOR.
        writeCommonAttributes(node, text, null, tutor, null, place,
                noteLabel, notePlaceholder);
        node.setAttribute("ID", (Serializable) id);
        appendNode(node);
    }

    /**
     * Schließt den aktuellen Frageblock ab: schreibt dessen
     * Metainformationen und hängt ihn an den übergeordneten Block, der
     * danach wieder der aktuelle ist.
     *
     * @param metaData die MetaDaten
     */
    @Override
    public void writeDocumentMeta(Map<String, Map<Language, String>> metaData) {
        // Closes the current block. The parent block is popped from the stack, and the finished
        // block gets its metadata and becomes the parent's child. After this the parent is the
        // current container again.
        XmlElement node = null;
        if (!nodeStack.isEmpty()) {
            node = nodeStack.pop();
        }
        // With an empty stack, node stays null and the current block is not attached or given
        // metadata. container then becomes null, so the outermost block is reachable only through
        // summary.
        if (node != null && container != null) {
            addMetaMap(container, metaData);
            node.addChild(container);
        }
        container = node;
    }

    /**
     * Schreibt einen Indikator.
     *
     * @param name Name des Indikators
     * @param templateText Template-Text (umgebender Text)
     * @param fixedText Zusatzinformation, die zusätzlich zum Template-Text
     *                    angezeigt wird.
     * @param userId optionaler Identifikator des Benutzers
     * @param important Wert für das IMPORTANCE-Attribut
     * @param place Position in der Befragung
     * @param questionIds IDs der Fragen
     * @param scaleId Wert für das TYPE-Attribut
     * @param maxSlider optionaler Referenzwert (REFVALUE)
     * @param minSlider optionale maximale Abweichung (MAXDIFF)
     */
    @Override
    public void writeRatingScale(Map<Language, String> name,
            Map<Language, String> templateText,
            Map<Language, String> fixedText, String userId,
            final String important, final int place, List<String> questionIds,
            final String scaleId, final Double maxSlider, final Double minSlider) {
        XmlElement node = new XmlElement();
        node.setTagName("INDICATOR");
        addTranslatedAttribute(node, "NAME", name);
        addTranslatedAttribute(node, "TEMPLATETEXT", templateText);
        addTranslatedAttribute(node, "FIXEDTEXT", fixedText);
        if (userId != null) {
            node.setAttribute("USERID", (Serializable) userId);
        }
        node.setAttribute("IMPORTANCE", (Serializable) important);
        node.setAttribute("PLACE", Integer.valueOf(place));
        node.setAttribute("TYPE", (Serializable) scaleId);
        if (maxSlider != null) {
            // The maxSlider value is written as REFVALUE and the minSlider value as MAXDIFF, using
            // the Double's decimal string form, for example "2.5".
            node.setAttribute("REFVALUE", (Serializable) String.valueOf(maxSlider));
        }
        if (minSlider != null) {
            node.setAttribute("MAXDIFF", (Serializable) String.valueOf(minSlider));
        }
        for (String id : questionIds) {
            XmlElement questRef = new XmlElement();
            questRef.setTagName("QUESTREF");
            questRef.setAttribute("ID", (Serializable) id);
            node.addChild(questRef);
        }
        // Indicators go into sections, not into the current block. questionIds must not be null,
        // and the DTD expects at least one QUESTREF.
        sections.add(node);
    }

    /**
     * Schreibt ein Permutationselement mit Verweisen auf externe IDs.
     *
     * @param roworcolumnno Name der Permutation
     * @param rowIds externe IDs
     * @param colnos Nummern zu den IDs
     * @param answers optionale Antworten je ID
     */
    @Override
    public void writeSelectionTable(String roworcolumnno, String[] rowIds,
            String[] colnos, Map<String, List<Integer>> answers) {
        XmlElement node = new XmlElement();
        node.setTagName("PERMUTATION");
        node.setAttribute("NAME", (Serializable) roworcolumnno);
        // colnos is read at the same index as rowIds, so it must be at least as long.
        for (int i = 0; i < rowIds.length; ++i) {
            String answerstring;
            // Without an answers map every reference gets an empty ANSWERS attribute. The DTD
            // declares ANSWERS as required, so the attribute is always present.
            if (answers != null) {
                answerstring = joinIntegers(answers.get(rowIds[i]));
            } else {
                answerstring = "";
            }
            XmlElement refnode = new XmlElement();
            refnode.setTagName("EXTERNALIDREF");
            refnode.setAttribute("ID", (Serializable) rowIds[i]);
            refnode.setAttribute("NO", (Serializable) colnos[i]);
            refnode.setAttribute("ANSWERS", (Serializable) answerstring);
            node.addChild(refnode);
        }
        // Permutations go into extraNodes, not into the current question block.
        extraNodes.add(node);
    }

    /**
     * Öffnet einen neuen Frageblock; ein bereits offener Block wird dabei
     * auf den Stapel gelegt.
     *
     * @param name optionaler Blockname
     * @param randomize die Reihenfolge der Fragen in diesem Block zufällig?
     * @param tutor tutoren-bedingter Block?
     * @param place Position des Frageblocks in der Befragung
     * @param answer4Filter optionale Filterfragen
     * @param targetlayer Wert für das TARGETLAYER-Attribut
     * @param metaData optionale Metainformationen
     */
    @Override
    public void writeOptionGroup(String name, boolean randomize,
            boolean tutor, int place, List<ScoredChoice> answer4Filter,
            int targetlayer, Map<String, Map<Language, String>> metaData) {
        XmlElement node = new XmlElement();
        node.setTagName("QUESTIONBLOCK");
        // A missing name becomes an empty NAME attribute, because the DTD requires NAME on every
        // block.
        node.setAttribute("NAME", (name == null) ? "" : (Serializable) name);
        node.setAttribute("RANDOMIZED", (Serializable) String.valueOf(randomize));
        node.setAttribute("TUTOR", (Serializable) String.valueOf(tutor));
        // PLACE and the flags are written as strings, while filter PLACE is written as an Integer.
        node.setAttribute("PLACE", (Serializable) String.valueOf(place));
        node.setAttribute("TARGETLAYER", (Serializable) String.valueOf(targetlayer));
        addMetaMap(node, metaData);
        if (answer4Filter != null) {
            for (ScoredChoice sq : answer4Filter) {
                XmlElement filter = new XmlElement();
                filter.setTagName("FILTERQUESTION");
                filter.setAttribute("PLACE", Integer.valueOf(sq.getOrder()));
                filter.setAttribute("QUESTIONID", (Serializable) sq.getName());
                // The minimum score is written as FILTERTYPE and the maximum score as
                // RELATION2NEXT.
                filter.setAttribute("FILTERTYPE", sq.getMinScore());
                filter.setAttribute("RELATION2NEXT", sq.getMaxScore());
                // getChoices must not return null. Excluded choices, by contrast, are optional and
                // are checked for null below.
                for (String answer : sq.getChoices()) {
                    XmlElement xmlanswer = new XmlElement();
                    xmlanswer.setTagName("FILTERANSWER");
                    xmlanswer.setAttribute("TEXT", (Serializable) answer);
                    filter.addChild(xmlanswer);
                }
                List<String> excludeds = sq.getExcludedChoices();
                if (excludeds != null) {
                    for (String answer : excludeds) {
                        XmlElement xmlanswer = new XmlElement();
                        xmlanswer.setTagName("FILTERANSWER2");
                        xmlanswer.setAttribute("TEXT", (Serializable) answer);
                        filter.addChild(xmlanswer);
                    }
                }
                node.addChild(filter);
            }
        }
        // Only the very first block opened is kept as summary. Later top-level or nested blocks
        // never replace it.
        if (summary == null) {
            summary = node;
        }
        // An open block is pushed so that the matching writeDocumentMeta call can pop it and
        // attach this new block as its child. Calls to the two methods must therefore pair up like
        // brackets.
        if (container != null) {
            nodeStack.push(container);
        }
        container = node;
    }

    /**
     * Schafft den Hauptknoten im XML.
     */
    @Override
    protected XmlElement createRootNode() {
        String eltname = "QUESTIONNAIRE";
        XmlElement node = new XmlElement();
        node.setTagName(eltname);
        node.setAttribute("NAME", (Serializable) name);
        // The description is written in localized form, like every other localized text, through
        // addTranslatedAttribute.
        addTranslatedAttribute(node, "DESCRIPTION", description);
        if (about != null) {
            node.setAttribute("ABOUT", (Serializable) about);
        }
        // VERSION comes from getQuestionType, the same source the DTD uses, so document and DTD
        // agree.
        node.setAttribute("VERSION", (Serializable) String.valueOf(getQuestionType()));
        // The LANGUAGES attribute is written only if it was enabled in the constructor.
        if (includeLanguages) {
            node.setAttribute("LANGUAGES", (Serializable) languageCodes);
        }
        // extraAttributes is optional. Its entries are written after the standard attributes,
        // each as a plain string attribute.
        if (extraAttributes != null) {
            for (Map.Entry<String, String> entry : extraAttributes.entrySet()) {
                node.setAttribute(entry.getKey(), (Serializable) entry.getValue());
            }
        }
        return node;
    }

    /**
     * Schreibt die typischen Attribute einer Frage, z.B. Fragetext.
     *
     * @param node der Knoten, an dem die Attribute geschrieben werden sollen
     * @param questionText Text der Frage
     * @param tutor nur für Tutoren sichtbar?
     * @param zwang erzwungene Frage (nicht skippbar)
     * @param isPublic optionaler Wert für das PUBLIC-Attribut
     * @param place Position
     * @param noteLabel Feldname für Freeform-Feld zu jeder Frage
     * @param notePlaceholder Verständnis-Hilfe für Freeform-Feld der Frage
     */
    protected static void writeCommonAttributes(XmlElement node,
            Map<Language, String> questionText, Boolean tutor,
            Boolean zwang, Boolean isPublic, int place,
            Map<Language, String> noteLabel,
            Map<Language, String> notePlaceholder) {
        // A null text writes no TEXT attribute, even though several question types declare TEXT as
        // required.
        if (questionText != null) {
            addTranslatedAttribute(node, "TEXT", questionText);
        }
        if (tutor != null) {
            node.setAttribute("TUTOR", tutor);
        }
        if (zwang != null) {
            node.setAttribute("ZWANG", zwang);
        }
        if (isPublic != null) {
            node.setAttribute("PUBLIC", isPublic);
        }
        // PLACE is always written, as a decimal string. All other common attributes are written
        // only when they are non-null.
        node.setAttribute("PLACE", (Serializable) String.valueOf(place));
        if (noteLabel != null) {
            addTranslatedAttribute(node, "NOTELABEL", noteLabel);
        }
        if (notePlaceholder != null) {
            addTranslatedAttribute(node, "NOTE", notePlaceholder);
        }
    }

    /**
     * Diese Methode liefert einen String mit einer DTD-Definition, die zum Dokument passt.
     */
    @Override
    public String getRootElementName() {
        // Builds the internal DTD subset for the document, with QUESTIONNAIRE as the document
        // element.
        StringBuilder dtd = new StringBuilder();
        dtd.append("<!DOCTYPE QUESTIONNAIRE [\n");
        dtd.append("  <!ELEMENT QUESTIONNAIRE (META*,INTLVAL?,ANSWERRANGES?," +
                "QUESTIONBLOCK,INDICATOR*,PERMUTATION*");
        // PQS may appear only when extra definitions are given, and it is allowed only as the last
        // child of QUESTIONNAIRE.
        if (root != null) {
            dtd.append(",PQS?");
        }
        dtd.append(")>\n");
        dtd.append("    <!ATTLIST QUESTIONNAIRE\n");
        dtd.append("              NAME CDATA #REQUIRED\n");
        dtd.append("              DESCRIPTION CDATA #IMPLIED\n");
        dtd.append("              ABOUT CDATA #IMPLIED\n");
        dtd.append("              LANGUAGES CDATA #IMPLIED\n");
        // The VERSION attribute default is taken from getQuestionType, so it matches the value
        // written on the root node.
        dtd.append("              VERSION CDATA \"").append(getQuestionType()).append("\"\n");
        dtd.append("              WEIGHT_FACTOR CDATA #IMPLIED>\n");
        dtd.append("      <!ELEMENT INTLVAL (LANGENTRY+)>\n");
        dtd.append("        <!ATTLIST INTLVAL KEY CDATA #REQUIRED>\n");
        dtd.append("      <!ELEMENT LANGENTRY EMPTY>\n");
        dtd.append("        <!ATTLIST LANGENTRY\n");
        dtd.append("                  LANG CDATA #REQUIRED\n");
        dtd.append("                  VALUE CDATA #REQUIRED>\n");
        dtd.append("      <!ELEMENT META (INTLVAL?)>\n");
        dtd.append("        <!ATTLIST META\n");
        dtd.append("                  KEY CDATA #REQUIRED\n");
        dtd.append("                  VALUE CDATA #REQUIRED>\n");
        dtd.append("      <!ELEMENT QUESTREF EMPTY>\n");
        dtd.append("        <!ATTLIST QUESTREF\n");
        dtd.append("                  ID CDATA #REQUIRED>\n");
        dtd.append("      <!ELEMENT INDICATOR (INTLVAL*,QUESTREF+)>\n");
        dtd.append("        <!ATTLIST INDICATOR\n");
        dtd.append("                  NAME CDATA #REQUIRED\n");
        dtd.append("                  TEMPLATETEXT CDATA #IMPLIED\n");
        dtd.append("                  FIXEDTEXT CDATA #IMPLIED\n");
        dtd.append("                  USERID CDATA #IMPLIED\n");
        dtd.append("                  REFVALUE CDATA #IMPLIED\n");
        dtd.append("                  MAXDIFF CDATA #IMPLIED\n");
        dtd.append("                  IMPORTANCE CDATA #REQUIRED\n");
        dtd.append("                  PLACE CDATA #REQUIRED\n");
        dtd.append("                  TYPE CDATA #REQUIRED>\n");
        // SCALE
        dtd.append("      <!ELEMENT ANSWERRANGES (ANSWERRANGE+)>\n");
        dtd
                .append("      <!ELEMENT ANSWERRANGE (INTLVAL*,ANSWER*)>\n");
        dtd.append("        <!ATTLIST ANSWERRANGE\n");
        dtd.append("                  ID CDATA #REQUIRED\n");
        dtd.append("                  TYP CDATA #REQUIRED\n");
        dtd.append("                  MINTEXT CDATA #IMPLIED\n");
        dtd.append("                  MAXTEXT CDATA #IMPLIED\n");
        dtd.append("                  OPTIMUM CDATA #REQUIRED\n");
        dtd.append("                  ANSWERCODING CDATA #IMPLIED\n");
        dtd.append("                  STEPS CDATA #REQUIRED\n");
        dtd.append("                  REFUSEANSWER CDATA #IMPLIED\n");
        dtd.append("                  REFUSEWIDTH CDATA #IMPLIED\n");
        dtd.append("                  REFUSEWIDTHONLINE CDATA #IMPLIED\n");
        dtd.append("                  SCALETITLE CDATA #IMPLIED>\n");
        // BLOCK
        dtd.append("      <!ELEMENT QUESTIONBLOCK (META*,FILTERQUESTION*,(")
                .append("MCQUESTION|SCALEDQUESTION|POLARITYQUESTION|NUMBERQUESTION|").append
                ("FREEQUESTION|HEADING|EXPLANATION|QUESTIONBLOCK|IMAGE|RANKINGQUESTION|DATEQUESTION|WILDCARDQUESTION").append(")*)>\n");
        dtd.append("        <!ATTLIST QUESTIONBLOCK\n");
        dtd.append("                  NAME CDATA #REQUIRED\n");
        dtd.append("                  RANDOMIZED CDATA #REQUIRED\n");
        dtd.append("                  TUTOR CDATA #IMPLIED\n");
        dtd.append("                  PLACE CDATA #REQUIRED\n");
        dtd
                .append("                  TARGETLAYER CDATA #REQUIRED>\n");
        // FILTER
        dtd
                .append("      <!ELEMENT FILTERQUESTION (FILTERANSWER*,FILTERANSWER2*)>\n");
        dtd.append("        <!ATTLIST FILTERQUESTION\n");
        dtd.append("                  PLACE CDATA #REQUIRED\n");
        dtd.append("                  QUESTIONID CDATA #REQUIRED\n");
        dtd.append("                  FILTERTYPE CDATA #REQUIRED\n");
        dtd.append("                  RELATION2NEXT CDATA #REQUIRED>\n");
        dtd
                .append("      <!ELEMENT FILTERANSWER EMPTY>\n");
        dtd.append("        <!ATTLIST FILTERANSWER TEXT CDATA #REQUIRED>\n");
        dtd
                .append("      <!ELEMENT FILTERANSWER2 EMPTY>\n");
        dtd.append("        <!ATTLIST FILTERANSWER2 TEXT CDATA #REQUIRED>\n");
        // EXPLANATION
        dtd.append("      <!ELEMENT EXPLANATION (META*,INTLVAL*)>\n");
        dtd.append("        <!ATTLIST EXPLANATION\n");
        dtd.append("                  NAME CDATA #REQUIRED\n");
        dtd.append("                  PLACE CDATA #REQUIRED\n");
        dtd.append("                  TUTOR CDATA #REQUIRED>\n");
        // HEADING
        dtd.append("      <!ELEMENT HEADING (META*,INTLVAL?)>\n");
        dtd.append("        <!ATTLIST HEADING\n");
        dtd.append("                  NAME CDATA #REQUIRED\n");
        dtd.append("                  PLACE CDATA #REQUIRED\n");
        dtd.append("                  TUTOR CDATA #REQUIRED\n");
        dtd.append("                  NOTELABEL CDATA #IMPLIED\n");
        dtd.append("                  NOTE CDATA #IMPLIED>\n");
        // QUESTIONS
        dtd
                .append("      <!ELEMENT MCQUESTION (META*,INTLVAL*,ANSWER*,OTHERANSWER*)>\n");
        dtd.append("        <!ATTLIST MCQUESTION\n");
        dtd.append("                  ID CDATA #REQUIRED\n");
        dtd.append("                  TEXT CDATA #REQUIRED\n");
        dtd.append("                  ZWANG CDATA #REQUIRED\n");
        dtd.append("                  TUTOR CDATA #REQUIRED\n");
        dtd.append("                  PLACE CDATA #REQUIRED\n");
        dtd.append("                  WEIGHT CDATA #IMPLIED\n");
        dtd.append("                  REFUSEANSWER CDATA #IMPLIED\n");
        dtd.append("                  NOTELABEL CDATA #IMPLIED\n");
        dtd.append("                  NOTE CDATA #IMPLIED>\n");
        dtd.append("      <!ELEMENT ANSWER (META*,INTLVAL?)>\n");
        dtd.append("        <!ATTLIST ANSWER\n");
        dtd.append("                  TEXT CDATA #REQUIRED\n");
        dtd.append("                  WEIGHT CDATA #IMPLIED>\n");
        dtd
                .append("      <!ELEMENT OTHERANSWER (META*,INTLVAL?)>\n");
        dtd.append("        <!ATTLIST OTHERANSWER\n");
        dtd.append("                  TEXT CDATA #REQUIRED>\n");
        dtd
                .append("      <!ELEMENT FREEQUESTION (META*,INTLVAL*,IMAGEDATA*)>\n");
        dtd.append("        <!ATTLIST FREEQUESTION\n");
        dtd.append("                  ID CDATA #REQUIRED\n");
        dtd.append("                  TEXT CDATA #REQUIRED\n");
        dtd.append("                  PUBLIC CDATA #REQUIRED\n");
        dtd.append("                  ZWANG CDATA #REQUIRED\n");
        dtd.append("                  TUTOR CDATA #REQUIRED\n");
        dtd.append("                  PLACE CDATA #REQUIRED\n");
        dtd.append("                  ROWS CDATA #IMPLIED\n");
        dtd.append("                  NOTELABEL CDATA #IMPLIED\n");
        dtd.append("                  NOTE CDATA #IMPLIED\n");
        dtd.append("                  FIELD_IMAGE_WIDTH CDATA #IMPLIED\n");
        dtd.append("                  FIELD_IMAGE_HEIGHT CDATA #IMPLIED>\n");
        dtd.append("      <!ELEMENT WILDCARDQUESTION (META*,INTLVAL*)>\n");
        dtd.append("        <!ATTLIST WILDCARDQUESTION\n");
        dtd.append("                  ID CDATA #REQUIRED\n");
        dtd.append("                  TEXT CDATA #REQUIRED\n");
        dtd.append("                  ZWANG CDATA #REQUIRED\n");
        dtd.append("                  PLACE CDATA #REQUIRED\n");
        dtd.append("                  REFUSEANSWER CDATA #IMPLIED\n");
        dtd.append("                  NOTELABEL CDATA #IMPLIED\n");
        dtd.append("                  NOTE CDATA #IMPLIED>\n");
        dtd.append("      <!ELEMENT NUMBERQUESTION (META*,INTLVAL*)>\n");
        dtd.append("        <!ATTLIST NUMBERQUESTION\n");
        dtd.append("                  ID CDATA #REQUIRED\n");
        dtd.append("                  TEXT CDATA #REQUIRED\n");
        dtd.append("                  ZWANG CDATA #REQUIRED\n");
        dtd.append("                  TUTOR CDATA #REQUIRED\n");
        dtd.append("                  MIN CDATA #REQUIRED\n");
        dtd.append("                  MAX CDATA #REQUIRED\n");
        dtd.append("                  PLACE CDATA #REQUIRED\n");
        dtd.append("                  NOTELABEL CDATA #IMPLIED\n");
        dtd.append("                  NOTE CDATA #IMPLIED\n");
        dtd.append("                  REFUSEANSWER CDATA #IMPLIED\n");
        dtd.append("                  CATQUEST CDATA #IMPLIED\n");
        dtd.append("                  CATANSWER CDATA #IMPLIED\n");
        dtd.append("                  RANGEID CDATA #IMPLIED>\n");
        dtd.append("      <!ELEMENT DATEQUESTION (META*,INTLVAL*)>\n");
        dtd.append("        <!ATTLIST DATEQUESTION\n");
        dtd.append("                  ID CDATA #REQUIRED\n");
        dtd.append("                  TEXT CDATA #REQUIRED\n");
        dtd.append("                  ZWANG CDATA #REQUIRED\n");
        dtd.append("                  TUTOR CDATA #REQUIRED\n");
        dtd.append("                  PLACE CDATA #REQUIRED\n");
        dtd.append("                  NOTELABEL CDATA #IMPLIED\n");
        dtd.append("                  NOTE CDATA #IMPLIED\n");
        dtd.append("                  REFUSEANSWER CDATA #IMPLIED>\n");
        dtd.append("      <!ELEMENT SCALEDQUESTION (META*,INTLVAL*)>\n");
        dtd.append("        <!ATTLIST SCALEDQUESTION\n");
        dtd.append("                  ID CDATA #REQUIRED\n");
        dtd.append("                  RANGEID CDATA #REQUIRED\n");
        dtd.append("                  TEXT CDATA #REQUIRED\n");
        dtd.append("                  ZWANG CDATA #REQUIRED\n");
        dtd.append("                  TUTOR CDATA #REQUIRED\n");
        dtd.append("                  PLACE CDATA #REQUIRED\n");
        dtd.append("                  WEIGHT CDATA #IMPLIED\n");
        dtd.append("                  NOTELABEL CDATA #IMPLIED\n");
        dtd.append("                  NOTE CDATA #IMPLIED>\n");
        dtd.append("      <!ELEMENT POLARITYQUESTION (META*,INTLVAL*)>\n");
        dtd.append("        <!ATTLIST POLARITYQUESTION\n");
        dtd.append("                  ID CDATA #REQUIRED\n");
        dtd.append("                  RANGEID CDATA #REQUIRED\n");
        dtd.append("                  TEXT CDATA #REQUIRED\n");
        dtd.append("                  ZWANG CDATA #REQUIRED\n");
        dtd.append("                  TUTOR CDATA #REQUIRED\n");
        dtd.append("                  PLACE CDATA #REQUIRED\n");
        dtd.append("                  WEIGHT CDATA #IMPLIED\n");
        dtd.append("                  NOTELABEL CDATA #IMPLIED\n");
        dtd.append("                  NOTE CDATA #IMPLIED>\n");
        dtd
                .append("      <!ELEMENT RANKINGQUESTION (META*,INTLVAL*,ANSWER*)>\n");
        dtd.append("        <!ATTLIST RANKINGQUESTION\n");
        dtd.append("                  ID CDATA #REQUIRED\n");
        dtd.append("                  TEXT CDATA #REQUIRED\n");
        dtd.append("                  ZWANG CDATA #REQUIRED\n");
        dtd.append("                  TUTOR CDATA #REQUIRED\n");
        dtd.append("                  PLACE CDATA #REQUIRED\n");
        dtd.append("                  WEIGHT CDATA #IMPLIED\n");
        dtd.append("                  REFUSEANSWER CDATA #IMPLIED\n");
        dtd.append("                  NOTELABEL CDATA #IMPLIED\n");
        dtd.append("                  NOTE CDATA #IMPLIED>\n");
        dtd.append("      <!ELEMENT IMAGE (META*,IMAGEDATA+)>\n");
        dtd.append("        <!ATTLIST IMAGE\n");
        dtd.append("                  NAME CDATA #REQUIRED\n");
        dtd.append("                  TUTOR CDATA #IMPLIED\n");
        dtd.append("                  PLACE CDATA #REQUIRED\n");
        dtd.append("                  WIDTH CDATA #REQUIRED\n");
        dtd.append("                  HEIGHT CDATA #REQUIRED>\n");
        dtd.append("      <!ELEMENT IMAGEDATA (#PCDATA)>\n");
        dtd.append("        <!ATTLIST IMAGEDATA\n");
        dtd.append("                  MIMETYPE CDATA #REQUIRED\n");
        dtd.append("                  LANG CDATA #IMPLIED>\n");
        dtd.append("      <!ELEMENT PERMUTATION (EXTERNALIDREF*)>\n");
        dtd.append("        <!ATTLIST PERMUTATION NAME CDATA #REQUIRED>\n");
        dtd
                .append("      <!ELEMENT EXTERNALIDREF EMPTY>\n");
        dtd.append("        <!ATTLIST EXTERNALIDREF\n");
        dtd.append("                  ID CDATA #REQUIRED\n");
        dtd.append("                  NO CDATA #REQUIRED\n");
        dtd.append("                  ANSWERS CDATA #REQUIRED>\n");
        // The extra definitions are inserted just before the closing "]>" so that they can declare
        // PQS and whatever it contains.
        if (root != null) {
            dtd.append(root);
        }
        dtd.append("]>\n");
        return dtd.toString();
    }
}
