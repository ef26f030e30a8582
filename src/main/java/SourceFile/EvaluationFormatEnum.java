/*
 * Lists the evaluation formats the portal can offer, each with a stored id, a label and a
 * description. The same data also feeds an HTML help text for choosing among them.
 */
package SourceFile;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

/**
 * Enum Auswertungsformate
 */
public enum EvaluationFormatEnum implements Identifiable
{
	HTML("html", "HTML", "nur die HTML-Anzeige ist verfügbar"),
	HTML_PDF("html_pdf", "HTML mit Druckversion", "die HTML-Anzeige ist verfügbar mit einem Link zur PDF-Druckversion"),
	PDF("pdf", "PDF", "nur die PDF-Druckversion ist verfügbar");

	private final String dbId;
	private final String displayName;
	private final String description;

	EvaluationFormatEnum(String dbId, String displayName, String description)
	{
		this.dbId = dbId;
		this.displayName = displayName;
		this.description = description;
	}

	static String getHelpText()
	{
		String message = "Wählen Sie, welche Auswertungsformate im Portal verfügbar sein sollen";
		// Builds one bullet per constant, in declaration order, under the prompt. Each bullet is
		// the bold display name, a colon, then the description, e.g. "HTML: nur die HTML-Anzeige
		// ist verfügbar" with "HTML" in bold.
		return HtmlTags.wrapHtml(
				HtmlTags.bulletList(
						message,
						StreamEx.of(values())
								.map(format -> HtmlTags.wrapBold(format.getDisplayName()) + ": " + format.getDescription())
								.toList()));
	}

	@NotNull
	@Override
	public String getDbId()
	{
		return dbId;
	}

	@NotNull
	@Override
	public String getDisplayName()
	{
		return displayName;
	}

	public String getDescription()
	{
		return description;
	}
}
