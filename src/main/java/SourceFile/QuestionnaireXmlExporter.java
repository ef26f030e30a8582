/*
 * Turns the questionnaire writer's callbacks into a tree of XmlElement nodes and supplies the
 * matching DOCTYPE declaration. Each supported write method builds one element (MCQUESTION,
 * NUMBERQUESTION, SCALEDQUESTION, FREEQUESTION, HEADING, EXPLANATION or IMAGE), fills the shared
 * attributes through writeCommonAttributes and the metadata through addMetaMap, and hands the
 * element to appendNode. The choice, text and wildcard callbacks only register a warning. Question
 * blocks nest through shared state: writeOptionGroup pushes the current container onto nodeStack
 * and opens a new one, and writeDocumentMeta closes it by attaching it to the popped parent, so
 * the two calls must come in matching pairs. Rating scales go to sections and selection tables to
 * extraNodes, while createRootNode and getRootElementName build the QUESTIONNAIRE element and its
 * DTD from the constructor's values.
 */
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
 * Exports a questionnaire in a simple XML format.
 */
public final class QuestionnaireXmlExporter extends QuestionnaireWriter {

    /**
     * Written as the NAME attribute of the QUESTIONNAIRE root node.
     */
    private String name;
    /**
     * Localized descriptions, written as the translated DESCRIPTION attribute of the root node.
     */
    private Map<Language, String> descriptions;
    /**
     * Extra root attributes copied as given by createRootNode, which iterates this map without a
     * null check, so it must be non-null by the time the root is built.
     */
    private Map<String, String> attributes;
    /**
     * Optional ABOUT text; the root attribute is left out when this is null.
     */
    private String about;
    /**
     * Language codes computed once in the constructor, with the canonical language first.
     */
    private String languageList;
    /**
     * Decides whether createRootNode writes the LANGUAGES attribute at all.
     */
    private boolean includeLanguages;

    /**
     * @param name              name of the questionnaire
     * @param descriptions      localized description strings
     * @param about             about text
     * @param canonicalLanguage the language which is always exported
     * @param languageList      the list of languages for which the questionnaire is exported
     * @param attributes        additional attributes within the questionnaire node
     */
    public QuestionnaireXmlExporter(
            String name,
            Map<Language, String> descriptions,
            String about,
            Language canonicalLanguage,
            Collection<Language> languageList,
            boolean includeLanguages,
            String xml,
            XmlElement footer,
            Map<String, String> attributes) {
        this.name = name;
        this.descriptions = descriptions;
        this.about = about;
        this.includeLanguages = includeLanguages;
        // The xml argument is stored in the inherited root field, which getRootElementName appends
        // to the DTD's internal subset as extra declarations; footer is kept in the inherited
        // field of the same name.
        root = xml;
        this.footer = footer;
        // The canonical language is added before the optional languageList, so it leads the list
        // even when languageList is null; for example, canonical German plus [English, French]
        // gives the codes in the order German, English, French.
        List<Language> ll = new ArrayList<Language>();
        ll.add(canonicalLanguage);
        if (languageList != null)
            ll.addAll(languageList);
        this.languageList = Language.twoLetterCodesString(ll);
        this.attributes = attributes;
    }

    /**
     * The same number is written as the root node's VERSION attribute and as the DTD's default
     * VERSION value, so changing it changes both.
     */
    @Override
    public int getQuestionType() {
        return 14;
    }

    @Override
    public void writeScaleQuestion(
            Map<Language, String> questionText,
            Boolean isTutorQuestion,
            Boolean hasToBeAnswered,
            Integer weight,
            boolean multiSelect,
            Map<Language, List<String>> answers,
            List<String> externalIDs,
            List<Integer> weights,
            Map<Language, String> noAnswerText,
            Map<Language, List<String>> otherAnswerText,
            List<String> otherAnswerExternalIDs,
            Map<Language, String> noteText,
            Map<Language, String> description,
            int order,
            Map<String, Map<Language, String>> metaEntries,
            String forcedId) {
        XmlElement qNode = new XmlElement();
        qNode.setName("MCQUESTION");
        if (multiSelect)
            qNode.setAttribute("IS_MULTISELECT", (Serializable) "TRUE");
        // Metadata is added first, before any answer children are created for this node.
        addMetaMap(qNode, metaEntries);
        // The public flag is passed as null, so MCQUESTION never carries a PUBLIC attribute; the
        // question weight is set separately after the answers.
        writeCommonAttributes(qNode, questionText, isTutorQuestion, hasToBeAnswered, null, order, noteText, description);
        addTranslatedAttribute(qNode, "REFUSEANSWER", noAnswerText);
        // Only the first entry of each language's other-answer list is exported; for example {en:
        // ["Other", "Else"], de: []} becomes {en: "Other"}, and languages whose list is null or
        // empty are dropped.
        Map<Language, String> other = new HashMap<Language, String>();
        if ((otherAnswerText != null)
                && !otherAnswerText.isEmpty()) {
            for (Language lang : otherAnswerText.keySet()) {
                List<String> l = otherAnswerText.get(lang);
                if ((l != null)
                        && !l.isEmpty()) {
                    other.put(lang, l.get(0));
                }
            }
        }
        addTranslatedAttribute(qNode, "OTHERANSWER", other);
        writeAnswers(qNode, answers, externalIDs, weights);
        if (weight != null) {
            qNode.setAttribute("WEIGHT", weight);
        }
        // appendNode receives the finished node; nothing is added to qNode after this call.
        appendNode(qNode);
    }

