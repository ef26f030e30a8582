/*
 * Turns questionnaire data into XML elements for number questions and image questions, and
 * produces the DOCTYPE declaration that describes those elements. Each write method builds a
 * detached XmlElement, sets its attributes and children, and only then hands it to the inherited
 * appendNode. Both writers rely on inherited helpers such as addMetaMap, writeCommonAttributes and
 * writeAnswerGroup to fill in the shared parts. getRootElementName reads the inherited root field
 * twice and embeds getQuestionType as the declared VERSION, so those two methods must stay
 * consistent with each other.
 */
package SourceFile;

import de.talvano.common.Language;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 
 * <p>
 * Description: Writer for questionnaires with number questions and images.
 * </p>
 * 
 * 
 */
public class NumberAndImageQuestionWriter extends HeadingQuestionWriter {

	/**
	 * All arguments go unchanged to HeadingQuestionWriter; this subclass keeps no state of its own
	 * and only overrides how elements and the declaration are produced.
	 */
	public NumberAndImageQuestionWriter(String label, Map<Language, String> lang, String languages,
		Language targetdir, Collection<Language> url, boolean flag, String value,
		XmlElement element, Map<String, String> metaData) {
		super(label, lang, languages, targetdir, url, flag, value, element, metaData);
	}

	/**
	 * Version number written into the DOCTYPE declaration.
	 */
	@Override
	public int getQuestionType(){
		// getRootElementName inserts this value as the default of the VERSION attribute, so the
		// declaration reads VERSION CDATA "17"; changing it changes the declared version of every
		// document this writer emits.
		return 17;
	}

	/**
	 * Writes a number question element.
	 */
	@Override
	public void writeNumberQuestion(Map<Language, String> questions, Boolean required, Boolean dosage,
		Long minValue, Map<Language, List<String>> answers, Long maxValue,
		Map<Language, String> helpTexts, Map<Language, String> descriptions, final int sortId,
		Map<String, Map<Language, String>> metaData, QuestionDefinition arAvg, String id,
		String questionIdAvg, Integer answerIdAvg){
		// The element stays detached until appendNode at the end, so every attribute and child is
		// in place before it joins the document.
		XmlElement numberQuestion = new XmlElement();
		numberQuestion.setTagName("NUMBERQUESTION");
		// Meta entries are added first, and the refuse answers come last at the addRefuseAnswer
		// call; the declared content model for NUMBERQUESTION also lists META first and
		// REFUSEANSWER last.
		addMetaMap(numberQuestion, metaData);
		// The question texts, the required and dosage flags, sortId, help texts and descriptions
		// go through the shared helper, with the fifth argument passed as null; writeFileQuestion
		// reuses the same helper with most of these set to null.
		writeCommonAttributes(numberQuestion, questions, required, dosage, null,
			sortId, helpTexts, descriptions);
		// ID, MIN and MAX are set unconditionally, which matches their #REQUIRED status in the
		// NUMBERQUESTION declaration built by getRootElementName.
		numberQuestion.setAttribute("ID", (Serializable) id);
		numberQuestion.setAttribute("MIN", minValue);
		numberQuestion.setAttribute("MAX", maxValue);
		// RANGEID is declared #IMPLIED, so it is written only when a QuestionDefinition is given,
		// and then its key becomes the value.
		if (arAvg != null) {
			numberQuestion.setAttribute("RANGEID", (Serializable) arAvg.getKey());
		}
		// CATQUEST and CATANSWER are set in the same branch, so both depend on questionIdAvg
		// alone; answerIdAvg is written whatever its value once questionIdAvg is non-null.
		if (questionIdAvg != null) {
			numberQuestion.setAttribute("CATQUEST", (Serializable) questionIdAvg);
			numberQuestion.setAttribute("CATANSWER", answerIdAvg);
		}
		// Adds the refuse answers as REFUSEANSWER children after the attributes are set and before
		// the element is appended.
		addRefuseAnswer(numberQuestion, answers);
		appendNode(numberQuestion);
	}

