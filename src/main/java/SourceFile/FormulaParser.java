package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the formulas of a text: the [math]...[/math] (LaTeX) and [mathml]...[/mathml] tags, with
 * or without their size and block options.
 * <p>
 * An instance is one of the three prefix images of {@link LineSpacingDefaults}: a text segment that
 * starts with one of its prefixes is printed as its image. No prefix or image is named in the
 * sources, so they come from the configuration: "formula.prefix.&lt;i&gt;.prefixes" (comma separated),
 * ".image" (the image name for ImageLoader), ".width" and ".height" (in points); without them a
 * parser has no prefixes.
 */
public class FormulaParser {

	/** Number of prefix image parsers, see {@link #get(int)}. */
	private static final int PARSER_COUNT = 3;

	private static final FormulaParser[] parsers = new FormulaParser[PARSER_COUNT];

	private final List<String> prefixes = new ArrayList<>();
	private final String imagePath;
	private final int width;
	private final int height;

	private FormulaParser(int index) {
		String key = "formula.prefix." + index;
		String configured = Config.getValue(key + ".prefixes");
		if (configured != null) {
			for (String prefix : configured.split(",")) {
				if (!prefix.trim().isEmpty()) {
					// LineSpacingDefaults compares them with the lower-cased segment.
					prefixes.add(prefix.trim().toLowerCase(Locale.ROOT));
				}
			}
		}
		imagePath = Config.getValue(key + ".image");
		width = Config.getInt(key + ".width");
		height = Config.getInt(key + ".height");
	}

	/**
	 * @return the prefix image parser with the given index, 0 to 2, read from the configuration on
	 *         first use
	 */
	public static synchronized FormulaParser get(int index) {
		if (parsers[index] == null) {
			parsers[index] = new FormulaParser(index);
		}
		return parsers[index];
	}

	/** The lower-case prefixes that this parser's image stands for; empty if none is configured. */
	public List<String> getPrefixes() {
		// A prefix without an image can't be printed, so it is not offered.
		return imagePath == null ? List.of() : prefixes;
	}

	public String getImagePath() {
		return imagePath;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	/** A formula tag with its options, its content and its closing tag. */
	private static final Pattern FORMULA = Pattern.compile(
			"\\[(math(?:ml)?)((?: +size=[\\.\\d]+| +block){0,2})\\](.*?)\\[/\\1\\]",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * @return the first formula of the text with the length of the text before it, or null if the
	 *         text holds none
	 */
	public static FormulaToken parse(String text) {
		Matcher m = FORMULA.matcher(text);
		if (!m.find()) {
			return null;
		}
		return new FormulaToken(m.start(), m.group());
	}
}