    /**
     * Writes one ANSWER child per entry of the canonical-language list, and other languages
     * contribute only translations. Places start at 1 and follow the canonical order. Example:
     * {canonical: ["Yes", "No"], fr: ["Oui", "Non"]} yields two ANSWER nodes, the second with TEXT
     * "No", PLACE "2" and an INTLVAL holding a fr LANGENTRY with VALUE "Non".
     */
    private void writeAnswers(
            XmlElement qNode,
            Map<Language, List<String>> answers,
            List<String> externalIDs,
            List<Integer> weights) {
        // A null or empty answer map adds no ANSWER children; otherwise the map is expected to
        // contain the canonical language, whose list drives the loop.
        if ((answers == null)
                || answers.isEmpty())
            return;
        List<String> canonicalGroup = answers.get(Language.CANONICAL_LANGUAGE);
        for (int i = 0; i < canonicalGroup.size(); i++) {
            String canonicalAnswer = canonicalGroup.get(i);
            XmlElement answerNode = new XmlElement();
            answerNode.setName("ANSWER");
            answerNode.setAttribute("TEXT", (Serializable) canonicalAnswer);
            answerNode.setAttribute("PLACE", (Serializable) String.valueOf(i + 1));
            // Unlike externalIDs, weights is indexed without a length check, so a non-null list
            // needs an entry for every canonical answer; null entries just omit WEIGHT.
            if (weights != null) {
                Integer weight = weights.get(i);
                if (weight != null) {
                    answerNode.setAttribute("WEIGHT", weight);
                }
            }
            // Shorter or null external ID lists are allowed: answers past their end, or with a
            // null ID, get no EXTERNALID.
            if (externalIDs != null
                    && externalIDs.size() > i) {
                CharSequence eid = externalIDs.get(i);
                if (eid != null) {
                    answerNode.setAttribute("EXTERNALID", (Serializable) eid.toString());
                }
            }
            XmlElement intl = new XmlElement();
            intl.setName("INTLVAL");
            intl.setAttribute("KEY", (Serializable) "TEXT");
            boolean hasTranslations = false;
            // Every non-canonical language's list is read at the same index, so each translation
            // list must be at least as long as the canonical one; LANGENTRY order follows the
            // map's iteration order.
            for (Map.Entry<Language, List<String>> entry : answers.entrySet()) {
                Language lang = entry.getKey();
                if (lang.equals(Language.CANONICAL_LANGUAGE))
                    continue;
                hasTranslations = true;
                XmlElement langEntry = new XmlElement();
                langEntry.setName("LANGENTRY");
                langEntry.setAttribute("LANG", (Serializable) lang.getTwoLetterCode());
                langEntry.setAttribute("VALUE", (Serializable) entry.getValue().get(i));
                intl.addChild(langEntry);
            }
            // The INTLVAL wrapper is attached only when at least one translation exists, because
            // the DTD requires INTLVAL to hold one or more LANGENTRY elements.
            if (hasTranslations)
                answerNode.addChild(intl);
            qNode.addChild(answerNode);
        }
    }

    @Override
    public void writeChoiceQuestion(
            Map<Language, String> questionText,
            Boolean isTutorQuestion,
            Boolean hasToBeAnswered,
            Map<Language, List<String>> answers,
            Vector<String> externalIds,
            List<Integer> weights,
            Map<Language, String> noteText,
            Map<Language, String> noteLabel,
            Map<Language, String> noteDescription,
            int order,
            Map<String, Map<Language, String>> metaEntries,
            String forcedId) {
        // No element is written for this question; the call only registers a warning through
        // registerName.
        registerName(ExportWarning.RANKING_QUESTION_NOT_EXPORTED.getMessage());
    }

    @Override
    public void writeNumberQuestion(
            Map<Language, String> questionText,
            Boolean isTutorQuestion,
            Boolean hasToBeAnswered,
            Long min,
            Map<Language, List<String>> noanswer,
            Long max,
            Map<Language, String> noteText,
            Map<Language, String> description,
            int order,
            Map<String, Map<Language, String>> metaEntries,
            QuestionDefinition question,
            String demographicDataType,
            String readOnlyText,
            Integer questionGroupId) {
        XmlElement qNode = new XmlElement();
        qNode.setName("NUMBERQUESTION");
        addMetaMap(qNode, metaEntries);
        // Common attributes get null for the public flag, and the noanswer list map is converted
        // by firstValues before it is written as REFUSEANSWER.
        writeCommonAttributes(qNode, questionText, isTutorQuestion, hasToBeAnswered, null, order, noteText, description);
        addTranslatedAttribute(qNode, "REFUSEANSWER", firstValues(noanswer));
        // MIN and MAX are set without a null check, unlike WEIGHT elsewhere; the DTD declares both
        // as required on NUMBERQUESTION.
        qNode.setAttribute("MIN", min);
        qNode.setAttribute("MAX", max);
        appendNode(qNode);
    }

    @Override
    public void writeTextQuestion(
            Map<Language, String> questionText,
            Boolean isTutorQuestion,
            Boolean hasToBeAnswered,
            Map<Language, String> noteText,
            Map<Language, String> noteDescription,
            Map<Language, String> noAnswerText,
            int order,
            Map<String, Map<Language, String>> metaEntries,
            String forcedId) {
        // The text question is not written; only a warning is registered.
        registerName(ExportWarning.DATE_QUESTION_NOT_EXPORTED.getMessage());
    }

