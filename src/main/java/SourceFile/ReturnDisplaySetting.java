/*
 * Decides which response figures the main screen shows from one stored text setting whose values
 * are the option strings of ReturnOptionsProvider. The predicates compare the stored text with
 * fixed strings, findSelectedWave turns a 'Nur <name>' value into a course, and isActiveFor
 * combines both.
 */
package SourceFile;

import org.jetbrains.annotations.Nullable;

public class ReturnDisplaySetting extends SettingsSection
{
	public static final ConfigSetting SETTING = new ConfigSetting("rrWidData", "Rücklaufanzeige auf dem Hauptbildschirm", "Alle Wellen/Kategorien berücksichtigen", new ReturnOptionsProvider());

	public static ReturnDisplaySetting getInstance()
	{
		return INSTANCE;
	}

	private static final ReturnDisplaySetting INSTANCE = new ReturnDisplaySetting();

	public static boolean isActiveFor(Evaluation evaluation)
	{
		// Online-only and all count as active and no-return as inactive; a single course is active
		// only while pending or online, or while its online run is running.
		if (isOnlineOnly(evaluation) || isAllWaves(evaluation))
		{
			return true;
		}
		if (isNoReturn(evaluation))
		{
			return false;
		}
		Course selectedWave = findSelectedWave(evaluation);
		if (selectedWave != null && (selectedWave.isPendingOrOnline() || selectedWave.getOnlineRunStatus().isRunning()))
		{
			return true;
		}
		return false;
	}

	@Nullable
	public static Course findSelectedWave(Evaluation evaluation)
	{
		// Excluding the fixed values first matters because the online-only text also begins with
		// 'Nur '; a stored name matching no course's getName15 gives null.
		if (isOnlineOnly(evaluation) || isAllWaves(evaluation) || isNoReturn(evaluation))
		{
			return null;
		}
		String name = SETTING.readValue(evaluation).substring("Nur ".length());
		for (Course course : evaluation.getCourses())
		{
			if (name.equals(course.getName15()))
			{
				return course;
			}
		}
		return null;
	}

	public static boolean isOnlineOnly(Evaluation evaluation)
	{
		return "Nur Online-Wellen/Kategorien berücksichtigen".equals(SETTING.readValue(evaluation));
	}

	public static boolean isAllWaves(Evaluation evaluation)
	{
		return "Alle Wellen/Kategorien berücksichtigen".equals(SETTING.readValue(evaluation));
	}

	public static boolean isNoReturn(Evaluation evaluation)
	{
		return "Keinen Rücklauf anzeigen".equals(SETTING.readValue(evaluation));
	}

	@Override
	public Setting2[] getParams()
	{
		return new Setting2[] { SETTING };
	}

	@Override
	public String getDescription()
	{
		return shortTitle();
	}

	@Override
	public String shortTitle()
	{
		return "Einstellungen";
	}
}
