/*
 * Base for export columns that yield several values at once. Subclasses give the header names and
 * collect values per participation, per named participations or per course. The single-value
 * methods join those lists with the separator, so headers ["a","b"] with ";" give "a;b". The
 * variable name and the participation value are final, so subclasses can change them only through
 * getHeaders and collectValues.
 */
package SourceFile;

import java.util.List;
import java.util.Map;

public abstract class MultiValueColumn extends ExportColumn {

	private final String separator; 

	protected MultiValueColumn(TextFormatter formatter, String questionnaire, String evaluation, String separator) {
		super(formatter, questionnaire, evaluation);
		this.separator = separator;
	}

	public abstract List<String> getHeaders();

	public abstract List<String> collectValues(SurveyParticipation participation, DataSourceType type, ModelHolder context);
	public abstract List<String> collectValuesByName(Map<String, SurveyParticipation> participations, DataSourceType type, ModelHolder context);

	public abstract List<String> collectCourseValues(BaseEvalData vrp, Course course, ModelHolder context);

	@Override
	public boolean isCategorical() {
		return true;
	}

	@Override
	public final String getVariableName() {
		return String.join(separator, getHeaders());
	}

	@Override
	public final String valueFor(SurveyParticipation participation, DataSourceType type, ModelHolder context) {
		return String.join(separator, collectValues(participation, type, context));
	}

	@Override
	public String resolveValue(BaseEvalData vrp, Course course, ModelHolder context) {
		return String.join(separator, collectCourseValues(vrp, course, context));
	}
}
