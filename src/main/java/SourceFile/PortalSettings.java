/*
 * Declares the portal-wide settings as static setting objects. Each is built from a key string, a
 * German title, a default value or a default lambda over an evaluation and a language, mostly a
 * help text, and a condition or text provider argument. The settings array gathers them so that
 * the group, reached through the getInstance singleton, hands them out via getParams. Static
 * helpers turn raw stored values into domain objects: a page break mode from its database id, the
 * anonymizer course from its id with 0 meaning none, the anonymizer mode as bit flags, and submit
 * times truncated to the configured resolution. Static fields initialize in textual order, so help
 * texts that read another setting's title, and the settings array itself, depend on where each
 * field is declared.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import org.jetbrains.annotations.Nullable;

/**
 * Class for portal-wide parameters.
 */
public class PortalSettings extends BaseParamGroup {
	private static final Logger LOG2 = Logger.getLogger(PortalSettings.class.getName());

	/**
	 * One shared AlwaysTrueCondition instance, passed only by useCustomEndlinkUrl and
	 * tokenAsPassword. The other settings with an always-true condition create their own
	 * AlwaysTrueCondition, so replacing this field changes only those two settings.
	 */
	private static final RowCondition NO_OP_HANDLER = new AlwaysTrueCondition();

	/**
	 * The default is a lambda over evaluation and language that ignores both. It returns
	 * PortalUrls.getPortalUrl() only while Initializer.isPortalRunning() reports true, and an
	 * empty string otherwise, so PortalUrls is not consulted when the portal is not running.
	 */
	public static final TextSetting2 portalUrl = new TextSetting2("portalUrl", "Titel des Portals",
			(e, lang) -> Initializer.isPortalRunning() ? PortalUrls.getPortalUrl() : "", "", new AlwaysTrueCondition());

	/**
	 * The default lambda ignores its evaluation and language and reads the "portal.title" key from
	 * Config each time it is invoked, so it follows the current configuration rather than a value
	 * captured at class initialization.
	 */
	public static final TextSetting2 portalTitle = new TextSetting2("portalTitle", "Titel des Portals",
			(e, l) -> Config.getString("portal.title"), "",
			new AlwaysTrueCondition());

	public static final YesNoSetting2 portalShowNavigation = new YesNoSetting2("portalShowNavigation",
			"Navigationselemente einblenden", true, "", new AlwaysTrueCondition());

	/**
	 * Holds a number of hours, as the title states. The default is 6, and Integer 0 is passed in
	 * the position where the bounded int settings further down pass their lower limit.
	 */
	public static final IntSetting2 extLoginTimeoutHours = new IntSetting2("portalExtLoginTimeoutHours",
			"Gültigkeitsdauer für externe Logins (in Stunden)", 6,
			Integer.valueOf(0), "", new AlwaysTrueCondition());

	/**
	 * The default is 60, and Integer 1 sits in the lower-limit position, so unlike
	 * extLoginTimeoutHours this value is not meant to go to 0.
	 */
	public static final IntSetting2 extLoginTokenValidity = new IntSetting2("portalExtLoginTokenWert",
			"Tokenwertigkeit externe Authentifizierung", 60,
			Integer.valueOf(1), "", new AlwaysTrueCondition());

	/**
	 * The default comes from EvaluationSortOrder.defaultOrder() when the class initializes. The
	 * help argument is null, and the extended text provider is passed instead of a condition.
	 */
	public static final EnumSetting2<EvaluationSortOrder> evalSorting = new EnumSetting2<>("portalEvalSorting",
			"Reihenfolge der Evaluationen im Portal",
			EvaluationSortOrder.defaultOrder(), EvaluationSortOrder.class, null,
			Initializer.extendedTextProvider);

	/**
	 * This setting and tutMinRating are both gated by OperatorCondition.getInstance for
	 * Feature.PORTAL_TUTOR_RESULTS, so they are governed by the same feature.
	 */
	public static final YesNoSetting2 tutResults = new YesNoSetting2("webTutRes",
			"Übungsgruppenauswertung im Portal", false,
			"<html><p>W\u00e4hlen Sie hier, ob die Auswertungen zu den \u00dcbungsgruppen ebenfalls erreichbar sein sollen.</html>",
			OperatorCondition.getInstance(Feature.PORTAL_TUTOR_RESULTS));

	/**
	 * According to its help text, this value is the number of ratings a tutorial group needs
	 * before its results can be fetched. The default is 5, with 0 as the lower limit.
	 */
	public static final IntSetting2 tutMinRating = new IntSetting2("webTutMin",
			"Mindestbewertungszahl für Übungsgruppenauswertungen", 5,
			Integer.valueOf(0),
			"<html><p>W\u00e4hlen Sie hier, wieviele Bewertungen eine \u00dcbungsgruppe ben\u00f6tigt, damit die Auswertung abgerufen werden kann.</html>",
			OperatorCondition.getInstance(Feature.PORTAL_TUTOR_RESULTS));

	/**
	 * A percentage threshold on the response rate, defaulting to 0 with 0 as the floor. Its help
	 * text says it only takes effect when a participant count is recorded for the course, and that
	 * it affects email, LDAP and account result access only when that access is configured to
	 * honour minimum ratings.
	 */
	public static final IntSetting2 bewPercent = new IntSetting2("webBewPerc",
			"Auswertung nur bei Mindestrücklauf von Bewertungen anzeigen (in Prozent)",
			0, Integer.valueOf(0),
			"<html><p>Ergebnisse werden nur dann angezeigt, wenn die R\u00fccklaufquote die hier angegebene Prozentzahl erreicht.</p><p><b>Hinweis</b><br>Diese Einstellung kommt nur dann zum Tragen, wenn eine Teilnehmendenanzahl f\u00fcr die Veranstaltung eingetragen ist.</p><p><u>Hinweis</u>:<br>Diese Einstellung betrifft die Auswertungszug\u00e4nge per E-Mail, LDAP und Konten nur dann, wenn der jeweilige Auswertungszugang so konfiguriert ist, dass Mindestbewertungen ber\u00fccksichtigt werden sollen.</p></html>",
			Initializer.compactTextProvider);

	/**
	 * An absolute threshold on the number of ratings. As its help text describes it, a value of 5
	 * with only 4 ratings present means the results are not shown. The default is 0, with 0 as the
	 * floor.
	 */
	public static final IntSetting2 bewAbsolute = new IntSetting2("webBewAbs",
			"Auswertung nur bei Mindestanzahl von Bewertungen anzeigen", 0,
			Integer.valueOf(0),
			"<html><p>Ergebnisse werden nur dann angezeigt, wenn mindestens so viele Bewertungen vorhanden sind, wie hier angegeben.</p><p><u>Hinweis</u>:<br>Diese Einstellung betrifft die Auswertungszug\u00e4nge per E-Mail, LDAP und Konten nur dann, wenn der jeweilige Auswertungszugang so konfiguriert ist, dass Mindestbewertungen ber\u00fccksichtigt werden sollen.</p></html>",
			Initializer.compactTextProvider);

	/**
	 * The default "NONE" is one of the two keywords its help text defines, the other being "ALL".
	 * Any other value is read as one or more IP ranges separated by commas, in the notations the
	 * help text shows. This field must stay declared above reqToken, whose help text reads its
	 * title.
	 */
	public final static TextSetting2 ipRestriction = new TextSetting2("ipRestrRes",
			"IP-Netzwerkbereiche mit Zugang zu den Auswertungen",
			"NONE",
			"<html><p>Folgende Zugangsbeschr\u00e4nkungen zu den Auswertungen k\u00f6nnen hier auf IP-Netzwerkebene definiert werden:<ul><li>Schl\u00fcsselwort ALL: Besucher von \u00fcberall her haben Zugang zu den Auswertungen</li><li>Schl\u00fcsselwort NONE: Kein Besucher, unabh\u00e4ngig woher, kann Auswertungen sehen</li><li>IP-Bereich (Wildcards und Netzmasken sind erlaubt): Nur Besucher, die aus dem gew\u00e4hlten IP-Bereich kommen, haben Zugang zu den Auswertungen. Mehrere Bereiche k\u00f6nnen durch Komma getrennt werden.</li></ul><p>Notation f\u00fcr IP-Bereiche: \"0.0.0.0\", \"0.0.0.0/0.0.0.0\" oder \"0.0.0.0/0\"</html>",
			Initializer.compactTextProvider);

	/**
	 * The help text is concatenated once during class initialization and calls
	 * PortalSettings.ipRestriction.getTitle(). This works only because ipRestriction is declared
	 * earlier. If this field were moved above it, the reference would still be null at that point,
	 * the call would throw a NullPointerException, and initialization of the whole class would
	 * fail.
	 */
	public final static EnumSetting2<IpAccessMode> reqToken = new EnumSetting2<>("webReqTok",
			"Zugang zu den Auswertungen beschränken", IpAccessMode.BY_IP,
			IpAccessMode.class,
			"<html><p>W\u00e4hlen Sie eine der folgenden Varianten, um den Zugang zu den Auswertungen einzuschr\u00e4nken:<ul><li>Nur mittels Token: Der Besucher muss ein Token vorweisen, das f\u00fcr die entsprechende Veranstaltung g\u00fcltig ist.</li><li>Nur mittels IP-Netzbeschr\u00e4nkung: Der Besucher muss aus einem bestimmten Netzbereich kommen (z.B. aus dem Intra-Netz Ihrer Institution).</li><li>Token n\u00f6tig bei IP au\u00dferhalb der Netzbeschr\u00e4nkung: Der Besucher muss nur dann ein Token vorweisen, wenn er von au\u00dferhalb des erlaubten Netzwerkbereiches kommt.</li></ul><p><u>Hinweise</u>:<br>Diese Einstellung betrifft nicht die Auswertungszug\u00e4nge per E-Mail, LDAP und Konten.<br>Die Definition der g\u00fcltigen Netzwerkbereiche nehmen Sie in der Option \""
					+ PortalSettings.ipRestriction.getTitle() + "\" vor.</html>",
			Initializer.compactTextProvider);

