/*
 * Stores an account's course selection as a comma-joined list of distinct course ids in the vaList
 * attribute and rebuilds the course list from it.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Collection;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nullable;

public class VaListUtil
{
	public static void setVaList(final PortalAccount p, final Collection<Course> vaList) {
		p.setAttribute("vaList", StreamEx.of(vaList).map(Course::getIdChecked).distinct().joining(","));
		p.save();
	}

	public static @Nullable List<Course> getVaList(final PortalAccount p) {
		String s = p.getAttribute("vaList");
		if (Stuff.isNullOrEmpty(s)) {
			return null;
		}
		// Silently skips ids that parse to null and courses without an id. A missing or empty
		// attribute returns null above, not an empty list.
		return StreamEx.split(s, ",")
				.map(Stuff::parseInteger)
				.nonNull()
				.map(Course::loadFromDB2)
				.filter(f -> f.getIdChecked() != null)
				.toList();
	}
}
