/*
 * Turns the bracket-tag markup used in texts into HTML, and strips that markup back to plain text.
 * renderMarkup is the shared pipeline: it balances tags per line via TagBalancer, links URLs, and
 * replaces dashes, format, colour and space tags, smileys and, outside web mode, math. It then
 * groups lines into list blocks and applies prefix formats via formatLine. The public toHtml
 * variants only choose checkSmileys and webMode and may post-process the result. The strip methods
 * remove the same tags with plain replacements instead.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.StringTokenizer;
import java.util.function.Function;
import java.util.logging.Logger;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.NonNls;

/**
 * Formatier-Funktonen fuer verschiedene Zwecke
 */
public class MarkupFormatter{
	static final Logger LOG = Logger.getLogger( MarkupFormatter.class.getName() );

	/**
	 * Each pattern uses MULTILINE so that ^ matches at every line start; stripLinePrefixes removes
	 * these prefixes only when they are the very first characters of a line.
	 */
	public static final Pattern[] LINE_PREFIXES = new Pattern[]{
		Pattern.compile( "^" + Pattern.quote( "::" ), Pattern.MULTILINE ),// center
		Pattern.compile( "^" + Pattern.quote( ">>" ), Pattern.MULTILINE ),// indent
		Pattern.compile( "^" + Pattern.quote( "!!" ), Pattern.MULTILINE ),// heading
		Pattern.compile( "^" + Pattern.quote( "**" ), Pattern.MULTILINE ),// item
		Pattern.compile( "^" + Pattern.quote( "##" ), Pattern.MULTILINE ),// label
	};

	/**
	 * Group 2 holds the foreground and group 3 the background hex colour. fg must come before bg,
	 * and tags of any other shape do not match.
	 */
	@NonNls
	public static final Pattern COLOR_TAG = Pattern.compile("(\\[c(?: +fg=([0-9A-Fa-f]{6}))?(?: +bg=([0-9A-Fa-f]{6}))? *])");
	@NonNls
	public static final Pattern FG_COLOR = Pattern.compile(".*fg=([0-9A-Fa-f]{6}).*");
	@NonNls
	public static final Pattern BG_COLOR = Pattern.compile(".*bg=([0-9A-Fa-f]{6}).*");

	/**
	 * Each opening tag sits at an even index and its closing tag at the next odd index;
	 * findFirstTag relies on this layout.
	 */
	public static final String[] FORMAT_TAGS = {"[b]","[/b]","[i]","[/i]","[u]","[/u]","[sup]","[/sup]","[sub]","[/sub]",};

	public static String toHtml(final String text)
	{
		// Smileys are replaced and headers kept, and every br or hr tag, with or without a slash,
		// becomes a space.
		return toHtmlWithOptions( text, true, false, false);
	}

	public static String toHtmlWithRules(final String text, final boolean checkSmileys){
		return renderMarkup(text, checkSmileys, false);
	}

	public static String toHtml(final String text, final boolean checkSmileys, final boolean removeHeader){
		return toHtmlWithOptions(text, checkSmileys, false, removeHeader);
	}

	private static String toHtmlWithOptions(final String text, final boolean checkSmileys, final boolean webMode, final boolean removeHeader){
		// The case-insensitive pattern matches <br>, <hr>, <br/> and <hr/>, so the result contains
		// no forced line breaks.
		final String html = renderMarkup(text, checkSmileys, webMode).replaceAll("(?i)<[hb]r/?>", " ");
		if (!removeHeader){
			return html;
		}
		// With removeHeader, list, centre and heading tags are flattened to inline tags so the
		// HTML can sit inside a single line.
		String cleaned = html.replaceAll("(?i)</?(li|ul)>", "").replaceAll("(?i)<(/?)center>", "<$1span>");
		if (webMode) {
			return cleaned.replaceAll("(?i)<(/?)h\\d>", "<$1strong>")
					.replaceAll("(?i)<(/?)p[^>]*>", "<$1span>");
		}
		return cleaned.replaceAll("(?i)<(/?)h\\d>", "<$1b>");
		}

