/*
 * Models a person-code question that is written as a free-text Frage with a person-code mark. It
 * carries only the shared question fields, and the text-based constructors fix required to false.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.Collection;

public class PersonCodeItem extends AbstractQuestion<PersonCodeItem> {

	public PersonCodeItem(Language language, String questionText) {
		super(language, questionText, false);
	}

	public PersonCodeItem(Language language, Text questionText, Text titleText, Text descriptionText, CatalogType spacePadding) {
		super(language, questionText, false, titleText, descriptionText, spacePadding);
	}

	public PersonCodeItem(Frage input, Language language, Collection<Language> allLanguages) {
		super(input, language, allLanguages);
	}

	@Override
	public AnswerRangeType getAnswerRangeType() {
		return null;
	}

	/**
	 * Always 1; createFrage passes it to Frage.createFreetext as its last argument.
	 */
	public long buildDefaultPlanValue() {
		return 1;
	}

	@Override
	public Frage createFrage(QuestionBlock3 block, int position) {
		Frage answer = Frage.createFreetext(this.getQuestionText(), this.getMaxAnswers(), block, position,
				false, false, false, this.buildDefaultPlanValue());
		writeToFrage(block, answer, position);
		// The mark comes after writeToFrage, so it is applied on top of the values that writeToFrage
		// wrote.
		answer.markPersonCode();
		return answer;
	}

	@Override
	public PersonCodeItem duplicate(String namePattern, QuestionBlock<?> parent) {
		// The copy's text comes from Stuff.copyText as for number questions; besides it, only
		// title, description and kind are passed before copyFrom.
		namePattern = Stuff.copyText(namePattern, getQuestionText(), 30000);
		PersonCodeItem copy = new PersonCodeItem(getLanguage(), text.copyWithText(namePattern), title.copy(), description.copy(), kind);
		copy.attachTo(parent);
		copy.copyFrom(this);
		return copy;
	}

	@Override
	public boolean isComplete() {
		// Complete as soon as the question text is not blank.
		return !Stuff.isBlank(getQuestionText(), true);
	}

	@Override
	public QuestionType2 getType() {
		return QuestionType2.PERSON_CODE;
	}

	@Override
	public boolean isPersonCoded() {
		return true;
	}

	@Override
	public String getTypeName() {
		return "per";
	}
}