	/**
	 * The help text says this toggles the questionnaire header that shows the selected course, the
	 * teachers and the question count. The default is on.
	 */
	public final static YesNoSetting2 showQuestionnaireInfo = new YesNoSetting2("dispQuInf",
			"Informationskopf auf dem Fragebogen einblenden", true,
			"<html><p>Ist diese Option aktiv, so werden auf dem Fragebogen im Kopf die Informationen \u00fcber die gew\u00e4hlte Veranstaltung, die Lehrenden und die Anzahl der Fragen angezeigt.</p></html>",
			Initializer.compactTextProvider);

	public final static YesNoSetting2 showEvalInfo = new YesNoSetting2("dispEvalInf",
			"Informationsabschnitt auf der Evaluationsseite einblenden", true,
			"<html><p>Ist diese Option aktiv, so werden auf der Evaluationsseite Informationen \u00fcber die gew\u00e4hlte Evaluation angezeigt.</p></html>",
			Initializer.compactTextProvider);

	/**
	 * The default is computed once at class initialization from
	 * Messages.getDdValueFormatted("veranstaltung", true), not per evaluation or language. The
	 * help lists the shared TextSection.BASE_PLACEHOLDERS and notes that an empty title shows
	 * nothing.
	 */
	public final static TextSetting2 questTitle = new TextSetting2("custQstTit", "Titel über dem Fragebogen",
			Messages.getDdValueFormatted("veranstaltung", true),
			"<html><p>Dieser Titel wird auf jeder Fragebogenseite im oberen Bereich eingeblendet.<br>Ein typischer Eintrag ist der Name des Kurses (das ist auch der Standardwert).<h2>Sie k\u00f6nnen hier folgende Variablen verwenden:</h2><ul>"
					+ TextSection.BASE_PLACEHOLDERS
					+ "</ul><p>Wenn Sie den Titel leer lassen, wird keiner eingeblendet; wenn gar nichts angezeigt werden soll, muss ggf. auch der evaluationsweite Portaltext Fragebogen\u2192questionnaire gel\u00f6scht werden.</p></html>",
			Initializer.extendedTextProvider);

	/**
	 * hasAnonymPass and hasNoAnonymPass read this value for an evaluation to decide whether a
	 * password for the anonymizer is configured.
	 */
	public final static TextSetting2 anonymPass = new TextSetting2("anonymPass",
			"Zugangspasswort zur Anonymisierung von handschriftlichen Kommentaren", "",
			"<html><p>Dieses Passwort gew\u00e4hrt den Zugang zur Anonymisierung von Freitextkommentaren.\nEs kann z.B. nach Beendiung der Erhebung an Hilfskr\u00e4fte verteilt werden, um die handschriftlichen Kommentare zu digitalisieren.<p>Die URL, unter der sich die Anonymisierer f\u00fcr diese Evaluation einloggen k\u00f6nnen, finden Sie in der Perspektive<i>Erfassen</i> in der Sicht <i>Texte abtippen</i>.</html>",
			new AlwaysTrueCondition());

	/**
	 * Whether the help lists the PDF receipt download placeholder is decided by
	 * Initializer.hasFeature(Feature.PDF_RECEIPT) once, while the class initializes. If the
	 * feature changes later, the text is not updated, because the concatenated string is stored in
	 * this static field.
	 */
	public final static ExtendedStringSetting confirmText = new ExtendedStringSetting("custConfrm",
			"Inhalt der Bestätigungs-Seite nach Absenden des Fragebogens", "",
			"<html><p>Legen Sie hier fest, welcher Inhalt <b>anstatt des Standardinhalts</b> angezeigt werden soll, wenn jemand einen Bogen einsendet.<br>Wenn Sie dieses Feld leer lassen, wird der Standardinhalt angezeigt. Z.B. wird ein Link angeboten, wenn mit dem Token noch eine weitere Bewertung m\u00f6glich ist oder wenn eine Tombola aktiviert ist.<br>Zur Gestaltung des Inhalts d\u00fcrfen Sie HTML-Syntax benutzen.<br><h2>Sie k\u00f6nnen hier folgende Variablen verwenden:</h2><ul>"
					+ TextSection.BASE_PLACEHOLDERS + (Initializer.hasFeature(Feature.PDF_RECEIPT)
					? "<li>" + Messages.getDdValueFormatted("downloadsummary", true)
					+ " wird durch einen Downloadlink auf die PDF-Einzelquittung ersetzt</li>" : "") + "</ul></html>",
			Initializer.compactTextProvider);

	/**
	 * The default depends on the mode when the lambda runs. In Unizensus mode it combines the
	 * formatted number and course placeholders with the teachers placeholder in parentheses.
	 * Otherwise it is the single placeholder chosen by SettingSupport.categoryOrSurveyKey for the
	 * evaluation.
	 */
	public final static TextSetting2 anonymVaInfo = new TextSetting2("anonymVAI",
			"Angaben zum Bogen", (eval, lang) ->
			Initializer.isUnizensusMode()
					? Messages.getDdValueFormatted("nummer", true) + " " + Messages.getDdValueFormatted("veranstaltung", true)
					+ " (" + Messages.getDdValueFormatted("lehrende", true) + ")"
					: Messages.getDdValueFormatted(SettingSupport.categoryOrSurveyKey(eval), true),
			new AlwaysTrueCondition(), (UsageProvider) eval -> {
				// The help text is rebuilt for each evaluation. It starts with a localized message
				// filled with the term name from Course.getTermName(eval), then a line break, an
				// introduction, and the placeholder list that fits the current mode.
				StringBuilder builder = new StringBuilder(Messages.getString("generalportalparam.key.anonymizer.vainfo",
						Course.getTermName(eval)));
				builder.append("<br/>");
				builder.append("Folgende Variablen stehen hierfür zur Verfügung:");
				builder.append("<br/>");
				// The mode check matches the one in the default lambda above. Course keys are
				// listed in Unizensus mode and survey keys for the evaluation otherwise, so the
				// help always lists the placeholders the default itself uses.
				if (Initializer.isUnizensusMode()) {
					builder.append(SettingSupport.buildHtml(SettingSupport.courseKeys(false)));
				} else {
					builder.append(SettingSupport.buildHtml(SettingSupport.surveyKeys(eval, true)));
				}
				return builder.toString();
			});

	public final static YesNoSetting2 anonymShowChooser = new YesNoSetting2("anonymSVAC",
			"Verteilter Anonymisierer: zu anonymisierende Veranstaltung/Welle/Kategorie wählbar",
			false, "generalportalparam.key.anonymizer.show.va.chooser", new AlwaysTrueCondition());

	public final static YesNoSetting2 anonymShowQuestion = new YesNoSetting2("anonymSQu",
			"Fragetyp und -text im verteilten Anonymisierer anzeigen", false,
			"<html><p>Ist diese Option aktiv, wird im verteilten Anonymisierer angezeigt, zu welcher Frage der abzutippende Freitext geh\u00f6rt.</html>",
			new AlwaysTrueCondition());

	public final static YesNoSetting2 anonymQuarantine = new YesNoSetting2("anonymKIQ",
			"Abgetippte Antworten in Quarantäne halten", false,
			"<html><p>Ist diese Option aktiv, m\u00fcssen die im verteilten Anonymisierer eingegebene Antworten von der Betreuerin bzw. dem Betreuer freigegeben werden.</html>",
			new AlwaysTrueCondition());

	public final static YesNoSetting2 anonymDelete = new YesNoSetting2("anonymDel",
			"Im verteilten Anonymisierer 'löschen' anbieten", false,
			"<html><p>Ist diese Option aktiv, wird im verteilten Anonymisierer die Option 'l\u00f6schen' angeboten.</html>",
			new AlwaysTrueCondition());

	public final static YesNoSetting2 anonymKeep = new YesNoSetting2("anonymKee",
			"Im verteilten Anonymisierer 'als Bild behalten' anbieten", false,
			"<html><p>Ist diese Option aktiv, wird im verteilten Anonymisierer die Option 'als Bild behalten' angeboten.</html>",
			new AlwaysTrueCondition());

	public final static YesNoSetting2 anonymShowName = new YesNoSetting2("anonymSPa",
			"Namen von bekannten Befragten im verteilten Anonymisierer anzeigen", false,
			"<html><p>Ist diese Option aktiv, wird im verteilten Anonymisierer angezeigt, von welchen Teilnehmenden der abzutippende Freitext stammt.</html>",
			new AlwaysTrueCondition());

	public final static YesNoSetting2 anonymEye = new YesNoSetting2("anonymEye",
			"Im verteilten Anonymisierer den 'Auge'-Knopf anbieten", false,
			"<html><p>Ist diese Option aktiv, wird im verteilten Anonymisierer der 'Auge'-Knopf angezeigt. Mit diesem Knopf kann die komplette Seite abgerufen werden, falls sie im Schritt 'Hochladen' in die Datenbank \u00fcbertragen wurde.</html>",
			new AlwaysTrueCondition());

	/**
	 * This field is private and in this file is accessed only through getAnonymizerVa and
	 * setAnonymizerVa. They treat the default 0 as "no course selected", which the help text
	 * describes as showing free texts for all courses.
	 */
	private final static IntSetting2 anonymVaId = new IntSetting2("anonymCVA",
			"ID der aktuell für den verteilten Anonymisierer eingestellten Veranstaltung",
			0, Integer.valueOf(0),
			"<html><p>Wenn hier ein anderer Wert als 0 eingestellt ist, werden im verteilten Anonymisierer nur Freitexte f\u00fcr die Veranstaltung mit dieser ID angezeigt</html>",
			new AlwaysTrueCondition());

	/**
	 * Stored as the int bit mask of a QuestionTypeFlags, and the default enables every flag
	 * returned by QuestionTypeFlags.all(). It is read and written only through getAnonymMode and
	 * setAnonymMode, which convert with ofBits and getBits.
	 */
	private final static IntSetting2 anonymMode = new IntSetting2("anonymMode",
			"Modus des Anonymisierers", QuestionTypeFlags.all().getBits(), Integer.valueOf(0),
			"<html><p>0: Nichts, 1: Alle Freitexte, 2: Nur PCode, 3: Nur Sonstiges, 4: Nur PCode und Sonstiges. 5: Nur Barcode, 6: Nur Barcode und PCode, 7: Nur Barcode und Sonstiges. 8: Nur Barcode und PCode und Sonstiges.</p></html>",
			new AlwaysTrueCondition());

