package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * diese klasse definiert allgemeine methoden, die von den allgemeinen
 * exportformaten benutzt werden.
 * wir extrahieren da aus dem item (fragenbogen) das wesentliche und
 * stellen das bereit.
 * 
 * was wir wollen, sind also infos wie codeplan, variablenname, sowie
 * optional die bezeichner und werte. und die operationen bewerten und
 * zum ausgeben von fragebögen am rand oder unten als ascii werte
 * sowie im spss/r-format die niedergelegten informationen zu dumpen.
 */
public abstract class ExportColumn {

	protected static final Language LANGUAGE = Language.CANONICAL_LANGUAGE;

	/**
	 * Longest non-null cell value seen so far through getCellValue. It only grows, and it feeds
	 * getColumnSpec.
	 */
	private int maxWidth = 0;
	private final TextFormatter formatter;
	/** der prefix, der vor den fragecodeplan gesetzt wird */
	protected final String prefix;
	/** der suffix, der an den fragecodeplan gehängt wird */
	protected final String suffix;

	protected ExportColumn(TextFormatter formatter, String prefix, String suffix) {
		this.formatter = formatter;
		this.prefix = prefix;
		this.suffix = suffix;
	}

	protected String translate(String text) {
		return formatter.encodeText(text);
	}

	protected String translateOrEmpty(String suffix, boolean unique) {
		return suffix == null?"":formatter.format(suffix, unique);
	}

	/**
	 * der fragentext (und skala) als string formatiert
	 */
	@NonNls
	protected abstract String describeQuestion();

	String lookupCode(String value) {
		return formatter.quoteValue(value);
	}

	/**
	 * appends the suffix to the name, separated by getSeparator().
	 * returns the name unchanged if there is no suffix.
	 */
	protected String appendSuffix(String name, String suffix) {
		return suffix == null?name:(name.concat(getSeparator())).concat(suffix);
	}

	/**
	 * return the separator used for suffixes (e.g. XY_1).
	 * default is under_score.
	 */
	protected String getSeparator() {
		return "_";
	}

	protected abstract void writeSyntaxLine(LineBuffer output);

	protected abstract void writeSyntaxWithLabels(LineBuffer output, List<String> missingValues);

	/**
	 * writes the R syntax of this column.
	 */
	protected void writeRSyntax(RSyntaxWriter rSyntaxWriter) {
		// default is doing nothing
	}

	/**
	 * return the aggregated variable name that can be used to reference
	 * response values related to this column later on.
	 */
	@NonNls
	public abstract String getVariableName();

	/**
	 * Liefert die Bezeichnung des Suffix-Eintrags der Frage in Klammern,
	 * oder einen leeren String, wenn es keinen gibt.
	 */
	protected static String describeGroup(QuestionItem2 item) {
		Person person = item.getSuffixItem();
		return person ==null?"": " (" + person.getDisplayName() + ")";
	}

	/**
	 * return any note that should be supplied with this column.
	 */
	@NonNls
	protected abstract String getNote();

	public String resolveValue(BaseEvalData provider, Course course, ModelHolder modelHolder) {
		return null;
	}

	/**
	 * calculate the value that needs to be exported for the row data.
	 *
	 * @param responses responses for the given participant
	 * @param type the type of the response that we use
	 * @return the value for the given response
	 */
	@Nullable
	public final String getCellValue(Map<String, SurveyParticipation> responses, DataSourceType type, ModelHolder modelHolder){
		// Only the final getCellValue records the width. Calling computeCellValue directly skips
		// the width tracking.
		String value = computeCellValue(responses, type, modelHolder);

		if(value != null) {
			maxWidth = Math.max(maxWidth, value.length());
		}

		return value;
	}

	/**
	 * overridable method that is called by the framework to create the
	 * value that is needed to export.
	 * @see #getCellValue
	 */
	@Nullable
	public String computeCellValue(Map<String, SurveyParticipation> responses, DataSourceType type, ModelHolder modelHolder) {
		// Looks first for the response keyed by prefix+suffix, then for the shared "*+%common"
		// entry. If neither exists, the result is "" for a named column or null when
		// getVariableName() is null.
		SurveyParticipation response = responses.get(prefix + suffix);

		if(response != null) {
			return valueFor(response, type, modelHolder);
		}

		response = responses.get("*+%common");

		if(response != null) {
			return valueFor(response, type, modelHolder);
		}

		// no response is no value overall
		return getVariableName() == null?null:"";
	}

	@NonNls
	public abstract String valueFor(SurveyParticipation response, DataSourceType type, ModelHolder modelHolder);

	/**
	 * calculate the column specifier
	 */
	public String getColumnSpec() {
		// The width is clamped to 1..9999. A column that never held a value is still "A1", and a
		// width of 12000 gives "A9999".
		return "A" + (Math.max(1, Math.min(9999, maxWidth)));
	}

