/*
 * Converts between JSON arrays and Java lists. Integers are written as JSON strings and read back
 * by taking each element as a string and converting it with Stuff.toInteger.
 */
package SourceFile;

import com.github.openjson.JSONArray;

import de.talvano.common.Stuff;

import java.util.Collection;
import java.util.List;

import one.util.streamex.IntStreamEx;
import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class JsonArrayUtils {
	public static List<Integer> toIntegerList(JSONArray array) {
		return IntStreamEx.range(array.length()).mapToObj(array::getString).map(Stuff::toInteger).toList();
	}

	public static JSONArray toJsonArray(Collection<Integer> values) {
		// Each value becomes its decimal string, so [3, 17] gives the JSON array ["3","17"], which
		// toIntegerList reads back as [3, 17].
		return StreamEx.of(values).map(String::valueOf).toListAndThen(JSONArray::new);
	}

	@NotNull
	public static List<String> toStringList(JSONArray array) {
		return IntStreamEx.range(array.length()).mapToObj(array::getString).toList();
	}
}