	/**
	 * The default is on. Its help text says this keeps the questionnaire preview reachable while
	 * the evaluation is running, for example so that teachers can check the questionnaires.
	 */
	public final static YesNoSetting2 prevRunEva = new YesNoSetting2("prevRunEva",
			"Bogenvoransicht bei laufender Evaluation sichtbar", true,
			"<html><p>Aktivieren Sie diese Option, wenn Sie m\u00f6chten, dass die Frageb\u00f6gen allen Besuchern als Voransicht auch bei laufender Evaluation zug\u00e4nglich sind.<p>Die ist z.B. sinnvoll, wenn Sie Lehrenden (die ja keinen echten Bogen ausf\u00fcllen d\u00fcrfen) auch bei laufender Evaluation erlauben m\u00f6chten, mit Hilfe der Voransicht die Frageb\u00f6gen zu kontrollieren.</html>",
			Initializer.compactTextProvider);

	public final static YesNoSetting2 allowVaUniTokenMultipleTimes = new YesNoSetting2("allowVaUniTokenMultipleTimes",
			"Veranstaltungsuniversaltoken mehrfach in selber Session nutzbar", false,
			"<html><p>Aktivieren Sie diese Option, wenn Sie m\u00f6chten, dass ein Veranstaltungsuniversaltoken von derselben Person (in derselben Browsersitzung) mehrfach verwendet kann, um dieselbe Veranstaltung zu bewerten.</html>",
			Initializer.extendedTextProvider);

	/**
	 * The number of distinct courses a single global token may rate. The default is 6, and 1 is
	 * passed in the lower-limit position.
	 */
	public final static IntSetting2 tokenValue = new IntSetting2("tokenWert",
			"Wie viele Veranstaltungen sind pro Globaltoken erlaubt (Tokenwertigkeit)", 6,
			Integer.valueOf(1),
			"<html><p>Globaltokens sind f\u00fcr jede Veranstaltung g\u00fcltig. Hier stellen Sie ein, wie viele unterschiedliche Veranstaltungen mit einem Globaltoken bewertet werden d\u00fcrfen.</html>",
			new AlwaysTrueCondition());

	/**
	 * A ConfigSetting whose selectable ids and labels come from PageBreakMode2.getDbIds() and
	 * getLabels(). The default lambda returns PageBreakMode2.getDefault() whatever the evaluation
	 * or language. getQuestionnaireDisplay turns the stored id back into the mode.
	 */
	public final static ConfigSetting questionnaireDisplay = new ConfigSetting("questnDisp",
			"Präsentation der Fragebögen",
			(e, lang) -> PageBreakMode2.getDefault(), PageBreakMode2.getDbIds(),
			PageBreakMode2.getLabels(), PageBreakMode2.buildHelpHtml(), null);

	/**
	 * convertSubmitTime reads this enum through getEnum(eval) and truncates timestamps with it.
	 * The default comes from a DefaultResultSource, and a list containing TimeResolution.SECOND is
	 * passed in front of the enum class.
	 */
	public final static EnumSetting2<TimeResolution> submitTime = new EnumSetting2<>("submitTime",
			"Genauigkeit der Fragebogenzeiterfassung",
			new DefaultResultSource(), List.of(TimeResolution.SECOND), TimeResolution.class,
			"<html><p>W\u00e4hlen Sie hier, wie akkurat erfasst werden soll, wann ein Fragebogen ausgef\u00fcllt wurde.<p>Diese Funktion gibt es in Hinblick auf den Datenschutz.<p><b>M\u00f6gliche Werte:</b><ul><li>Nicht erfassen: Es wird kein Zeitpunkt erfasst.</li><li>Tagesscharf: Es wird lediglich das Datum gespeichert, an dem der Bogen ausgef\u00fcllt wurde.</li><li>Stundenscharf: Es werden sowohl das Datum als auch die Stunde des Tages, zu der der Bogen ausgef\u00fcllt wurde, gespeichert.</li><li>Minutenscharf: Es werden Datum und Uhrzeit, zu der der Bogen ausgef\u00fcllt wurde, gespeichert.</li></ul></html>");

	/**
	 * Unlike most settings here, no help text is passed, only the title, the default false and the
	 * compact text provider.
	 */
	public final static YesNoSetting2 intermediateResults = new YesNoSetting2("intrmedRes",
			"Zwischenergebnisse bei laufender Evaluation sichtbar", false, Initializer.compactTextProvider);

	/**
	 * According to the help texts, this address and feedbackForm work together. If the address is
	 * left empty, no report forms are shown even when feedbackForm is on.
	 */
	public final static TextSetting2 feedbackMail = new TextSetting2("mailFeedb",
			"E-Mail-Empfänger für Meldungen", "",
			"<html><p>Die Informationen, die von den Besuchern \u00fcber die Meldeformulare gesendet werden, werden an diese E-Mail-Adresse gesendet.<p>Lassen Sie dieses Feld leer, dann werden keine Meldeformulare angezeigt.</p></html>",
			Initializer.compactTextProvider);

	public final static YesNoSetting2 sliderCentered = new YesNoSetting2("centrSlid",
			"Schieberegler mittig initialisieren", false,
			"<html><p>Ist diese Option aktiv, so wird im Fragebogen der Schieberegler beim Aufruf des Bogens in der Mitte, statt links, positioniert.</html>",
			OperatorCondition.getInstance(Feature.SLIDER));

	public final static YesNoSetting2 showSliderNumber = new YesNoSetting2("sliderNumber",
			"Schiebereglerwert anzeigen", true,
			"<html><p>Ist diese Option aktiv, so wird im Fragebogen am Schieberegler der aktuelle Wert als Dezimalzahl angezeigt.</html>",
			OperatorCondition.getInstance(Feature.SLIDER));

	public final static YesNoSetting2 portalDoz = new YesNoSetting2("portalDoz", "Lehrende einblenden",
			true, "<html><p>Die Namen der Lehrenden erscheinen in den Listen und auf den Frageb\u00f6gen.</html>",
			Initializer.compactTextProvider);

	/**
	 * An enum setting defaulting to VisibilityOption.ALWAYS. Its help text says it affects the
	 * rating count and result buttons in the course list, but not logins to results by account,
	 * email or LDAP.
	 */
	public final static EnumSetting2<VisibilityOption> webNumBew = new EnumSetting2<>("webNumBew", "Bewertungsspalten anzeigen",
			VisibilityOption.ALWAYS, VisibilityOption.class,
			"<html><p>Legt fest, ob die Anzahl der Bewertungen und die Kn\u00f6pfe zur Ansicht von Auswertungen in der Veranstaltungsliste angezeigt werden.</p><p><b>Hinweis:</b><br>Diese Einstellung hat keinen Einfluss auf Auswertungslogins per Konto, E-Mail oder LDAP. Hier werden die Bewertungsanzahl und verf\u00fcgbare Kn\u00f6pfe immer angezeigt.</p></html>",
			Initializer.compactTextProvider);

	/**
	 * The course-list column toggles from here to showVaType are one line each. The number, name
	 * and category columns default to visible, while last vote and type default to hidden.
	 */
	public final static YesNoSetting2 showVaNumber = new YesNoSetting2("webShowVaNum", "Veranstaltungsspalte Nummer anzeigen", true, "<html><p>Legt fest, ob die Spalte \"Nummer\" in der Veranstaltungsliste angezeigt wird.</p></html>", Initializer.compactTextProvider);
	public final static YesNoSetting2 showVaName = new YesNoSetting2("webShowVaName", "Veranstaltungsspalte Name anzeigen", true, "<html><p>Legt fest, ob die Spalte \"Name\" in der Veranstaltungsliste angezeigt wird.</p></html>", Initializer.compactTextProvider);
	public final static YesNoSetting2 showVaCategory = new YesNoSetting2("webShowVaCategory", "Veranstaltungsspalte Kategorie anzeigen", true, "<html><p>Legt fest, ob die Spalte \"Kategorie\" in der Veranstaltungsliste angezeigt wird.</p></html>", Initializer.compactTextProvider);
	public final static YesNoSetting2 showVaLastVote = new YesNoSetting2("webShowVaLastVote", "Veranstaltungsspalte Letzte Bewertung anzeigen", false, "<html><p>Legt fest, ob die Spalte \"Letzte Bewertung\" in der Veranstaltungsliste angezeigt wird.</p></html>", Initializer.compactTextProvider);
	/**
	 * The start and end date columns use a DateDisplayMode enum instead of a yes/no value, and
	 * both default to DateDisplayMode.NONE.
	 */
	public final static EnumSetting2<DateDisplayMode> vaStartDateColVisibility = new EnumSetting2<>("webVaStartDateColVisibility", "Veranstaltungsspalte Start der Onlineevaluation", DateDisplayMode.NONE, DateDisplayMode.class, "<html><p>Legt fest, ob die Spalte \"Start der Onlineevaluation\" in der Veranstaltungsliste angezeigt wird.</p></html>", Initializer.compactTextProvider);
	public final static EnumSetting2<DateDisplayMode> vaEndDateColVisibility = new EnumSetting2<>("webVaEndDateColVisibility", "Veranstaltungsspalte Ende der Onlineevaluation", DateDisplayMode.NONE, DateDisplayMode.class, "<html><p>Legt fest, ob die Spalte \"Ende der Onlineevaluation\" in der Veranstaltungsliste angezeigt wird.</p></html>", Initializer.compactTextProvider);
	public final static YesNoSetting2 showVaType = new YesNoSetting2("webShowType", "Veranstaltungsspalte Typ anzeigen", false, "<html><p>Legt fest, ob die Spalte \"Typ\" in der Veranstaltungsliste angezeigt wird.</p></html>", Initializer.compactTextProvider);

