package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Importiert Zahlenfragen, Verweigerungsantworten und Grafiken.
 */
public class QuestionHandler extends PlainTextHandler {
	public QuestionHandler(QuestionnaireImportTask task) {
		super(task);
	}

	@Override
	protected void startNumberQuestion(Attributes attrs) {
		Frage categoryQuestion = null;
		Integer categoryAnswer = null;
		String catQuestId = attrs.getValue("CATQUEST");
		if (catQuestId != null) {
			// Without the feature, the number question is dropped entirely and only a message is
			// logged.
			if (!Initializer.isFeatureAllowed(Feature.FREETEXT_CATEGORY_QUESTIONS)) {
				addErrorMessage(OqfImportMessage.CATEGORY_QUESTION_NOT_IMPORTED.format());
				currentQuestion = null;
				pushMeta();
				pushMap();
				return;
			}

			// An unknown category question id is ignored and the question is imported
			// uncategorized.
			categoryQuestion = questionsById.get(catQuestId);
			if (categoryQuestion != null) {
				categoryAnswer = getIntegerAttribute(attrs, "CATANSWER");
				// A known category question without a CATANSWER value drops the number question.
				if (categoryAnswer == null) {
					currentQuestion = null;
					pushMeta();
					pushMap();
					return;
				}
			}
		}

		String title = attrs.getValue("TEXT");
		Boolean showResults = parseBooleanAttribute(attrs, "PUBLIC");
		Boolean compulsory = parseBooleanAttribute(attrs, "ZWANG");
		Boolean showTutor = parseBooleanAttribute(attrs, "TUTOR");
		long min = getLongAttribute(attrs, "MIN");
		long max = getLongAttribute(attrs, "MAX");
		String scaleDesc = attrs.getValue("NOTELABEL");
		String scaleParam = attrs.getValue("NOTE");
		// After the first heading this returns the next running position, not the ORDER attribute.
		int order = getPlace(attrs);
		currentQuestion = Frage.createWithAnswers(new QuestionSpec(0, null, title, QuestionType3.NUMBER, currentBlock, order, showTutor, compulsory, min, max, showResults,
				scaleDesc, scaleParam, !Stuff.isEmpty(scaleParam)), null);
		currentQuestion.setOrder(order);
		if (categoryQuestion != null) {
			// The category question is flagged and saved before the number question links to it.
			categoryQuestion.setHasCategoryQuestions(true);
			categoryQuestion.save();
			currentQuestion.setCategorized(categoryQuestion, categoryAnswer);
		}
		currentQuestion.save();
		registerQuestionById(attrs);
		pushMap();
		pushMeta();
	}

	@Override
	protected void endNumberQuestion() {
		// Runs even when the start element dropped the question, so the container stack stays
		// balanced.
		applyQuestionMeta();
		// Popped on every path so the map stack stays paired with the start element.
		Map target = mapStack.pop();
		if (currentQuestion != null) {
			applyTexts(target);
			logRemaining(target, "curIntlVal", currentQuestion);

			currentQuestion.save();
		}
	}

	@Override
	protected void startRefuseAnswer(Attributes attrs) {
		// At most two refuse answers are kept; a third and later ones only produce a message.
		if (currentQuestion.getRefuseValues(Language.CANONICAL_LANGUAGE).size() == 2) {
			addErrorMessage(OqfImportMessage.REFUSE_ANSWERS_NOT_IMPORTED.format(2));
			pushMap();
			pushMeta();
			return;
		}
		String title = attrs.getValue("TEXT");
		itemTexts.put(Language.CANONICAL_LANGUAGE, title);
		pushMap();
		pushMeta();
	}

	@Override
	protected void endRefuseAnswer() {
		Map target = mapStack.pop();
		// No text means the start element skipped the refuse answer, so only the element stack is
		// unwound.
		if (itemTexts.isEmpty()) {
			metaStack.pop();
		} else {
			if (target.containsKey("TEXT")) {
				// Texts collected under TEXT (other languages) are merged over the canonical one.
				itemTexts.putAll((Map) target.remove("TEXT"));
			}
			logRemaining(target, "curIntlVal", currentQuestion + " (" + itemTexts.get(Language.CANONICAL_LANGUAGE) + ")");

			// A copy is passed because itemTexts is cleared after every refuse answer.
			currentQuestion.addAnswer(new HashMap(itemTexts), Frage.DEFAULT_ID, ScaleAnswer.REFUSE);
			currentQuestion.save();

			applyExternalId();
		}
		// Cleared on both paths so the next refuse answer starts empty.
		itemTexts.clear();
	}

	@Override
	protected void startImage(Attributes attrs) {
		String title = attrs.getValue("NAME");
		long width = getLongAttribute(attrs, "WIDTH");
		long height = getLongAttribute(attrs, "HEIGHT");
		int order = getPlace(attrs);
		Boolean atEnd = parseBooleanAttribute(attrs, "TUTOR");
		// For images the WIDTH and HEIGHT take the slots used for min and max by number questions.
		pendingImageQuestion = new QuestionSpec(null, null, title, QuestionType3.IMAGE, currentBlock, order, atEnd, Boolean.FALSE, width, height, null, null, null, false);
		HashMap map = new HashMap();
		mapStack.push(map);
		putCanonicalAttribute(map, "NAME", attrs);
		pushMeta();
	}

	@Override
	protected void endImage() {
		// The canonical-language file is the main image; the other languages are added below.
		currentQuestion = Frage.createImage(imageFiles.get(Language.CANONICAL_LANGUAGE), pendingImageQuestion);
		Map map = mapStack.pop();
		applyTexts(map);
		for (Map.Entry<Language, File> entry : imageFiles.entrySet()) {
			Language language = entry.getKey();
			// Files for languages outside the imported set are discarded.
			if (!language.equals(Language.CANONICAL_LANGUAGE) && languages.contains(language)) {
				currentQuestion.setImageFile(language, entry.getValue());
			}
		}
		imageFiles.clear();
		applyQuestionMeta();
		if (useExternalId) {
			currentQuestion.setExternalId(externalId);
		}

		currentQuestion.save();
		// Reset so a later element cannot reuse this image's spec.
		pendingImageQuestion = null;
	}
}