	/**
	 * Write a question containing an image. Nothing is written if the images or their mime types
	 * are missing.
	 */
	@Override
	public void writeFileQuestion(final Map<Language, String> questions, final Long imgWidth,
		final Long imgHeight, final Map<Language, String> mimeTypes,
		final Map<Language, File> imgs, final int sortId,
		final Map<String, Map<Language, String>> ldata, Boolean required) throws IOException{
		// When either map is null the method returns before anything is built, so no IMAGE element
		// appears at all. An empty but non-null imgs map passes this check and yields an IMAGE
		// element with no IMAGEDATA children.
		if (imgs == null || mimeTypes == null) {
			return;
		}
		
		XmlElement image = new XmlElement();
		image.setTagName("IMAGE");
		addMetaMap(image, ldata);
		// Question texts are not passed to the shared helper here; they become the translated NAME
		// attribute on the next line, because the IMAGE declaration has a NAME attribute and no
		// TEXT attribute.
		writeCommonAttributes(image, null, required, null, null, sortId, null, null);
		addTranslatedAttribute(image, "NAME", questions);
		image.setAttribute("WIDTH", imgWidth);
		image.setAttribute("HEIGHT", imgHeight);
		// One IMAGEDATA child is produced for each language key in imgs, in that map's key
		// iteration order. Mime types are looked up by the same key, so a language missing from
		// mimeTypes gets a null MIMETYPE value.
		for (Language lang : imgs.keySet()) {
			XmlElement imageData = new XmlElement();
			imageData.setTagName("IMAGEDATA");
			// The canonical language is written without a LANG attribute, which the declaration
			// allows as #IMPLIED; every other language carries its two-letter code. With images
			// for the canonical language and one other, two IMAGEDATA children result, and only
			// the second has LANG.
			if (!lang.equals(Language.CANONICAL_LANGUAGE)) {
				imageData.setAttribute("LANG", (Serializable) lang.getTwoLetterCode());
			}
			imageData.setAttribute("MIMETYPE", (Serializable) mimeTypes.get(lang));
			// The file's content, as returned by readFileText, becomes the element text, matching
			// the #PCDATA model of IMAGEDATA. An IOException here propagates out before appendNode
			// runs, so a failed read leaves no IMAGE in the document.
			imageData.setText(readFileText(imgs.get(lang)));
			image.addChild(imageData);
		}
		appendNode(image);
	}

	/**
	 * Adds the given refuse answers to the number question.
	 */
	private void addRefuseAnswer(XmlElement numberQuestion, Map<Language, List<String>> answers){
		// The shared answer-group helper does the work; passing "REFUSEANSWER" as the tag name
		// makes each answer a REFUSEANSWER child, the tag that the NUMBERQUESTION content model
		// permits.
		writeAnswerGroup(numberQuestion, answers, null, null, "REFUSEANSWER");
	}