	public final static YesNoSetting2 feedbackForm = new YesNoSetting2("feedBForm",
			"Meldeformular einblenden", false,
			"<html><p>Ist diese Option aktiv, so werden in der \u00dcbersicht der Veranstaltungen und auf der Fragebogenvoransicht Meldeformulare eingeblendet, in die Besucher Informationen eingeben k\u00f6nnen.\nDiese werden dann per E-Mail an die Adresse gesandt, die unter \"E-Mail-Empf\u00e4nger f\u00fcr Meldungen\" eingestellt ist.\nDie Formulare erscheinen zudem nur, wenn eine g\u00fcltige E-Mail-Adresse als Empf\u00e4nger eingetragen ist.</html>",
			Initializer.compactTextProvider);

	public final static YesNoSetting2 progressBar = new YesNoSetting2("progressBar",
			"Fortschrittsbalken einblenden", true,
			"<html><p>Aktivieren Sie diese Option, so wird im Fragebogenkopf ein Fortschrittsbalken eingeblendet, der anzeigt, wie weit die Bearbeitung des Fragebogens bereits fortgeschritten ist.</html>");

	/**
	 * The default is 20. Per its help text, the detailed evaluation cuts its comment list at this
	 * count and shows a link to all comments. The lower limit is 0.
	 */
	public final static IntSetting2 commentThreshold = new IntSetting2("commenThr",
			"Kommentare abschneiden ab", 20,
			Integer.valueOf(0),
			"<html><p>Geben Sie hier an, ab dem wievielten Kommentar in der Detailauswertung die Liste abgeschnitten wird und ein Link auf alle Kommentare erscheint.</html>",
			Initializer.extendedTextProvider);

	public final static YesNoSetting2 showUnderEvaluated = new YesNoSetting2("showUndrEv",
			"Unterevaluierte Veranstaltungen ohne Link anzeigen", true,
			"<html><p>Ist diese Option aktiv, so erscheinen im Portal auch die Veranstaltungen, zu denen aufgrund zu weniger Bewertungen keine Ergebnisse abgerufen werden k\u00f6nnen.</p><p>Sie sind jedoch nicht mit Links versehen, erscheinen also nur der Vollst\u00e4ndigkeit halber.</p></html>",
			Initializer.compactTextProvider);

	/**
	 * Built as an InvertedYesNoSetting with an ActiveCondition, and no default value is passed to
	 * its constructor, unlike the YesNoSetting2 fields.
	 */
	public final static InvertedYesNoSetting forwardCategories = new InvertedYesNoSetting("forwardCats",
			"Mehrere Kategorien: automatisch weiterleiten",
			"<html><p>Ist diese Option aktiv, so werden Befragte nach dem Beantworten des Fragebogens einer Kategore automatisch zum Fragebogen der n\u00e4chsten Kategorie weitergeleitet.</p><p>Befragte k\u00f6nnen dann au\u00dferdem einen bereits beantworteten Fragebogen einer Kategorie erneut bearbeiten, indem sie vom Beginn des n\u00e4chsten Fragebogens r\u00fcckw\u00e4rts navigieren.</p></html>",
			new ActiveCondition());

	/**
	 * Both the title and the help are looked up through Messages.getString while the class
	 * initializes. They are therefore fixed in the language that is active at that moment, and not
	 * resolved again per request.
	 */
	public final static TextSetting2 confirmFinishUrlName = new TextSetting2("conFinUrl",
			Messages.getString("confirm.finish.url.name"), "",
			Messages.getString("confirm.finish.url.help"),
			new NotLogoutUrlCondition());

	/**
	 * Uses the shared NO_OP_HANDLER condition. The default is false.
	 */
	public final static YesNoSetting2 useCustomEndlinkUrl = new YesNoSetting2("useCustomEndlinkUrl",
			"Verwendung eines eigenen Links", false,
			"<html><p>Ist die Option \"Andere URL\" aktiv, wird der Beenden-Link des Online-Fragebogens mit der hier angegebenen URL verlinkt.</html>",
			NO_OP_HANDLER);

	public final static YesNoSetting2 showNumberRange = new YesNoSetting2("shwNumRng",
			"Wertebereich von Zahlenwertfragen immer anzeigen", true,
			"<html><p>Ist diese Option aktiv, so erscheint im Fragebogen bei einer Zahlenwertfrage auch der g\u00fcltige Wertebereich. Ist diese Option inaktiv, so erscheint der Wertebereich nur bei falscher Eingabe.</html>");

	/**
	 * According to the help texts, this setting decides whether an empty questionnaire can be
	 * submitted at all, and confirmEmptyQuestionnaire decides whether such a submission must first
	 * be confirmed.
	 */
	public final static YesNoSetting2 allowEmptyQuestionnaire = new YesNoSetting2("allowNoBew",
			"Abgabe eines leeren Fragebogens erlauben", true,
			"<html><p>Ist diese Option aktiv, so kann ein v\u00f6llig leerer Bogen (ggf. nach Best\u00e4tigung) abgegeben werden, und das Token/Zugangskennwort wird dann verbraucht. Ist diese Option inaktiv, dann erhalten die Befragten/Teilnehmenden eine Fehlermeldungsseite, wenn sie versuchen, einen leeren Bogen abzugeben.</html>");

	public final static YesNoSetting2 confirmEmptyQuestionnaire = new YesNoSetting2("confNoBew",
			"Abgabe eines leeren Fragebogens muss bestätigt werden", true,
			"<html><p>Ist diese Option aktiv, so erscheint bei der Abgabe eines v\u00f6llig leeren Bogens eine R\u00fcckfrage, bei der die Teilnehmenden best\u00e4tigen k\u00f6nnen, einen leeren Bogen abgeben zu wollen. Ist diese Option inaktiv, erscheint sofort die Best\u00e4tigungsseite.</html>");

	/**
	 * The default is a lambda that ignores evaluation and locale and returns Initializer.isKlops()
	 * each time it is called. No condition or text provider is passed.
	 */
	public final static YesNoSetting2 questionAjaxIndicator = new YesNoSetting2("questAjaxIndicator",
			"Eingabebestätigung pro Frage", (eva, loc) -> Initializer.isKlops(),
			"<html><p>Pro Frage erscheint bei erfolgreich eingetroffener Antwort eine R\u00fcckmeldung.<br>So erkennen Befragte, dass die gegebene Antwort erfasst wurde.</html>");

	/**
	 * The default is true and no help text is passed, only an AlwaysTrueCondition.
	 */
	public final static YesNoSetting2 radiusLoginEnabled = new YesNoSetting2("imuLoginOk",
			"Über Radius-Login der Beispielhochschule erreichbar", true, new AlwaysTrueCondition());

	public final static YesNoSetting2 tokenOnlyEval = new YesNoSetting2("tok4evalPg",
			"Zugang zur Evaluation nur mit Token möglich", false,
			"<html><p>Ist diese Option aktiv, dann kann man von au\u00dfen nicht mehr auf die Liste der Veranstaltungen dieser Evaluation zugreifen. Man ben\u00f6tigt dazu ein f\u00fcr diese Evaluation g\u00fcltiges Token.</html>",
			Initializer.compactTextProvider);

	public final static YesNoSetting2 showReceiptPrint = new YesNoSetting2("shwQustSum",
			"Drucken der Quittung anbieten", false,
			"<html><p>Ist diese Option aktiv, so erscheint nach Abgabe eines Bogens ein Link zu einer Quittung der gegebenen Antworten, z.B. f\u00fcr Dokumentationszwecke oder zum Teilnahmenachweis.<p>Wenn Sie komplexes Layout gew\u00e4hlt haben, erscheint der Link nur dann, wenn Sie die Variable f\u00fcr die Quittung im HTML-Fragment verwenden. Details dazu finden Sie in der Konfiguration der Abschlussseite im komplexen Layout.</html>",
			Initializer.standardTextProvider);

	public final static YesNoSetting2 uniShowLinks = new YesNoSetting2("uniShwVll",
			"Auf Abschlussseite Link zu weiteren Bewertungen zeigen",
			false, new AlwaysTrueCondition());

	/**
	 * The default file name pattern uses $$nummer$$ and $$veranstaltung$$ placeholders. The help
	 * is built once through GuiFactory.buildHelpText and lists every field key returned by
	 * SettingSupport.allFieldKeys(true).
	 */
	public final static TextSetting2 pdfFileNamePattern = new TextSetting2("lsmPapQPat",
			"Dateinamensmuster des Fragebogen-PDF",
			"Fragebogen_$$nummer$$_$$veranstaltung$$",
			GuiFactory.buildHelpText("Hier stellen Sie ein, wie die heruntergeladenen PDFs heißen sollen.",
					(String) null, SettingSupport.buildHtml(SettingSupport.allFieldKeys(true))),
			new AlwaysTrueCondition());

	/**
	 * This field is private and is used here only in the settings array. It is shown under a
	 * LoggedInCondition, and its help lists TextSection.CATEGORY_PLACEHOLDERS instead of the base
	 * placeholders.
	 */
	private final static TextSetting2 vaTitleInList = new TextSetting2("evPageVaNa",
			"Veranstaltungstitel in der Veranstaltungsliste", "$$veranstaltung$$",
			"<html><p>Dieser Titel wird in der Veranstaltungsliste als Titel der Veranstaltung angezeigt.<br><h2>Sie k\u00f6nnen hier folgende Variablen verwenden:</h2>" +
					TextSection.CATEGORY_PLACEHOLDERS + "</html>",
			new LoggedInCondition());