    @Override
    public void writePolarityQuestion(
            Map<Language, String> questionText,
            Boolean isTutorQuestion,
            Boolean hasToBeAnswered,
            QuestionDefinition question,
            Integer weight,
            Map<Language, String> noteText,
            Map<Language, String> noteDescription,
            int order,
            Map<String, Map<Language, String>> metaEntries,
            String forcedId) {
        // The warning is registered first, then the call is passed on with identical arguments, so
        // a polarity profile ends up as a SCALEDQUESTION element; no code here emits
        // POLARITYQUESTION.
        registerName(ExportWarning.POLARITY_PROFILE_EXPORTED_AS_SCALED.getMessage());
        writeScaledQuestion(questionText, isTutorQuestion, hasToBeAnswered, question, weight, noteText, noteDescription,
                order, metaEntries, forcedId);
    }

    @Override
    public void writeScaledQuestion(
            Map<Language, String> questionText,
            Boolean isTutorQuestion,
            Boolean hasToBeAnswered,
            QuestionDefinition question,
            Integer weight,
            Map<Language, String> noteText,
            Map<Language, String> noteDescription,
            int order,
            Map<String, Map<Language, String>> metaEntries,
            String forcedId) {
        // All scale settings come from the QuestionDefinition: labels give the left end text, help
        // texts the right end text, titles the scale title, position the step count, description
        // the optimum, the required flag ANSWERCODING, notes the refuse-answer text, the minimum
        // value the refuse width, and options the per-step labels.
        Map<Language, String> leftText = question.getLabels();
        Map<Language, String> rightText = question.getHelpTexts();
        Map<Language, String> scaleTitle = question.getTitles();
        Integer optionCount = question.getPosition();
        String optimum = question.getDescription();
        boolean answerMandatory = question.isRequired();
        Map<Language, String> noAnswerText = question.getNotes();
        Integer noAnswerWidth = question.getMinValue();
        Map<Language, List<String>> optionValues = question.getOptions();
        XmlElement qNode = new XmlElement();
        qNode.setName("SCALEDQUESTION");
        addMetaMap(qNode, metaEntries);
        writeCommonAttributes(qNode, questionText, isTutorQuestion, hasToBeAnswered, null, order, noteText, noteDescription);
        // STEPS is the same count that bounds both loops of the per-step branch below.
        qNode.setAttribute("STEPS", optionCount);
        if (weight != null) {
            qNode.setAttribute("WEIGHT", weight);
        }
        // String.valueOf turns a null description into the text "null" rather than leaving out
        // OPTIMUM, which the DTD declares as required.
        qNode.setAttribute("OPTIMUM", (Serializable) String.valueOf(optimum));
        // ANSWERCODING carries the required flag as the text "true" or "false".
        qNode.setAttribute("ANSWERCODING", (Serializable) String.valueOf(answerMandatory));
        // refuse answer:
        addTranslatedAttribute(qNode, "REFUSEANSWER", noAnswerText);
        // REFUSEWIDTH is optional and only written when the minimum value is set.
        if (noAnswerWidth != null) {
            qNode.setAttribute("REFUSEWIDTH", noAnswerWidth);
        }
        // scale title:
        if (scaleTitle != null) {
            addTranslatedAttribute(qNode, "SCALETITLE", scaleTitle);
        }
        // scale ends, and answers:
        if (leftText != null) {
            // When left end texts exist, the scale is described only by its two ends and gets no
            // ANSWER children; rightText is written alongside without its own null check.
            addTranslatedAttribute(qNode, "MINTEXT", leftText);
            addTranslatedAttribute(qNode, "MAXTEXT", rightText);
        }
        else { // no scale ends: one labelled answer per step
            // Example of the regrouping: with optionCount 3 and options {de: ["gut", "mittel",
            // "schlecht"], en: ["good", "fair"]}, step 3 maps de to the normalized "schlecht" and
            // en to "", because formatAnswerText returns an empty string past the end of a list.
            List<Map<Language, String>> doubleTrans = new ArrayList<Map<Language, String>>();
            Set<Language> ls = optionValues.keySet();
            // regroup the per-language option lists into one language map per step:
            for (int i = 0; i < optionCount; ++i) {
                Map<Language, String> answerTable = new HashMap<Language, String>();
                for (Language l : ls) {
                    answerTable.put(l, formatAnswerText(optionValues.get(l), i));
                }
                doubleTrans.add(answerTable);
            }
            // Each step becomes an ANSWER whose PLACE is its 1-based position and whose TEXT is
            // the translated map built for that step.
            for (int i = 0; i < optionCount; ++i) {
                Map<Language, String> answerTable = doubleTrans.get(i);
                XmlElement answerNode = new XmlElement();
                answerNode.setName("ANSWER");
                answerNode.setAttribute("PLACE", (Serializable) String.valueOf(i + 1));
                addTranslatedAttribute(answerNode, "TEXT", answerTable);
                qNode.addChild(answerNode);
            }
        }
        appendNode(qNode);
    }

    /**
     * Returns the normalized answer at index, or an empty string when the list is null or too
     * short, so uneven per-language lists do not throw here.
     */
    private static String formatAnswerText(
            List<String> answers,
            int index) {
        if ((answers == null)
                || !(index < answers.size()))
            return "";
        return Stuff.normalizeText(answers.get(index));
    }

    @Override
    public void writeSimpleQuestion(
            Map<Language, String> text,
            Boolean isTutorQuestion,
            int order,
            Map<String, Map<Language, String>> metaEntries,
            Map<Language, String> explanation,
            Map<Language, String> data) {
        XmlElement qNode = new XmlElement();
        qNode.setName("HEADING");
        addMetaMap(qNode, metaEntries);
        // Headings pass null for text, mandatory, public, note and description, so only TUTOR
        // (when non-null) and PLACE come from the common attributes; the heading text is written
        // as NAME instead of TEXT.
        writeCommonAttributes(qNode, null, isTutorQuestion, null, null, order, null, null);
        addTranslatedAttribute(qNode, "NAME", text);
        appendNode(qNode);
    }

