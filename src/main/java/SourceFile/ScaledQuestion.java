/*
 * Import/export column for one item of a scaled question. It describes the scale in a text
 * codebook, declares the SPSS variable with value labels and recode statements, writes R factor
 * syntax, and converts between stored answers and cell values. The question's AnswerRange drives
 * all of these. Slider questions use two-decimal f8.2 values and get no value labels; other
 * questions use integer steps 1 to getSteps(). Refusals are coded "-99", and unanswered cells are
 * "-42" when hasNoAnswer is set. On import, prepareExport handles the same kinds of value that
 * isSkipped accepts and throws for the rest.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

class ScaledQuestion extends ExportColumn {
	private static final Logger logger = Logger.getLogger(ScaledQuestion.class.getName());
	protected final QuestionItem2 item;
	private final Frage question;
	private final AnswerRange scale;
	private final boolean showIndex;
	protected final boolean withPrefix;
	protected final boolean scaled;
	private final boolean hasNoAnswer;
	private final DecimalFormat formatter;

	public ScaledQuestion(TextFormatter textFormatter, QuestionItem2 item, String prefix,
	        String suffix, boolean showIndexValue, boolean withPrefix, boolean scaled,
	        boolean hasNoAnswer, DecimalFormat formatter) {
		super(textFormatter, prefix, suffix);
		this.item = item;
		this.showIndex = showIndexValue;
		this.withPrefix = withPrefix;
		this.scaled = scaled;
		this.hasNoAnswer = hasNoAnswer;
		this.formatter = formatter;

		// question and scale are derived once from the item, and every later method reads them.
		this.question = item.question();
		this.scale = question.getScale();
	}

	@NonNls
	protected String getTypeName() {
		return "Skalierte Frage";
	}

	@NonNls
	protected String getScaleTitle() {
		// Only questions with a dual marker get a scale suffix. When the scale has no title, FIRST
		// becomes "1. Skala" and any other marker "2. Skala", giving for example "item text (2.
		// Skala)".
		String title = item.getText();
		ItemOrder markerIndex = question.getDualMarker();
		if (markerIndex != null) {
			String scaleTitle = scale.getTitle(LANGUAGE);
			if (Stuff.isEmpty(scaleTitle, true)) {
				scaleTitle = (markerIndex == ItemOrder.FIRST ? 1 : 2) + (". Skala");
			}
			title += " (" + scaleTitle + ")";
		}

		return title;
	}

	@Override
	public String describeQuestion() {
		StringBuilder builder = new StringBuilder();
		builder.append("\n");
		builder.append(getVariableName());
		builder.append(" -- ");
		builder.append(translateOrEmpty(getScaleTitle(), withPrefix));
		builder.append(": \n");
		builder.append("Typ: ");
		builder.append(getTypeName());
		builder.append("\n");

		// Without a min text, each step is listed with its option text, falling back to the step
		// number padded with spaces. With a min text, only the two end points are described here;
		// plain numbered step lines follow after the optimum line.
		if (scale.getMinText(LANGUAGE) == null) {
			Map<ScaleAnswer, String> englishTexts = scale.getOptionMap(LANGUAGE);
			if (englishTexts == null)
				englishTexts = Collections.emptyMap();
			for (int i = 0; i < scale.getSteps(); i++) {
				builder.append(i + 1);
				builder.append(" -- ");
				final String text = englishTexts.get(ScaleAnswer.fromScaleIndex(i));
				if (text != null) {
					builder.append(translateOrEmpty(text, true));
				} else {
					builder.append(" ");
					builder.append(i + 1);
					builder.append(" ");
				}

				if (showIndex) {
					builder.append(" -- ");
					builder.append(i + 1);
				}
				builder.append("\n");
			}
		} else {
			builder.append("Linker Skalenwert: 1 = ");
			builder.append(translate(scale.getMinText(LANGUAGE)));
			builder.append("\nRechter Skalenwert: ");
			builder.append(scale.getSteps());
			builder.append(" = ");
			builder.append(translate(scale.getMaxText(LANGUAGE)));
			builder.append("\n");
		}

		// An optimum other than LEFT, MIDDLE or RIGHT, including null, is logged as severe and
		// writes no Optimalwert line.
		AnswerRangeOptimum optimum = scale.getOptimum();
		if (optimum == AnswerRangeOptimum.LEFT) {
			builder.append("Optimalwert: Links");
		} else if (optimum == AnswerRangeOptimum.MIDDLE) {
			builder.append("Optimalwert: Mitte");
		} else if (optimum == AnswerRangeOptimum.RIGHT) {
			builder.append("Optimalwert: Rechts");
		} else {
			logger.log(Level.SEVERE, "unknown optimum type " + optimum);
		}
		if (scale.getMinText(LANGUAGE) != null) {
			for (int i = 0; i < scale.getSteps(); i++) {
				builder.append("\n");
				builder.append(i + 1);
				builder.append(" -- ");
				builder.append(translateOrEmpty(Integer.toString(i + 1), true));
				if (showIndex) {
					builder.append(" -- ");
					builder.append(i + 1);
				}
			}
		}

		// With showIndex, both the refusal entry (-99) and the not-answered entry (-42) show index
		// 0.
		if (question.hasRefuse()) {
			builder.append("\n");
			builder.append("-99");
			builder.append(" -- ");
			builder.append(translateOrEmpty(question.getRefuseValue(LANGUAGE), true));

			if (showIndex) {
				builder.append(" -- 0");
			}
		}

		if (hasNoAnswer) {
			builder.append("\n");
			builder.append("-42");
			builder.append(" -- \"nicht beantwortet\"");

			if (showIndex) {
				builder.append(" -- 0");
			}
		}

		return builder.toString();
	}

	@Override
	protected void writeSyntaxLine(@NonNls LineBuffer lineBuffer) {
		if (question.usesSlider()) {
			lineBuffer.append(getVariableName() + " f8.2 ");
		} else {
			lineBuffer.append(getVariableName() + " f8.0 ");
		}
	}

	/**
	 * Creates the target values of an SPSS "recode" statement for a scale whose optimum lies in the middle:
	 * the middle step (or both middle steps of an even scale) becomes 1 and the other steps grow with their
	 * distance from the middle.
	 * @param scaleSize the number of steps of the scale
	 * @return the new value for each step, in step order
	 */
	static int[] middleRecodeOrder(int scaleSize) {
		int[] recodeOrder = new int[scaleSize];

		// middle step(s) of the scale
		int[] peaks;
		// Worked examples: 5 steps give peak 3 and [3,2,1,2,3]; 4 steps give peaks 2 and 3 and
		// [2,1,1,2]; 6 steps give [3,2,1,1,2,3].
		if ((scaleSize % 2) == 0)
		{
			// even length
			peaks = new int[]{ scaleSize / 2,
			                   (scaleSize / 2) + 1 }; // length 2
		}
		else
		{
			// odd length
			peaks = new int[]{ (scaleSize / 2) + 1 }; // length 1
		}

		// offset fills the array from the left. The three loops write exactly scaleSize entries,
		// so scaleSize must be at least 1; a size of 1 gives [1].
		int offset = 0;
		for (int i = 1; i < peaks[0]; i++)
		{
			int value = peaks[0] - i + 1;
			recodeOrder[offset++] = value;
		}
		for (int i : peaks)
		{
			recodeOrder[offset++] = 1;
		}
		for (int i = peaks[peaks.length - 1] + 1; i <= scaleSize; i++)
		{
			int value = i - peaks[peaks.length - 1] + 1;
			recodeOrder[offset++] = value;
		}
		return recodeOrder;
	}

	@Override
	protected void writeSyntaxWithLabels(@NonNls LineBuffer lineBuffer, List<String> secondLineBlock) {
		lineBuffer.newLine();

		final String name = getVariableName();
		lineBuffer.append("var lab "
				+ name
				+ "  "
				+ lookupCode(getScaleTitle())
				+ " .");

		lineBuffer.newLine();
		if (question.usesSlider()) {
			lineBuffer.append("format " + name + "(f8.2) .");
		} else {
			lineBuffer.append("format " + name + "(f8.0) .");
		}
		lineBuffer.newLine();
		// Slider variables stop after the format line: no value labels, missing values or recodes
		// are written for them.
		if (question.usesSlider()) {
			return;
		}

		final String steps = String.valueOf(scale.getSteps());
		// The refusal code and label go at the end of the val lab line, after the step labels.
		StringBuilder missingValues = new StringBuilder();
		if (question.hasRefuse()) {
			missingValues.append("-99 ").append(lookupCode(question.getRefuseValue(LANGUAGE)));
		}

		// SPSS values list
		StringBuilder spssValues = new StringBuilder();
		spssValues.append("val lab ").append(name);
		// Uses the same split as describeQuestion: a label per step from the option map (falling
		// back to the step number), or only the two end labels taken from the min and max texts.
		if (scale.getMinText(LANGUAGE) == null) {
			Map<ScaleAnswer, String> englishTexts = scale.getOptionMap(LANGUAGE);
			if (englishTexts == null)
				englishTexts = Collections.emptyMap();
			for (int i = 0; i < scale.getSteps(); i++) {
				spssValues.append(" ").append(i + 1).append(" ");
				String text = englishTexts.get(ScaleAnswer.fromScaleIndex(i));
				if (text == null)
					text = (i + 1) + "";
				spssValues.append(lookupCode(text));
			}
			spssValues.append(" ");
		} else {
			spssValues
					.append(" 1 ").append(lookupCode(scale.getMinText(LANGUAGE))).append(" ").append(steps)
					.append(" ").append(lookupCode(scale.getMaxText(LANGUAGE))).append(" ");
		}
		spssValues.append(missingValues.toString());

		spssValues.append(" .");
		lineBuffer.append(spssValues.toString());	// the actual SPSS value description, usually a very long line
		lineBuffer.newLine();

		// Recode statements are added to secondLineBlock rather than written to lineBuffer. RIGHT
		// reverses the steps, e.g. 5 steps give (1=5) (2=4) (3=3) (4=2) (5=1). MIDDLE uses
		// middleRecodeOrder. Any other optimum adds no recode.
		if (scale.getOptimum() == AnswerRangeOptimum.RIGHT) {
			// right marker is optimum, so the scale is reversed

			// total steps in scale
			final int totalSteps = scale.getSteps();

			StringBuilder factorFormula = new StringBuilder("recode " + name + " ");
			for (int i = 1; i <= totalSteps; i++) {
				factorFormula.append("(").append(i)
						.append("=").append(totalSteps - i + 1);
				factorFormula.append(") ");
			}
			secondLineBlock.add(factorFormula.toString());
		} else if (scale.getOptimum() == AnswerRangeOptimum.MIDDLE) {
			// middle marker is optimum, so steps are recoded by their distance from the middle

			// total steps in scale
			final int totalSteps = scale.getSteps();

			// For example, 5 steps give "recode name (1=3) (2=2) (3=1) (4=2) (5=3)".
			final int[] order = middleRecodeOrder(totalSteps);
			StringBuilder factorFormula = new StringBuilder("recode " + name + " ");
			for (int i = 0; i < order.length; i++) {
				factorFormula.append("(")
						.append(i + 1)
						.append("=").append(order[i]);
				factorFormula.append(") ");
			}
			secondLineBlock.add(factorFormula.toString());
		}
	}

	@Override
	protected void writeRSyntax(RSyntaxWriter writer) {
		final Frage question = getSourceItem().question();
		final AnswerRange answerRange = question.getScale();

		final List<String> levels = new ArrayList<>();
		// With translations, the levels are the translated option values. Otherwise they are the
		// question's values, with the first replaced by the scale's min text and the last by its
		// max text.
		if (answerRange.hasTranslations()) {
			levels.addAll(answerRange.buildOptionValues(LANGUAGE, true));
		} else {

			final List<String> values = question.getValues(LANGUAGE);
			for (int i = 0; i < values.size(); i++) {
				final String label;
				if (i == 0) {
					label = answerRange.getMinText(LANGUAGE);
				} else if (i == values.size() - 1) {
					label = answerRange.getMaxText(LANGUAGE);
				} else {
					label = values.get(i);
				}
				levels.add(label);
			}
		}

		final String name = getVariableName();

		/* write no answer for not answered */
		if (hasNoAnswer) {
			writer.writeNoAnswer(name);
		}
		// Scales with labels pass the scale label as an extra argument through
		// writeFactorWithOther.
		if (answerRange.hasLabels()) {
			writer.writeFactorWithOther(name, levels, answerRange.getLabel(LANGUAGE));
		} else {
			writer.writeFactor(name, levels);
		}
		writer.writeLabel(name, getScaleTitle());

		writer.newLine();
	}

	@Override
	public String getVariableName() {
		return buildVarName(true);
	}

	@Override
	public String resolveValue(BaseEvalData voteCounts, Course course, ModelHolder dateRange) {
		// An average of 0 or NaN gives an empty cell; any other value goes through formatter.
		final double avg = voteCounts.average(course, dateRange.getModel(), question, false, false);
		final String result;
		if (avg != 0 && !Double.isNaN(avg)) {
			result = formatter.format(avg);
		} else {
			result = "";
		}
		return result;
	}

	private String buildVarName(boolean addIndex) {
		// Scaled columns are named from the scale title, optionally with the group and prefix,
		// then translated. Other columns use the question text.
		if (scaled) {
			String name = getScaleTitle();
			if (addIndex)
				name += describeGroup(item);
			if (withPrefix)
				name = prefix + name;
			return translateOrEmpty(name, true);
		} else {
			return buildQuestionText(item, withPrefix, addIndex);
		}
	}

	@Override
	protected String getNote() {
		// The note is the name without the group part, with the first match of prefix (as a
		// regular expression) removed.
		return buildVarName(false).replaceFirst(prefix, "");
	}

	@Override
	public String valueFor(SurveyParticipation surveyParticipation, DataSourceType dataType, ModelHolder context) {
		List<String> answerStrings = answersFor(surveyParticipation, context, dataType);
		String result;
		// An absent or empty answer list gives -42 when hasNoAnswer is set and an empty cell
		// otherwise. Only the first stored string is used after this.
		if (answerStrings == null || answerStrings.isEmpty()) {
			if (hasNoAnswer) {
				return "-42";
			} else {
				return "";
			}
		}
		final String attVal = answerStrings.get(0);
		// For a refusal, scaled columns show its translated text and other columns keep -99.
		// Slider values are reformatted through formatter; unparseable ones are logged and passed
		// through unchanged.
		if (attVal.equals("-99")) {
			if (scaled) {
				result = translateOrEmpty(question.fromStoredCanonical(attVal), true);
			} else {
				result = "-99";
			}
		} else if (question.usesSlider()) {
			try {
				result = formatter.format(Double.parseDouble(attVal));
			} catch (NumberFormatException e)
			{
				logger.log(Level.SEVERE, e.getMessage());
				result = attVal;
			}
		} else {
			result = attVal;
		}

		return result;
	}

	/**
	 * This is the one place that fetches the stored answers for this item; valueFor reads them
	 * through it.
	 */
	List<String> answersFor(SurveyParticipation surveyParticipation, ModelHolder context, DataSourceType dataType) {
		return findAnswerList(surveyParticipation, context, item, dataType);
	}

	@Override
	protected QuestionItem2 getSourceItem() {
		return item;
	}

	@Override
	public boolean isSkipped(ImportRecord importRecord, String factor, Person person) {
		// Checks run from cheapest to most specific. Any match means the raw value is acceptable
		// for this column.
		if (isValidAnswer(factor))
			return true;
		if (isMissingOrRefused(question, factor))
			return true;
		if (question.usesSlider())
		{
			try
			{
				// A comma decimal separator is turned into a dot, so "3,5" parses as 3.5.
				factor = factor.replace(',', '.');
				Double.parseDouble(factor);
				return true;
			} catch (NumberFormatException ignored)
			{
				return false;
			}
		}
		// An exact match with the question's values is tried first; after that, option values are
		// compared with Messages.equalsCollated.
		if (question.getValues(LANGUAGE).contains(factor))
		{
			return true;
		}
		if (scale.hasTranslations()) {
			for (String scaleValue : scale.getOptionValues(LANGUAGE)) {
				if (Messages.equalsCollated(factor, scaleValue)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void prepareExport(ImportRecord importRecord, String factor, Course course,
	                          Person person) {

		if (isValidAnswer(factor))
			return;
		if (isMissingOrRefused(question, factor)) {
			importRecord.addRating(getDisplayText(), new VoteRepository("-99", course, person, question));
			return;
		}

		// Slider input is parsed as a float and stored in Stuff.formatFloat form. Text that does
		// not parse throws NumberFormatException here.
		if (question.usesSlider()) {
			factor = factor.replace(',', '.');
			float value = Float.parseFloat(factor);

			factor = Stuff.formatFloat(value);

			importRecord.addRating(getDisplayText(), new VoteRepository(factor, course, person, question));
			return;
		}

		if (question.getValues(LANGUAGE).contains(factor)) {
			importRecord.addRating(getDisplayText(), new VoteRepository(factor, course, person, question));
			return;
		}

		// A collated match stores the one-based option position, so the third option text becomes
		// "3".
		if (scale.hasTranslations()) {
			List<String> scaleValues = scale.getOptionValues(LANGUAGE);
			for (int i = 0; i < scaleValues.size(); i++) {
				if (Messages.equalsCollated(scaleValues.get(i), factor))
				{
					importRecord.addRating(getDisplayText(), new VoteRepository(Integer.toString(i + 1), course, person, question));
					return;
				}
			}
		}
		// Any value that none of the checks above accepted ends here with an exception.
		throw new IllegalStateException("programming error in RawColScaledQuest.insertImportedRawData()");
	}
}
