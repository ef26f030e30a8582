/*
 * Holds the settings for capturing scanned questionnaires and builds the decision objects that
 * recognition uses from them. createRecoStateDecider reads the chosen recognition type from the
 * database settings. A stored name that matches no constant leads to the calibration path, which
 * scans calibration rec files for a calibration page and falls back to the adaptive decider when
 * none is found. createNeedsCorrectionDecider maps the missing-answers setting to a correction
 * decider. All settings are static constants collected in the options array that getParams
 * returns.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.RecoCalibrationData;
import de.talvano.zensus.paper.decider.AdaptiveRecoStateDecider;
import de.talvano.zensus.paper.decider.CalibrationRecoStateDecider;
import de.talvano.zensus.paper.decider.EmptyZwangNeedsCorrection;
import de.talvano.zensus.paper.decider.NeedsCorrectionDecider;
import de.talvano.zensus.paper.decider.RecoStateDecider;
import de.talvano.zensus.paper.decider.StandardNeedsCorrection;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class ScanResolution extends ParamGroup2
{
	/**
	 * Used here to report rec files whose version cannot be read during the calibration search.
	 */
	@NonNls
	private static final Logger _LOG = Logger.getLogger(ScanResolution.class.getName());

	/**
	 * Directory setting with empty label and help text; it is the first entry of options.
	 */
	public static final TextSetting2 tifDirectory = new TextSetting2("fileDbAppTifDir",
		"",
		"");


	/**
	 * Defaults to ADAPTIVE. createRecoStateDecider turns the stored value back into the enum with
	 * valueOf, so a stored name that matches no constant switches to the calibration path.
	 */
	public static final EnumSetting2<RecoStateDecider.AvailableDeciders> recoStateDecider = new EnumSetting2<>("selRecoDec",
		Messages.getString("reco.ti.recotype"), // Erkennungstyp.
		RecoStateDecider.AvailableDeciders.ADAPTIVE, // default
		RecoStateDecider.AvailableDeciders.class,
		null, null);

	/**
	 * Id of the calibration questionnaire to use. The default -1 means no fixed choice, and
	 * findCalibrationData then keeps the earliest printed calibration page.
	 */
	public static final IntegerSetting2 calibrationSelection = new IntegerSetting2("caliForRec",
		Messages.getString("recoparam.calibration.selection"), // Kalibrierungsfragebogen
		-1); // default.

	/**
	 * Defaults to NONE, which createNeedsCorrectionDecider maps to StandardNeedsCorrection.
	 */
	public static final EnumSetting2<MissingAnswersHandling> missingAnswersHandling=new EnumSetting2<MissingAnswersHandling>(
		"missAnsHand",
		Messages.getString("recoimportview.missing.answers.are.errors"), // Fehlen fehlende Antworten
		MissingAnswersHandling.NONE, // default
		MissingAnswersHandling.class,
		"", null
		); // idhelp

	public static final EnumSetting2<WildcardHandling> wildcardHandling = new EnumSetting2<WildcardHandling>(
		"wildcardHand",
		Messages.getString("recoimportview.wildcard.handling"), // Buchstabenkästchen/Zählboxen erfassen
		WildcardHandling.RECOPHASE, // default
		WildcardHandling.class,
		null);
	public static final EnumSetting2<McRefuseHandling> mcRefuseHandling = new EnumSetting2<McRefuseHandling>(
		"mcRefuseHand",
		Messages.getString("recoimportview.mc.refuse.handling"), // MC-Verweigerung
		McRefuseHandling.HANDLE_AS_ERROR, // default
		McRefuseHandling.class,
		null);
	
	public static final YesNoSetting2 freetextAnswerCrop = new YesNoSetting2("freetextAnswerCrop",
		"Freitext- und Sonstiges-Antworten vertikal beschneiden",
		false,
		"Wenn Ihr Fragebogen Freitextfragen enthält und Sie diese Option aktivieren, dann werden beim Speichern der Antwortbilder die leeren Bereiche ober- und unterhalb der geschriebenen Antworten gelöscht. Dadurch wird in den Auswertungen weniger Platz verbraucht, das Hochladen dauert jedoch länger.");

	public static final IntegerSetting2 freetextAnswerExtraBorder = new IntegerSetting2("freetextAnswerExtraBorder",
		"Um Freitextantworten extra Rand ausschneiden:",
		0,
		0, 50, null);
	
	public static final IntegerSetting2 otherAnswerExtraBorder = new IntegerSetting2("otherAnswerExtraBorder",
		"Um Sonstiges-Antworten extra Rand ausschneiden:",
		0,
		0, 20, null);
	
	/**
	 * Stored as text with default "0"; the help weighs database space against having whole TIFF
	 * files available during distributed typing.
	 */
	public static final TextSetting2 imageUploadMaxSize = new TextSetting2("imageUploadMaxSize",
		"TIFF-Dateien in Datenbank hochladen:",
		"0",
		"Sie können die TIFF-Dateien in die Datenbank übernehmen oder nicht. " +
			"Der Vorteil ist dann, dass beim verteilten Abtippen die kompletten Dateien eingesehen werden können. " +
			"Der Nachteil ist der Platzbedarf der Datenbank. " +
			"Komprimierte TIFF-Dateien haben typischerweise 50 kB pro Seite, unkomprimierte 1 MB.");



	/**
	 * Order here is the order getParams hands out.
	 */
	private static final Setting2[] options = {
		tifDirectory,
		recoStateDecider,
		calibrationSelection,
		missingAnswersHandling,
		wildcardHandling,
		mcRefuseHandling,
		freetextAnswerCrop,
		freetextAnswerExtraBorder,
		otherAnswerExtraBorder,
		imageUploadMaxSize,
	};

	public Setting2[] getParams()
	{
		return options;
	}

	public String getDescription()
	{
		return "Einstellungen für die Erfassung";
	}

	public String shortTitle()
	{
		return "Erfassungsoptionen";
	}

	/**
	 * Created once at class load; the private constructor below keeps other classes from creating
	 * more.
	 */
	private static final ScanResolution instance = new ScanResolution();

	private ScanResolution()
	{
	}

	/**
	 * Example: a stored value of ADAPTIVE gives a new AdaptiveRecoStateDecider. A stored name
	 * matching no constant makes valueOf throw, selected becomes null, and the questionnaire id
	 * from calibrationSelection drives the calibration search. Any other valid constant makes this
	 * method return null, so callers must handle null.
	 */
	public static RecoStateDecider createRecoStateDecider()
	{
		// try to find for dropdown (default mode or calibration mode)
		RecoStateDecider.AvailableDeciders selected;
		try
		{
			selected = RecoStateDecider.AvailableDeciders.valueOf(recoStateDecider.readValue(Application.getDatabase()));
		}
		catch (IllegalArgumentException e)
		{
			selected = null;
		}
		// Null here only means the stored name was unknown, since valueOf never returns null.
		if (selected == null)
		{
			return createCalibrationDecider(calibrationSelection.getInt(Application.getDatabase()));
		}
		else
		{
			if (selected == RecoStateDecider.AvailableDeciders.ADAPTIVE)
			{
				return createAdaptiveDecider(Application.getDatabase());
			}

			return null;
		}
	}

	/**
	 * Searches the calibration stage directory for questionnaire aQuestId, or for any calibration
	 * questionnaire when the id is -1. Without a result the adaptive decider is used instead, so
	 * this method never returns null.
	 */
	private static RecoStateDecider createCalibrationDecider(int aQuestId)
	{
		final RecoCalibrationData calibrationData = findCalibrationData(aQuestId,
			Application.getDirectories().getDir(ProcessingStage.CALIBRATION));
		if (calibrationData == null)
		{ // Suche nach Kalibrierungsfragebogen wurde nicht über Dropdown beauftragt, aber ist für den Erkennungsvorgang wohl
			// unabdingbar.
			return createAdaptiveDecider(Application.getDatabase());
		}
		return new CalibrationRecoStateDecider(calibrationData, RecoCorrectionHandling.VAL_CORR_ALWAYS);
	}

	/**
	 * Scans all rec files for a calibration questionnaire in the right state dir.
	 */
	@Nullable
	protected static RecoCalibrationData findCalibrationData(final int aQuestId, final File aStateDir)
	{
		// Stays null unless a page of a calibration-type questionnaire is found; a null directory,
		// a directory that cannot be listed, or no matching file all yield null.
		RecoCalibrationData calibrationData = null;
		if(aStateDir != null)
		{
			final File[] files = aStateDir.listFiles(ProcessingStage.CALIBRATION.getFileFilter());
			if (files != null)
			{
				// One fetcher is reused for every rec file in the loop.
				final FallbackRecoDataFetcher fetcher = new FallbackRecoDataFetcher(null);
				for (File recFile : files)
				{
					try
					{
						final AbstractRecognizedPage aPage = fetcher.fetchRecData(recFile);
						if (aPage != null)
						{
							// Pages whose id has no stored questionnaire are skipped before any
							// load is attempted.
							if (AnswerDao.exists(aPage.getId()))
							{
								final AnswerDao quest = AnswerDao.loadFromDB2(aPage.getId());
								if (quest.getType() == QuestionnaireMode.TYPE_CALIBRATION)
								{
									// With a fixed id, the first page whose id matches wins and
									// the loop stops. With -1, every calibration page is compared:
									// if the first hit was printed after a later-read page, that
									// later page replaces it, so the earliest print date is kept.
									if (aQuestId != -1)
									{
										if (aPage.getId() == aQuestId)
										{
											calibrationData = aPage.getCalibrationPage();
											break;
										}
									}
									else
									{
										if (aPage.isCalibrationPage())
										{
											if (calibrationData == null)
											{ // first hit
												calibrationData = aPage.getCalibrationPage();
											}
											else
											{
												// take the earliest printed calibration data
												if (aPage.getCalibrationPage().getPrintDate()
													.before(calibrationData.getPrintDate()))
												{
													calibrationData = aPage.getCalibrationPage();
												}
											}
										}
									}
								}
							}
						}

					}
					catch (AbstractRecognizedPage.VersionException e)
					{
						// A rec file with an unreadable version is logged and skipped, and the
						// search goes on with the next file.
						_LOG.log(Level.SEVERE, "invalid rec version: " + recFile);
					}
				}
			}
		}
		return calibrationData;
	}

	/** The evaluation is currently unused. */
	private static RecoStateDecider createAdaptiveDecider(
		final Evaluation aEval)
	{

		// Each call builds a new decider; it uses the same VAL_CORR_ALWAYS correction handling as
		// the calibration decider.
		return new AdaptiveRecoStateDecider(false, RecoCorrectionHandling.VAL_CORR_ALWAYS);
	}

	/**
	 * ALL gives EmptyZwangNeedsCorrection(false) and MANDATORY gives
	 * EmptyZwangNeedsCorrection(true). NONE, or a null from getEnum, falls through to
	 * StandardNeedsCorrection.
	 */
	public static NeedsCorrectionDecider createNeedsCorrectionDecider()
	{
		MissingAnswersHandling handling = missingAnswersHandling.getEnum(Application.getDatabase());
		if(handling == MissingAnswersHandling.ALL)
		{
			return new EmptyZwangNeedsCorrection(false);
		}
		else if (handling == MissingAnswersHandling.MANDATORY)
		{
			return new EmptyZwangNeedsCorrection(true);
		}
		else
		{
			return new StandardNeedsCorrection();
		}
	}
}