	/**
	 * Builds the questionnaire's DOCTYPE declaration as a string.
	 */
	@Override
	public String getRootElementName(){
		// Returns the whole DOCTYPE text with its internal subset, ending in "]>" and a newline,
		// rather than a bare element name.
		StringBuilder questionnaire = new StringBuilder();
		questionnaire.append("<!DOCTYPE QUESTIONNAIRE [\n");
		questionnaire.append("  <!ELEMENT QUESTIONNAIRE (META*,INTLVAL?,ANSWERRANGES?,QUESTIONBLOCK,INDICATOR*,PERMUTATION*");
		// The closing parenthesis of the QUESTIONNAIRE content model is appended below, so the
		// optional PQS child has to be added here, inside the model; the same root check
		// further down appends its declarations, keeping the content model and the declarations in
		// step.
		if (root != null) {
			questionnaire.append(",PQS?");
		}
		questionnaire.append(")>\n");
		questionnaire.append("    <!ATTLIST QUESTIONNAIRE\n");
		questionnaire.append("              NAME CDATA #REQUIRED\n");
		questionnaire.append("              DESCRIPTION CDATA #IMPLIED\n");
		questionnaire.append("              ABOUT CDATA #IMPLIED\n");
		questionnaire.append("              LANGUAGES CDATA #IMPLIED\n");
		// The VERSION default is taken from getQuestionType at call time, so a subclass that
		// overrides that method changes this value without editing the declaration text.
		questionnaire.append("              VERSION CDATA \"").append(this.getQuestionType())
			.append("\"\n");
		questionnaire.append("              WEIGHT_FACTOR CDATA #IMPLIED>\n");
		questionnaire.append("      <!ELEMENT INTLVAL (LANGENTRY+)>\n");
		questionnaire.append("        <!ATTLIST INTLVAL KEY CDATA #REQUIRED>\n");
		questionnaire.append("      <!ELEMENT LANGENTRY EMPTY>\n");
		questionnaire.append("        <!ATTLIST LANGENTRY\n");
		questionnaire.append("                  LANG CDATA #REQUIRED\n");
		questionnaire.append("                  VALUE CDATA #REQUIRED>\n");
		questionnaire.append("      <!ELEMENT META (INTLVAL?)>\n");
		questionnaire.append("        <!ATTLIST META\n");
		questionnaire.append("                  KEY CDATA #REQUIRED\n");
		questionnaire.append("                  VALUE CDATA #REQUIRED>\n");
		questionnaire.append("      <!ELEMENT QUESTREF EMPTY>\n");
		questionnaire.append("        <!ATTLIST QUESTREF\n");
		questionnaire.append("                  ID CDATA #REQUIRED>\n");
		questionnaire.append("      <!ELEMENT INDICATOR (INTLVAL*,QUESTREF+)>\n");
		questionnaire.append("        <!ATTLIST INDICATOR\n");
		questionnaire.append("                  NAME CDATA #REQUIRED\n");
		questionnaire.append("                  TEMPLATETEXT CDATA #IMPLIED\n");
		questionnaire.append("                  FIXEDTEXT CDATA #IMPLIED\n");
		questionnaire.append("                  USERID CDATA #IMPLIED\n");
		questionnaire.append("                  REFVALUE CDATA #IMPLIED\n");
		questionnaire.append("                  MAXDIFF CDATA #IMPLIED\n");
		questionnaire.append("                  IMPORTANCE CDATA #REQUIRED\n");
		questionnaire.append("                  PLACE CDATA #REQUIRED\n");
		questionnaire.append("                  TYPE CDATA #REQUIRED>\n");
		questionnaire.append("      <!ELEMENT ANSWERRANGES (ANSWERRANGE+)>\n");
		questionnaire.append("      <!ELEMENT ANSWERRANGE (INTLVAL*,ANSWER*)>\n");
		questionnaire.append("        <!ATTLIST ANSWERRANGE\n");
		questionnaire.append("                  ID CDATA #REQUIRED\n");
		questionnaire.append("                  TYP CDATA #REQUIRED\n");
		questionnaire.append("                  MINTEXT CDATA #IMPLIED\n");
		questionnaire.append("                  MAXTEXT CDATA #IMPLIED\n");
		questionnaire.append("                  OPTIMUM CDATA #REQUIRED\n");
		questionnaire.append("                  ANSWERCODING CDATA #IMPLIED\n");
		questionnaire.append("                  STEPS CDATA #REQUIRED\n");
		questionnaire.append("                  REFUSEANSWER CDATA #IMPLIED\n");
		questionnaire.append("                  REFUSEWIDTH CDATA #IMPLIED\n");
		questionnaire.append("                  REFUSEWIDTHONLINE CDATA #IMPLIED\n");
		questionnaire.append("                  SCALETITLE CDATA #IMPLIED>\n");
		// Lists every element that may appear inside a question block; both NUMBERQUESTION and
		// IMAGE, the elements this class writes, must stay in this list. A new question element
		// needs an entry here as well as its own ELEMENT and ATTLIST declarations.
		questionnaire.append("      <!ELEMENT QUESTIONBLOCK (META*,FILTERQUESTION*,(");
		questionnaire
			.append("MCQUESTION|SCALEDQUESTION|POLARITYQUESTION|NUMBERQUESTION|FREEQUESTION|HEADING|EXPLANATION|QUESTIONBLOCK|IMAGE|RANKINGQUESTION|DATEQUESTION|WILDCARDQUESTION");
		questionnaire.append(")*)>\n");
		questionnaire.append("        <!ATTLIST QUESTIONBLOCK\n");
		questionnaire.append("                  NAME CDATA #REQUIRED\n");
		questionnaire.append("                  RANDOMIZED CDATA #REQUIRED\n");
		questionnaire.append("                  TUTOR CDATA #IMPLIED\n");
		questionnaire.append("                  PLACE CDATA #REQUIRED\n");
		questionnaire.append("                  TARGETLAYER CDATA #REQUIRED>\n");
		questionnaire.append("      <!ELEMENT FILTERQUESTION (FILTERANSWER*,FILTERANSWER2*)>\n");
		questionnaire.append("        <!ATTLIST FILTERQUESTION\n");
		questionnaire.append("                  PLACE CDATA #REQUIRED\n");
		questionnaire.append("                  QUESTIONID CDATA #REQUIRED\n");
		questionnaire.append("                  FILTERTYPE CDATA #REQUIRED\n");
		questionnaire.append("                  RELATION2NEXT CDATA #REQUIRED>\n");
		questionnaire.append("      <!ELEMENT FILTERANSWER EMPTY>\n");
		questionnaire.append("        <!ATTLIST FILTERANSWER TEXT CDATA #REQUIRED>\n");
		questionnaire.append("      <!ELEMENT FILTERANSWER2 EMPTY>\n");
		questionnaire.append("        <!ATTLIST FILTERANSWER2 TEXT CDATA #REQUIRED>\n");
		questionnaire.append("      <!ELEMENT EXPLANATION (META*,INTLVAL*)>\n");
		questionnaire.append("        <!ATTLIST EXPLANATION\n");
		questionnaire.append("                  NAME CDATA #REQUIRED\n");
		questionnaire.append("                  PLACE CDATA #REQUIRED\n");
		questionnaire.append("                  TUTOR CDATA #REQUIRED>\n");
		questionnaire.append("      <!ELEMENT HEADING (META*,INTLVAL?)>\n");
		questionnaire.append("        <!ATTLIST HEADING\n");
		questionnaire.append("                  NAME CDATA #REQUIRED\n");
		questionnaire.append("                  PLACE CDATA #REQUIRED\n");
		questionnaire.append("                  TUTOR CDATA #REQUIRED\n");
		questionnaire.append("                  NOTELABEL CDATA #IMPLIED\n");
		questionnaire.append("                  NOTE CDATA #IMPLIED>\n");
		questionnaire.append("      <!ELEMENT MCQUESTION (META*,INTLVAL*,ANSWER*,OTHERANSWER*)>\n");
		questionnaire.append("        <!ATTLIST MCQUESTION\n");
		questionnaire.append("                  ID CDATA #REQUIRED\n");
		questionnaire.append("                  TEXT CDATA #REQUIRED\n");
		questionnaire.append("                  ZWANG CDATA #REQUIRED\n");
		questionnaire.append("                  TUTOR CDATA #REQUIRED\n");
		questionnaire.append("                  PLACE CDATA #REQUIRED\n");
		questionnaire.append("                  WEIGHT CDATA #IMPLIED\n");
		questionnaire.append("                  REFUSEANSWER CDATA #IMPLIED\n");
		questionnaire.append("                  NOTELABEL CDATA #IMPLIED\n");
		questionnaire.append("                  NOTE CDATA #IMPLIED>\n");
		questionnaire.append("      <!ELEMENT ANSWER (META*,INTLVAL?)>\n");
		questionnaire.append("        <!ATTLIST ANSWER\n");
		questionnaire.append("                  TEXT CDATA #REQUIRED\n");
		questionnaire.append("                  WEIGHT CDATA #IMPLIED>\n");
		questionnaire.append("      <!ELEMENT OTHERANSWER (META*,INTLVAL?)>\n");
		questionnaire.append("        <!ATTLIST OTHERANSWER\n");
		questionnaire.append("                  TEXT CDATA #REQUIRED>\n");
		questionnaire.append("      <!ELEMENT FREEQUESTION (META*,INTLVAL*,IMAGEDATA*)>\n");
		questionnaire.append("        <!ATTLIST FREEQUESTION\n");
		questionnaire.append("                  ID CDATA #REQUIRED\n");
		questionnaire.append("                  TEXT CDATA #REQUIRED\n");
		questionnaire.append("                  PUBLIC CDATA #REQUIRED\n");
		questionnaire.append("                  ZWANG CDATA #REQUIRED\n");
		questionnaire.append("                  TUTOR CDATA #REQUIRED\n");
		questionnaire.append("                  PLACE CDATA #REQUIRED\n");
		questionnaire.append("                  ROWS CDATA #IMPLIED\n");
		questionnaire.append("                  NOTELABEL CDATA #IMPLIED\n");
		questionnaire.append("                  NOTE CDATA #IMPLIED\n");
		questionnaire.append("                  FIELD_IMAGE_WIDTH CDATA #IMPLIED\n");
		questionnaire.append("                  FIELD_IMAGE_HEIGHT CDATA #IMPLIED>\n");
		questionnaire.append("      <!ELEMENT WILDCARDQUESTION (META*,INTLVAL*)>\n");
		questionnaire.append("        <!ATTLIST WILDCARDQUESTION\n");
		questionnaire.append("                  ID CDATA #REQUIRED\n");
		questionnaire.append("                  TEXT CDATA #REQUIRED\n");
		questionnaire.append("                  ZWANG CDATA #REQUIRED\n");
		questionnaire.append("                  PLACE CDATA #REQUIRED\n");
		questionnaire.append("                  REFUSEANSWER CDATA #IMPLIED\n");
		questionnaire.append("                  NOTELABEL CDATA #IMPLIED\n");
		questionnaire.append("                  NOTE CDATA #IMPLIED>\n");
		// These declarations mirror writeNumberQuestion: the attributes it always sets are
		// #REQUIRED, and the ones it writes only conditionally (CATQUEST, CATANSWER, RANGEID) are
		// #IMPLIED.
		questionnaire.append("      <!ELEMENT NUMBERQUESTION (META*,INTLVAL*,REFUSEANSWER*)>\n");
		questionnaire.append("        <!ATTLIST NUMBERQUESTION\n");
		questionnaire.append("                  ID CDATA #REQUIRED\n");
		questionnaire.append("                  TEXT CDATA #REQUIRED\n");
		questionnaire.append("                  ZWANG CDATA #REQUIRED\n");
		questionnaire.append("                  TUTOR CDATA #REQUIRED\n");
		questionnaire.append("                  MIN CDATA #REQUIRED\n");
		questionnaire.append("                  MAX CDATA #REQUIRED\n");
		questionnaire.append("                  PLACE CDATA #REQUIRED\n");
		questionnaire.append("                  NOTELABEL CDATA #IMPLIED\n");
		questionnaire.append("                  NOTE CDATA #IMPLIED\n");
		questionnaire.append("                  CATQUEST CDATA #IMPLIED\n");
		questionnaire.append("                  CATANSWER CDATA #IMPLIED\n");
		questionnaire.append("                  RANGEID CDATA #IMPLIED>\n");
		questionnaire.append("      <!ELEMENT REFUSEANSWER (META*,INTLVAL?)>\n");
		questionnaire.append("        <!ATTLIST REFUSEANSWER\n");
		questionnaire.append("                  TEXT CDATA #REQUIRED>\n");
		questionnaire.append("      <!ELEMENT DATEQUESTION (META*,INTLVAL*)>\n");
		questionnaire.append("        <!ATTLIST DATEQUESTION\n");
		questionnaire.append("                  ID CDATA #REQUIRED\n");
		questionnaire.append("                  TEXT CDATA #REQUIRED\n");
		questionnaire.append("                  ZWANG CDATA #REQUIRED\n");
		questionnaire.append("                  TUTOR CDATA #REQUIRED\n");
		questionnaire.append("                  PLACE CDATA #REQUIRED\n");
		questionnaire.append("                  NOTELABEL CDATA #IMPLIED\n");
		questionnaire.append("                  NOTE CDATA #IMPLIED\n");
		questionnaire.append("                  REFUSEANSWER CDATA #IMPLIED>\n");
		questionnaire.append("      <!ELEMENT SCALEDQUESTION (META*,INTLVAL*)>\n");
		questionnaire.append("        <!ATTLIST SCALEDQUESTION\n");
		questionnaire.append("                  ID CDATA #REQUIRED\n");
		questionnaire.append("                  RANGEID CDATA #REQUIRED\n");
		questionnaire.append("                  TEXT CDATA #REQUIRED\n");
		questionnaire.append("                  ZWANG CDATA #REQUIRED\n");
		questionnaire.append("                  TUTOR CDATA #REQUIRED\n");
		questionnaire.append("                  PLACE CDATA #REQUIRED\n");
		questionnaire.append("                  WEIGHT CDATA #IMPLIED\n");
		questionnaire.append("                  NOTELABEL CDATA #IMPLIED\n");
		questionnaire.append("                  NOTE CDATA #IMPLIED>\n");
		questionnaire.append("      <!ELEMENT POLARITYQUESTION (META*,INTLVAL*)>\n");
		questionnaire.append("        <!ATTLIST POLARITYQUESTION\n");
		questionnaire.append("                  ID CDATA #REQUIRED\n");
		questionnaire.append("                  RANGEID CDATA #REQUIRED\n");
		questionnaire.append("                  TEXT CDATA #REQUIRED\n");
		questionnaire.append("                  ZWANG CDATA #REQUIRED\n");
		questionnaire.append("                  TUTOR CDATA #REQUIRED\n");
		questionnaire.append("                  PLACE CDATA #REQUIRED\n");
		questionnaire.append("                  WEIGHT CDATA #IMPLIED\n");
		questionnaire.append("                  NOTELABEL CDATA #IMPLIED\n");
		questionnaire.append("                  NOTE CDATA #IMPLIED>\n");
		questionnaire.append("      <!ELEMENT RANKINGQUESTION (META*,INTLVAL*,ANSWER*)>\n");
		questionnaire.append("        <!ATTLIST RANKINGQUESTION\n");
		questionnaire.append("                  ID CDATA #REQUIRED\n");
		questionnaire.append("                  TEXT CDATA #REQUIRED\n");
		questionnaire.append("                  ZWANG CDATA #REQUIRED\n");
		questionnaire.append("                  TUTOR CDATA #REQUIRED\n");
		questionnaire.append("                  PLACE CDATA #REQUIRED\n");
		questionnaire.append("                  WEIGHT CDATA #IMPLIED\n");
		questionnaire.append("                  REFUSEANSWER CDATA #IMPLIED\n");
		questionnaire.append("                  NOTELABEL CDATA #IMPLIED\n");
		questionnaire.append("                  NOTE CDATA #IMPLIED>\n");
		// WIDTH and HEIGHT are required here and are filled from imgWidth and imgHeight in
		// writeFileQuestion. The optional LANG on IMAGEDATA below matches how that method writes
		// the canonical language.
		questionnaire.append("      <!ELEMENT IMAGE (META*,INTLVAL*,IMAGEDATA+)>\n");
		questionnaire.append("        <!ATTLIST IMAGE\n");
		questionnaire.append("                  NAME CDATA #REQUIRED\n");
		questionnaire.append("                  TUTOR CDATA #IMPLIED\n");
		questionnaire.append("                  PLACE CDATA #REQUIRED\n");
		questionnaire.append("                  WIDTH CDATA #REQUIRED\n");
		questionnaire.append("                  HEIGHT CDATA #REQUIRED>\n");
		questionnaire.append("      <!ELEMENT IMAGEDATA (#PCDATA)>\n");
		questionnaire.append("        <!ATTLIST IMAGEDATA\n");
		questionnaire.append("                  MIMETYPE CDATA #REQUIRED\n");
		questionnaire.append("                  LANG CDATA #IMPLIED>\n");
		questionnaire.append("      <!ELEMENT PERMUTATION (EXTERNALIDREF*)>\n");
		questionnaire.append("        <!ATTLIST PERMUTATION NAME CDATA #REQUIRED>\n");
		questionnaire.append("      <!ELEMENT EXTERNALIDREF EMPTY>\n");
		questionnaire.append("        <!ATTLIST EXTERNALIDREF\n");
		questionnaire.append("                  ID CDATA #REQUIRED\n");
		questionnaire.append("                  NO CDATA #REQUIRED\n");
		questionnaire.append("                  ANSWERS CDATA #REQUIRED>\n");
		// The root text is inserted as is after all the fixed declarations, so it must itself be
		// well-formed DTD markup; nothing here checks or escapes it.
		if (root != null) {
			questionnaire.append(root);
		}
		// Closes the internal subset; the trailing newline lets the caller place the root element
		// directly after this string.
		questionnaire.append("]>\n");
		return questionnaire.toString();
	}
}