	/**
	 * The default is true unless Questor Pro is active, an evaluation is given, and its
	 * participant type is KNOWN_NO_MAPPING. For example, with Questor Pro off the default is true,
	 * with a null evaluation it is true, and only the Questor Pro case with KNOWN_NO_MAPPING gives
	 * false. The condition argument is null.
	 */
	public final static YesNoSetting2 storePending = new YesNoSetting2("storePend",
			"Unvollständige Onlinebewertungen speichern",
			(eval, lang) -> !Initializer.isQuestorPro() || eval == null || eval.getParticipantType() != ParticipantType.KNOWN_NO_MAPPING,
			eval -> {
				// In Questor Pro the help text gains a paragraph saying that stored incomplete
				// ratings are needed for the upload question type and for resuming questionnaires.
				// Otherwise only the two general paragraphs are returned.
				if (Initializer.isQuestorPro()) {
					return "<html>" +
							"<p>Unvollständige Onlinebewertungen sind die Eingaben in Online-Fragebögen bevor der/die Befragte den fertig ausgefüllten Fragebogen abgesendet hat.</p>" +
							"<p>Diese unvollständigen Bewertungen können gespeichert werden, um den Befragten das Fortsetzen von Fragebögen zu einem späteren Zeitpunkt zu ermöglichen. Oder aber auch, um auch diese unvollständigen Bewertungen in eine Auswertung einbeziehen zu können.</p>" +
							"<p><b>Hinweis:</b><br>Das Speichern von unvollständigen Onlinebewertungen ist erforderlich für die Nutzung des Fragetyps \"Hochlademöglichkeit\" sowie der Funktion \"Fortsetzen von Fragebögen\".</p>" +
							"</html>";
				}
				return "<html>" +
						"<p>Unvollständige Onlinebewertungen sind die Eingaben in Online-Fragebögen bevor der/die Befragte den fertig ausgefüllten Fragebogen abgesendet hat.</p>" +
						"<p>Diese unvollständigen Bewertungen können gespeichert werden, um auch diese unvollständigen Bewertungen in eine Auswertung einbeziehen zu können.</p>" +
						"</html>";
			}, null);

	/**
	 * The default is false and the condition argument is null. Its help text says the option only
	 * makes sense together with storePending, but the code does not enforce this.
	 */
	public final static YesNoSetting2 deletePending = new YesNoSetting2("deletePend",
			"Unvollständige Onlinebewertungen löschbar",
			false, "<html>" +
			"<p>Unvollständige Onlinebewertungen sind die Eingaben in Online-Fragebögen bevor der/die Befragte den fertig ausgefüllten Fragebogen abgesendet hat.</p>" +
			"<p>Wenn diese Option aktiviert ist, dann können die Befragten selbst direkt vom Online-Fragebogen aus diese unvollständigen Bewertungen wieder löschen.</p>" +
			"<p>Diese Möglichkeit möchte man den Befragten anbieten, damit sie ihre (ggf. personenbezogenen) Daten wieder löschen können.</p>" +
			"<p>Diese Option macht nur dann Sinn, wenn auch die Option \"Unvollständige Onlinebewertungen speichern\" aktiviert ist.</p>" +
			"</html>", null);

	/**
	 * Declared as a YesNoSetting2 but constructed as an ExcludingFieldFilter with a
	 * ReportVisibilityCondition. Per its help text, respondents must authenticate with their
	 * personal password, and storePending must also be on.
	 */
	public final static YesNoSetting2 downgradeToPending = new ExcludingFieldFilter("downgradeToPend",
			"Vollständige Onlinebewertungen wieder bearbeitbar", false,
			"<html>" +
			"<p>Vollständige (d.h. fertig ausgefüllte und abgegebene) Onlinebewertungen können von Befragten selbst wieder bearbeitbar gemacht werden, wenn diese Option aktiviert ist.</p>" +
			"<p>Die Befragten müssen sich dazu mit ihrem persönlichen Kennwort zuvor authentifizieren. Wenn dann festgestellt wird, dass bereits eine vollständige Bewertung für dieses Kennwort vorliegt,dann haben die Befragten die Möglichkeit, den Bogen erneut zu bearbeiten.</p>" +
			"<p>Um diese Funktion nutzen zu können, muss auch die Option \"Unvollständige Onlinebewertungen speichern\" aktiviert sein.</p>" +
			"</html>", new ReportVisibilityCondition());

	/**
	 * The help text embeds PortalSettings.storePending.getTitle() when the class initializes. This
	 * works only while storePending is declared above this field, otherwise the reference would
	 * still be null and class initialization would fail with a NullPointerException.
	 */
	public final static YesNoSetting2 ajaxActivated = new ReferenceFieldFilter("ajaxActivated",
			"Unvollständige Onlinebewertungen per Ajax an Server senden", true,
			"<html>" +
			"<p>Wenn diese Option eingeschaltet ist, sowie auch die Option \"" + PortalSettings.storePending.getTitle() + "\" dann wird jede einzelne Beantwortung einer Frage (d.h. beispielsweise jeder Klick auf eine MC-Antwort) direkt an den Server gesendet.</p>" +
			"<p>Das hat den Vorteil, dass Teilnehmende schon gleich beim Beantworten einer Frage eine Rückmeldung bekommen, wenn die Angabe ungültig oder unvollständig ist. Wenn diese Option ausgeschaltet ist, dann werden die Antworten der aktuellen Fragebogenseite erst beim Klick auf den Knopf \"weiter/absenden\" per Formular-Submit an den Server gesendet, und Teilnehmende bekommen erst dann eine Rückmeldung im Fall von ungültigen oder unvollständigen Angaben.</p>" +
			"<p>Ein möglicher Nachteil ist allerdings die mit dem Senden der Ajax-Requests verbundene höhere Anzahl an Anfragen, die vom Webserver und der Datenbank bearbeitet werden müssen. Wenn Sie das Gefühl haben, dass Ihr Server mit dem Beantworten dieser Anfragen nicht hinterherkommt, dann können Sie diese Option ausschalten, um die Last zu verringern.</p>" +
			"</html>",
			null);

	/**
	 * The title is resolved through Messages when the class initializes. The help lambda shows the
	 * known-or-pseudonymous text for evaluations whose participant type is a known subtype or
	 * PSEUDONYMOUS, and the anonymous text otherwise, including a null evaluation. Both variants
	 * end with the same hint paragraph.
	 */
	public final static YesNoSetting2 resumePendingHelp = new YesNoSetting2("resPUEn",
			Messages.getString("resume.pending.knownorpseudo.title"), false,
			eva -> eva != null && (eva.getParticipantType().isKnownSubtype() || eva.getParticipantType() == ParticipantType.PSEUDONYMOUS)
					? "<html><p>" + Messages.getString("resume.pending.knownorpseudo.help") +
					"</p><p>" + Messages.getString("resume.pending.questor.hint") + "</p></html>"
					: "<html><p>" + Messages.getString("resume.pending.anonymous.help") +
					"</p><p>" + Messages.getString("resume.pending.questor.hint") + "</p></html>", Initializer.standardTextProvider);

	/**
	 * Per the help texts, sending the resume link by email needs resumeSenderAddress to be set,
	 * while resumeSenderName is optional.
	 */
	public final static YesNoSetting2 resumeLinkMail = new YesNoSetting2("resTokMail",
			"Fortsetzen von Fragebögen: Link per E-Mail aktivieren", false,
			"<html><p>Ist diese Option aktiviert, so können Befragte/Teilnehmende sich die URL zum Fortsetzen per E-Mail zuschicken lassen.</p>" +
					"<p>Diese Funktion kann nur genutzt werden, wenn auch eine Absender E-Mail-Adresse angegeben ist.</p></html>", Initializer.standardTextProvider);

	public final static TextSetting2 resumeSenderAddress = new TextSetting2("resTokSndA",
			"Fortsetzen von Fragebögen: Link per E-Mail - Absender-E-Mail-Adresse", "",
			"<html><p>Diese Absender-Adresse wird genutzt, wenn Befragte/Teilnehmende sich die URL zum Fortsetzen per E-Mail zuschicken lassen.</p>" +
					"<p>Ohne diese E-Mail-Adresse kann diese Funktion nicht genutzt werden.</p></html>", Initializer.standardTextProvider);

	public final static TextSetting2 resumeSenderName = new TextSetting2("resTokSndN",
			"Fortsetzen von Fragebögen: Link per E-Mail - Absender-Name", "",
			"<html><p>Dieser Absender-Name wird genutzt, wenn Befragte/Teilnehmende sich die URL zum Fortsetzen per E-Mail zuschicken lassen.</p>" +
					"<p>Die Angabe dieses Namens ist optional.</p></html>", Initializer.standardTextProvider);

	/**
	 * The default comes from a LocalizedDefaultProvider for the "confirm.email.subject" key. The
	 * setting is visible only under Feature.CONFIRM_EMAIL_ADDRESS_QUESTIONS. The help lists the
	 * survey keys for the given evaluation, with false passed as the second argument.
	 */
	public final static FlagSetting2 confirmSubject = new FlagSetting2("resConfSubj",
			"Bestätigungs-E-Mail: Betreff", new LocalizedDefaultProvider("confirm.email.subject"),
			OperatorCondition.getInstance(Feature.CONFIRM_EMAIL_ADDRESS_QUESTIONS),
			eva -> "<html><p>Dieser Betreff wird für Bestätigungs-E-Mails verwendet.</p>" +
					"<p>Folgende Variablen sind möglich:</p><ul>" +
					SettingSupport.buildHtml(SettingSupport.surveyKeys(eva, false)) + "</ul></html>");

	/**
	 * The default is resolved per language: the "confirm.email.text" message, filled with the
	 * display value of the category-or-survey key for the evaluation. Its help lists
	 * SettingSupport.receiptKeys(eva) instead of the survey keys that the subject uses.
	 */
	public final static ExtendedStringSetting confirmEmailText = new ExtendedStringSetting("resConfcont",
			"Bestätigungs-E-Mail: Text", (eva, lang) ->
			Messages.getString(lang, "confirm.email.text",
					Messages.getDdValue(SettingSupport.categoryOrSurveyKey(eva))),
			OperatorCondition.getInstance(Feature.CONFIRM_EMAIL_ADDRESS_QUESTIONS),
			eva -> "<html><p>Dieser Text wird für Bestätigungs-E-Mails verwendet.</p>" +
					"<p>Folgende Variablen sind möglich:</p><ul>" +
					SettingSupport.buildHtml(SettingSupport.receiptKeys(eva)) + "</ul></html>");

	/**
	 * This setting and confirmSenderName share the confirm-email feature condition. Per the help
	 * texts, the address is required and the name is optional.
	 */
	public final static TextSetting2 confirmSenderAddress = new TextSetting2("resConfSndA",
			"Bestätigungs-E-Mail: Absender-E-Mail-Adresse", "",
			"<html><p>Diese Absender-Adresse wird genutzt, wenn eine Bestätigung per E-Mail versendet wird.</p>" +
					"<p>Ohne diese E-Mail-Adresse kann diese Funktion nicht genutzt werden.</p></html>",
			OperatorCondition.getInstance(Feature.CONFIRM_EMAIL_ADDRESS_QUESTIONS));