	/**
	 * get an answer list of the response, <b>or null if there is none</b>.
	 */
	protected static List<String> findAnswerList(SurveyParticipation res, ModelHolder modelHolder, QuestionItem2 item, DataSourceType type) {
		Person personForAnswer = resolveAnswerGroup(res, modelHolder, item);

		// Without a resolved person, a row that needs a suffix has no answer list; this returns
		// null, not an empty list.
		if(personForAnswer == null && !item.allowsNoSuffix()) {
			return null;
		}

		String key = item.answerKey(personForAnswer, res.getSecondAppointment());

		return res.getAnswers(type).get(key);
	}

	@Nullable
	protected static List<String> findFilteredAnswers(SurveyParticipation res, ModelHolder modelHolder, DataSourceType type, QuestionGroup categorizedQuestion, QuestionItem2 question, Language language, ExportColumn exportColumn) {
		for(QuestionItem2 item : expandGroup(categorizedQuestion, question, language)) {
			List<String> answers = findAnswerList(res, modelHolder, item, type);

			if(answers == null) {
				continue;
			}

			// The answer list returned by getAnswers is changed in place, so the -99, -98 and
			// XXotherXX substitutions are visible to anyone else who holds that list.
			if(item.needsScaleLabel()) {
				// change missing values to -99 and refusals to -98s
				int missingIndex = answers.indexOf(item.getTitle());

				if(missingIndex >= 0) {
					answers.set(missingIndex, "-99");
				}
			}

			if(item.hasFixedAnswer()) {
				int refusedIndex = answers.indexOf(item.getSecondaryText());

				if(refusedIndex >= 0) {
					answers.set(refusedIndex, "-98");
				}
			}

			List<String> freetextValues = item.getFreetextAnswers();

			// Only the first freetext value found is replaced by the "XXotherXX" marker, and only
			// once per list.
			for(int i = 0; i < freetextValues.size(); i++) {
				int idx = answers.indexOf(freetextValues.get(i));

				if(idx >= 0) {
					answers.set(idx, "XXotherXX");
					break;
				}
			}

			// Returns on the first expanded item that has an answer list; later items are not
			// looked at.
			return exportColumn.filterAnswers(item, answers);
		}

		return null;
	}

	List<String> filterAnswers(QuestionItem2 question, List<String> answers) {
		return answers;
	}

	/**
	 * Which person the answers belong to depends on the model holder. Without a model holder, the
	 * item's suffix is used and the first appointment is the fallback. With a holder and no model,
	 * only questions that do not depend on the model get the first appointment. With a model, only
	 * questions that depend on the model get the model. In every other case the result is null.
	 */
	protected static Person resolveAnswerGroup(SurveyParticipation res, ModelHolder modelHolder, QuestionItem2 item) {
		Person personForAnswer = null;

		if(modelHolder != null) {
			if(modelHolder.getModel() == null) {
				// no model: questions that do not depend on it use the first appointment
				if(!item.getQuestion().isModelDependent()) {
					personForAnswer = res.getFirstAppointment();
				}
			} else {
				// model set: only questions depending on it use the model
				if(item.getQuestion().isModelDependent()) {
					personForAnswer = modelHolder.getModel();
				}
			}
		} else {
			// no model holder: use the suffix, otherwise the first appointment
			personForAnswer = item.getSuffixItem();

			if(personForAnswer == null) {
				personForAnswer = res.getFirstAppointment();
			}
		}

		return personForAnswer;
	}

	protected void appendMultipleChoiceHeader(@NonNls StringBuilder buff, QuestionItem2 item, Frage frage, boolean includeLabels, boolean withScales) {
		StringBuilder b = buff;
		b.append("\n");
		b.append(buildQuestionText(item, includeLabels, true));
		b.append(" -- ");
		b.append(translateOrEmpty(item.getText(), includeLabels));
		b.append(": \n");
		b.append("Typ: Multiple-Choice Frage, Mehrfachauswahl.\n");

		if(!includeLabels && withScales) {
			b.append("Scalefactor: ");
			b.append((int)frage.getScaleFactor());
			b.append("\n");
		}
	}

	protected void appendCrossedOptions(@NonNls StringBuilder buff, boolean withSpecialCodes, boolean format01, boolean includeLabels) {
		StringBuilder b = buff;
		if(format01) {
			// The 0 and 1 codes are written only with the 0/1 multi-select format, and -42 only
			// with the special codes.
			b.append("\n0 -- \"nicht gekreuzt\"");

			if(includeLabels) {
				b.append(" -- 0");
			}

			b.append("\n1 -- \"gekreuzt\"");

			if(includeLabels) {
				b.append(" -- 0");
			}
		}

		if(withSpecialCodes) {
			b.append("\n");
			b.append("-42");
			b.append(" -- \"nicht beantwortet\"");

			if(includeLabels) {
				b.append(" -- 0");
			}
		}
	}

