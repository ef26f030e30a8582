/*
 * Two ways to compute an indicator value, each stored under a database id and given a German
 * display name and description. getHelpText joins them in declaration order into one HTML help
 * page.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public enum IndicatorCalculation implements Identifiable {
	QUESTION("question"),
	QUESTIONNAIRE("questionnaire");

	private final String dbId;

	IndicatorCalculation(@NonNls String dbId) {
		this.dbId = dbId;
	}

	@Override
	public String getDbId() {
		return dbId;
	}

	@Override
	public String getDisplayName() {
		// Any constant other than QUESTION gets the questionnaire text, so a new constant needs
		// its own branch here and in getDescription.
		if (this == QUESTION) {
			return "Über die Fragen";
		}
		return "Über die Fragebögen";
	}

	public String getDescription() {
		if (this == QUESTION) {
			return "Es wird für jede Frage des Indikators der normierte Mittelwert über alle einbezogenen Bewertungen (Fragebögen) berechnet, dann wird der Indikatorwert als Mittelwert über diese Mittelwerte gebildet.<p>Die Standardabweichung zeigt die Streuung der normierten Mittelwerte der Fragen, also wie unterschiedlich die einzelnen Fragen des Indikators bewertet wurden.";
		}
		return "Es wird ein Indikatorwert pro einbezogener Bewertung (Fragebogen) berechnet, dann wird der Mittelwert über diese Werte gebildet.<p>Die Standardabweichung zeigt die Streuung der Indikatorwerte der Bewertungen (Fragebögen), also wie unterschiedlich die Indikatorwerte in den einbezogenen Bewertungen sind.";
	}

	/**
	 * Matching is exact and case-sensitive; an unknown or null id throws IllegalArgumentException.
	 */
	public static IndicatorCalculation fromDbId(String dbId) {
		for (IndicatorCalculation s : values()) {
			if (s.dbId.equals(dbId)) {
				return s;
			}
		}
		throw new IllegalArgumentException();
	}
	public static String getHelpText() {
		// The output is <html>, an h2 title, then for each constant an h4 name followed by its
		// description, then </html>.
		StringBuilder builder = new StringBuilder("<html>");
		builder.append(HtmlTags.wrapH2("Art der Indikatorwertberechung"));
		for (IndicatorCalculation o : values()) {
			builder.append(HtmlTags.wrapH4(o.getDisplayName()));
			builder.append(o.getDescription());
		}
		builder.append("</html>");
		return builder.toString();
	}
}