	public final static TextSetting2 confirmSenderName = new TextSetting2("resConfSndN",
			"Bestätigungs-E-Mail: Absender-Name", "",
			"<html><p>Dieser Absender-Name wird genutzt, wenn eine Bestätigung per E-Mail versendet wird.</p>" +
					"<p>Die Angabe dieses Namens ist optional.</p></html>",
			OperatorCondition.getInstance(Feature.CONFIRM_EMAIL_ADDRESS_QUESTIONS));

	/**
	 * MultiFeatureCondition names two features here: the confirm-email questions and participant
	 * variable questions.
	 */
	public final static YesNoSetting2 confirmUsePartiEmail = new YesNoSetting2("resConfUsePEmail",
			"Bestätigungs-E-Mail: Befragten-E-Mail-Adresse als Ersatz verwenden",	false,
			"<html><p>Hier kann eingestellt werden, ob eine vorhandene Befragten-E-Mail-Adresse als Ersatz verwendet werden soll, " +
					"wenn keine E-Mail-Adresse in das E-Mail-Adressfeld eingetragen wurde (weil diese sich z.B. nicht geändert hat).</p></html>",
			new MultiFeatureCondition(Feature.CONFIRM_EMAIL_ADDRESS_QUESTIONS, Feature.PARTI_VAR_QUEST));

	/**
	 * The PDF receipt attachment is gated on both the confirm-email feature and
	 * Feature.PDF_RECEIPT, the same pair that confirmPdfName and confirmPdfDownloadDuration use.
	 */
	public final static YesNoSetting2 confirmPdf = new YesNoSetting2("resConfPdf",
			"Bestätigungs-E-Mail: Quittung mitsenden",	false,
			"<html><p>Hier kann eingestellt werden, ob eine PDF-Datei mit den eingegebenen Daten an die Bestätigungs-E-Mail angehängt wird.</p></html>",
			new MultiFeatureCondition(Feature.CONFIRM_EMAIL_ADDRESS_QUESTIONS, Feature.PDF_RECEIPT));

	/**
	 * The default file name is localized per language from the "confirm.email.pdfname" message
	 * with the category-or-survey label. The help lists the survey keys, as confirmSubject does.
	 */
	public final static FlagSetting2 confirmPdfName = new FlagSetting2("resConfPdfN",
			"Bestätigungs-E-Mail: Dateinamensmuster Quittung", (eva, lang) ->
			Messages.getString(lang, "confirm.email.pdfname",
					Messages.getDdValue(SettingSupport.categoryOrSurveyKey(eva))),
			new MultiFeatureCondition(Feature.CONFIRM_EMAIL_ADDRESS_QUESTIONS, Feature.PDF_RECEIPT),
			eva -> "<html><p>Hier können Sie das Dateinamensmuster für den Namen der angehängten PDF-Datei einstellen.</p>" +
					"<p>Folgende Variablen sind möglich:</p><ul>" +
					SettingSupport.buildHtml(SettingSupport.surveyKeys(eva, false)) + "</ul></html>");

	/**
	 * A validity in hours for the receipt download link. The default is 2, and 1 and 1000 are
	 * passed as the lower and upper limits.
	 */
	public final static IntSetting2 confirmPdfDownloadDuration = new IntSetting2("resConfPdfDownlDur",
			"Bestätigungs-E-Mail: Gültigkeitsdauer Quittungs-Download", 2,
			Integer.valueOf(1), Integer.valueOf(1000), "<html><p>Wird ein Link zum Herunterladen der PDF-Quittung in die Bestätigungs-E-Mail eingefügt, kann hier die Dauer in Stunden " +
			"eingestellt werden, für die der Link gültig ist.</p></html>",
			new MultiFeatureCondition(Feature.CONFIRM_EMAIL_ADDRESS_QUESTIONS, Feature.PDF_RECEIPT));

	/**
	 * Constructed as a LastTestFieldFilter with the legacy text provider. The help lambda adds a
	 * second paragraph about block validity rules only in Questor Pro. It always ends by saying
	 * that the name of the Evaluation.getTypeName() must contain the word "Lasttest" before the
	 * option can be enabled.
	 */
	public final static YesNoSetting2 loadTestFeatures = new LastTestFieldFilter("webLaura",
			"Lasttest-Features ein-/ausschalten", false,
			eva -> HtmlTags.wrapHtml(HtmlTags.wrapParagraph("Ist diese Option aktiv, so werden in Online-Frageb\u00f6gen feste IDs als HTML-Attribut vergeben, w\u00e4hrend diese bei deaktivierter Option variabel sind.")
					+ (!Initializer.isQuestorPro() ? ""
					: HtmlTags.wrapParagraph("Des Weiteren werden in Onlineb\u00f6gen die Block-G\u00fcltigkeitsregeln zwar ausgewertet und damit auf ihre syntaktische Korrektheit gepr\u00fcft, aber dann in der Folge nicht weiter beachtet, sodass im Lastlauf also B\u00f6gen mit ung\u00fcltigen Werten abgegeben werden k\u00f6nnen."))
					+ HtmlTags.wrapParagraph("Um diese Option aktivieren zu k\u00f6nnen, muss der " + Evaluation.getTypeName()
					+ "-Name zur Sicherheit das Wort \"Lasttest\" beinhalten.")),
			Initializer.legacyTextProvider);

	/**
	 * A debug toggle whose help is assembled once with HtmlTags. It maps each colour of the
	 * indicator square to a display size class.
	 */
	public final static YesNoSetting2 mediaQueryDebug = new YesNoSetting2("webDebugMQ",
			"Anzeige für aktive media-query", false,
			"<html>" + HtmlTags.wrapParagraph("Ein farbiges Quadrat zeigt an, welche media-query aktiv ist:") + "<ul>"
					+ HtmlTags.wrapListItem("rosa: sehr kleine Displays (4\" Smartphones im Portait-Modus)")
					+ HtmlTags.wrapListItem("rot: kleine Displays (normale Smartphones im Portait-Modus)")
					+ HtmlTags.wrapListItem("orange: mittlere Displays (Smartphones im Landscape-Modus)")
					+ HtmlTags.wrapListItem("gelb: gr\u00f6\u00dfere Displays (Tablets, Office-PC mit kleinem Bildschirm)")
					+ HtmlTags.wrapListItem("gr\u00fcn: gro\u00dfer Displays (Office-PC mit normalem Bildschirm)") + "</ul></html>",
			new AlwaysTrueCondition());

	/**
	 * The four CAPTCHA settings share OperatorCondition.getInstance(Feature.SIMPLE_CAPTCHA). The
	 * gradient defaults to on and the noise line to off.
	 */
	public final static YesNoSetting2 captchaEnabled = new YesNoSetting2("sCapEn",
			"CAPTCHA-Abfrage vor Absenden eines Fragebogens", false,
			"<html><p>Ist diese Option aktiv, muss vor dem Absenden eines Fragebogen ein CAPTCHA gel\u00f6st werden.</p><p>Ein CAPTCHA dient dazu, das automatisierte Ausf\u00fcllen von Onlineformularen dadurch zu erschweren, dass eine Aufgabe gestellt wird, die schwer von einem Computer, aber leicht von einem Menschen gel\u00f6st werden kann.</p><p>Das CAPTCHA besteht aus einem Bild mit leicht verzerrten Ziffern und Buchstaben, die abgetippt werden m\u00fcssen.</p></html>",
			OperatorCondition.getInstance(Feature.SIMPLE_CAPTCHA));

	public final static YesNoSetting2 captchaGradient = new YesNoSetting2("sCapGr",
			"CAPTCHA-Abfrage: Farbverlauf im Hintergrund", true,
			"<html><p>Ist diese Option aktiv, besteht der Hintergrund des CAPTCHAs aus einem Farbverlauf von grau nach wei\u00df, der das automatisierte Erkennen erschwert.</html>",
			OperatorCondition.getInstance(Feature.SIMPLE_CAPTCHA));

	public final static YesNoSetting2 captchaNoise = new YesNoSetting2("sCapNo",
			"CAPTCHA-Abfrage: Störungs-Linie überblenden", false,
			"<html><p>Ist diese Option aktiv, enh\u00e4lt das CAPTCHAs als zus\u00e4tzliche Herausforderung eine  St\u00f6rungslinie, die sich durch das Bild zieht.<br>Damit wird die automatische L\u00f6sbarkeit erschwert, allerdings leidet auch die Lesbarkeit f\u00fcr einen Menschen.</html>",
			OperatorCondition.getInstance(Feature.SIMPLE_CAPTCHA));

	/**
	 * The character count defaults to 6, and 3 and 8 are passed in the positions where
	 * maxFreeTextChars passes the limits 1 and 10000 that its help text names.
	 */
	public final static IntSetting2 captchaLength = new IntSetting2("sCapLen",
			"CAPTCHA-Abfrage: Anzahl Zeichen", 6,
			Integer.valueOf(3), Integer.valueOf(8), "<html><p>Stellen Sie hier ein, wieviele Zeichen ein CAPTCHA hat.</html>",
			OperatorCondition.getInstance(Feature.SIMPLE_CAPTCHA));

	/**
	 * Both dbStats and binValueCacheStats use the legacy text provider and default to off. Their
	 * help texts tie them to expert mode.
	 */
	public final static YesNoSetting2 dbStats = new YesNoSetting2("webDbStats",
			"DB Statistiken anzeigen (Expert-Mode)", false,
			"<html><p>Nur im Expoert-Modus verf\u00fcgbar. Einschalten, um am Ende der Seite DB-Stats anzuzeigen.</html>",
			Initializer.legacyTextProvider);

	/**
	 * The default of 10000 equals the upper limit, so the widest allowed input is the starting
	 * value. The condition argument is null.
	 */
	public final static IntSetting2 maxFreeTextChars = new IntSetting2("webTfMax",
			"Maximale Zeichen für Freitextfragen", 10000,
			Integer.valueOf(1), Integer.valueOf(10000),
			"<html><p>Stellen Sie hier ein, wieviele Zeichen maximal in das Textfeld einer Freitextfrage eingegeben werden d\u00fcrfen.</p><br>Minimal: 1 Zeichen , Maximal: 10000 Zeichen</html>",
			null);

