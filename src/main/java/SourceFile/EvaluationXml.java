/*
 * Reads evaluation layout XML with an EVALUATION root into question list items, and merges two
 * such documents. parseQuestions walks QUESTIONNAIRE and nested QUESTION_BLOCK elements. It builds
 * a QuestionListItem per question, with one AnswerItem per child of each ANSWER, and gives each
 * item an AnswerType from the instance-wide answerTypes map, which persists between calls on one
 * instance. parseIdPosition and parseBarcodePosition return the first POSITION rectangle under ID
 * or BC128. mergeXml instead works on DOM trees: it matches elements by tag name and ID. Wherever
 * the fixedXml side marks an element CUSTOM_VALUE="true", it replaces the attributes of the
 * counterpart in adaptableXml, which is then serialized and returned.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.pdf.OType;
import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.model.Frage;
import de.talvano.zensus.paper.DoubleRectangle;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class EvaluationXml {

    /**
     * Shared by all instances and never reset, so every non-checkbox answer parsed in the process
     * gets a distinct suffix: the first yields key BUILTIN:<label>_1, the next _2, even across
     * separate EvaluationXml objects.
     */
    private static int builtinCounter = 1;
    /**
     * Passed to every QuestionListItem and AnswerItem created while parsing.
     */
    private Language language;

    public EvaluationXml(Language language) {
        this.language = language;
    }

    /**
     * Answer types keyed by type key and kept across parseQuestions calls on this instance, so a
     * key seen in an earlier document reuses the earlier AnswerType and its size. Checkbox types
     * are stored with custom set, text-field types without.
     */
    private Map<String, AnswerType> answerTypes = new HashMap<>();

    /**
     * Returns null unless the root is EVALUATION with a QUESTIONNAIRE child; only the first
     * QUESTIONNAIRE is read. The returned map keeps the document order of questions, flattened
     * over nested blocks.
     */
    public Map<Integer, QuestionListItem> parseQuestions(String xml) {
        XmlElement xmlStructure = new XmlElement();
        xmlStructure.parse(xml);
        Enumeration entries = xmlStructure.getChildren();

        if (xmlStructure.getName().equals("EVALUATION")) {
            while (entries.hasMoreElements()) {
                XmlElement entry = (XmlElement) entries.nextElement();
                if (entry.getName().equals("QUESTIONNAIRE")) {
                    return parseQuestionBlock(entry);
                }
            }
        }

        return null;
    }

    /**
     * Recurses into QUESTION_BLOCK children, so linking runs for each nested block on that block's
     * own map, and again for the outer level. A question ID repeated later replaces the earlier
     * item but keeps its original map position, as LinkedHashMap does on re-insert.
     */
    private Map<Integer, QuestionListItem> parseQuestionBlock(XmlElement entry) {
        Map<Integer, QuestionListItem> questions = new LinkedHashMap<>();
        Enumeration entries = entry.getChildren();

        while (entries.hasMoreElements()) {
            XmlElement question = (XmlElement) entries.nextElement();
            String questionType = question.getName();
            if (questionType.equals("MCQUESTION") || questionType.equals("NUMQ") || questionType.equals("WILDCARDQUESTION")
                    || questionType.equals("FREEQUESTION") || questionType.equals("RANKINGQUESTION")) {
                // The same ID is also used by parseQuestion for the Frage lookup.
                int questionId = question.getIntAttribute("ID");
                questions.put(questionId, parseQuestion(questionId, question));
            } else if (questionType.equals("QUESTION_BLOCK")) {
                questions.putAll(parseQuestionBlock(question));
            }
        }
        // The builtin type is only relinked when at least one other type exists besides
        // "BUILTIN:".
        if (this.answerTypes != null && this.answerTypes.size() > 1 && this.answerTypes.containsKey("BUILTIN:")) {
            linkBuiltinAnswerTypes(questions);
        }

        return questions;
    }

    /**
     * Picks a custom answer type and moves onto it every enabled answer still pointing at the
     * shared BUILTIN: type. The search follows HashMap key order, so which custom type is chosen
     * depends on hashing, not on document order.
     */
    private void linkBuiltinAnswerTypes(Map<Integer, QuestionListItem> questions) {
        AnswerType customType = null;
        for (String key : this.answerTypes.keySet()) {
            if (key.equals("BUILTIN:")) {
                continue;
            }
            customType = this.answerTypes.get(key);
            if (customType.isCustom()) {
                break;
            }
        }
        // The loop can end on a non-custom type without breaking, so the custom flag is checked
        // again; with no custom type nothing changes.
        if (customType == null || !customType.isCustom()) {
            return;
        }
        AnswerType builtinType = this.answerTypes.get("BUILTIN:");
        for (QuestionListItem page : questions.values()) {
            for (AnswerItem answer : page.getPrimaryElements()) {
                // Identity comparison: only answers holding exactly the shared BUILTIN: instance
                // are moved; text-field types with BUILTIN:<label>_n keys are separate objects and
                // stay.
                if (answer.isEnabled() && answer.getValue() == builtinType) {
                    // reassign answers of the shared builtin type to the first custom type
                    answer.setValue(customType);
                }
            }
        }
    }

    /**
     * Builds one question with an AnswerItem for each child of every ANSWER element and a type key
     * per item; the question's bounds are recomputed from the added answers at the end.
     */
    private QuestionListItem parseQuestion(int questionId, XmlElement entry) {
        QuestionType qt;
        if (entry.getName().equals("NUMQ")) {
            if (entry.getStringAttribute("TYPE").equals(NumberQuestionLayout.RECO.getKey())) {
                qt = QuestionType.NUM_RECO_QUESTION;
            } else {
                qt = QuestionType.NUM_MATRIX_QUESTION;
            }
        } else if (entry.getName().equals("FREEQUESTION")) {
            qt = QuestionType.FREETEXT_QUESTION;
        } else if (entry.getName().equals("RANKINGQUESTION")) {
            qt = QuestionType.RANKING_QUESTION;
        } else if (entry.getName().equals("WILDCARDQUESTION")) {
            qt = QuestionType.WILDCARD_QUESTION;
        } else {
            // The remaining case is MCQUESTION, whose TYPE must be an exact QuestionType constant
            // name, or valueOf throws IllegalArgumentException.
            qt = QuestionType.valueOf(entry.getStringAttribute("TYPE"));
        }

        QuestionListItem question = new QuestionListItem(questionId, qt, this.language);

        question.setPosition(entry.getIntAttribute("PAGE"));
        // Loaded once per question and handed to each of its AnswerItems.
        Frage modelQuestion = Frage.loadFromDB2(questionId);

        Enumeration entries = entry.getChildren();

        Map<OType, String> builtinAnswerTypes = new HashMap<>();
        while (entries.hasMoreElements()) {
            XmlElement answer = (XmlElement) entries.nextElement();

            if (answer.getName().equals("ANSWER")) {

                Enumeration entries2 = answer.getChildren();

                while (entries2.hasMoreElements()) {
                    XmlElement secondLevelEntry = (XmlElement) entries2.nextElement();
                    // Each answer child is expected to have a child element describing its
                    // position; only the first one is used.
                    XmlElement position = secondLevelEntry.getChildren().nextElement();

                    // All children of one ANSWER share its ID, so an answer with several children
                    // produces several AnswerItems with the same ID.
                    int answerId = answer.getIntAttribute("ID");
                    boolean isCheckbox = secondLevelEntry.getName().equals("CHECKBOX");
                    AnswerItem answerRectangle = new AnswerItem(answerId, isCheckbox, modelQuestion, this.language);
                    DoubleRectangle po = readRectangle(position);

                    // Bounds come from the XML only when the position is marked custom; the
                    // default false leaves AnswerItem's own bounds. The rectangle is read either
                    // way because its size seeds a new AnswerType below.
                    if (position.getBooleanAttribute("CUSTOM_VALUE", "true", "false", false)) {
                        answerRectangle.setBounds(po);
                    }
                    String typeKey;
                    if (isCheckbox) {
                        String oType = secondLevelEntry.getAttribute("OTYPE");
                        OType typeUnderConstruction = OType.fromString(oType);
                        // Known non-custom OTypes all collapse onto the single key BUILTIN:. For
                        // example, checkboxes with two different builtin OTypes share one
                        // AnswerType sized by whichever was seen first.
                        if (typeUnderConstruction == null || typeUnderConstruction.isCustom()) {
                            // unknown or custom types are keyed by their own name
                            typeKey = oType;
                        } else {
                            if (!builtinAnswerTypes.containsKey(typeUnderConstruction)) {
                                builtinAnswerTypes.put(typeUnderConstruction, "BUILTIN:");
                            }
                            typeKey = builtinAnswerTypes.get(typeUnderConstruction);
                        }
                    } else {
                        // Text fields never share a type, because the static counter makes each
                        // key unique.
                        typeKey = "BUILTIN:" + Messages.getString("userqs.answertypeeditor.answertype.textfield", new Object[0]) + "_" + builtinCounter++;
                    }
                    // Width and height are taken only from the first rectangle seen with a key;
                    // later answers with that key reuse the type and its size.
                    if (!this.answerTypes.containsKey(typeKey)) {
                        AnswerType ap = new AnswerType();
                        ap.setWidth(po.getWidth());
                        ap.setHeight(po.getHeight());
                        ap.setText(typeKey);
                        // custom mirrors the checkbox flag, which linkBuiltinAnswerTypes tests, so
                        // the shared BUILTIN: entry is custom too but is skipped there by key.
                        ap.setCustom(isCheckbox);
                        this.answerTypes.put(typeKey, ap);
                    }
                    answerRectangle.setValue(this.answerTypes.get(typeKey));
                    question.addElement(answerRectangle);
                }
            }
        }
        question.recomputeBounds();
        return question;
    }

    /**
     * Returns the first POSITION under the first ID child of an EVALUATION root, or null. A first
     * ID without POSITION yields null even if a later ID has one.
     */
    public DoubleRectangle parseIdPosition(String xml) {
        XmlElement xmlStructure = new XmlElement();
        xmlStructure.parse(xml);
        if (xmlStructure.getName().equals("EVALUATION")) {
            Enumeration entries = xmlStructure.getChildren();

            while (entries.hasMoreElements()) {
                XmlElement entry = (XmlElement) entries.nextElement();

                if (entry.getName().equals("ID")) {
                    return findPositionRectangle(entry);
                }
            }
        }
        return null;
    }

    private DoubleRectangle findPositionRectangle(XmlElement entry) {
        Enumeration entries = entry.getChildren();

        while (entries.hasMoreElements()) {
            XmlElement child = (XmlElement) entries.nextElement();

            if (child.getName().equals("POSITION")) {
                return readRectangle(child);
            }
        }

        return null;
    }

    /**
     * Each of X, Y, W and H is passed through RectangleEditor.roundToHundredths, so parsed bounds
     * and answer-type sizes carry the rounded values.
     */
    private DoubleRectangle readRectangle(XmlElement position2) {
        double x = RectangleEditor.roundToHundredths(position2.getDoubleAttribute("X"));
        double y = RectangleEditor.roundToHundredths(position2.getDoubleAttribute("Y"));
        double w = RectangleEditor.roundToHundredths(position2.getDoubleAttribute("W"));
        double h = RectangleEditor.roundToHundredths(position2.getDoubleAttribute("H"));
        return new DoubleRectangle(x, y, w, h);
    }

    /**
     * Same lookup as parseIdPosition, applied to the BC128 element.
     */
    public DoubleRectangle parseBarcodePosition(String xml) {
        XmlElement xmlStructure = new XmlElement();
        xmlStructure.parse(xml);
        if (xmlStructure.getName().equals("EVALUATION")) {
            Enumeration entries = xmlStructure.getChildren();
            while (entries.hasMoreElements()) {
                XmlElement entry = (XmlElement) entries.nextElement();
                if (entry.getName().equals("BC128")) {
                    return findBarcodePositionRectangle(entry);
                }
            }
        }
        return null;
    }

    private DoubleRectangle findBarcodePositionRectangle(XmlElement entry) {
        Enumeration entries = entry.getChildren();
        while (entries.hasMoreElements()) {
            XmlElement child = (XmlElement) entries.nextElement();
            if (child.getName().equals("POSITION")) {
                return readRectangle(child);
            }
        }
        return null;
    }

    /**
     * See {@link #copyCustomValueAttributes(Element, Element)}.
     */
    public String mergeXml(String fixedXml, String adaptableXml) {
        // The local names are crossed with the parameters: fixedDoc and fixedRoot hold
        // adaptableXml and are the tree that is changed and returned, while adaptedDoc and
        // adaptedRoot hold fixedXml and only supply values.
        try {
            DocumentBuilder dBuilder = XmlBuilders.createBuilder(false);
            Document fixedDoc = dBuilder.parse(new InputSource(new StringReader(adaptableXml)));
            Element fixedRoot = fixedDoc.getDocumentElement();
            Document adaptedDoc = dBuilder.parse(new InputSource(new StringReader(fixedXml)));
            Element adaptedRoot = adaptedDoc.getDocumentElement();

            // ID with a POSITION must exist in both documents, since item(0) of an empty list is
            // null and is dereferenced; only BC128 below is optional.
            Element newIdElement = (Element) fixedRoot.getElementsByTagName("ID").item(0);
            Element newPositionElement = (Element) newIdElement.getElementsByTagName("POSITION").item(0);
            Element idElement = (Element) adaptedRoot.getElementsByTagName("ID").item(0);
            Element positionElement = (Element) idElement.getElementsByTagName("POSITION").item(0);
            copyCustomValueAttributes(newPositionElement, positionElement);

            NodeList newBarcode = fixedRoot.getElementsByTagName("BC128");
            NodeList referenceBarcodeBlocks = adaptedRoot.getElementsByTagName("BC128");
            // The barcode position is merged only when both documents contain BC128.
            if (newBarcode.getLength() > 0 && referenceBarcodeBlocks.getLength() > 0) {
                Element newBarcodeElement = (Element) newBarcode.item(0);
                Element newBarcodePositionElement = (Element) newBarcodeElement.getElementsByTagName("POSITION").item(0);
                Element referenceBarcodeElement = (Element) referenceBarcodeBlocks.item(0);
                Element referenceBarcodePositionElement = (Element) referenceBarcodeElement.getElementsByTagName("POSITION").item(0);
                copyCustomValueAttributes(newBarcodePositionElement, referenceBarcodePositionElement);
            }

            // Only the direct element children of the first QUESTIONNAIRE in adaptableXml are
            // walked; text and whitespace nodes are skipped, and each child is matched against the
            // QUESTIONNAIRE of fixedXml.
            NodeList qn = fixedRoot.getElementsByTagName("QUESTIONNAIRE").item(0).getChildNodes();
            Element questionnaire = (Element) adaptedRoot.getElementsByTagName("QUESTIONNAIRE").item(0);

            for (int i = 0; i < qn.getLength(); i++) {
                Node child = qn.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    if (child.getNodeName().equals("QUESTION_BLOCK")) {
                        this.mergeQuestionBlock(questionnaire, (Element) child);
                    } else {
                        this.mergeQuestion(questionnaire, (Element) child);
                    }
                }
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            StringWriter writer = new StringWriter();
            // Serializes the root element of the adaptableXml tree with a default identity
            // Transformer.
            transformer.transform(new DOMSource(fixedRoot), new StreamResult(writer));
            return writer.getBuffer().toString();
        } catch (ParserConfigurationException | SAXException | IOException | TransformerException e) {
            // Any parse, IO or transform failure surfaces as an unchecked RuntimeException with a
            // fixed message.
            throw new RuntimeException("XML could not be merged");
        }
    }

    /**
     * A block without a counterpart of the same tag and ID in the context leaves all its questions
     * unmerged. getElementsByTagName searches all descendants, so a counterpart nested deeper in
     * the context also matches.
     */
    private void mergeQuestionBlock(Element fixedQuestionnaire, Element adaptableQuestionBlock) {
        // Position wird nicht synchronisiert
        Element adaptedQuestionBlock = this.findMatchingElement(adaptableQuestionBlock, fixedQuestionnaire);
        if (adaptedQuestionBlock != null) {
            NodeList qn = adaptableQuestionBlock.getChildNodes();
            for (int i = 0; i < qn.getLength(); i++) {
                Node child = qn.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    if (child.getNodeName().equals("QUESTION_BLOCK")) {
                        this.mergeQuestionBlock(adaptedQuestionBlock, (Element) child);
                    } else {
                        this.mergeQuestion(adaptedQuestionBlock, (Element) child);
                    }
                }
            }
        }
    }

    /**
     * newQuestion belongs to the tree being returned and question to the reference tree; once a
     * match exists, PAGE is always taken from the reference.
     */
    protected void mergeQuestion(Element fixedRoot, Element newQuestion) {
        Element question = this.findMatchingElement(newQuestion, fixedRoot);
        if (question != null) {
            newQuestion.setAttribute("PAGE", question.getAttribute("PAGE"));
            NodeList newAnswers = newQuestion.getElementsByTagName("ANSWER");
            NodeList answers = question.getElementsByTagName("ANSWER");
            // If the returned tree has more answers than the reference, only PAGE is synced; for
            // example, 3 ANSWER elements against 2 leave every answer untouched.
            if (newAnswers.getLength() > answers.getLength()) {
                return;
            }
            for (int i = 0; i < newAnswers.getLength(); i++) {
                Element newAnswer = (Element) newAnswers.item(i);
                Element answer = this.findMatchingElement(newAnswer, question);
                if (answer != null) {
                    NodeList properties = newAnswer.getChildNodes();
                    for (int j = 0; j < properties.getLength(); j++) {
                        if (properties.item(j).getNodeType() == Node.ELEMENT_NODE) {
                            Element property = (Element) properties.item(j);
                            // Each child tag of the returned answer, such as CHECKBOX, is matched
                            // with the first element of that tag inside the reference answer,
                            // which must exist. POSITION is copied separately because copying the
                            // property's attributes never touches its child elements.
                            Element answerProperty = (Element) answer.getElementsByTagName(property.getTagName()).item(0);
                            // take over custom positions and custom properties of the matching answer element
                            Element newPositionElement = (Element) property.getElementsByTagName("POSITION").item(0);
                            Element positionElement = (Element) answerProperty.getElementsByTagName("POSITION").item(0);
                            this.copyCustomValueAttributes(newPositionElement, positionElement);
                            this.copyCustomValueAttributes(property, answerProperty);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first descendant of context, in document order, with the same tag and an ID
     * attribute equal to input's, or null.
     */
    private Element findMatchingElement(Element input, Element context) {
        NodeList entries = context.getElementsByTagName(input.getTagName());
        for (int i = 0; i < entries.getLength(); i++) {
            Element element = (Element) entries.item(i);
            if (element.getAttribute("ID").equals(input.getAttribute("ID"))) {
                return element;
            }
        }
        return null;
    }

    /**
     * Replaces the attributes of the target with those of the source if the source is marked with
     * CUSTOM_VALUE="true".
     */
    protected void copyCustomValueAttributes(Element target, Element source) {
        // CUSTOM_VALUE itself is among the copied attributes, so a replaced target ends up marked
        // custom too. Example: target X=1 Y=2 W=3 and source CUSTOM_VALUE=true X=5 leave the
        // target with only CUSTOM_VALUE=true and X=5.
        if (source.hasAttribute("CUSTOM_VALUE") && source.getAttribute("CUSTOM_VALUE").equals("true")) {
            NamedNodeMap setAttributes = target.getAttributes();
            // The NamedNodeMap is live and shrinks on each removal; counting down from the end
            // keeps every remaining index valid, whereas counting up would skip every second
            // attribute.
            for (int k = setAttributes.getLength() - 1; k >= 0; k--) {
                target.removeAttribute(((Attr) setAttributes.item(k)).getName());
            }
            NamedNodeMap attributes = source.getAttributes();
            for (int j = 0; j < attributes.getLength(); j++) {
                Attr attr = (Attr) attributes.item(j);
                target.setAttribute(attr.getName(), attr.getValue());
            }
        }
    }
}
