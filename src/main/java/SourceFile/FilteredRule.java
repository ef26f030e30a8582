package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.model.Frage;

import java.util.List;
import java.util.Map;

/**
 * A QuestionRule for an online survey, taking filters into account.
 */
public class FilteredRule extends QuestionnaireRule {
    private QuestionnaireModel filter;

    /**
     * Loads the given responses into the filter after the shared setup.
     */
    public FilteredRule(List<VoteRepository> answers, Course survey, Language language) {
        this(survey, language, null);
        filter.loadResponses(answers);
    }

    /**
     * Replaces the filter's answers with the given map, keyed by string lists.
     */
    public FilteredRule(Map<String, List<String>> answerMap, Course survey, Language language, QuestionRule innerRule) {
        this(survey, language, innerRule);
        filter.replaceAnswers(answerMap);
    }

    /**
     * Filter uses an OnlineSurveyRule over the same survey, so filter state comes from the
     * survey's data.
     */
    private FilteredRule(Course survey, Language language, QuestionRule innerRule) {
        super(survey.hasAdditionalLecturers(), innerRule);
        filter = new QuestionnaireModel(survey.getData(), new OnlineSurveyRule(survey), language);
    }

    @Override
    public boolean isVisible(Frage f, Person p) {
        // Base rule is applied first; the filter is only asked for questions that pass it.
        if (!super.isVisible(f, p))
            return false;
        return QuestionFilter3.isVisible(filter, f, p);
    }

    /**
     * Whether the question is shown to the person under the filters of the answers given, see
     * {@link #isVisible(Frage, Person)}.
     */
    public boolean matches(Frage f, Person p) {
        return isVisible(f, p);
    }

    public QuestionnaireModel getFilter2() {
        return filter;
    }
}
