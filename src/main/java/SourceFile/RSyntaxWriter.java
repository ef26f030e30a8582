/*
 * Builds an R script in memory that reads the exported CSV into a data frame named myData and then
 * labels, recodes and turns columns into factors. The constructor writes the header and the
 * import, so every later write call appends below them, and getOutput returns the script so far.
 * Each statement ends through newLine with the separator of the given LineSeparator2, and every
 * column name passes through variableRef.
 */
package SourceFile;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class RSyntaxWriter {

	/**
	 * Names that start with a letter or "." and contain only digits, letters, "_" and "." are
	 * referenced as myData$name. Any other name gets backticks.
	 */
	private static final Pattern VALID_NAME_PATTERN = Pattern.compile("^[\\p{L}.][0-9\\p{L}_.]*$");
	private static final String DATA_FRAME_NAME = "myData";

	private final StringBuilder builder;
	private final LineSeparator2 lineSeparator;

	public RSyntaxWriter(String csvFilename, LineSeparator2 lineSeparator, Charset encoding) {
		this.lineSeparator = lineSeparator;
		this.builder = new StringBuilder();

		writeComment("R Syntaxdatei");
		newLine();
		writeComment("wird zum Labeln gebraucht");
		// The label() function that writeLabel emits comes from the Hmisc library loaded here.
		builder.append("library(Hmisc)");
		newLine();
		newLine();

		writeCsvImport(csvFilename, encoding);
		newLine();
	}

	public String getOutput() {
		return builder.toString();
	}

	private void writeCsvImport(String csvFilename, Charset encoding) {
		writeComment("Einlesen csv-Datei");
		// R treats a backslash in a string as an escape, so a path such as C:\data\x.csv is
		// written as C:/data/x.csv.
		String normalizedPath = csvFilename.replaceAll(Pattern.quote("\\"), "/");
		// check.names=FALSE keeps the header names unchanged, which is why variableRef backticks
		// names that R would not accept bare.
		builder.append(DATA_FRAME_NAME + " = read.csv2(file = \"" + normalizedPath + "\", encoding=\"" + encoding.name() + "\", check.names=FALSE)");
		newLine();
	}

	private void writeComment(String comment) {
		builder.append("## ");
		builder.append(comment);
		newLine();
	}

	void writeFactorWithOther(String name, List<String> valueLabels, String otherLabel) {
		String ref = variableRef(name);
		List<String> possibleValues =new ArrayList<>(valueLabels);
		possibleValues.add(otherLabel);

		// Example: three value labels give levels = c(1:3,-99), with otherLabel as the fourth
		// label, belonging to the -99 level.
		builder.append(ref).append(" = factor(").append(ref)
			.append(", ").append("levels = c(1:").append(valueLabels.size())
			.append(",").append("-99").append("), ");
		appendLabels(builder, possibleValues).append(")");
		newLine();
	}

	void writeFactor(String name, List<String> labels) {
		String ref = variableRef(name);
		builder.append(ref).append(" = factor(").append(ref)
			.append(", levels = 1:").append(labels.size())
			.append(", ");
		appendLabels(builder, labels).append(")");
		newLine();
	}

	void writeFactorWithLabels(String name, List<String> levels, List<String> labels) {
		String ref = variableRef(name);
		builder.append(ref).append(" = factor(").append(ref)
			.append(", ").append("levels = ")
			.append(levels.stream().collect(Collectors.joining(", ", "c(", ")"))).append(", ");
		appendLabels(builder, labels).append(")");
		newLine();
	}

	private static StringBuilder appendLabels(StringBuilder out, List<String> labels) {
		out.append("labels = ");
		return appendVector(out, quoteAll(labels));
	}

	private static List<String> quoteAll(List<String> values) {
		List<String> quoted = new ArrayList<>();

		for(String value : values) {
			quoted.add(quote(value));
		}

		return quoted;
	}

	/** appends the values as an R vector: c(a, b, ...) */
	private static StringBuilder appendVector(StringBuilder out, List<String> values) {
		out.append("c(");

		for(int i = 0; i < values.size(); i++) {
			out.append(values.get(i));

			if(i < values.size() - 1) {
				out.append(", ");
			}
		}

		out.append(")");
		return out;
	}

	void writeLabel(String name, String label) {
		builder.append("label(").append(variableRef(name)).append(") = ")
			.append(quote(label));
		newLine();
	}

	void writeMissingValue(String name, String issue) {
		writeRecode(name, "-99", quote(issue));
	}

	void writeRefusedValue(String name, String label) {
		writeRecode(name, "-98", quote(label));
	}

	void writeNoAnswer(String name) {
		writeRecode(name, "-42", "NA");
	}

	/**
	 * Emits myData$name[myData$name==value] = replacement, replacing every matching cell; -99 and
	 * -98 are the codes findFilteredAnswers writes for missing and refused answers.
	 */
	private void writeRecode(String name, String value, String replacement) {
		String ref = variableRef(name);
		builder.append(ref).append("[").append(ref).append("==").append(value).append("]")
			.append(" = ").append(replacement);
		newLine();
	}

	void writeVariable(ExportColumn exportColumn, boolean mcAll99) {
		String name = exportColumn.getVariableName();
		QuestionItem2 questionItem = exportColumn.getSourceItem();

		// Recodes are written before the label, and a blank line follows each variable; the column
		// must return a source item.
		if(mcAll99) {
			writeNoAnswer(name);
		}

		if (questionItem.needsScaleLabel()) {
			writeMissingValue(name, questionItem.getTitle());
		}

		if (questionItem.hasFixedAnswer()) {
			writeRefusedValue(name, questionItem.getSecondaryText());
		}

		writeLabel(name, questionItem.getText());
		newLine();
	}

	static String quote(String value) {
		// Line breaks become spaces, and backslashes are doubled before quotes are escaped, so the
		// backslash added for a quote is not doubled again. Example: a"b\c becomes "a\"b\\c".
		return "\""+value
			.replaceAll("\\r\\n", " ")
			.replaceAll("\\n", " ")
			.replaceAll(Pattern.quote("\\"), Matcher.quoteReplacement("\\\\"))
			.replaceAll(Pattern.quote("\""), Matcher.quoteReplacement("\\\""))
			+"\"";
	}

	private static String variableRef(String name) {
		Matcher matcher = VALID_NAME_PATTERN.matcher(name);

		// The pattern is anchored, so find succeeds only for a full match: fr_00 gives
		// myData$fr_00, while 1abc gives myData$`1abc`.
		if(matcher.find()) {
			return DATA_FRAME_NAME.concat("$").concat(name);
		}

		return DATA_FRAME_NAME.concat("$").concat("`%s`".formatted(name));
	}

	void newLine() {
		builder.append(lineSeparator.getSeparator());
	}
}