    @Override
    public void writeFileQuestion(
            Map<Language, String> name,
            Long width,
            Long height,
            Map<Language, String> mimetype,
            Map<Language, File> data,
            int order,
            Map<String, Map<Language, String>> metaEntries,
            Boolean isTutorQuestion) throws IOException {
        // nothing is exported without both image data and mime types
        if ((data == null)
                || (mimetype == null)) {
            return;
        }
        XmlElement qNode = new XmlElement();
        qNode.setName("IMAGE");
        addMetaMap(qNode, metaEntries);
        // The name map is read without a null check, so it must be non-null; only its
        // canonical-language value becomes NAME.
        qNode.setAttribute("NAME", (Serializable) name.get(Language.CANONICAL_LANGUAGE));
        writeCommonAttributes(qNode, null, isTutorQuestion, null, null, order, null, null);
        qNode.setAttribute("WIDTH", width);
        qNode.setAttribute("HEIGHT", height);
        // One IMAGEDATA child is written per language present in data, with the mime type looked
        // up by the same language; the canonical entry carries no LANG attribute, which the DTD
        // permits because LANG is implied.
        for (Language l : data.keySet()) {
            XmlElement dataNode = new XmlElement();
            dataNode.setName("IMAGEDATA");
            if (!l.equals(Language.CANONICAL_LANGUAGE)) {
                dataNode.setAttribute("LANG", (Serializable) l.getTwoLetterCode());
            }
            dataNode.setAttribute("MIMETYPE", (Serializable) mimetype.get(l));
            // The file content is read through readFileText; an IOException from it propagates out
            // of this method before the node is appended.
            dataNode.setText(readFileText(data.get(l)));
            qNode.addChild(dataNode);
        }
        appendNode(qNode);
    }

    @Override
    public void writeStopQuestion(
            Map<Language, String> text,
            Boolean isTutorQuestion,
            int order,
            Map<String, Map<Language, String>> metaEntries) {
        XmlElement qNode = new XmlElement();
        qNode.setName("EXPLANATION");
        addMetaMap(qNode, metaEntries);
        // Like a heading, an EXPLANATION takes only TUTOR and PLACE from the common attributes and
        // stores its text as NAME.
        writeCommonAttributes(qNode, null, isTutorQuestion, null, null, order, null, null);
        addTranslatedAttribute(qNode, "NAME", text);
        appendNode(qNode);
    }

    @Override
    public void writeFreeQuestion(
            Map<Language, String> questionText,
            Boolean isTutorQuestion,
            Boolean hasToBeAnswered,
            Boolean isPublicQuestion,
            Long textfieldRows,
            Map<Language, String> noteText,
            Map<Language, String> description,
            int order,
            Map<String, Map<Language, String>> metaEntries,
            FieldImage fieldImage,
            String forcedId) throws IOException {
        XmlElement qNode = new XmlElement();
        qNode.setName("FREEQUESTION");
        addMetaMap(qNode, metaEntries);
        // This is the only writer that passes a public flag, so PUBLIC appears only on
        // FREEQUESTION elements.
        writeCommonAttributes(qNode, questionText, isTutorQuestion, hasToBeAnswered, isPublicQuestion, order, noteText, description);
        qNode.setAttribute("ROWS", textfieldRows);
        // An optional field image adds its size attributes and a single IMAGEDATA child without
        // LANG; if reading the file throws IOException, the node is not appended.
        if (fieldImage != null) {
            qNode.setAttribute("FIELD_IMAGE_WIDTH", Integer.valueOf(fieldImage.width));
            qNode.setAttribute("FIELD_IMAGE_HEIGHT", Integer.valueOf(fieldImage.height));
            XmlElement idn = new XmlElement();
            idn.setName("IMAGEDATA");
            idn.setAttribute("MIMETYPE", (Serializable) fieldImage.mimeType);
            idn.setText(readFileText(fieldImage.file));
            qNode.addChild(idn);
        }
        appendNode(qNode);
    }

    @Override
    public void writeWildcardQuestion(
            Map<Language, String> title,
            Map<Language, String> commentFieldLabel,
            Boolean isTutorQuestion,
            Map<Language, String> noteText,
            Map<Language, String> noteDescription,
            int order,
            Map<String, Map<Language, String>> metaEntries,
            String forcedId) {
        // The wildcard question is not written; only a warning is registered.
        registerName(ExportWarning.WILDCARD_QUESTION_NOT_EXPORTED.getMessage());
    }

    /**
     * Closes the block opened by the latest writeOptionGroup: the enclosing block is popped from
     * nodeStack, the current container gets the metadata and becomes that block's child, and the
     * enclosing block becomes current again.
     */
    @Override
    public void writeDocumentMeta(Map<String, Map<Language, String>> metaEntries) {
        XmlElement parent = null;
        if (!nodeStack.isEmpty()) {
            parent = nodeStack.pop();
        }
        // Example: opening A then B leaves A on the stack and B current; this call adds B under A
        // and makes A current. With an empty stack there is no parent, nothing is attached here
        // and container becomes null.
        if ((parent != null)
                && (container != null)) {
            addMetaMap(container, metaEntries);
            parent.addChild(container);
        }
        container = parent;
    }

