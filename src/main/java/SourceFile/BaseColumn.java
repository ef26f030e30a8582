/*
 * Gives the numeric export columns that read answers through a result group one shared constructor
 * and one lookup helper; the constructor hands every argument unchanged to NumericQuestionItem.
 */
package SourceFile;

import de.talvano.common.Language;

import java.text.DecimalFormat;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Export column of a question whose answers are read through a result object of its category,
 * written like a {@link NumericQuestionItem}; subclasses name the result object.
 */
abstract class BaseColumn extends NumericQuestionItem {

	protected BaseColumn(TextFormatter textFormatter, QuestionItem2 item, String prefix, String description,
			boolean rawData, boolean formatted, boolean prefixed, boolean includeNotAnswered, DecimalFormat format) {
		super(textFormatter, item, prefix, description, rawData, formatted, prefixed, includeNotAnswered, format);
	}

	/**
	 * The answers of the participation to the questions of the result object, see
	 * {@link ExportColumn#findFilteredAnswers}.
	 */
	@Nullable
	protected static List<String> collectValues(SurveyParticipation participation, ModelHolder context,
			DataSourceType source, QuestionGroup result, QuestionItem2 item, Language language, ExportColumn column) {
		// Forwards all arguments unchanged, with result passed in the group position, and returns
		// null whenever findFilteredAnswers does.
		return findFilteredAnswers(participation, context, source, result, item, language, column);
	}
}
