/*
 * Lists which kinds of evaluation display the portal offers: detail, profile, both or neither.
 * Each constant has a stored id, a label and a description, and together they make the HTML help
 * text.
 */
package SourceFile;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public enum EvaluationTypeEnum implements Identifiable
{
	DETAIL("detail", "Detailauswertung", "nur die Detaildarstellung ist verfügbar"),
	PROFILE("profile", "Profilauswertung", "nur die Profildarstellung ist verfügbar"),
	ALL("all", "Detail- und Profilauswertung", "sowohl die Detail- als auch die Profildarstellung sind verfügbar"),
	NONE("none", "Weder Detail- noch Profilauswertung", "weder die Detail- noch die Profildarstellung sind verfügbar");

	private final String dbId;
	private final String displayName;
	private final String description;

	EvaluationTypeEnum(String dbId, String displayName, String description)
	{
		this.dbId = dbId;
		this.displayName = displayName;
		this.description = description;
	}

	static String getHelpText()
	{
		String message = "Wählen Sie, welche Art der Auswertungen im Portal verfügbar sein sollen";
		// Builds one bullet per constant, in declaration order, with the bold display name, a
		// colon and the description. NONE gets a bullet like the others, so all four choices are
		// explained.
		return HtmlTags.wrapHtml(
				HtmlTags.bulletList(
						message,
						StreamEx.of(values())
								.map(type -> HtmlTags.wrapBold(type.getDisplayName()) + ": " + type.getDescription())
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