	public static String toFormattedHtml(final String text) {
		return renderMarkup(text, true, false);
		}

	public static String toHtmlBody(final String text, final boolean checkSmileys) {
		return renderMarkup(text, checkSmileys, true);
	}

	public static String toRichHtml(final String text) {
		return renderMarkup(text, true, true);
	}

	/**
	 * Returns {position, index into FORMAT_TAGS} of the earliest tag found; when none occurs,
	 * position is -1 and index 0. With includeClosingTags true the loop visits the even indexes
	 * (opening tags), with false the odd ones (closing tags). Example: "x[i]y[b]" with true yields
	 * {1, 2}.
	 */
	public static int[] findFirstTag( final String text, final boolean includeClosingTags ){
		final int[] data =new int[2];
		data[0] = -1;
		int minPos = text.length();
		final int start = includeClosingTags ? 0 : 1;
		for (int tag=start;tag<FORMAT_TAGS.length;tag+=2){
			final String t = FORMAT_TAGS[tag];
			final int pos = text.indexOf(t);
			if (pos>=0 && pos<minPos){
				minPos = pos;
				data[0] = minPos;
				data[1] = tag;
			}
		}
		return data;
	}

	private static String renderMarkup(final String text, final boolean checkSmileys, final boolean webMode) {
	// null yields an empty string rather than an exception.
	if (text == null) {
			return "";
		}
	String preprocessed = normalizeTagPairs(text);
	// Only URLs at the start of the text, after whitespace or after ] are linked. The lazy match
	// stops before whitespace, a period followed by whitespace, [ or the end, so a sentence-final
	// period stays outside the link.
	preprocessed = preprocessed.replaceAll("(^|\\s|\\])(http\\S+?)(\\s|\\.\\s|\\[|$)", "$1<a href=\"$2\" target=\"_blank\" >$2</a>$3");
	// The ---- rule must be replaced before -- turns into &mdash;, otherwise it would become two
	// &mdash; entities. It matches only on a line of its own, optionally followed by digits.
	if (checkSmileys) {
			// macht daraus einen horizontalen Strich ----
				preprocessed = preprocessed.replaceAll("(?:^|\n)----\\d*(?:$|\n)", "<hr/>\n");
		}

		String html = preprocessed.replaceAll("--", "&mdash;")
		.replaceAll(Pattern.quote("[b]"), "<strong>")
		.replaceAll(Pattern.quote("[/b]"), "<\\/strong>")
		.replaceAll(Pattern.quote("[i]"), "<em>")
		.replaceAll(Pattern.quote("[/i]"), "<\\/em>")
		.replaceAll(Pattern.quote("[u]"), "<span style=\"text-decoration:underline\">")
		.replaceAll(Pattern.quote("[/u]"), "<\\/span>")
		.replaceAll(Pattern.quote("[sup]"), "<sup>")
		.replaceAll(Pattern.quote("[/sup]"), "<\\/sup>")
		.replaceAll(Pattern.quote("[sub]"), "<sub>")
		.replaceAll(Pattern.quote("[/sub]"), "<\\/sub>");

	// SPAN_REPLACER turns each well-formed colour opening tag into a styled span, and [/c] then
	// closes it; malformed colour tags stay as text.
	html = COLOR_TAG.matcher( html ).replaceAll( SPAN_REPLACER )
			.replaceAll( Pattern.quote( "[/c]" ), "<\\/span>" );

			// [ ] becomes a literal no-break space and [-] a literal soft hyphen.
			html = html.replace("[ ]", "\u00a0").replace("[-]", "\u00ad");

	if (checkSmileys) {
			// macht aus einem Smiley-Code ein Lachgesicht
			html = smileyText(html, webMode);
		}

			if (!webMode) {
			html = MathConverter.escapeMathml(html);
		}

			// Delimiters are returned as tokens, so each newline arrives as its own token, which
			// trims to an empty string.
			final StringTokenizer st = new StringTokenizer(html, "\n", true);
			final StringBuilder sb = new StringBuilder();
			boolean unorderedListOpen = false;

	String lastLine = "foobar";// nie returnen wenn nur ein linebreak da ist (wenn beide leer sind wirds returned-> content geht nicht verloren)
			while (st.hasMoreTokens()) {
				String line = st.nextToken().trim();
				// Example: "a\n\nb" gives the tokens a, \n, \n and b. The first \n is skipped and
				// the second becomes "&nbsp;<br/>", so a blank line survives while a single
				// newline adds nothing.
				if (!line.isEmpty() || lastLine.isEmpty()) {
				// Consecutive ** lines share one <ul>; any other emitted line, including a blank
				// one, closes the open list.
				if (line.startsWith("**")) {
					if (!unorderedListOpen) {
						sb.append("<ul>");
						sb.append("\n");
						unorderedListOpen = true;
					}
					} else if (unorderedListOpen) {
					sb.append("</ul>");
					sb.append("\n");
					unorderedListOpen = false;
				}
				sb.append(formatLine(line, !webMode)).append("\n");
			}
			lastLine = line;
		}
		// A list still open at the end of the text is closed here.
		if (unorderedListOpen) {
			sb.append("</ul>");
			sb.append("\n");
		}
		// [br] is expanded only after line handling, so it never splits lines. Because $ also
		// matches before a final line terminator, the <br/> that ends the last line is removed
		// even though a newline follows it.
		return sb.toString().replaceAll(Pattern.quote("[br]"), "<br/>").replaceFirst(Pattern.quote("<br/>") + "$", "");
	}