	/**
	 * A MandatoryEnumSetting defaulting to WeekdayEnum.MO. It sets the first day of the week for
	 * the date-question calendar.
	 */
	public final static MandatoryEnumSetting<WeekdayEnum> firstWeekDay = new  MandatoryEnumSetting<>("dateQfirstWeekDay",
				"Datumsfrage: erster Wochentag für Kalender", WeekdayEnum.MO, WeekdayEnum.class,
				"<html><p>Stellen Sie hier ein, mit welchem Wochentag die Woche beginnen soll.</p></html>", Initializer.standardTextProvider);

	public final static YesNoSetting2 binValueCacheStats = new YesNoSetting2("webBinValCacheStats",
			"BinaryValueCache-Statistiken anzeigen (Expert-Mode)",
			false,
			"<html><p>Nur im Expert-Modus verf\u00fcgbar. Einschalten, um am Ende der Seite BinaryValueCache-Stats als HTML Kommentar anzuzeigen.</html>",
			Initializer.legacyTextProvider);

	/**
	 * Uses the shared NO_OP_HANDLER condition. Its help contrasts plain text input with masked
	 * input, where each character is shown as a filled circle.
	 */
	public final static YesNoSetting2 tokenAsPassword = new YesNoSetting2("webTokenInputAsPassword",
			"Zugangskennwort als Passwort eingeben", false,
			"<html>als <b>Text</b>:<br/>Das eingegebene Kennwort ist im Textfeld lesbar.<br/><br/>als <b>Passwort</b>:<br/>Jedes Zeichen des Kennworts wird im Textfeld als &#9679; dargestellt.</html>",
			NO_OP_HANDLER);

	/**
	 * Gated by Feature.PARKED_PAPER and on by default. Per its help text, respondents whose paper
	 * questionnaires were already registered cannot also take part online.
	 */
	public final static YesNoSetting2 stopParked = new YesNoSetting2("qpStopParked",
			"Teilnahme verhindern für Befragte mit eingangserfassten Bögen", true,
			"<html><p>Ist diese Option aktiv, so k\u00f6nnen Befragte, f\u00fcr die bereits Papierb\u00f6gen eingangserfasst wurden, nicht mehr Online teilnehmen.</p></html>",
			OperatorCondition.getInstance(Feature.PARKED_PAPER));

	/**
	 * Defaults to ReviewPageMode.NONE. The help lists the labels of NONE, OPTIONAL and MANDATORY
	 * as read from the enum when the class initializes, so renaming a label changes the help text.
	 */
	public final static EnumSetting2<ReviewPageMode> questConfirm = new EnumSetting2<>("questConfirm",
			"Prüfseite vor dem Absenden", ReviewPageMode.NONE,
			ReviewPageMode.class,
			"<html><p>Die Befragten erhalten vor Abgabe des Bogens eine Zusammenfassung ihrer Angaben. Diese k\u00f6nnen  best\u00e4tigt und abschickt werden.</p><p>Die Befragten k\u00f6nnen auch zur ersten Seite des Fragebogens zur\u00fcckkehren und \u00c4nderungen vornehmen.</p>"
					+ HtmlTags.wrapParagraph("Folgende Optionen stehen zur Verf\u00fcgung:")
					+ HtmlTags.wrapUnorderedList(HtmlTags.wrapListItem(ReviewPageMode.NONE.getLabel())
					+ HtmlTags.wrapListItem(ReviewPageMode.OPTIONAL.getLabel()) + HtmlTags.wrapListItem(ReviewPageMode.MANDATORY.getLabel())) + "</html>",
			new AlwaysTrueCondition());

	public final static YesNoSetting2 questConfirmPdf = new YesNoSetting2("questConfirmPdf",
			"Prüfseite vor dem Absenden: PDF-Version anbieten", true, new AlwaysTrueCondition());

	/**
	 * Both result settings take their help text from their enum's static getHelpText(). Result
	 * types default to ALL and result format to HTML_PDF.
	 */
	public final static EnumSetting2<EvaluationTypeEnum> resultTypes = new EnumSetting2<>("webSelectResultTypes",
			"Art der Auswertungen", EvaluationTypeEnum.ALL, EvaluationTypeEnum.class, EvaluationTypeEnum.getHelpText(), Initializer.compactTextProvider);

	public final static EnumSetting2<EvaluationFormatEnum> resultFormat = new EnumSetting2<>("webSelectResultFormat",
			"Format der Auswertungen", EvaluationFormatEnum.HTML_PDF, EvaluationFormatEnum.class, EvaluationFormatEnum.getHelpText(), Initializer.compactTextProvider);

	public final static YesNoSetting2 loginAsHome = new YesNoSetting2("loginAsHome",
			"Login als Startseite", true,
			"Legt fest, ob als Portalstartseite die Aufforderung zur Tokeneingabe angezeigt werden soll, oder Listen der Zeiträume und Teilbereiche.",
			new AlwaysTrueCondition());

	/**
	 * The default text comes from a LocalizedDefaultProvider for "web.zensuslogin.text", and the
	 * help is HelpPages.getLinkSyntaxHint(false).
	 */
	public final static ExtendedStringSetting loginText = new ExtendedStringSetting("webLoginText",
			"Text auf Loginseite", new LocalizedDefaultProvider("web.zensuslogin.text"),
			HelpPages.getLinkSyntaxHint(false), new AlwaysTrueCondition());

	/**
	 * Both timed-status settings default to EvaluationStatus.OFFLINE and pass a fixed list of
	 * statuses in front of the enum class. Before the run that list holds TIMED, RUN and FINISHED;
	 * after the run it holds TIMED, PREPARE and RUN.
	 */
	public final static EnumSetting2<EvaluationStatus> autoBeforeRun = new EnumSetting2<>("gpp.auto.before.run",
			"Zeitgesteuerte Evaluation: Online-Status vor Beginn der Evaluation",
			EvaluationStatus.OFFLINE, Arrays.asList(EvaluationStatus.TIMED, EvaluationStatus.RUN, EvaluationStatus.FINISHED),
			EvaluationStatus.class, "Stellen Sie hier ein, welchen Status Veranstaltungen mit zeitgesteuertem Online-Status vor Beginn der Befragungsphase haben.",
			Initializer.compactTextProvider);

	public final static EnumSetting2<EvaluationStatus> autoAfterRun = new EnumSetting2<>("gpp.auto.after.run",
			"Zeitgesteuerte Evaluation: Online-Status nach Ende der Evaluation",
			EvaluationStatus.OFFLINE, Arrays.asList(EvaluationStatus.TIMED, EvaluationStatus.PREPARE, EvaluationStatus.RUN),
			EvaluationStatus.class, "Stellen Sie hier ein, welchen Status Veranstaltungen mit zeitgesteuertem Online-Status nach Ende der Befragungsphase haben.",
			Initializer.compactTextProvider);

	/**
	 * The help lambda fills the URL prefix into the format string: "sl" in Unizensus mode and "l"
	 * otherwise. isShortlinkCatchAll and setShortlinkCatchAll read and write this value on the
	 * global evaluation only.
	 */
	public final static YesNoSetting2 shortlinkCatchAll = new YesNoSetting2("gpp.shortlink.catch.all",
			"Kurzlinks ohne Präfix", false, eva -> String.format(
					"<html><p>Normalerweise sind Kurzlinks nach dem Muster <i>[Portal-URL]/%s/[Kurzlink]</i> aufgebaut. Wenn diese Option aktiv ist, werden Kurzlinks ohne Pr\u00e4fix erstellt.</p><p>URLs nach dem Muster <i>[Portal-URL]/[Kurzlink]</i> werden dann als g\u00fcltige Kurzlinks aufgel\u00f6st.</p><p>Achtung: die Aktivierung dieser Option kann das Portal verlangsamen, wenn viele Kurzlinks gleichzeitig aktiv sind.</p></html>",
					Initializer.isUnizensusMode() ? "sl" : "l"), new AlwaysTrueCondition());

	/**
	 * Defaults to -1, with null in the position where other int settings pass a lower limit.
	 */
	public final static IntSetting2 mailSettingId = new IntSetting2("webMailSettingId", "E-Mail Einstellung", -1, null,
			"Die E-Mail-Einstellungen, welche für die aus dem Portal versandten E-Mails verwendet werden.",
			new AlwaysTrueCondition());

	/**
	 * The default is on. No condition or text provider is passed.
	 */
	public final static YesNoSetting2 securityHeaders = new YesNoSetting2("gpp.use.security.headers",
			"HTTP-Sicherheits-Header zur Verhinderung des Einbettens (<iframe> u.ä.) senden", true,
			"<html><p>Alle Seiten des Portals senden zus\u00e4tzliche Kopfzeilen zur Verbesserung der Sicherheit. Diese verhindern zum Beispiel, dass eine Umfrage innerhalb einer anderen Webseite als eingebettes Fenster angezeigt werden kann.</p><p>Deaktivieren Sie diese Option, um diese Kopfzeilen <b>nicht</b> zu senden.</p></html>");

	/**
	 * The backslash at the end of the first text block line joins the two paragraphs without a
	 * newline, so the help is one continuous HTML string.
	 */
	public final static YesNoSetting2 sliderReset = new YesNoSetting2("gpp.slider.reset",
			"Fragen mit Schieberegler haben einen Zurücksetzenknopf", false,
			"""
					<html><p>Ist diese Option aktiv, dann erscheint neben jedem Schieberegler ein Zurücksetzenknopf.</p>\
					<p>Die Befragten können damit einen bereits betätigten Schieberegler jederzeit wieder auf den Anfangszustand setzen.</p></html>""",
			OperatorCondition.getInstance(Feature.SLIDER));

	/**
	 * The (String) cast gives the null default a type, so the constructor overload that takes a
	 * String default is chosen. The help argument is null.
	 */
	public final static StringSetting2 webFontsCss = new StringSetting2("webFontsCss",
			"CSS für systemweit konfigurierbare Webfonts", (String) null, null, new AlwaysTrueCondition());

