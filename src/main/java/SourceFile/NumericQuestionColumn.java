/*
 * Describes a numeric question as an export column: a text block with label, type, range and the
 * optional -42 code, SPSS lines declaring the variable as f8.0, and a label built in one of two
 * ways. The question, item and flags it reads come from NumericQuestionItem.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.model.Frage;

import java.util.List;

public class NumericQuestionColumn extends NumericQuestionItem {

		public NumericQuestionColumn(TextFormatter formatter, QuestionItem2 question, String prefix, String suffix, boolean unique, boolean skipUnanswered, boolean skipRefusals) {
			super(formatter, question, prefix, suffix, unique, false, skipUnanswered, skipRefusals, null);
		}

	@Override
	public String describeQuestion() {
			StringBuilder out = new StringBuilder();
			out.append("\n");
			out.append(getVariableName());
			out.append(" -- ");

			StringBuilder label = new StringBuilder(question.getCategorizedQuestion().getLabel(LANGUAGE));
			label.append(": ");
			label.append(question.getLabel(Language.CANONICAL_LANGUAGE));

			out.append(translateOrEmpty(label.toString(), true));
			out.append(": \n");

			// rawData only changes the type line; the range lines follow in both cases.
			if(rawData) {
				out.append("Typ: Kategorisierungsfrage.\n");
			} else {
				out.append("Typ: Zahlenwertfrage ohne MW.\n");
			}

			out.append("Minimum: ");
			out.append(question.getMinValue());
			out.append("\nMaximum: ");
			out.append(question.getMaxValue());

			if(includeNotAnswered) {
				out.append("\nNicht beantwortet: ");
				out.append("-42");
			}

			return out.toString();
		}

		@Override
		protected void writeSyntaxLine(LineBuffer out) {
			String qcode = getVariableName();
			out.append(qcode + " f8.0 ");
		}

		@Override
		protected void writeSyntaxWithLabels(LineBuffer output, List<String> valueAdds) {
			output.newLine();
			String qcode = getVariableName();
			// lookupCode runs the label through the formatter's quoteValue before it goes into the
			// var lab statement.
			output.append("var lab "+qcode+"  "+lookupCode(question.getLabel(Language.CANONICAL_LANGUAGE))+" .");
			output.newLine();

			output.append("format "+qcode+"(f8.0) .");
			output.newLine();
		}

		@Override
		public String resolveValue(BaseEvalData resolver, Course copy, ModelHolder modelHolder)
		{
			return null;
		}

		@Override
		String label(boolean appendDate) {
			
			Frage cq = question.getCategorizedQuestion();

			// Prefixed labels join the categorized label and the question label, add the
			// describeGroup text when appendDate is set, and go through translateOrEmpty; the
			// other branch is returned without it.
			if(prefixed) {
				String index = cq.getLabel(LANGUAGE);
				String codeplanString = index + ": " + question.getLabel(Language.CANONICAL_LANGUAGE);
				String appendix = appendDate?describeGroup(item):"";
				if(rawData) {
					codeplanString = prefix + codeplanString;
				}

				return translateOrEmpty(codeplanString+appendix, true);
			} else {
				String codeplanString;

				if(!rawData) {
					codeplanString = question.getDefaultCodeplan();
				} else {
					codeplanString = cq.getCodeplanOrDefault() + "_"
						+ Frage.getDisplayName(question);
				}

				// Example: codeplan F1 with item suffix 2 and appendDate true gives prefix + F1@2
				// + suffix.
				if(appendDate && item.getSuffix() != null) {
					codeplanString = codeplanString + "@" + item.getSuffix();
				}

				return prefix + codeplanString + suffix;
			}
		}

		@Override
		protected String getNote() {
			return null;
		}

	}