	private static String normalizeTagPairs(final String text){
		return new TagBalancer(text).balancedText();
	}

	public static String toSwingText(String text) {
		return replaceSmileys(text, SmileyRenderMode.SWING);
	}

	public static String toWebText(String text) {
		return replaceSmileys(text, SmileyRenderMode.WEB);
	}

	private static String smileyText(final String text, final boolean webMode) {
		return webMode ? toWebText(text) : toSwingText(text);
	}

	/**
	 * Smileys are replaced in declaration order, so a longer code such as :-)) is consumed before
	 * its prefix :-) could split it. The whole result is trimmed at the end.
	 */
	private static String replaceSmileys(String text, final SmileyRenderMode mode) {
		for (final Smiley smiley : Smiley.values()) {
			if (text.contains(smiley.code)) {
				text = Stuff.replace(text, smiley.code, mode.getHtml(smiley));
			}
		}
		// Zero-Width-Non-Joiner entfernen
		return text.replaceAll("\u200c","").trim();
	}

	/**
	 * compatibleLayout, the negation of webMode, selects plain tags such as <center>, <b> and
	 * &nbsp; indentation; otherwise styled <p> elements are produced. The first matching prefix
	 * wins and is stripped before wrapping.
	 */
	private static String formatLine(String line, final boolean compatibleLayout) {
	String formatted;
	if (line.startsWith("::")) {
		String inner = line.substring("::".length());
		formatted = compatibleLayout ? "<center>" + inner + "</center>"
				: "<p style=\"text-align:center;\">" + inner + "</p>";
		} else if (line.startsWith(">>")) {
		String inner = line.substring(">>".length());
		formatted = compatibleLayout ? "&nbsp;" + "&nbsp;" + "&nbsp;" + inner + "<br/>"
				: "<p style=\"margin-left:1em;\">" + inner + "</p><br/>";
		} else if (line.startsWith(StringEscapeUtils.escapeXml11(">>"))) {
		String inner = line.substring(StringEscapeUtils.escapeXml11(">>").length());
		formatted = compatibleLayout ? "&nbsp;" + "&nbsp;" + "&nbsp;" + inner + "<br/>"
				: "<p style=\"margin-left:1em;\">" + inner + "</p><br/>";
		} else if (line.startsWith("!!")) {
		formatted = HtmlTags.wrapH3(line.substring("!!".length()));
		} else if (line.startsWith("**")) {
		formatted = HtmlTags.wrapListItem(line.substring("**".length()));
		} else if (line.startsWith("##")) {
		// Example: "## Name rest" gives the prefix "Name" and the suffix " rest", rendered as
		// "<b>Name</b>&nbsp;&nbsp; rest<br/>" in compatible layout.
		String inner = line.substring("##".length()).trim();
		int spaceIndex = inner.indexOf(" ");
		String prefix = spaceIndex == -1 ? inner : inner.substring(0, spaceIndex);
		String suffix = spaceIndex == -1 ? "" : inner.substring(spaceIndex);
		formatted = compatibleLayout ? "<b>" + prefix + "</b>" + "&nbsp;" + "&nbsp;" + suffix + "<br/>"
				: "<p style=\"margin-left:2em;text-indent:-2em;\"><strong>" + prefix + "</strong>" + suffix + "</p><br/>";
		} else {
		// A blank line gets a no-break space so that its <br/> still produces a visible empty
		// line.
		if (line.trim().isEmpty()) {
			line += "&nbsp;";
		}
		formatted = line + "<br/>";
		}
		return formatted;
	}

