/*
 * Filter that selects a fixed list of raw-data ids, whatever the course, token mode or data
 * source. It round-trips through JSON under the key raw_ids and offers German HTML help text for
 * that parameter.
 */
package SourceFile;

import com.github.openjson.JSONObject;

import de.talvano.common.Language;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class RawIdFilter
extends Filter3 {
	private final Set<Integer> rawIds;

	public RawIdFilter(List<Integer> rawIds) {
		// Duplicates collapse in the immutable set, so [1, 1, 2] is stored as {1, 2}.
		this.rawIds = StreamEx.of( rawIds).toImmutableSet();
	}

	@Override
	public String describe(TextStore context, Language language) {
		return null;
	}

	/**
	 * Each call returns a fresh mutable copy, so callers can change the result without touching
	 * the stored set.
	 */
	@Override
	public Set<Integer> findIds(Course course, boolean invertToken, DataSourceType dataSet) {
		// The set of filtered raw ids is static, not depending on current data.
		// Just return that.
		return new HashSet<>(rawIds);
	}

	@NotNull
	static RawIdFilter fromJson(JSONObject filterJson, Evaluation evaluation) {
		List<Integer> rawIds = JsonArrayUtils.toIntegerList(filterJson.getJSONArray("raw_ids"));
		return new RawIdFilter( rawIds);
	}

	@Override
	JSONObject toJson() {
		return new JSONObject().put("raw_ids", JsonArrayUtils.toJsonArray(rawIds));
	}

	public static String getHelp() {
		StringBuilder sb = new StringBuilder();

		sb.append("Bewertungen nach Rohdaten-ID filtern");
		sb.append("<br/>");
		sb.append("<br/>");

		// param-text
		sb.append("Parameter:");
		sb.append("<ul>");
		{
			// ids
			sb.append("<li>");
			{
				sb.append("\"");
				sb.append("raw_ids");
				sb.append("\"");
				sb.append(" - ");
				sb.append("String-Array mit Zahlen");
				sb.append(" - ");
				sb.append("die Rohdaten-IDs z.B: [\"1\",\"2\"]");
			}
			sb.append("</li>");
		}
		sb.append("</ul>");

		return sb.toString();
	}
}