	/**
	 * The .formatted call binds only to the first string literal, filling %s with
	 * PasswordAutoSelectEnum.BITV. The text block is appended afterwards. It begins with a space
	 * that joins the sentence and ends with a newline.
	 */
	public final static EnumSetting2<PasswordAutoSelectEnum> passwordAutoFocus = new EnumSetting2<>("bitvPasswordAutoFocus",
			"BITV: Kennwortfeld automatisch auswählen", PasswordAutoSelectEnum.ON, PasswordAutoSelectEnum.class,
			"Wenn für diese Einstellung die Option <i>%s</i> gewählt ist, wird auf der Willkommensseite der Befragung"
					.formatted(PasswordAutoSelectEnum.BITV) + """
			 ein eventuell vorhandenes Eingabefeld für das Zugangskennwort nicht automatisch ausgewählt.
			"""
	);

	/**
	 * Here the whole help is a single literal, so .formatted fills %s with
	 * TextFieldAutoSelectEnum.BITV. The same pattern is used by mandatorySign with
	 * SymbolModeEnum.BITV.
	 */
	public final static EnumSetting2<TextFieldAutoSelectEnum> otherAnswerAutoFocus = new EnumSetting2<>("bitvOtherAnswerAutoFocus",
			"BITV: Sonstiges-Textfeld automatisch auswählen", TextFieldAutoSelectEnum.ON, TextFieldAutoSelectEnum.class,
			"Wenn für diese Einstellung die Option <i>%s</i> gewählt ist, wird bei Auswahl einer Sonstiges-Antwort mit Einfachauswahl das zugehörige Textfeld automatisch ausgewählt.\n"
					.formatted(TextFieldAutoSelectEnum.BITV)
	);

	public final static EnumSetting2<SymbolModeEnum> mandatorySign = new EnumSetting2<>("bitvMandatorySign",
			"BITV: Pflichtfeldhinweis", SymbolModeEnum.DEFAULT, SymbolModeEnum.class,
			"Wenn für diese Einstellung die Option <i>%s</i> gewählt ist, werden Pflichtfelder durch ein Sternchen (\"*\") hinter dem Fragetext gekennzeichnet.\n"
			.formatted(SymbolModeEnum.BITV)
	);

	/**
	 * The empty default is what getProxyHeader reports as "Keiner". The (String) cast selects the
	 * overload that takes a String help, here null.
	 */
	public final static TextSetting2 proxyHeader = new TextSetting2("latest.proxy.header",
			"Verwendeter Proxy-Header", "", (String) null,
			new AlwaysTrueCondition());

	/**
	 * The backslashes at the line ends join the lines, and the leading spaces separate the words.
	 * The closing delimiter sits on the last content line, so the help text has no trailing
	 * newline.
	 */
	public final static YesNoSetting2 autoNavigation = new YesNoSetting2("gpp.auto.navigation",
			"Automatische Navigation", false, """
			Ist diese Option aktiv, wird die Navigationsleiste ausgeblendet\
			 und auf den Fragebogenseiten automatisch der Knopf "weiter" oder "Fragebogen abgeben" gedrückt,\
			 solbald alle Fragen auf der angezeigten Seite beantwortet sind.""");

	/**
	 * The array is built from the field values at the point where it is declared. Any setting
	 * declared below this line would be stored as null, so new settings must be declared above it
	 * and added here for getParams and count to include them.
	 */
	private static final Setting2[] settings = new Setting2[] {
			portalUrl, portalTitle, portalShowNavigation,
			extLoginTimeoutHours, extLoginTokenValidity,
			evalSorting,
			uniShowLinks,
			pdfFileNamePattern,
			reqToken, ipRestriction, tokenOnlyEval, radiusLoginEnabled,
			intermediateResults, prevRunEva, autoBeforeRun, autoAfterRun,
			portalDoz,
			webNumBew, showVaNumber, showVaName, showVaCategory, showVaLastVote, vaStartDateColVisibility, vaEndDateColVisibility, showVaType,
			feedbackForm,
			feedbackMail, progressBar, resultTypes, resultFormat, commentThreshold,
			questTitle, showQuestionnaireInfo, showEvalInfo,
			sliderCentered, showSliderNumber,
			anonymPass, anonymVaInfo, anonymVaId, anonymShowChooser, anonymMode,
			anonymShowQuestion, anonymQuarantine, anonymDelete, anonymKeep, anonymShowName, anonymEye,
			tokenValue, allowVaUniTokenMultipleTimes,
			bewAbsolute, bewPercent, showUnderEvaluated, questionnaireDisplay,
			vaTitleInList, submitTime,

			tutResults, tutMinRating,

			confirmFinishUrlName, useCustomEndlinkUrl,
			showNumberRange, allowEmptyQuestionnaire, confirmEmptyQuestionnaire,
			questConfirm, questConfirmPdf,
			confirmText, showReceiptPrint, stopParked,

			storePending, deletePending, downgradeToPending, ajaxActivated, resumePendingHelp, resumeLinkMail,
			resumeSenderAddress, resumeSenderName, confirmSubject, confirmEmailText, confirmPdf, confirmPdfName,
			confirmSenderAddress, confirmSenderName, confirmUsePartiEmail, confirmPdfDownloadDuration,

			captchaEnabled, captchaLength, captchaGradient, captchaNoise,
			loadTestFeatures, dbStats, mediaQueryDebug, maxFreeTextChars, firstWeekDay, binValueCacheStats, tokenAsPassword,
			loginAsHome, loginText, shortlinkCatchAll, mailSettingId, forwardCategories,
			PortalSettings.securityHeaders, questionAjaxIndicator,
			PortalSettings.sliderReset, PortalSettings.webFontsCss,
			passwordAutoFocus, otherAnswerAutoFocus, mandatorySign, proxyHeader,
			PortalSettings.autoNavigation
	};

	/**
	 * The singleton is created after settings, so the array is already filled when the instance
	 * exists.
	 */
	private static final PortalSettings INSTANCE = new PortalSettings();

	public static PortalSettings getInstance() {
		return INSTANCE;
	}

	/**
	 * The constructor is protected and empty. Outside code gets the shared instance through
	 * getInstance, while subclasses can still call this constructor.
	 */
	protected PortalSettings() {
	}

	/**
	 * Returns the same static array on every call and for every instance, rather than a copy.
	 */
	@Override
	public Setting2[] getParams() {
		return settings;
	}

	/**
	 * Counts the entries in the settings array, so a setting that is declared but not listed there
	 * is not counted.
	 */
	public static int count() {
		return settings.length;
	}

	@Override
	public String getDescription() {
		return Messages.getString("generalportalparams.ti");
	}

	@Override
	public String shortTitle() {
		return Messages.getString("generalportalparams.short.ti");
	}

	/**
	 * Reads the stored database id for the evaluation and maps it back with
	 * PageBreakMode2.fromDbId, which is the inverse of the getDbIds list the setting offers.
	 */
	public static PageBreakMode2 getQuestionnaireDisplay(Evaluation eval) {
		return PageBreakMode2.fromDbId(questionnaireDisplay.readValue(eval));
	}

	/**
	 * Reads the anonymizer password for the evaluation as a string. The result is the negation of
	 * Stuff.isEmpty(pass, true), and hasNoAnonymPass simply negates this result again.
	 */
	public static boolean hasAnonymPass(Evaluation eval) {
		String pass = anonymPass.getStringValue(eval);
		return !Stuff.isEmpty(pass, true);
	}

	public static boolean hasNoAnonymPass(Evaluation eval) {
		return !hasAnonymPass(eval);
	}

	/**
	 * A stored 0 returns null without a database lookup. Any other id, for example 42, is loaded
	 * through Course.loadById(42), and the course is returned only if getIdChecked() is non-null,
	 * otherwise the method returns null.
	 */
	public static Course getAnonymizerVa(Evaluation eval) {
		int vaId = anonymVaId.getInt(eval);
		if (vaId == 0) {
			return null;
		}
		Course va = Course.loadById(vaId);
		return va.getIdChecked() != null ? va : null;
	}

	/**
	 * Decodes the stored int into flags with QuestionTypeFlags.ofBits. It round-trips with
	 * setAnonymMode, which stores mode.getBits().
	 */
	public static QuestionTypeFlags getAnonymMode(Evaluation eval) {
		return QuestionTypeFlags.ofBits(anonymMode.getInt(eval));
	}

	/**
	 * A null date returns null without reading the setting. Otherwise the millisecond value is
	 * passed to the truncateToDate of the TimeResolution configured for the evaluation.
	 */
	@Nullable
	public static Date convertSubmitTime(@Nullable Date d, Evaluation eval) {
		if (d == null) {
			return null;
		}
		return submitTime.getEnum(eval).truncateToDate(d.getTime());
	}

	/**
	 * A null course stores 0, which getAnonymizerVa reads back as "no course". Otherwise the
	 * course's checked id is stored as an int.
	 */
	public static void setAnonymizerVa(Course va, Evaluation eval) {
		anonymVaId.setInt(eval, va == null ? 0 : va.getIdChecked().intValue());
	}

	public static void setAnonymMode(QuestionTypeFlags mode, Evaluation eval) {
		anonymMode.setInt(eval, mode.getBits());
	}

	/**
	 * Always reads from Evaluation.getGlobal(), so the value is portal-wide and never per
	 * evaluation.
	 */
	public static boolean isShortlinkCatchAll() {
		return shortlinkCatchAll.getBoolean(Evaluation.getGlobal());
	}
	/**
	 * Writes to the global evaluation, the same one isShortlinkCatchAll reads from.
	 */
	public static void setShortlinkCatchAll(boolean catchAll) {
		shortlinkCatchAll.setBoolean(Evaluation.getGlobal(), catchAll);
	}

	/**
	 * Ermittelt den Text zum Anzeigen des verwendeten Proxy-Headers.
	 *
	 * @return Der Header oder {@code Keiner}.
	 */
	public static String getProxyHeader() {
		// The header is read from the global evaluation, not from any particular evaluation.
		final var eval = Evaluation.getGlobal();
		final var header = proxyHeader.readValue(eval);
		if (Stuff.isBlank(header)) {
			return "Keiner";
		}
		return header;
	}
}