	public static String stripLinePrefixes(String str)
	{
		if(Stuff.isEmpty(str,true)) return str;

		for(final Pattern p:LINE_PREFIXES) {
			final Matcher m = p.matcher(str);
			str = m.replaceAll("");
		}
		return str;
	}

	public static String stripMarkup(String str, final boolean replaceBreaks)
	{
		if(Stuff.isEmpty(str,true)) return str;

		for(final String tag:FORMAT_TAGS)
			str = str.replaceAll(Pattern.quote(tag),"");

		// Only well-formed colour tags are removed; malformed ones remain in the text.
		str = COLOR_TAG.matcher(str).replaceAll("");

		str = str.replaceAll(Pattern.quote("[/c]"),"");

		str = str.replaceAll(Pattern.quote("[-]"),"");

		str = str.replaceAll(Pattern.quote("[ ]")," ");

		if(replaceBreaks)
			str = replaceBreakTags(str);

		return str;
	}

	public static String stripAllMarkup(String str)
	{
		return stripMarkup(str,true);
	}

	public static String replaceBreakTags(String str)
	{
		if(Stuff.isEmpty(str,true)) return str;

		return str.replaceAll(Pattern.quote("[br]"), " ");
	}

	public static String removeHyphenTags(String str)
	{
		if(Stuff.isEmpty(str,true)) return str;

		return str.replaceAll(Pattern.quote("[-]"),"");
	}

	public static String flattenLines(String str)
	{
		// CRLF is replaced first so a Windows line break yields one space instead of two.
		str = str.replaceAll("\\r\\n"," ");
		return str.replaceAll("[\\r\\n]"," ");
	}

	/**
	 * Builds the opening span for a COLOR_TAG match. Example: [c fg=FF0000 bg=FFFFFF] becomes
	 * <span style="color:#FF0000;background-color:#FFFFFF">, while a bare [c] gives an unstyled
	 * <span>.
	 */
	@NonNls
	private static final Function<MatchResult, String> SPAN_REPLACER = m -> {
		String fg = m.group(2);
		if (fg != null)
			fg = "color:#" + fg + ";";
		String bg = m.group(3);
	if (bg != null)
		bg = "background-color:#" + bg;
	if (fg==null && bg==null)
		return "<span>";
	return "<span style=\"" + Stuff.nullToEmpty(fg)+Stuff.nullToEmpty(bg) + "\">";
};
}