	public String getDisplayText() {
		QuestionItem2 question = getSourceItem();
		return question == null?getVariableName():buildQuestionText(question, true, true);
	}

	protected String buildQuestionText(QuestionItem2 item, boolean numeric, boolean includeGroup) {
		Frage frage = item.getQuestion();
		String codeplan = numeric?frage.getCodeplanOrDefault():frage.getDefaultCodeplan();

		if(includeGroup && item.getSuffix() != null) {
			codeplan = codeplan + "@" + item.getSuffix();
		}

		return prefix + codeplan + suffix;
	}

	/**
	 * Same as {@link #buildQuestionText(QuestionItem2, boolean, boolean)}: the column's name from
	 * the question's code plan.
	 */
	public String getColumnName(QuestionItem2 item, boolean numeric, boolean includeGroup) {
		return buildQuestionText(item, numeric, includeGroup);
	}

	protected static String getAnswerText(Frage frage, String code, boolean numeric) {
		return numeric?frage.getLocalized(code):frage.toCanonicalDisplayValue(code);
	}

	protected boolean producesColumn() {
		return true;
	}

	protected QuestionItem2 getSourceItem() {
		return null;
	}

	public boolean isSkipped(ImportRecord imp, String resolveValue, Person person) {
		return false;
	}

	public void prepareExport(ImportRecord imp, String key, Course course, Person person) {
		// noop per default
	}

	protected static boolean isValidAnswer(String text) {
		// Returns true for empty text and for "-42", which is the no-answer code.
		return Stuff.isEmpty(text, true) || text.equals("-42");
	}


	protected static boolean isMissingOrRefused(Frage frage, String value) {
		// hasRefuse is paired with -99 and hasNegativeCode with -98.
		return frage.hasRefuse() && value.equals("-99")
			|| frage.hasNegativeCode() && value.equals("-98");
	}

	/**
	 * creates a List of {@link QuestionItem2}
	 * by expanding the list of related questions, each with the suffix of the given item.
	 * 
	 * @param categorizedQuestion a question that probably depends on many others
	 */
	static List<QuestionItem2> expandGroup(QuestionGroup categorizedQuestion, QuestionItem2 item, Language language)
	{
		List<Frage> relatedFrages = categorizedQuestion.getRelatedFrages();
		List<QuestionItem2> subquestions =new ArrayList<>(relatedFrages.size());

		for(Frage frageWithoutSuffix: relatedFrages)
		{
			// Every expanded row reuses the suffix key of the given item and starts with index 0.
			Person personSuffix = item.getSuffixItem();
			subquestions.add(QuestionItem2.createFromQuestion(frageWithoutSuffix, language, null,
				personSuffix == null?null:personSuffix.getKey(), null, null, 0));
		}

		return subquestions;
	}

	public boolean isCategorical() {
		return false;
	}

	/**
	 * Same as {@link #writeRSyntax(RSyntaxWriter)}.
	 */
	public void writeR(RSyntaxWriter rSyntaxWriter) {
		writeRSyntax(rSyntaxWriter);
	}

	/**
	 * Same as {@link #writeSyntaxLine(LineBuffer)}: the SPSS variable line of this column.
	 */
	public void writeSpssVariable(LineBuffer output) {
		writeSyntaxLine(output);
	}

	/**
	 * Same as {@link #writeSyntaxWithLabels(LineBuffer, List)}: the SPSS value labels of this
	 * column.
	 */
	public void writeSpssFormat(LineBuffer output, List<String> missingValues) {
		writeSyntaxWithLabels(output, missingValues);
	}

	/**
	 * Same as {@link #getSourceItem()}.
	 */
	public QuestionItem2 getQuestRow() {
		return getSourceItem();
	}

	/**
	 * Same as {@link #describeQuestion()}: the label row text of this column.
	 */
	public String getLabelText() {
		return describeQuestion();
	}

	/**
	 * Same as {@link #getDisplayText()}: the title row text of this column.
	 */
	public String getTitle() {
		return getDisplayText();
	}

	/**
	 * The title of this column in the averages table: its note, see {@link #getNote()}; a column
	 * without one (null) is left out of that table.
	 */
	public String getAverageTitle() {
		return getNote();
	}

	public MultiValueColumn asCategorical() {
		// A subclass that returns true from isCategorical must be a MultiValueColumn, otherwise
		// this cast fails.
		return isCategorical()?(MultiValueColumn)this:null;
	}
}
