/*
 * Report options an account may be granted, kept as a comma-joined list of keys in the account's
 * qpOptions attribute. addOption and removeOption read the set, change it and write it back, and
 * each write saves the account. toString returns the label for display.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.HashSet;
import java.util.Set;

import one.util.streamex.StreamEx;

public enum ReportOption {
	DETAILS("details", "Detailauswertung"),
	RAW_DATA("rawdata", "Rohdaten"),
	DESTILLE("destille", "Daten-Destille-Datei"),
	DETAIL_SUMMARY("detailsummary", "Gesamtauswertung");

	private final String key;
	private final String label;

	ReportOption(String key, String label) {
		this.key = key;
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	private String getKey() {
		return key;
	}

	@Override
	public String toString() {
		return label;
	}

	public static Set<ReportOption> getOptions(PortalAccount p) {
		String opts = p.getAttribute("qpOptions");
		if (Stuff.isNullOrEmpty(opts)) {
			return new HashSet<>(0);
		}
		// For example, "details,rawdata" gives {DETAILS, RAW_DATA}. An unknown key makes fromKey
		// throw NoSuchElementException, so one bad stored entry fails the whole read.
		return StreamEx.split(opts, ",")
				.map(ReportOption::fromKey)
				.toSet();
	}

	public static void setOptions(PortalAccount p, Set<ReportOption> options) {
		// An empty set is stored as the empty string.
		p.setAttribute("qpOptions", StreamEx.of(options).map(ReportOption::getKey).joining(","));
		p.save();
	}

	public static void addOption(PortalAccount p, ReportOption option) {
		Set<ReportOption> options = getOptions(p);
		options.add(option);
		setOptions(p, options);
	}

	public static void removeOption(PortalAccount p, ReportOption option) {
		Set<ReportOption> options = getOptions(p);
		options.remove(option);
		setOptions(p, options);
	}

	private static ReportOption fromKey(String key) {
		return StreamEx.of(ReportOption.values())
				.filterBy(ReportOption::getKey, key)
				.findAny()
				.orElseThrow();
	}
}