    @Override
    public void writeRatingScale(
            Map<Language, String> name,
            Map<Language, String> templateText,
            Map<Language, String> fixedText,
            String userId,
            String importance,
            int place,
            List<String> indices,
            String type,
            Double optimum,
            Double maxDiff) {
        // Rating scales without an importance are skipped entirely; IMPORTANCE is a required
        // attribute of INDICATOR in the DTD.
        if (importance == null) {
            return;
        }
        XmlElement indicatorNode = new XmlElement();
        indicatorNode.setName("INDICATOR");
        addTranslatedAttribute(indicatorNode, "NAME", name);
        addTranslatedAttribute(indicatorNode, "TEMPLATETEXT", templateText);
        addTranslatedAttribute(indicatorNode, "FIXEDTEXT", fixedText);
        // USERID is optional and left out when null, while the three translated texts are passed
        // to addTranslatedAttribute as given.
        if (userId != null) {
            indicatorNode.setAttribute("USERID", (Serializable) userId);
        }
        indicatorNode.setAttribute("IMPORTANCE", (Serializable) importance);
        indicatorNode.setAttribute("PLACE", Integer.valueOf(place));
        // Indices are joined with commas: ["3", "5", "7"] becomes "3,5,7", and an empty list gives
        // an empty string.
        StringBuilder indexList = new StringBuilder();
        for (String index : indices) {
            indexList.append(index);
            indexList.append(",");
        }
        // drop the trailing separator
        if (indexList.length() > 0) {
            indexList.setLength(indexList.length() - 1);
        }
        indicatorNode.setAttribute("QUESTIONINDICES", (Serializable) indexList.toString());
        indicatorNode.setAttribute("TYPE", (Serializable) type);
        // Reference value and maximum difference are optional and written as decimal text, for
        // example 2.5 as "2.5".
        if (optimum != null) {
            indicatorNode.setAttribute("REFVALUE", (Serializable) String.valueOf(optimum));
        }
        if (maxDiff != null) {
            indicatorNode.setAttribute("MAXDIFF", (Serializable) String.valueOf(maxDiff));
        }
        // Indicators are collected in sections instead of the current block, matching the DTD,
        // where INDICATOR is a direct child of QUESTIONNAIRE.
        sections.add(indicatorNode);
    }

    @Override
    public void writeSelectionTable(
            String name,
            String[] ids,
            String[] answerIDs,
            Map<String, List<Integer>> permutations) {
        // ids and answerIDs are read as parallel arrays, so answerIDs must be at least as long as
        // ids; each pair becomes one EXTERNALIDREF.
        XmlElement ps = new XmlElement();
        ps.setName("PERMUTATION");
        ps.setAttribute("NAME", (Serializable) name);
        for (int i = 0; i < ids.length; ++i) {
            String perm = "";
            // Without a permutation map every reference gets an empty ANSWERS value; otherwise the
            // list stored under the reference's ID is joined by joinIntegers.
            if (permutations != null) {
                perm = joinIntegers(permutations.get(ids[i]));
            }
            XmlElement reference = new XmlElement();
            reference.setName("EXTERNALIDREF");
            reference.setAttribute("ID", (Serializable) ids[i]);
            reference.setAttribute("NO", (Serializable) answerIDs[i]);
            reference.setAttribute("ANSWERS", (Serializable) perm);
            ps.addChild(reference);
        }
        // The PERMUTATION element goes to extraNodes rather than the current block; the DTD places
        // PERMUTATION directly under QUESTIONNAIRE.
        extraNodes.add(ps);
    }

    @Override
    public void writeOptionGroup(String title, boolean isRandomized, boolean isTutorOnly, int pageTo, List<ScoredChoice>
            optionFilters, int minScore, Map<String, Map<Language, String>> metaEntries) {
        // Opens a new question block whose attributes are all written as strings; a null title
        // becomes an empty NAME, since NAME is required.
        XmlElement groupNode = new XmlElement();
        groupNode.setName("QUESTIONBLOCK");
        groupNode.setAttribute("NAME", (title == null) ? "" : (Serializable) title);
        groupNode.setAttribute("RANDOMIZED", (Serializable) String.valueOf(isRandomized));
        groupNode.setAttribute("TUTOR", (Serializable) String.valueOf(isTutorOnly));
        groupNode.setAttribute("PLACE", (Serializable) String.valueOf(pageTo));
        groupNode.setAttribute("TARGETLAYER", (Serializable) String.valueOf(minScore));
        addMetaMap(groupNode, metaEntries);
        if (optionFilters != null) {
            // Each filter becomes a FILTERQUESTION, with the filter's minimum score written as
            // FILTERTYPE and its maximum score as RELATION2NEXT; the choice list is iterated
            // without a null check, while the excluded choices may be null.
            for (ScoredChoice scq : optionFilters) {
                XmlElement scoreNode = new XmlElement();
                scoreNode.setName("FILTERQUESTION");
                scoreNode.setAttribute("PLACE", Integer.valueOf(scq.getOrder()));
                scoreNode.setAttribute("QUESTION", (Serializable) scq.getName());
                scoreNode.setAttribute("FILTERTYPE", scq.getMinScore());
                scoreNode.setAttribute("RELATION2NEXT", scq.getMaxScore());
                for (String ans : scq.getChoices()) {
                    XmlElement ae = new XmlElement();
                    ae.setName("FILTERANSWER");
                    ae.setAttribute("TEXT", (Serializable) ans);
                    scoreNode.addChild(ae);
                }
                List<String> ee = scq.getExcludedChoices();
                if (ee != null) {
                    for (String eans : ee) {
                        XmlElement ae = new XmlElement();
                        ae.setName("FILTERANSWER2");
                        ae.setAttribute("TEXT", (Serializable) eans);
                        scoreNode.addChild(ae);
                    }
                }
                groupNode.addChild(scoreNode);
            }
        }
        // The first block opened is kept as summary and is not replaced by later blocks.
        if (summary == null) {
            summary = groupNode;
        }
        // The previous container is saved on nodeStack so writeDocumentMeta can restore it; when
        // there is none, nothing is pushed and this block has no parent to be attached to.
        if (container != null) {
            nodeStack.push(container);
        }
        container = groupNode;
    }


