/*
 * Specialises the relative-date editor for sending access passwords automatically. Texts are built
 * from the current database's event term names and recipients from its survey keys. The event
 * table name is fixed, and the editor offers neither repetition fields nor a file-name pattern.
 */
package SourceFile;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Versendet Zugangskennwörter für mehrere Veranstaltungen relativ zu deren
 * Start- oder Endzeitpunkt.
 */
public abstract class AccessPasswordJobEditor extends RelativeDateJobEditor
{
	public AccessPasswordJobEditor()
	{
		super("Zugangskennworte versenden");
	}

	@Override
	protected String getJobDescription()
	{
		return "Zugangskennworte für ausgewählte " + getEventNamePlural() + " automatisch nach Onlinezeitpunkt versenden";
	}

	@Override
	public String getDescription()
	{
		return "Der Versand der jeweiligen Zugangskennworte erfolgt relativ zum Start- oder Endzeitpunkt der entsprechenden " + getEventNameSingular();
	}

	@Override
	public String getActionText()
	{
		return getTitle();
	}

	@Override
	protected String getVaTableName()
	{
		return "CreateMultipleSendAccessJobs.VaTable";
	}

	@Override
	protected List<String> getRecipients()
	{
		return SettingSupport.keysForSurvey(getContext());
	}

	/**
	 * With this empty override repetitionPanel is never created, so getRepetitionPanel returns
	 * null for this editor.
	 */
	@Override
	protected void addRepetitionFields(MigPanel p)
	{
		// Nicht unterstützt
	}

	@Override
	protected @Nullable String getFileNamePattern()
	{
		// Returning null makes getErrorMessage skip its file-name-pattern check.
		return null;
	}

	public String getKey()
	{
		return "tb_send_access_passwords_automatically";
	}
}
