/*
 * Holds one filter condition of a question block: the question, its second-scale question when it
 * is dual-scale, the filter type, the connector to the next condition, and the selected answers
 * for each scale. Both answer lists are copied on init; answers becomes an empty list when null is
 * given, while secondaryAnswers stays null. The factory of converts multiple-choice answers with
 * toInternalCanonical before storing them, whereas the public constructor keeps them as given.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

/**
 * Filterbedingung eines Fragenblocks mit den zugehörigen Antworten.
 */
public class FilterCondition {
  private static final Logger LOG = Logger.getLogger(FilterCondition.class.getName());
	private Frage               question;
	private Frage               secondaryQuestion;

	private int         index  = -1;
	private FilterType type;
	private FilterConjunction   connector;
	private List<String>  answers;
	private List<String>  secondaryAnswers;

	private FilterCondition() {
	}

	public FilterCondition(Frage question, FilterType filteringType, FilterConjunction logicalOperator, List<String> answers,
                         List<String> secondAnswer) {
		init(question, filteringType, logicalOperator, answers, secondAnswer);
	}

	public static FilterCondition of(Frage question, FilterType filteringType,
                                   FilterConjunction logicalOperator, List<String> answers, List<String> secondAnswer) {
		FilterCondition w = new FilterCondition();
		// Only multiple-choice answers are converted; other question types keep their answer
		// strings unchanged.
		if (answers != null && question.isMcChoice()) {
			answers = question.toInternalCanonical(answers);
		}
		w.init(question, filteringType, logicalOperator, answers, secondAnswer);
		return w;
	}

	private void init(Frage question, FilterType filteringType, FilterConjunction logicalOperator,
                    List<String> answers, List<String> secondaryAnswer) {
		this.question = question;

		// secondaryQuestion stays null for questions that are not dual-scale.
		if (question.isDualScale()) {
			this.secondaryQuestion = question.getDualQuestion();
		}

		this.type = filteringType;
		this.connector = logicalOperator;

		if (answers != null) {
			this.answers = new ArrayList<>(answers);
		} else {
			this.answers = new ArrayList<>();
		}

		if (secondaryAnswer != null) {
			this.secondaryAnswers = new ArrayList<>(secondaryAnswer);
		} else {
			secondaryAnswers = null;
		}
	}

	public Frage getQuestion() {
		return question;
	}

	public Frage getSecondaryQuestion() {
		return secondaryQuestion;
	}

	public FilterType getType() {
		return type;
	}

	public FilterConjunction getConnector() {
		return connector;
	}

	public List<String> getAnswers() {
		return answers;
	}

	/**
	 * Gibt die Antworttexte zu den ausgewählten Antworten zurück.
	 * <p>
	 * Nützlich zum Anzeigen o. ä.
	 */
	public List<String> getAnswerLabels() {
		if (answers.isEmpty()) {
			// Returns an immutable empty list here, but a new mutable list otherwise.
			return List.of();
		}

		List<String> antworten = new ArrayList<>();
		for (String a : answers) {
			// Each stored answer is mapped through the question's getLocalized, keeping list
			// order.
			antworten.add(question.getLocalized(a));
		}
		return antworten;
	}

	/**
	 * nur für Scaled fragen
	 */
	public List<String> getSecondaryAnswers() {
		// Throws for any type other than SCALED; the result can still be null when no secondary
		// answers were given.
		if (question.getType() != QuestionType3.SCALED) {
			throw new UnsupportedOperationException("getAnswersSecondary() is only applicable for scaled questions");
		}
		return secondaryAnswers;
	}


	@Override
	@NonNls
	public String toString() {
		// The canonical label goes through Stuff.abbreviateText with 10, and both answer lists are
		// reported only by their size.
		return Stuff.abbreviateText(question.getLabel(Language.CANONICAL_LANGUAGE), 10) +
		       "; " + type + "; " + connector + "; answers: " + (answers == null ? 0 : answers.size()) +
		       "; secondary answers: " + (secondaryAnswers == null ? 0 : secondaryAnswers.size());
	}
}
