package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

/**
 * Daten zum Impressum
 */
public class LegalNoticeSettings extends BaseParamGroup
	{
	static private final YesNoSetting2 ownNotice = new YesNoSetting2("legalNoticeOwn", "Eigenes Impressum", false, AcceptAllFilter.INSTANCE);

	static private final YesNoSetting2 allLanguagesNotice = new YesNoSetting2("legalNoticeAllLangsEqual", "Ein Impressum für alle Sprachen",
			true, AcceptAllFilter.INSTANCE);

	static private final FlagSetting2 linkSetting = new FlagSetting2("legalNoticeLink", "Link", "", null, AcceptAllFilter.INSTANCE);

	static private final FlagSetting2 titleSetting = new FlagSetting2("legalNoticeTitle", "Überschrift",
			new LocalizedDefaultProvider("generic.legalnotice"), null, AcceptAllFilter.INSTANCE);

	static private final ExtendedStringSetting contentSetting =
			new ExtendedStringSetting("legalNoticeContent", "Text", "", null, AcceptAllFilter.INSTANCE);

	static private final Setting2[] settings = new Setting2[]
			{
					ownNotice,
					allLanguagesNotice,
					linkSetting,
					titleSetting,
					contentSetting
			};

	@Override
	public Setting2[] getParams()
	{
		return settings;
	}

	@Override
	public String getDescription()
		{
		return "Einstellungen zum Impressum";
		}

	@Override
	public String shortTitle()
		{
		return "Impressum";
		}

	private LegalNoticeSettings()
		{
		}

	/*
	 * @param evaluation
	 * @param language Sprache
	 * @return Titel für Umfrage in Sprache
	 */
	public static String getTitle(Evaluation evaluation, Language language)
		{
		return titleSetting.readValue(evaluation, effectiveLanguage(evaluation, language));
		}

	/*
	 * @param evaluation
	 * @param language Sprache
	 * @return Inhalt für Umfrage in Sprache
	 */
	public static String getContent(Evaluation evaluation, Language language)
		{
		return contentSetting.readValue(evaluation, effectiveLanguage(evaluation, language));
		}

	/*
	 * @param evaluation
	 * @param language Sprache
	 * @return Link für Umfrage in Sprache
	 */
	public static String getLink(Evaluation evaluation, Language language)
		{
		return linkSetting.readValue(evaluation, effectiveLanguage(evaluation, language));
		}

	/*
	 * Wenn ein Impressum für alle Sprachen gelten sollte, wird nicht der Text für die ausgewählte Sprache zurückgegeben, sondern für die
	 * Standardsprache
	 * @param evaluation
	 * @param language Sprache
	 * @return Sprache, die beachtet wird
	 */
	private static Language effectiveLanguage(Evaluation evaluation, Language language)
		{
		if (allLanguagesNotice.getBoolean(evaluation))
			{
			// Wenn ein kombiniertes Impressum verwendet wird, soll immer die Standardsprache dafür verwendet werden
			return Language.CANONICAL_LANGUAGE;
			}
		return language;
		}

	/**
	 * @param area
	 * @return Umfrage, die das Impressum des Bereichs enthält
	 */
	public static Evaluation getOwner(Area2 area)
		{
		return area.getPublishedEvaluations();
		}

	/**
	 * @param area
	 * @param language Sprache
	 * @return Titel für Bereich
	 */
	public static String getTitle(Area2 area, Language language)
		{
		if (hasOwnNotice(area))
			{
			return getTitle(getOwner(area), language);
			}
		return getTitle(language);
		}

	/*
	 * @param language
	 * @return root-Titel
	 */
	public static String getTitle(Language language)
		{
		return getTitle(getOwner(Area2.getRoot()), language);
		}

	/**
	 * @param area
	 * @param language Sprache
	 * @return Link für Bereich
	 */
	public static String getLink(Area2 area, Language language)
		{
		if (hasOwnNotice(area))
			{
			return getLink(getOwner(area), language);
			}
		return getLink(getOwner(Area2.getRoot()), language);
		}

	/**
	 * @param area
	 * @param language Sprache
	 * @return Inhalt für Bereich
	 */
	public static String getContent(Area2 area, Language language)
		{
		if (hasOwnNotice(area))
			{
			return getContent(getOwner(area), language);
			}
		return getContent(language);
		}

	/**
	 * @param language
	 * @return root-Inhalt
	 */
	public static String getContent(Language language)
		{
		return getContent(getOwner(Area2.getRoot()), language);
		}

	/**
	 * @param area
	 * @return Wenn true, gilt nur ein Impressum für alle Sprachen einer Umfrage, das bei Fragebögen in
	 * der Standardsprache verwendet wird.
	 */
	public static boolean isAllLanguagesNotice(Area2 area)
		{
		if (hasOwnNotice(area))  // eigenes Impressum, für alle Sprachen oder nicht
			{
			return allLanguagesNotice.getBoolean(getOwner(area));
			}
		else // kein eigenes Impressum, sprachspezifische Impressums ODER ein Impressum für alle Sprachen vorhanden?
			{
			return allLanguagesNotice.getBoolean(getOwner(Area2.getRoot()));
			}
		}

	/**
	 * @return Einstellung, ob nur ein Impressum für alle Sprachen einer Umfrage gilt, das bei Fragebögen in
	 * der Standardsprache verwendet wird.
	 */
	public static YesNoSetting2 getAllLanguagesSetting()
		{
		return allLanguagesNotice;
		}

	/**
	 * @param evaluation
	 * @return Wenn true, ignoriert die Umfrage das zentrale Impressum und verwendet stattdessen
	 * einen eigenen Link/ Text
	 */
	public static boolean isOwnNotice(Evaluation evaluation)
		{
		return ownNotice.getBoolean(evaluation);
		}

	/**
	 * @param area
	 * @return Wenn true, ignoriert der Bereich das zentrale Impressum und verwendet stattdessen
	 * einen eigenen Link/ Text
	 */
	public static boolean hasOwnNotice(Area2 area)
		{
		if (area.equals(Area2.getRoot()))
			{
			return false;
			}
		return ownNotice.getBoolean(getOwner(area));
		}

	public static void setTitle(Evaluation evaluation, Language language, String value)
		{
		if ((Initializer.isQuestorPro() && !evaluation.getArea().equals(Area2.getRoot())) || Initializer.isFrida())
			{
			titleSetting.setText(evaluation, language, value);
			}
		}

	public static void setTitle(Area2 area, Language language, String value)
		{
		titleSetting.setText(getOwner(area), language, value);
		}

	public static void setContent(Evaluation evaluation, Language language, String value)
		{
		if ((Initializer.isQuestorPro() && !evaluation.getArea().equals(Area2.getRoot())) || Initializer.isFrida())
			{
			contentSetting.setText(evaluation, language, value);
			}
		}

	public static void setContent(Area2 area, Language language, String value)
		{
		contentSetting.setText(getOwner(area), language, value);
		}

	public static void setLink(Evaluation evaluation, Language language, String value)
		{
		// Für Umfragen des Wurzelbereichs wird kein Link gesetzt
		if (!evaluation.getArea().equals(Area2.getRoot()))
			{
			linkSetting.setText(evaluation, language, Stuff.normalize(value));
			}
		}

	public static void setLink(Area2 area, Language language, String value)
		{
		linkSetting.setText(getOwner(area), language, Stuff.normalize(value));
		}

	public static void setOwnNotice(Evaluation evaluation, boolean val)
		{
		if ((Initializer.isQuestorPro() && !evaluation.getArea().equals(Area2.getRoot())))
			{
			ownNotice.setBoolean(evaluation, val);
			}
		}

	public static void setOwnNotice(Area2 area, boolean val)
		{
		// Der Wurzelbereich hat immer das zentrale Impressum
		if (area.equals(Area2.getRoot()))
			{
			return;
			}
		ownNotice.setBoolean(getOwner(area), val);
		}

	public static void setAllLanguagesNotice(Evaluation evaluation, boolean val)
		{
		if ((Initializer.isQuestorPro() && !evaluation.getArea().equals(Area2.getRoot())))
			{
			allLanguagesNotice.setBoolean(evaluation, val);
			}
		}

	public static void setAllLanguagesNotice(Area2 area, boolean val)
		{
		allLanguagesNotice.setBoolean(getOwner(area), val);
		}

	private static final LegalNoticeSettings INSTANCE = new LegalNoticeSettings();
	}
