/*
 * Defines the proctoring options of an online exam as settings and turns an evaluation's chosen
 * options into one comma-separated string. Yes/no options contribute their key suffix when set,
 * enum options contribute the stored id of the chosen constant, and empty contributions are
 * dropped, so countSelected can count options by counting commas. A separate cached Boolean
 * records whether the server's capability list includes the proctoring feature;
 * refreshProctorioState fills it and getProctorioState reads it, returning null until a refresh
 * has succeeded.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

public class ProctorioSettings extends ParamGroup2 {

	private static final Logger LOGGER = Logger.getLogger(ProctorioSettings.class.getName());

	/** not an option of its own; left out of the settings string */
	public static final StringSetting2 EXAM_SETTINGS = new ExamSettings2("ko.proctorio.exam.settings", //$NON-NLS-1$
			"\u00dcberwachungseinstellungen", "", "", AcceptAllFilter.INSTANCE); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Each yes/no option defaults to false, and the text of its key after "ko.proctorio." becomes
	 * its token in the settings string, e.g. recordvideo.
	 */
	public static final YesNoSetting2 recordVideo = new YesNoSetting2("ko.proctorio.recordvideo", "Video aufnehmen", false, " <h2>Video aufnehmen</h2><br>Diese Option fordert die Aktivierung der Webcam der Pr\u00fcfungsteilnehmenden ein und erstellt eine Video-Aufnahme w\u00e4hrend der Pr\u00fcfung. Das Video wird automatisch durch die Software auf Kopfbewegungen analysiert."); //$NON-NLS-1$ //$NON-NLS-2$
	public static final YesNoSetting2 recordAudio = new YesNoSetting2("ko.proctorio.recordaudio", "Audio aufnehmen", false, "<h2>Audio aufnehmen</h2><br>Diese Option fordert die Aktivierung des Mikrofons der Pr\u00fcfungsteilnehmenden ein und erstellt eine Audio-Aufnahme w\u00e4hrend der Pr\u00fcfung. Die Audioaufnahme wird automatisch durch die Software analysiert und kann anschlie\u00dfend auf das Sprechen mit anderen Personen gepr\u00fcft werden."); //$NON-NLS-1$ //$NON-NLS-2$
	public static final YesNoSetting2 recordScreen = new YesNoSetting2("ko.proctorio.recordscreen", "Bildschirm aufzeichnen", false, "<h2>Bildschirm aufzeichnen</h2><br>Diese Option fordert das Aufzeichnen des Bildschirms der Pr\u00fcfungsteilnehmenden ein, um die Verwendung von externen Programmen, Webseiten oder anderen Aktivit\u00e4ten nachzuvollziehen."); //$NON-NLS-1$ //$NON-NLS-2$
	public static final YesNoSetting2 recordWebTraffic = new YesNoSetting2("ko.proctorio.recordwebtraffic", "Web-Traffic aufzeichnen", false, "<h2>Web-Traffic aufzeichnen</h2><br>Diese Option zeichnet alle Webseiten auf, die Pr\u00fcfungsteilnehmende w\u00e4hrend der Pr\u00fcfung aufrufen. Es wird die URL sowie ein Screenshot der Webseite erfasst. "); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * The token emitted here is recordroomstart, since it comes from the key and not from the
	 * label.
	 */
	public static final YesNoSetting2 recordRoom = new YesNoSetting2("ko.proctorio.recordroomstart", "Raum aufnehmen", false, "<h2>Raum aufnehmen</h2><br>Diese Option fordert die Pr\u00fcfungsteilnehmenden dazu auf, ihre Pr\u00fcfungsumgebung als 360\u00b0 Aufnahme aufzuzeichnen. Die Aufzeichnung wird als Panoramabild im Proctorio-Notenbuch hinterlegt."); //$NON-NLS-1$ //$NON-NLS-2$

	public static final YesNoSetting2 verifyVideo = new YesNoSetting2("ko.proctorio.verifyvideo", "Video verifizieren", false, "<h2>Video verifizieren</h2><br>Diese Option stellt sicher, dass die Webcam korrekt aufnimmt, die Beleuchtung stimmt und die Studierenden in der Webcam-Aufnahme deutlich sichtbar sind."); //$NON-NLS-1$ //$NON-NLS-2$
	public static final YesNoSetting2 verifyAudio = new YesNoSetting2("ko.proctorio.verifyaudio", "Audio verifizieren", false, "<h2>Audio verifizieren</h2><br>Diese Option stellt sicher, dass die Software ein Rauschen von einer Sprachebene unterscheidet und dass der Audiopegel im Raum angemessen ist."); //$NON-NLS-1$ //$NON-NLS-2$
	public static final YesNoSetting2 verifyDesktop = new YesNoSetting2("ko.proctorio.verifydesktop", "Desktop verifizieren", false, "<h2>Desktop verifizieren</h2><br>Diese Option stellt sicher, dass die Studierenden w\u00e4hrend der Pr\u00fcfung keine virtuelle Maschine verwenden, durch die externe Personen die Pr\u00fcfung absolvieren k\u00f6nnten."); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Enum options default to their NONE constant, whose empty stored id contributes nothing; the
	 * help text is built once, during class initialisation.
	 */
	public static final EnumSetting2<VerifyIdOption> verifyId = new EnumSetting2<>(
			"ko.proctorio.verifyid", "ID verifizieren", VerifyIdOption.NONE, VerifyIdOption.class, VerifyIdOption.buildDescription()); //$NON-NLS-1$ //$NON-NLS-2$
	public static final YesNoSetting2 verifySignature = new YesNoSetting2("ko.proctorio.verifysignature", "Unterschrift verifizieren", false, "<h2>Unterschrift verifizieren</h2><br>Mit dieser Option werden die Studierenden vor Beginn der Pr\u00fcfung dazu aufgefordert die Pr\u00fcfungsvereinbarung digital mit ihrem Namen zu signieren. Das Einfordern einer Signatur erh\u00f6ht die Wahrscheinlichkeit, dass sich die Studierenden an die Vereinbarung halten."); //$NON-NLS-1$ //$NON-NLS-2$

	public static final EnumSetting2<FullscreenOption> fullscreen = new EnumSetting2<>(
			"ko.proctorio.fullscreen", "Vollbildschirm erzwingen", FullscreenOption.NONE, FullscreenOption.class, FullscreenOption.buildDescription()); //$NON-NLS-1$ //$NON-NLS-2$
	public static final YesNoSetting2 clipboard = new YesNoSetting2("ko.proctorio.clipboard", "Zwischenablage deaktivieren", false, "<h2>Zwischenablage deaktivieren</h2><br>Diese Option sperrt die \u201eKopieren\u201c und \u201eEinf\u00fcgen\u201c Funktion. Damit wird verhindert, dass Pr\u00fcfungsmaterial aufgehoben oder Inhalte in die Pr\u00fcfung eingebracht werden."); //$NON-NLS-1$ //$NON-NLS-2$
	public static final EnumSetting2<NewTabsOption> newTabs = new EnumSetting2<>(
			"ko.proctorio.newtabs", "Neue Tabs deaktivieren", NewTabsOption.NONE, NewTabsOption.class, NewTabsOption.buildDescription()); //$NON-NLS-1$ //$NON-NLS-2$
	public static final YesNoSetting2 closeTabs = new YesNoSetting2("ko.proctorio.closetabs", "Offene Tabs schlie\u00dfen", false, "<h2>Offene Tabs schlie\u00dfen</h2><br>Diese Option schlie\u00dft alle Browser-Tabs, die zum Start der Pr\u00fcfung ge\u00f6ffnet sind."); //$NON-NLS-1$ //$NON-NLS-2$
	public static final YesNoSetting2 oneScreen = new YesNoSetting2("ko.proctorio.onescreen", "Nur ein Bildschirm", false, "<h2>Nur ein Bildschirm</h2><br>Mit dieser Option wird die Verwendung zus\u00e4tzlicher Bildschirme unterbunden. Dadurch k\u00f6nnen keine Notizen, Webseiten oder andere Informationen in einem zweiten Monitor verwendet werden."); //$NON-NLS-1$ //$NON-NLS-2$
	public static final YesNoSetting2 print = new YesNoSetting2("ko.proctorio.print", "Drucken deaktivieren", false, "<h2>Drucken deaktivieren</h2><br>Diese Option verhindert das Drucken und die Aufnahme von Screenshots. Damit wird verhindert, dass Pr\u00fcfungsinhalte verbreitet werden."); //$NON-NLS-1$ //$NON-NLS-2$
	public static final YesNoSetting2 downloads = new YesNoSetting2("ko.proctorio.downloads", "Downloads blockieren", false, "<h2>Downloads blockieren</h2><br>Diese Option verhindert das Downloaden jeglicher Dateien \u00fcber den Browser, um den Zugang zu externen Inhalten zu unterbinden."); //$NON-NLS-1$ //$NON-NLS-2$
	public static final YesNoSetting2 cache = new YesNoSetting2("ko.proctorio.cache", "Cache leeren", false, "<h2>Cache leeren</h2><br>Diese Option l\u00f6scht den Cache des Pr\u00fcfungsteilnehmenden nach der Pr\u00fcfung. Damit wird verhindert, dass restliche Spuren der Pr\u00fcfung verwendet bzw. verbreitet werden."); //$NON-NLS-1$ //$NON-NLS-2$
	public static final YesNoSetting2 rightClick = new YesNoSetting2("ko.proctorio.rightclick", "Rechtsklick deaktivieren", false, "<h2>Rechtsklick deaktivieren</h2><br>Diese Option sperrt den Zugang zum Rechtsklick-Men\u00fc."); //$NON-NLS-1$ //$NON-NLS-2$
	public static final EnumSetting2<ReentryOption> reentry = new EnumSetting2<>(
			"ko.proctorio.reentry", "Wiedereintritt verhindern", ReentryOption.NONE, ReentryOption.class, ReentryOption.buildDescription()); //$NON-NLS-1$ //$NON-NLS-2$

	public static final EnumSetting2<CalculatorOption> calculator = new EnumSetting2<>(
			"ko.proctorio.calculator", "Taschenrechner erlauben", CalculatorOption.NONE, CalculatorOption.class, CalculatorOption.buildDescription()); //$NON-NLS-1$ //$NON-NLS-2$
	public static final YesNoSetting2 whiteboard = new YesNoSetting2("ko.proctorio.whiteboard", "Whiteboard deaktivieren", false, "<h2>Whiteboard deaktivieren</h2><br>Diese Option verhindert die Verwendung eines Notizblocks und von Zeichenwerkzeugen auf dem Bildschirm."); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Order here sets both the order of getParams and the order of tokens in the settings string.
	 * EXAM_SETTINGS is included for getParams but removed again in getSettingsString.
	 */
	private static final Setting2[] allSettings = new Setting2[] { EXAM_SETTINGS, recordVideo, recordAudio, recordScreen,
		recordWebTraffic, recordRoom, verifyVideo, verifyAudio, verifyDesktop, verifyId, verifySignature,
		fullscreen, clipboard, newTabs, closeTabs, oneScreen, print, downloads, cache, rightClick,
		reentry, calculator, whiteboard };

	@Override
	public Setting2[] getParams() {
		return allSettings;
	}

	@Override
	public String getDescription() {
		return "\u00dcberwachung der Onlinepr\u00fcfung mit Proctorio"; //$NON-NLS-1$
	}

	@Override
	public String shortTitle() {
		return "\u00dcberwachung"; //$NON-NLS-1$
	}

	private static final ProctorioSettings INSTANCE = new ProctorioSettings();

	public static ProctorioSettings getInstance() {
		return INSTANCE;
	}

	/**
	 * Runs the KLAUS distribution-type check, maps every setting except EXAM_SETTINGS to its
	 * token, drops empty tokens and joins the rest with commas. Example: video recording on, ID
	 * check AUTO, all else off or NONE gives "recordvideo,verifyidauto"; nothing selected gives an
	 * empty string.
	 */
	public static String getSettingsString(Evaluation eval) {
		Initializer.requireDistributionTypeAny(SurveyType2.KLAUS);

		// Removal is by equality, so only the EXAM_SETTINGS instance itself is left out.
		return StreamEx.of(allSettings).without(EXAM_SETTINGS)
				.map(s -> settingValueString(eval, s))
				.filter(StringUtils::isNotEmpty)
				.joining(","); //$NON-NLS-1$
	}

	/**
	 * Chooses the token by runtime type, checked in this order: yes/no, config, enum. Any other
	 * type is logged as severe and yields an empty token, which the caller drops.
	 */
	private static String settingValueString(Evaluation eval, Setting2 s) {
		if (s instanceof YesNoSetting2 ynSetting) {
			// A false value yields an empty token, so unselected options simply vanish from the
			// string instead of appearing as negatives.
			if (ynSetting.getBoolean(eval))
				return StringUtils.substringAfter(s.getKey(), "ko.proctorio."); //$NON-NLS-1$
			else
				return ""; //$NON-NLS-1$

		} else if (s instanceof ConfigSetting csSetting) {
			// Whatever readValue returns is used as the token unchanged; an empty result is
			// dropped by the caller.
			return csSetting.readValue(eval);

		} else if (s instanceof EnumSetting2 eSetting) {
			// The cast holds because each of the five option enums used with EnumSetting2 here
			// implements Identifiable; their NONE constants return an empty id and so add nothing.
			Identifiable e = (Identifiable) eSetting.getEnum(eval);
			return e.getDbId();

		} else {
			LOGGER.log(Level.SEVERE, s.getKey() + " ignored in getStringForSetting! Unhandled type: " + s.getClass().getSimpleName()); //$NON-NLS-1$
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * Derives the count from the settings string: empty means zero, otherwise commas plus one.
	 * "recordvideo,verifyidauto" has one comma, so the count is 2. This holds only while no token
	 * contains a comma.
	 */
	public static int countSelected(Evaluation eval) {
		String settingsString = getSettingsString(eval);
		if (settingsString.isEmpty())
			return 0;
		else
			return StringUtils.countMatches(settingsString, ",") + 1; //$NON-NLS-1$
	}

	/**
	 * Cached capability result: null while unknown, assigned only by a successful refresh, and not
	 * reset anywhere in this class.
	 */
	private static Boolean proctorioState = null;

	/**
	 * Returns null until refreshProctorioState has succeeded once; it never starts the check
	 * itself.
	 */
	@Nullable
	public static Boolean getProctorioState() {
		Initializer.requireDistributionTypeAny(SurveyType2.KLAUS);
		return proctorioState;
	}

	/**
	 * Synchronized, so concurrent callers cannot run the server check at the same time; once a
	 * value is cached, later calls return at once.
	 */
	public static synchronized void refreshProctorioState() {
		Initializer.requireDistributionTypeAny(SurveyType2.KLAUS);

		// Only a known state skips the check, so after a failed attempt the next call tries again.
		if (proctorioState != null)
			return;

		LOGGER.log(Level.INFO, "checking proctorio state..."); //$NON-NLS-1$
		try {
			// Calls JsonFields.call for ExamType.CAPABILITIES with an empty parameter map and
			// takes the comma-separated "capabilities" string from the reply.
			String capabilities = JsonFields.getString("capabilities", JsonFields.call(ExamType.CAPABILITIES, new HashMap<>())); //$NON-NLS-1$
			// The feature id is turned into text so it can be compared with the split tokens.
			String proctorioFeatureId = "" + Feature.PROCTORIO.getId(); //$NON-NLS-1$
			// Whole-token equality, not substring search: with capabilities "3,7,12", feature id 7
			// gives true and id 1 gives false, although "1" appears inside "12".
			proctorioState = StreamEx.split(capabilities, ",").anyMatch(proctorioFeatureId::equals); //$NON-NLS-1$

		} catch (DataException | JsonFieldException e) {
			// On a data or JSON failure the error is logged and the state stays null, so the log
			// line below reports "unknown".
			LOGGER.log(Level.SEVERE, "", e); //$NON-NLS-1$
		}

		LOGGER.log(Level.INFO, "proctorio state is: " + (proctorioState == null ? "unknown" : proctorioState)); //$NON-NLS-1$
	}
}