    @Override
    protected XmlElement createRootNode()

    {
        // Builds the QUESTIONNAIRE root from the constructor's values; VERSION repeats
        // getQuestionType as text.
        XmlElement qNode = new XmlElement();
        qNode.setName("QUESTIONNAIRE");
        qNode.setAttribute("NAME", (Serializable) name);
        addTranslatedAttribute(qNode, "DESCRIPTION", descriptions);
        if (about != null) {
            qNode.setAttribute("ABOUT", (Serializable) about);
        }
        qNode.setAttribute("VERSION", (Serializable) String.valueOf(getQuestionType()));
        if (includeLanguages) {
            qNode.setAttribute("LANGUAGES", (Serializable) languageList);
        }
        // The caller's extra attributes are set after the fixed ones, in the map's iteration
        // order.
        for (Map.Entry<String, String> entry : this.attributes.entrySet()) {
            qNode.setAttribute(entry.getKey(), (Serializable) entry.getValue());
        }
        return qNode;
    }

    /**
     * Writes the attributes shared by the question elements. Optional inputs that are null are
     * left out, while PLACE is always written as the decimal text of order, for example 4 as "4".
     * hasToBeAnswered is written as ZWANG, noteText as NOTELABEL and description as NOTE.
     */
    private static void writeCommonAttributes(
            XmlElement qNode,
            Map<Language, String> questionText,
            Boolean isTutorQuestion,
            Boolean hasToBeAnswered,
            Boolean isPublicQuestion,
            int order,
            Map<Language, String> noteText,
            Map<Language, String> description) {
        if (questionText != null)
            addTranslatedAttribute(qNode, "TEXT", questionText);
        if (isTutorQuestion != null)
            qNode.setAttribute("TUTOR", isTutorQuestion);
        if (hasToBeAnswered != null)
            qNode.setAttribute("ZWANG", hasToBeAnswered);
        if (isPublicQuestion != null)
            qNode.setAttribute("PUBLIC", isPublicQuestion);
        qNode.setAttribute("PLACE", (Serializable) String.valueOf(order));
        if (noteText != null)
            addTranslatedAttribute(qNode, "NOTELABEL", noteText);
        if (description != null)
            addTranslatedAttribute(qNode, "NOTE", description);
    }

    /**
     * Copies each metadata entry to the node through addMeta, except the dual answer range marker
     * key, which is not written and instead registers a warning each time a map containing it is
     * passed.
     */
    @Override
    protected void addMetaMap(
            XmlElement xmlNode,
            Map<String, Map<Language, String>> metaEntries) {
        // A null metadata map adds nothing and registers no warning.
        if (metaEntries == null)
            return;
        for (Map.Entry<String, Map<Language, String>> entry : metaEntries.entrySet()) {
            String key = entry.getKey();
            if (key.equals("METAKEY_DUAL_ANSWERRANGE_MARKER")) {
                registerName(ExportWarning.DUAL_SCALE_EXPORTED_AS_TWO_SCALED_QUESTIONS.getMessage());
                continue;
            }
            addMeta(xmlNode, key, entry.getValue());
        }
    }

