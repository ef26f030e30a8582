/*
 * Base SAX handler for questionnaire XML. It turns each known element name into a call to a
 * protected start or end hook, and every hook is empty here so subclasses override only what they
 * need. While a delegate handler is set, start events go only to the delegate, while end events go
 * to the delegate and then also to the local hooks. An unknown start element name throws, and an
 * unknown end element name is ignored. Static helpers read integer, integer-list and boolean
 * attributes with fixed defaults.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class QuestionnaireSaxHandler extends DefaultHandler {

	/**
	 * While non-null, startElement forwards to this handler and skips its own dispatch.
	 */
	protected DefaultHandler handler;

	/**
	 * Set by init together with context; this class only stores it.
	 */
	protected QuestionnaireException errorHandler;

	protected String context;

	/**
	 * The include-text and skipping flags are only stored here and changed through the final
	 * setters below.
	 */
	protected boolean includeText = true;

	protected boolean skipping = false;
	

	public void init(String context, QuestionnaireException errorHandler) {
		this.context = context;
		this.errorHandler = errorHandler;
	}
	
	/**
	 * Overload that discards the description.
	 */
	public void describeRange(@Nullable Integer from, @Nullable Integer to) {
		describeRange(from, to, null);
	}

	@Nullable
	public String describeRange(@Nullable final Integer from, @Nullable final Integer to, @Nullable final String value) {
		return null;
	}

	/**
	 * A missing or non-integer value gives 0, so 0 cannot be told apart from an absent attribute.
	 * Example: "abc" gives 0.
	 */
	public static int parseIntAttribute(final Attributes attributes, @NonNls final String name) {
		if (attributes.getValue(name) != null) {
			try {
				return Integer.parseInt(attributes.getValue(name));
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Example: "1;2;3" gives [1, 2, 3]. A null result from the split gives an empty list. A
	 * non-integer element, as in "1;x", raises IllegalArgumentException naming the whole input.
	 */
	public static @NotNull List<Integer> parseIntList(final String s) {
		final List<Integer> result = new ArrayList();
		final String[] strings = Stuff.split(s, ";");
		if (strings == null) return result;
		try {
			for (final String s2 : strings) result.add(Integer.parseInt(s2));
			return result;
		} catch (final NumberFormatException e) {
			throw new IllegalArgumentException("All elements must be of type Integer: " + s);
		}
	}

	/**
	 * A missing attribute gives false. Otherwise Boolean.valueOf is true only for "true" in any
	 * letter case, so the result is never null.
	 */
	protected Boolean parseBooleanAttribute(@NonNls final Attributes attributes, @NonNls final String name) {
		if (attributes.getValue(name) == null) return false;
		return Boolean.valueOf(attributes.getValue(name));
	}

	@Override
	public void endElement(final String ns, final String lName, @NonNls final String qName) throws SAXException {
		// Unlike startElement, the delegate sees the end tag first and the local hook still runs
		// afterwards.
		if (handler != null) handler.endElement(ns, lName, qName);
		// Names without a case are ignored, including FILTERANSWER, FILTERANSWER2, QUESTREF,
		// EXTERNALIDREF and LANGENTRY, which have start hooks only.
		switch (qName) {
			case "MCQUESTION":
				endMcQuestion();
				break;
			case "IMAGEDATA":
				endImageData();
				break;
			case "IMAGE":
				endImage();
				break;
			case "PERMUTATION":
				endPermutation();
				break;
			case "QUESTIONNAIRE":
				endQuestionnaire();
				break;
			case "QUESTIONBLOCK":
				endQuestionBlock();
				break;
			case "FILTERQUESTION":
				endFilterQuestion();
				break;
			case "EXPLANATION":
				endExplanation();
				break;
			case "HEADING":
				endHeading();
				break;
			case "ANSWERRANGES":
				endAnswerRanges();
				break;
			case "ANSWERRANGE":
				endAnswerRange();
				break;
			case "SCALEDQUESTION":
				endScaledQuestion();
				break;
			case "POLARITYQUESTION":
				endPolarityQuestion();
				break;
			case "FREEQUESTION":
				endFreeQuestion();
				break;
			case "WILDCARDQUESTION":
				endWildcardQuestion();
				break;
			case "INTLVAL":
				endIntlVal();
				break;
			case "META":
				endMeta();
				break;
			case "ANSWER":
				endAnswer();
				break;
			case "OTHERANSWER":
				endOtherAnswer();
				break;
			case "REFUSEANSWER":
				endRefuseAnswer();
				break;
			case "INDICATOR":
				endIndicator();
				break;
			case "NUMBERQUESTION":
				endNumberQuestion();
				break;
			case "DATEQUESTION":
				endDateQuestion();
				break;
			case "PQS":
				endPqs();
				break;
			case "RANKINGQUESTION":
				endRankingQuestion();
				break;
		}
	}

	/**
	 * The end hooks are no-ops. Each one runs after the delegate, if any, has seen the end tag.
	 */
	protected void endIndicator() {
	}

	protected void endAnswer() {
	}

	protected void endOtherAnswer() {
	}

	protected void endRefuseAnswer() {
	}

	protected void endMeta() {
	}

	protected void endQuestionnaire() {
	}

	protected void endPermutation() {
	}

	protected void endImage() {
	}

	protected void endMcQuestion() {
	}

	protected void endAnswerRanges() {
	}

	protected void endAnswerRange() {
	}

	protected void endScaledQuestion() {
	}
	
	protected void endPolarityQuestion() {
	}

	protected void endFreeQuestion() {
	}

	protected void endWildcardQuestion() {
	}

	protected void endNumberQuestion() {
	}

	protected void endDateQuestion() {
	}

	protected void endHeading() {
	}

	protected void endExplanation() {
	}

	protected void endImageData() {
	}

	protected void endQuestionBlock() {
	}

	protected void endFilterQuestion() {
	}

	protected void endIntlVal() {
	}

	protected void endPqs() {
	}

	protected void endRankingQuestion() {
	}

	/**
	 * The start hooks get the element's attributes and are no-ops here.
	 */
	protected void startQuestionnaire(final Attributes atts) {
	}

	protected void startQuestionBlock(final Attributes atts) {
	}

	protected void startHeading(final Attributes atts) {
	}

	protected void startExplanation(final Attributes atts) {
	}

	protected void startAnswerRanges(final Attributes atts) {
	}

	protected void startAnswerRange(final Attributes atts) {
	}

	protected void startScaledQuestion(final Attributes atts) {
	}
	
	protected void startPolarityQuestion(final Attributes atts) {
	}

	protected void startFreeQuestion(final Attributes atts) {
	}

	protected void startWildcardQuestion(final Attributes atts) {
	}

	protected void startNumberQuestion(final Attributes atts) {
	}

	protected void startDateQuestion(final Attributes atts) {
	}

	protected void startMcQuestion(final Attributes atts) {
	}

	protected void startAnswer(final Attributes atts) {
	}

	protected void startOtherAnswer(final Attributes atts) {
	}

	protected void startRefuseAnswer(final Attributes atts) {
	}

	protected void startMeta(final Attributes atts) {
	}

	protected void startImage(final Attributes atts) {
	}

	protected void startImageData(final Attributes atts) {
	}

	protected void startPermutation(final Attributes atts) {
	}

	protected void startExternalIdRef(final Attributes atts) {
	}

	protected void startIndicator(final Attributes atts) {
	}

	protected void startQuestRef(final Attributes atts) {
	}

	protected void startFilterQuestion(final Attributes atts) {
	}

	protected void startFilterAnswer(final Attributes atts) {
	}

	protected void startFilterAnswer2(final Attributes atts) {
	}

	protected void startIntlVal(final Attributes atts) {
	}

	protected void startLangEntry(final Attributes atts) {
	}

	protected void startPqs(final Attributes atts) {
	}

	protected void startRankingQuestion(final Attributes atts) {
	}

	@Override
	public void startElement(final String uri, final String lName, @NonNls final String qName, final Attributes atts) throws SAXException {
		if (handler != null) {
			handler.startElement(uri, lName, qName, atts);
			return;
		}
		switch (qName) {
			case "QUESTIONNAIRE":
				startQuestionnaire(atts);
				break;
			case "HEADING":
				startHeading(atts);
				break;
			case "EXPLANATION":
				startExplanation(atts);
				break;
			case "ANSWERRANGES":
				startAnswerRanges(atts);
				break;
			case "ANSWERRANGE":
				startAnswerRange(atts);
				break;
			case "SCALEDQUESTION":
				startScaledQuestion(atts);
				break;
			case "POLARITYQUESTION":
				startPolarityQuestion(atts);
				break;
			case "FREEQUESTION":
				startFreeQuestion(atts);
				break;
			case "WILDCARDQUESTION":
				startWildcardQuestion(atts);
				break;
			case "NUMBERQUESTION":
				startNumberQuestion(atts);
				break;
			case "DATEQUESTION":
				startDateQuestion(atts);
				break;
			case "MCQUESTION":
				startMcQuestion(atts);
				break;
			case "INDICATOR":
				startIndicator(atts);
				break;
			case "ANSWER":
				startAnswer(atts);
				break;
			case "OTHERANSWER":
				startOtherAnswer(atts);
				break;
			case "REFUSEANSWER":
				startRefuseAnswer(atts);
				break;
			case "META":
				startMeta(atts);
				break;
			case "IMAGE":
				startImage(atts);
				break;
			case "IMAGEDATA":
				startImageData(atts);
				break;
			case "PERMUTATION":
				startPermutation(atts);
				break;
			case "EXTERNALIDREF":
				startExternalIdRef(atts);
				break;
			case "QUESTIONBLOCK":
				startQuestionBlock(atts);
				break;
			case "FILTERQUESTION":
				startFilterQuestion(atts);
				break;
			case "FILTERANSWER":
				startFilterAnswer(atts);
				break;
			case "FILTERANSWER2":
				startFilterAnswer2(atts);
				break;
			case "QUESTREF":
				startQuestRef(atts);
				break;
			case "INTLVAL":
				startIntlVal(atts);
				break;
			case "LANGENTRY":
				startLangEntry(atts);
				break;
			case "PQS":
				startPqs(atts);
				break;
			case "RANKINGQUESTION":
				startRankingQuestion(atts);
				break;
			default:
				// Any start element not listed fails the parse, so a new element type needs a case
				// here.
				throw new IllegalStateException("unknown elemt type: " + qName);
		}
		// A start hook may install a delegate, which then also receives the element that installed
		// it.
		if (handler != null) handler.startElement(uri, lName, qName, atts);
	}
	
	public final void setSkipping(final boolean skipping) {
		this.skipping = skipping;
	}
	
	public final void setIncludeText(final boolean includeText) {
		this.includeText = includeText;
	}

	/**
	 * The base handler reports that it does not validate.
	 */
	public boolean isValidating() {
		return false;
	}

}
