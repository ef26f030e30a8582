/*
 * Filters ratings by submission time using two optional arithmetic expressions, each evaluated
 * relative to the moment it runs. An expression is parsed with OGNL, checked so only arithmetic,
 * constants and names appear, and evaluated against the TimeConstant values to epoch milliseconds.
 * findIds turns the bounds that are set into an inclusive timerep range on rawdatavl, and describe
 * formats them into the FILTER_DATE text. fromJson validates both expressions before building the
 * filter.
 */
package SourceFile;

import com.github.openjson.JSONObject;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ognl.Node;
import ognl.Ognl;
import ognl.OgnlException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TimeRangeFilter
	extends Filter3 {
	/**
	 * Simple class names of the OGNL parse nodes that checkArithmetic allows. ASTProperty admits
	 * names such as TAG, which are looked up in the scope map; any other node kind, such as a
	 * method call, is rejected.
	 */
	private static final Set<String> ARITHMETIC_NODES = new HashSet<>( Arrays.asList(
		"ASTAdd", "ASTSubtract", "ASTMultiply", "ASTDivide", "ASTRemainder",
		"ASTNegate", "ASTConst", "ASTProperty"));

	@Nullable
	private final String minExpression;
	@Nullable
	private final String maxExpression;

	/**
	 * Input that Stuff.isEmpty reports as empty becomes null, so that bound is skipped in the
	 * query, the description and the JSON.
	 */
	public TimeRangeFilter(String minExpression,
						   String maxExpression) {
		this.minExpression = Stuff.isEmpty( minExpression, true) ? null: minExpression;
		this.maxExpression = Stuff.isEmpty( maxExpression, true) ? null: maxExpression;
	}

	public static String getExpressionHelp() {
		return ( "<html>\n"
				 + "<p>Hier k\u00f6nnen Sie einen Ausdruck eingeben, welcher einen Start- bzw. Endzeitpunkt beschreibt,\n"
				 + "der relativ zum Ausf\u00fchrungszeitpunkt dieser Aktion liegt. Dann werden ausschlie\u00dflich jene Bewertungen\n"
				 + "ber\u00fccksichtigt, die innerhalb des so definierten Zeitraums eingegangen sind.</p>\n"
				 + "<p>Es k\u00f6nnen die Grundrechenarten (+,-,*,/) und die Division mit Rest (%) verwendet werden.\n"
				 + "Au\u00dferdem stehen folgende Konstanten zur Verf\u00fcgung:</p>\n"
				 + "<ul>\n"
				 + "<li><b>JETZT</b> der Ausf\u00fchrungszeitpunkt dieser Aktion</li>\n"
				 + "<li><b>STUNDE</b> eine Zeitspanne von einer Stunde</li>\n"
				 + "<li><b>TAG</b> ein Tag (24 Stunden)</li>\n"
				 + "<li><b>WOCHE</b> 7 Tage</li>\n"
				 + "</ul>\n"
				 + "<p><b>Beispiele:</b></p>\n"
				 + "<p style=\"font-family: monospace;\">JETZT - 2 * TAG <i><br>\n"
				 + "Jetzt vor 2 Tagen"
				 + "</i></p>\n"
				 + "<p style=\"font-family: monospace;\">JETZT - (WOCHE + 3 * TAG)<i><br>\n"
				 + "Jetzt vor einer Woche und 3 Tagen</i></p>\n"
				 + "<p style=\"font-family: monospace;\">(JETZT - 3 * TAG) - (JETZT % TAG)<i><br>\n"
				 + "Jetzt vor 3 Tagen, gegen Mitternacht (stundengenau)</i></p>\n"
				 + "</html>\n" );
	}

	/**
	 * Returns null when the expression is empty or evaluates without error, otherwise the OGNL
	 * error message. Evaluation runs the whitelist check, so a disallowed node is reported here
	 * too.
	 */
	public static String validate(String expression) {
		if (Stuff.isEmpty( expression, true)) {
			return null;
		}

		try {
			evaluateExpression(expression);
			return null;
		}
		catch (OgnlException e) {
			return e.getMessage();
		}
	}

	@Override
	public String getCaption() {
		return minExpression;
	}

	@Override
	public String getDescription() {
		return maxExpression;
	}

	@Override
	public String describe(TextStore context, Language language) {
		// A missing bound shows as three dashes. A set bound is evaluated now, so JETZT - 2 * TAG
		// gives the moment 172800000 ms before this call.
		String minText = "---";
		if (minExpression != null) {
			minText = Stuff.formatDateTime( new Date( evaluateMillis( minExpression)));
		}

		String maxText = "---";
		if (maxExpression != null) {
			maxText = Stuff.formatDateTime( new Date( evaluateMillis( maxExpression)));
		}

		String text = EvalMode.FILTER_DATE.describe( context, language);
		text = Stuff.replaceVariable( text, "start", minText);
		text = Stuff.replaceVariable( text, "ende", maxText);
		return text;
	}

	@Override
	public Set<Integer> findIds(Course course, boolean invertToken, DataSourceType dataSet) {
		StringBuilder builder = new StringBuilder();
		builder.append( "SELECT DISTINCT(id) FROM rawdatavl WHERE veranstaltungid=?");
		// invertToken flips the condition to token IS NOT NULL, selecting rows with a token
		// instead of rows without one.
		builder.append( " AND token IS ").append(invertToken? "NOT ": "").append("NULL ");
		if (minExpression != null) {
			builder.append(" AND timerep>=?");
		}
		if (maxExpression != null) {
			builder.append(" AND timerep<=?");
		}

		try (AbstractQuery sel = database.prepare( builder.toString())) {
			sel.setIntParam(1, course.getId());

			// Placeholders follow the order in which they were appended: the course id is 1 and
			// the min bound is 2; the max bound is 2 when no min is set, else 3.
			int paramIdx = 2;
			if (minExpression != null) {
				sel.setTimestamp( paramIdx++, toTimestamp( minExpression));
			}
			if (maxExpression != null) {
				sel.setTimestamp( paramIdx, toTimestamp( maxExpression));
			}

			ResultSetWrapper rs = sel.executeQuery();

			Set<Integer> result = new HashSet<>();
			while (rs.next()) {
				result.add( rs.getInt( 1));
			}

			return result;
		}
	}

	/**
	 * On an OGNL error the result is 0, which is the epoch start when used as a time.
	 */
	private static long evaluateMillis(String expression) {
		try {
			return evaluateExpression(expression);
		}
		catch (OgnlException ignored) {
		}
		return 0;
	}

	/**
	 * The whole parse tree is checked before any evaluation. The constants are refreshed on each
	 * call, so JETZT is the time of this evaluation.
	 */
	private static long evaluateExpression(String expression) throws OgnlException {
		Object tree = Ognl.parseExpression( expression);
		checkArithmetic( (Node) tree);
		Map<Object, Object> scope = new HashMap<>();
		TimeConstant.putAllInto( scope);
		// The result is taken as a number of any numeric type and converted to a long.
		return ((Number) Ognl.getValue(tree, scope)).longValue();
	}

	/**
	 * Walks the tree depth first and throws on the first node whose class is not in
	 * ARITHMETIC_NODES; the message names that node.
	 */
	private static void checkArithmetic(Node node) throws OgnlException {
		if (!ARITHMETIC_NODES.contains( node.getClass().getSimpleName())) {
			throw new OgnlException( "Nicht erlaubter Ausdruck: " + node);
		}
		for (int i = 0; i < node.jjtGetNumChildren(); i++) {
			checkArithmetic( node.jjtGetChild( i));
		}
	}

	private static Timestamp toTimestamp(String expression) {
		return Timestamp.from( Instant.ofEpochMilli( evaluateMillis( expression)));
	}

	@NotNull
	static TimeRangeFilter fromJson(JSONObject filterJson, Evaluation evaluation) {
		// optString yields an empty string for a missing key, which validate accepts, so either
		// bound may be absent. An invalid bound becomes an IllegalArgumentException carrying the
		// OGNL message.
		String minExpression = filterJson.optString( "time_min_expression");
		String validationResult = validate( minExpression);
		if (validationResult != null) {
			throw new IllegalArgumentException(validationResult);
		}

		String maxExpression = filterJson.optString( "time_max_expression");
		String validationResult2 = validate(maxExpression);
		if (validationResult2 != null) {
			throw new IllegalArgumentException(validationResult2);
		}

		return new TimeRangeFilter( minExpression, maxExpression);
	}

	@Override
	JSONObject toJson() {
		JSONObject result = new JSONObject();
		if (minExpression != null) {
			result.put( "time_min_expression", minExpression);
		}

		if (maxExpression != null) {
			result.put( "time_max_expression", maxExpression);
		}

		return result;
	}

	/**
	 * Builds German HTML help that lists both JSON keys, each followed by the full expression help
	 * text.
	 */
	public static String getHelp() {
		StringBuilder sb = new StringBuilder();

		sb.append("Bewertungen relativ nach Abgabedatum filtern");
		sb.append("<br/>");
		sb.append("<br/>");

		// param-text
		sb.append("Parameter:");
		sb.append("<ul>");
		{
			// min
			sb.append("<li>");
			{
				sb.append("\"");
				sb.append("time_min_expression");
				sb.append("\"");
				sb.append(" - ");
				sb.append("String");
				sb.append(" - ");
				sb.append("Ausdruck der \u00e4ltesten einzubeziehenden Bewertungsabgabe");
				sb.append(" - ");
				sb.append(TimeRangeFilter.getExpressionHelp());
			}
			sb.append("</li>");

			// max
			sb.append("<li>");
			{
				sb.append("\"");
				sb.append("time_max_expression");
				sb.append("\"");
				sb.append(" - ");
				sb.append("String");
				sb.append(" - ");
				sb.append("Ausdruck der neuesten einzubeziehenden Bewertungsabgabe");
				sb.append(" - ");
				sb.append(TimeRangeFilter.getExpressionHelp());
			}
			sb.append("</li>");
		}
		sb.append("</ul>");

		return sb.toString();
	}
}