    /**
     * Builds the DOCTYPE declaration of the exported document.
     */
    @Override
    public String getRootElementName() {
        StringBuilder docTypeSB = new StringBuilder();

        docTypeSB.append("<!DOCTYPE QUESTIONNAIRE [").append("\n");
        // The root content model expects optional META and INTLVAL, one QUESTIONBLOCK, then
        // INDICATOR and PERMUTATION elements; when extra declarations were supplied through root,
        // an optional PQS child is also allowed.
        docTypeSB.append("  <!ELEMENT QUESTIONNAIRE (META*,INTLVAL?,QUESTIONBLOCK,INDICATOR*,PERMUTATION*").append(root != null ? ",PQS?" : "").append(")>").append("\n");
        docTypeSB.append("    <!ATTLIST QUESTIONNAIRE").append("\n");
        docTypeSB.append("              NAME CDATA #REQUIRED").append("\n");
        docTypeSB.append("              DESCRIPTION CDATA #IMPLIED").append("\n");
        docTypeSB.append("              ABOUT CDATA #IMPLIED").append("\n");
        docTypeSB.append("              LANGUAGES CDATA #IMPLIED").append("\n");
        // VERSION defaults to getQuestionType's value, the same number createRootNode writes.
        docTypeSB.append("              VERSION CDATA \"").append(getQuestionType()).append("\"").append("\n");
        docTypeSB.append("              WEIGHT_FACTOR CDATA #IMPLIED>").append("\n");
        // INTLVAL must hold at least one LANGENTRY, which is why writeAnswers only attaches it
        // when translations exist.
        docTypeSB.append("      <!ELEMENT INTLVAL (LANGENTRY+)>").append("\n");
        docTypeSB.append("        <!ATTLIST INTLVAL KEY CDATA #REQUIRED>").append("\n");
        docTypeSB.append("      <!ELEMENT LANGENTRY EMPTY>").append("\n");
        docTypeSB.append("        <!ATTLIST LANGENTRY").append("\n");
        docTypeSB.append("                  LANG CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  VALUE CDATA #REQUIRED>").append("\n");
        docTypeSB.append("      <!ELEMENT META (INTLVAL?)>").append("\n");
        docTypeSB.append("        <!ATTLIST META").append("\n");
        docTypeSB.append("                  KEY CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  VALUE CDATA #REQUIRED>").append("\n");
        docTypeSB.append("      <!ELEMENT INDICATOR (INTLVAL*)>").append("\n");
        docTypeSB.append("        <!ATTLIST INDICATOR").append("\n");
        docTypeSB.append("                  NAME CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  TEMPLATETEXT CDATA #IMPLIED").append("\n");
        docTypeSB.append("                  FIXEDTEXT CDATA #IMPLIED").append("\n");
        docTypeSB.append("                  USERID CDATA #IMPLIED").append("\n");
        docTypeSB.append("                  REFVALUE CDATA #IMPLIED").append("\n");
        docTypeSB.append("                  MAXDIFF CDATA #IMPLIED").append("\n");
        docTypeSB.append("                  QUESTIONINDICES CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  IMPORTANCE CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  PLACE CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  TYPE CDATA #REQUIRED>").append("\n");

        // A block may hold metadata, filters and any mix of question elements, including nested
        // QUESTIONBLOCK elements as produced by pairing writeOptionGroup with writeDocumentMeta.
        docTypeSB.append("      <!ELEMENT QUESTIONBLOCK (META*,FILTERQUESTION*,(");
        docTypeSB.append("MCQUESTION").append("|");
        docTypeSB.append("SCALEDQUESTION").append("|");
        docTypeSB.append("POLARITYQUESTION").append("|");
        docTypeSB.append("NUMBERQUESTION").append("|");
        docTypeSB.append("FREEQUESTION").append("|");
        docTypeSB.append("HEADING").append("|");
        docTypeSB.append("EXPLANATION").append("|");
        docTypeSB.append("QUESTIONBLOCK").append("|");
        docTypeSB.append("IMAGE").append("|");
        docTypeSB.append("RANKINGQUESTION");
        docTypeSB.append(")*)>").append("\n");
        docTypeSB.append("        <!ATTLIST QUESTIONBLOCK").append("\n");
        docTypeSB.append("                  NAME CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  RANDOMIZED CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  TUTOR CDATA #IMPLIED").append("\n");
        docTypeSB.append("                  PLACE CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  TARGETLAYER CDATA #REQUIRED>").append("\n");
        docTypeSB.append("      <!ELEMENT FILTERQUESTION (FILTERANSWER*,FILTERANSWER2*)>").append("\n");
        docTypeSB.append("        <!ATTLIST FILTERQUESTION").append("\n");
        docTypeSB.append("                  PLACE CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  QUESTION CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  FILTERTYPE CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  RELATION2NEXT CDATA #REQUIRED>").append("\n");
        docTypeSB.append("      <!ELEMENT FILTERANSWER EMPTY>").append("\n");
        docTypeSB.append("        <!ATTLIST FILTERANSWER TEXT CDATA #REQUIRED>").append("\n");
        docTypeSB.append("      <!ELEMENT FILTERANSWER2 EMPTY>").append("\n");
        docTypeSB.append("        <!ATTLIST FILTERANSWER2 TEXT CDATA #REQUIRED>").append("\n");

        docTypeSB.append("      <!ELEMENT EXPLANATION (META*,INTLVAL*)>").append("\n");
        docTypeSB.append("        <!ATTLIST EXPLANATION").append("\n");
        docTypeSB.append("                  NAME CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  PLACE CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  TUTOR CDATA #REQUIRED>").append("\n");
        docTypeSB.append("      <!ELEMENT HEADING (META*,INTLVAL?)>").append("\n");
        docTypeSB.append("        <!ATTLIST HEADING").append("\n");
        docTypeSB.append("                  NAME CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  PLACE CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  TUTOR CDATA #REQUIRED>").append("\n");
        docTypeSB.append("      <!ELEMENT MCQUESTION (META*,INTLVAL*,ANSWER*)>").append("\n");
        docTypeSB.append("        <!ATTLIST MCQUESTION").append("\n");
        docTypeSB.append("                  TEXT CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  ZWANG CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  TUTOR CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  PLACE CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  WEIGHT CDATA #IMPLIED").append("\n");
        docTypeSB.append("                  REFUSEANSWER CDATA #IMPLIED").append("\n");
        docTypeSB.append("                  OTHERANSWER CDATA #IMPLIED").append("\n");
        docTypeSB.append("                  NOTELABEL CDATA #IMPLIED").append("\n");
        docTypeSB.append("                  NOTE CDATA #IMPLIED>").append("\n");
        docTypeSB.append("      <!ELEMENT ANSWER (META*,INTLVAL?)>").append("\n");
        docTypeSB.append("        <!ATTLIST ANSWER").append("\n");
        docTypeSB.append("                  TEXT CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  PLACE CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  WEIGHT CDATA #IMPLIED>").append("\n");
        docTypeSB.append("      <!ELEMENT FREEQUESTION (META*,INTLVAL*,IMAGEDATA*)>").append("\n");
        docTypeSB.append("        <!ATTLIST FREEQUESTION").append("\n");
        docTypeSB.append("                  TEXT CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  PUBLIC CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  ZWANG CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  TUTOR CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  PLACE CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  ROWS CDATA #IMPLIED").append("\n");
        docTypeSB.append("                  NOTELABEL CDATA #IMPLIED").append("\n");
        docTypeSB.append("                  NOTE CDATA #IMPLIED").append("\n");
        docTypeSB.append("                  FIELD_IMAGE_WIDTH CDATA #IMPLIED").append("\n");
        docTypeSB.append("                  FIELD_IMAGE_HEIGHT CDATA #IMPLIED>").append("\n");
        docTypeSB.append("      <!ELEMENT NUMBERQUESTION (META*,INTLVAL*)>").append("\n");
        docTypeSB.append("        <!ATTLIST NUMBERQUESTION").append("\n");
        docTypeSB.append("                  TEXT CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  ZWANG CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  TUTOR CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  MIN CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  MAX CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  PLACE CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  NOTELABEL CDATA #IMPLIED").append("\n");
        docTypeSB.append("                  NOTE CDATA #IMPLIED").append("\n");
        docTypeSB.append("                  REFUSEANSWER CDATA #IMPLIED>").append("\n");
        docTypeSB.append("      <!ELEMENT SCALEDQUESTION (META*,INTLVAL*,ANSWER*)>").append("\n");
        docTypeSB.append("        <!ATTLIST SCALEDQUESTION").append("\n");
        docTypeSB.append("                  TEXT CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  ZWANG CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  TUTOR CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  MINTEXT CDATA #IMPLIED").append("\n");
        docTypeSB.append("                  MAXTEXT CDATA #IMPLIED").append("\n");
        docTypeSB.append("                  OPTIMUM CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  ANSWERCODING CDATA #IMPLIED").append("\n");
        docTypeSB.append("                  STEPS CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  PLACE CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  WEIGHT CDATA #IMPLIED").append("\n");
        docTypeSB.append("                  REFUSEANSWER CDATA #IMPLIED").append("\n");
        docTypeSB.append("                  REFUSEWIDTH CDATA #IMPLIED").append("\n");
        docTypeSB.append("                  NOTELABEL CDATA #IMPLIED").append("\n");
        docTypeSB.append("                  NOTE CDATA #IMPLIED").append("\n");
        docTypeSB.append("                  SCALETITLE CDATA #IMPLIED>").append("\n");
        docTypeSB.append("      <!ELEMENT DATEQUESTION (META*,INTLVAL*)>").append("\n");
        docTypeSB.append("        <!ATTLIST DATEQUESTION").append("\n");
        docTypeSB.append("                  ID CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  TEXT CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  ZWANG CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  TUTOR CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  PLACE CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  NOTELABEL CDATA #IMPLIED").append("\n");
        docTypeSB.append("                  NOTE CDATA #IMPLIED").append("\n");
        docTypeSB.append("                  REFUSEANSWER CDATA #IMPLIED>").append("\n");
        docTypeSB.append("      <!ELEMENT RANKINGQUESTION (META*,INTLVAL*,ANSWER*)>").append("\n");
        docTypeSB.append("        <!ATTLIST RANKINGQUESTION").append("\n");
        docTypeSB.append("                  TEXT CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  ZWANG CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  TUTOR CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  PLACE CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  WEIGHT CDATA #IMPLIED").append("\n");
        docTypeSB.append("                  REFUSEANSWER CDATA #IMPLIED").append("\n");
        docTypeSB.append("                  NOTELABEL CDATA #IMPLIED").append("\n");
        docTypeSB.append("                  NOTE CDATA #IMPLIED>").append("\n");
        // IMAGE needs at least one IMAGEDATA child; writeFileQuestion writes one per language in
        // its data map.
        docTypeSB.append("      <!ELEMENT IMAGE (META*,IMAGEDATA+)>").append("\n");
        docTypeSB.append("        <!ATTLIST IMAGE").append("\n");
        docTypeSB.append("                  NAME CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  TUTOR CDATA #IMPLIED").append("\n");
        docTypeSB.append("                  PLACE CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  WIDTH CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  HEIGHT CDATA #REQUIRED>").append("\n");
        // IMAGEDATA holds text content, filled by readFileText in the file and free question
        // writers.
        docTypeSB.append("      <!ELEMENT IMAGEDATA (#PCDATA)>").append("\n");
        docTypeSB.append("        <!ATTLIST IMAGEDATA").append("\n");
        docTypeSB.append("                  MIMETYPE CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  LANG CDATA #IMPLIED>").append("\n");
        // PERMUTATION and EXTERNALIDREF match the nodes built by writeSelectionTable, where every
        // reference carries ID, NO and ANSWERS.
        docTypeSB.append("      <!ELEMENT PERMUTATION (EXTERNALIDREF*)>").append("\n");
        docTypeSB.append("        <!ATTLIST PERMUTATION NAME CDATA #REQUIRED>").append("\n");
        docTypeSB.append("      <!ELEMENT EXTERNALIDREF EMPTY>").append("\n");
        docTypeSB.append("        <!ATTLIST EXTERNALIDREF").append("\n");
        docTypeSB.append("                  ID CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  NO CDATA #REQUIRED").append("\n");
        docTypeSB.append("                  ANSWERS CDATA #REQUIRED>").append("\n");

        // Extra declarations passed to the constructor are placed at the end of the internal
        // subset, just before it is closed.
        if (root != null)
            docTypeSB.append(root);

        docTypeSB.append("]>").append("\n");

        return docTypeSB.toString();
    }

    /**
     * Always reports exportable; question types this format cannot hold are handled per call by
     * registering warnings instead.
     */
    @Override
    public boolean isExportable() {
        return true;
    }
}
