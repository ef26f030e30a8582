/*
 * Builds JSON request objects for API actions. The shorter overloads fill in an empty config and
 * null courses and language, then delegate to the four-argument form.
 */
package SourceFile;

import com.github.openjson.JSONArray;
import com.github.openjson.JSONObject;

import de.talvano.common.Language;

import java.time.Instant;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ApiRequests {
	public static JSONObject createRequest(CommandDescriptor action)
	{
		return createRequest(action, new JSONObject());
	}

	public static JSONObject createRequest(CommandDescriptor action, JSONObject config)
	{
		return createRequest(action, config, null);
	}

	public static JSONObject createRequest(CommandDescriptor action, JSONObject config, @Nullable List<Course> courses)
	{
		return createRequest(action, config, courses, null);
	}

	public static JSONObject createRequest(CommandDescriptor action, JSONObject config, @Nullable List<Course> courses, Language language)
	{
		JSONObject request = new JSONObject();
		// The timestamp is in epoch milliseconds, taken at the moment the request is built.
		request.put("time", Instant.now().toEpochMilli());
		request.put("action", action.getName());
		request.put("config", config);

		// With null courses no include key is written. An empty list still writes an empty include
		// array through putIncludes.
		if (courses != null) {
			putIncludes(request, courses);
		}

		if (language != null) {
			request.put("language", language.getTwoLetterCode());
		}

		return request;
	}

	public static void putIncludes(JSONObject request, @NotNull List<Course> courses)
	{
		// Each course adds its getCodeplanPrefixOrDefault value in list order, so two courses give
		// a two-element array.
		request.put("include", StreamEx.of(courses)
				.map(Course::getCodeplanPrefixOrDefault)
				.toListAndThen(JSONArray::new));
	}
}
