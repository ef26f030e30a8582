/*
 * Holds the settings of an online exam as static setting objects, with typed static accessors that
 * read and write them for a given Evaluation. Dates are stored as text and converted with
 * Stuff.parseDate and Stuff.formatDate, and the timing mode is stored by its database id. The
 * settings array feeds getParams, getParamList and getVisibleSettings, which drops the
 * hiddenSettings entries, so a new setting joins the group only once it is added to that array.
 * One private instance is exposed through getInstance.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class ExamSettings extends ParamGroup2 {
    /**
     * Twenty-second margin that addTolerance and subtractTolerance use to widen a time comparison
     * in either direction.
     */
    private static final Duration timeTolerance = Duration.ofSeconds(20);

    /**
     * Example: 10:00:00 becomes 10:00:20. The shift is done on an Instant and converted back with
     * Stuff.toDate, so the passed Date object is not modified.
     */
    public static Date addTolerance(Date date) {
        return Stuff.toDate(date.toInstant().plus(timeTolerance));
    }

    /**
     * Mirror of addTolerance: 10:00:00 becomes 09:59:40.
     */
    public static Date subtractTolerance(Date date) {
        return Stuff.toDate(date.toInstant().minus(timeTolerance));
    }

    /**
     * The lambda yields null in server mode and otherwise the current application user's
     * sender-address property, so the result depends on the mode the program runs in.
     */
    public static final TextSetting2 emailAddress = new TextSetting2("ko.exam.email", "Benachrichtigungs-E-Mail-Adresse", (eval, lang) -> {
        return Initializer.isServerMode() ? null : Application.getUser().getProperties().getProperty("uz.betreuer.senderaddress");
    }, evaluation -> "An diese E-Mail-Adresse werden Ergebnisse und Benachrichtigungen zur Onlineprüfung gesendet.");

    public static final TextSetting2 loginUrl = new TextSetting2("ko.exam.url", "Login-URL", null,
            "Mit diesem Link gelangen die Prüflinge zur Anmeldeseite für diese Prüfung.\n" +
                    "\n" +
                    "Vor Beginn der Prüfung führt eine Anmeldung zunächst in einen Warteraum.\nPrüflinge im Warteraum werden mit Beginn der Prüfung automatisch zum Willkommenstext weitergeleitet.\n" +
                    "Eine Anmeldung nach Beginn der Prüfung führt direkt zum Willkommenstext.");

    /**
     * The help text is built inside the lambda each time it runs, so the base URL in the example
     * and the reserved route names reflect their values at that moment.
     */
    public static final TextSetting2 shortLink = new TextSetting2("ko.exam.shortname", "Kurzlink", "",
            evaluation -> {
                return "<html><h2>Kurzlink</h2><p>Der Eintrag, den Sie hier vornehmen wird anstelle eines zufällig " +
                        "erzeugten Identifikators im Link zur Prüfung verwendet. Dieser erscheint zum Beispiel in " +
                        "den E-Mail-Einladungen an die Prüflinge. Es empfiehlt sich, hier eine Kurzbezeichnung der " +
                        "Prüfung zu verwenden. Dann endet der Link zu Ihrer Prüfung mit dieser Bezeichnung. " +
                        "So ist es für Sie oder die Prüflinge erkennbar, auf welche Prüfung sich der Link bezieht. </p>" +
                        "<p><b>Beispiel:</b><br>" +
                        "Kurzlink: meinepruefung<br>" +
                        "URL: " + PortalUrls.getBaseUrl() + "meinepruefung</p>" +
                        HtmlTags.wrapH2("Erlaubte Zeichen") +
                        "<p>Erlaubte Zeichen sind die Buchstaben a-z, sowie Ziffern 0-9.<br>" +
                        "Nicht erlaubt sind Umlaute und Sonderzeichen.</p>" +
                        "<p>Die folgenden Begriffe sind reserviert und können nicht als Kurzlink verwendet werden:</p>" +
                        HtmlTags.bulletList("Reservierte Begriffe", new ArrayList<>(PortalUrls.ROUTE_NAMES)) +
                        "</html>";
            });

    /**
     * The Config.getText defaults of this and the next three text settings are read once, when the
     * class is initialised, and each help text ends with the shared rules note.
     */
    public static final StringSetting2 waitingRoomText = new StringSetting2("ko.exam.text.wait", "Text im Warteraum", Config.getText("klops.text.wait"),
            "Dieser Text wird den Prüflingen angezeigt, wenn sie angemeldet sind und auf den Zeitpunkt des Prüfungsbeginns warten." +
                    "<br><br>" + PdfDocumentUtils.followingRulesNoteWithParagraph);

    public static final StringSetting2 startText = new StringSetting2("ko.exam.text.start", "Einleitungstext der Prüfung", Config.getText("klops.text.start"),
            "Dieser Text wird allen Prüflingen angezeigt, bevor sie die Prüfung beginnen können.<br>Auch im Warteraum ist dieser Text bereits zu sehen." +
                    "<br><br>Folgende Variablen können verwendet werden: " +
                    "<ul><li>$$check$$ - Platzhalter für ein Kästchen im Onlineportal, das Prüflinge anhaken müssen, um den Prüfungsbedingungen zuzustimmen.</li></ul><br>" +
                    PdfDocumentUtils.followingRulesNoteWithParagraph
    );

    /**
     * Per its help text, an empty value removes the review step; the variable list comes from
     * SettingSupport.buildHtml for showsummary.
     */
    public static final StringSetting2 confirmText = new StringSetting2("ko.exam.text.confirm", "Text im Bestätigungsschritt", Config.getText("klops.text.confirm"),
            "Der hier eingestellte Text wird angezeigt, sobald man am Ende des Bogens auf \"Angaben prüfen\" klickt.<br>" +
                    "Lassen Sie das Textfeld leer, wenn es den Prüfschritt gar nicht geben soll.<br>" +
                    "Statt \"Angaben prüfen\" ist dann im letzten Schritt des Prüfungsbogens gleich der Knopf \"Prüfung abgeben\"." +
                    "<br><br>Folgende Variablen können hier verwendet werden: <ul>" +
                    SettingSupport.buildHtml("showsummary") +
                    "</ul><br>" + PdfDocumentUtils.followingRulesNoteWithParagraph
    );
    @NonNls
    public static final StringSetting2 endText = new StringSetting2("ko.exam.text.end", "Abschlusstext der Prüfung", Config.getText("klops.text.end"),
            "Dieser Text wird allen Prüflingen zum Ende der Prüfung angezeigt.<br><br>Folgende Variablen können verwendet werden: <ul>" +
                    SettingSupport.buildHtml("receiptdownloadlink", "confirmationdownloadlink") +
                    "</ul><br>" + PdfDocumentUtils.followingRulesNoteWithParagraph);


    /**
     * The default text fills four placeholders in order: submission date and time, exam title, the
     * singular label from AccessToken and the pseudonym.
     */
    public static final StringSetting2 receiptText = new StringSetting2("ko.exam.receipt.text", "Einleitungstext PDF-Quittung",
            (eval, lang) -> String.format("Am %s wurden bei der Onlineprüfung \"%s\" für das %s \"%s\" folgende Antworten erfasst:",
                    Messages.getDdValueFormatted("submissiondatetime", true),
                    Messages.getDdValueFormatted("examtitle", true),
                    AccessToken.getSingularLabel(),
                    Messages.getDdValueFormatted("pseudonym", true)),
            AcceptAllFilter.INSTANCE,
            eval -> GuiFactory.buildHelpText("<p>Einleitungstext der PDF-Quittung für Prüflinge.</p>",
                    PdfDocumentUtils.paragraphRulesHelp,
                    SettingSupport.buildHtml("examtitle", "submissiondate", "submissiondatetime", "pseudonym")));

    /**
     * Starts at 0, the same value resetDefaults writes back.
     */
    public static final IntSetting evalId = new IntSetting("ko.exam.evalid", "Onlineprüfungs-ID", 0);

    /**
     * Start and end are kept as text; go through getStartDate/setStartDate and
     * getEndDate/setEndDate so formatting and parsing stay matched.
     */
    public static final TextSetting2 startDate = new TextSetting2("ko.exam.start.date", "Prüfungsbeginn", null,
            "Klicken Sie auf den \"auswählen\"-Knopf, um das Startdatum und Uhrzeit der Prüfung festzulegen.");

    public static final TextSetting2 endDate = new TextSetting2("ko.exam.end.date", "Prüfungsende", null,
            "Klicken Sie auf den \"auswählen\"-Knopf, um das Enddatum und Uhrzeit der Prüfung festzulegen.");

    /**
     * Defaults to FIXED; setTiming stores the mode's database id rather than the constant.
     */
    public static final EnumSetting2<ExamTimeMode> timing = new EnumSetting2<>("ko.exam.timing", "Zeitraum", ExamTimeMode.FIXED,
            ExamTimeMode.class);

    public static final YesNoSetting2 staggered = new YesNoSetting2("ko.exam.staggered", "gestaffelter Start", false);

    /**
     * Minutes, per its description; 0 by default.
     */
    public static final IntSetting duration = new IntSetting("ko.exam.duration", "Prüfungsdauer", 0, "Prüfungsdauer in Minuten");

    /**
     * Days after the end of the exam when data will be deleted.
     */
    public static final IntSetting deleteDays = new IntSetting("ko.exam.delete.days", "Löschfrist", 14,
            "Nach wie viel Tagen soll die Prüfung vom Server gelöscht werden (nach Prüfungsende ab Ergebnisabruf)");

    /**
     * The last date when the results where fetched.
     */
    public static final TextSetting2 fetchedDate = new TextSetting2("ko.exam.fetched.date", "Abruftermin", null,
            "Termin, zu dem die Ergebnisse vom Server abgerufen worden sind.");


    public static final YesNoSetting2 shufflePartsEnabled = new YesNoSetting2("ko.exam.shuffleparts", "Prüfungsteile Verwürfeln", false,
            "Die Prüfungsteile werden in zufälliger Reihenfolge angezeigt.");

    public static final YesNoSetting2 shufflePartContent = new YesNoSetting2("ko.exam.shufflepartcontent", "Fragen und Vignetten Verwürfeln", false,
            "Die Fragen und Vignetten innerhalb eines Prüfungsteils werden in zufälliger Reihenfolge angezeigt.");

    public static final YesNoSetting2 shuffleVigContent = new YesNoSetting2("ko.exam.shufflevigcontent", "Fragen in den Vignetten Verwürfeln", false,
            "Die Fragen innerhalb einer Vignette werden in zufälliger Reihenfolge angezeigt.");


    /**
     * The web logo and its selection are private and reach callers only through logo and the
     * settings array.
     */
    private static final DefaultLanguageParameter webLogo = new DefaultLanguageParameter("klopsWebLogo", "Web-Logo",
            "<html>Im Dialog <b>Weblogos bearbeiten</b> können Sie das Logo hochladen, das auf den Seiten der Onlineprüfung verwendet wird.</html>",
            AcceptAllFilter.INSTANCE, true, false);

    private static final EnumSetting2<FlagSetting> logoSelection = new EnumSetting2<>("klopsLogoSelection", "Portallogo", FlagSetting.DEFAULT, FlagSetting.class,
            "<html>Sie können hier für jeden <b>Teilbereich</b> festlegen, ob auf den jeweiligen Portalseiten <b>kein Logo</b>, ein <b>eigenes Logo</b> oder die <b>Koordinationsvorgabe</b> (globale Einstellung) verwendet werden soll.<br/><br/>" +
                    "Als Koordinationsvorgabe kann wiederum <b>kein Logo</b>, ein <b>eigenes Logo</b> oder das <b>Klaus-Logo</b> verwendet werden. " +
                    "Wählen Sie hierzu unter <b>Teilbereich</b> \"Koordinationsvorgabe\" aus.</html>",
            null);

    public static final TextSetting2 licensedUser = new TextSetting2("ko.exam.licensed.user", "Lizensierter Benutzer");

    public static final EnumSetting2<QuestionLabelMode> taskLabels = new EnumSetting2<>("exmQuesLab", "Beschriftung der Aufgaben", QuestionLabelMode.NO_LABELS, QuestionLabelMode.class, null);

    /**
     * Combines the web-logo parameter with the logo selection, passed in that order.
     */
    public static LogoProvider logo = new ExportModeResolver(webLogo, logoSelection);

    /**
     * Defaults to the text ALL; the help comes from the access.ip.help message with the exam as
     * its subject.
     */
    public static final TextSetting2 ipRestriction = new TextSetting2("ko.exam.restrict", "Zugang per IP-Adresse beschränken", "ALL", Messages.getString("access.ip.help", "der Prüfung"));

    /**
     * Being a GlobalBooleanSetting, setBoolean stores this on the global evaluation whatever
     * reference is passed.
     */
    public static final YesNoSetting2 detailedShortlinkError = new GlobalBooleanSetting("ko.global.detailed.shortlink.error",
            "Prüfungsdetails wenn Kurzlink vergeben", false, "<html>Wenn diese Option aktiviert ist, sieht man beim Verwenden eines Kurzlinks nicht nur, ob der Kurzlink " +
            "noch frei ist, sondern auch in welcher Prüfung er bereits verwendet wird. Um so einen Kurzlink zu nutzen, kann man ihn dort dann entfernen oder ändern.</html>");

    /**
     * Must stay below every field it lists: static fields initialise in text order, so a field
     * declared later would still be null here. Its order is the order that getParams and
     * getParamList return.
     */
    private static final Setting2[] settings = {
            loginUrl,
            shortLink,
            evalId,
            emailAddress,
            startText,
            waitingRoomText,
            confirmText,
            endText,
            webLogo,
            logoSelection,
            deleteDays,
            endDate,
            startDate,
            timing,
            staggered,
            duration,
            licensedUser,
            receiptText,
            fetchedDate,
            shufflePartsEnabled,
            shufflePartContent,
            shuffleVigContent,
            taskLabels,
            detailedShortlinkError,
            ipRestriction
    };

    /**
     * Twelve entries, all also in settings; getVisibleSettings removes them and leaves thirteen
     * visible settings.
     */
    private static final Setting2[] hiddenSettings = new Setting2[]{
            evalId,
            loginUrl,
            shortLink,
            fetchedDate,
            startDate,
            endDate,
            deleteDays,
            timing,
            staggered,
            duration,
            detailedShortlinkError,
            ipRestriction};

    /**
     * Declared after both arrays, so they are already filled when the instance is created.
     */
    private static final ExamSettings instance = new ExamSettings();

    private ExamSettings() {
    }

    public static ExamSettings getInstance() {
        return instance;
    }

    /**
     * Runs the distribution-type check first, then clears only the id, the login URL and both
     * dates; the casts select the String overload of writeValue. All other settings keep their
     * values.
     */
    public static void resetDefaults(Evaluation evaluation) {
        Initializer.requireDistributionTypeAny(SurveyType2.KLAUS);
        evalId.setInt(evaluation, 0);
        loginUrl.writeValue(evaluation, (String) null);
        startDate.writeValue(evaluation, (String) null);
        endDate.writeValue(evaluation, (String) null);
    }

    /**
     * False when no start date is stored. The comparison is strict, so a start equal to the
     * current millisecond does not yet count as started.
     */
    public static boolean isExamStarted(Evaluation evaluation) {
        Initializer.requireDistributionTypeAny(SurveyType2.KLAUS);
        Date s = getStartDate(evaluation);
        return s != null && s.before(new Date());
    }

    /**
     * Same rule as isExamStarted, applied to the end date.
     */
    public static boolean isExamEnded(Evaluation evaluation) {
        Initializer.requireDistributionTypeAny(SurveyType2.KLAUS);
        Date s = getEndDate(evaluation);
        return s != null && s.before(new Date());
    }

    /**
     * True when the selected label mode reports isNumbered.
     */
    public static boolean isLabelsVisible(Evaluation evaluation) {
        return taskLabels.getEnum(evaluation).isNumbered();
    }

    /**
     * Returns the label mode's hasPoints result, not the negation of isLabelsVisible.
     */
    public static boolean isLabelsHidden(Evaluation evaluation) {
        return taskLabels.getEnum(evaluation).hasPoints();
    }

    @Override
    public Setting2[] getParams() {
        return settings;
    }

    /**
     * All settings of the exam, as a list; see {@link #getParams()}.
     */
    public List<Setting2> getParamList() {
        // List.of gives an unmodifiable list, so callers cannot add or remove entries.
        return List.of(settings);
    }

        public List<Setting2> getVisibleSettings() {
        // StreamEx without drops every element equal to one in hiddenSettings and keeps the order
        // of settings.
        return StreamEx.of(settings).without(hiddenSettings).toList();
    }

    @Override
    public String getDescription() {
        return "Onlineprüfung";
    }

    @Override
    public String shortTitle() {
        return "Onlineprüfung";
    }

    public static String getNotificationEmail(Evaluation evaluation) {
        return emailAddress.getValue(evaluation);
    }

    public static void setNotificationEmail(String mail, Evaluation evaluation) {
        emailAddress.setValue(evaluation, mail);
    }

    public static ExamTimeMode getTiming(Evaluation evaluation) {
        // The setting holds the database id of the mode, which getValue resolves to the constant.
        return timing.getValue(evaluation);
    }

    public static boolean isFixedTiming(Evaluation evaluation) {
        // Enum constants, so an identity comparison is enough.
        return getTiming(evaluation) == ExamTimeMode.FIXED;
    }

    public static void setTiming(ExamTimeMode mode, Evaluation evaluation) {
        timing.setValue(evaluation, mode.getDbId());
    }

    public static boolean isStaggered(Evaluation evaluation) {
        return staggered.getBoolean(evaluation);
    }

    public static void setStaggered(boolean staggered, Evaluation evaluation) {
        // Class-qualified because the parameter shadows the static field of the same name.
        ExamSettings.staggered.setBoolean(evaluation, staggered);
    }

    @Nullable
    public static Date getStartDate(Evaluation evaluation) {
        // Nullable, so callers such as isExamStarted check for null before comparing.
        return Stuff.parseDate(startDate.getValue(evaluation));
    }

    public static void setStartDate(Date date, Evaluation evaluation) {
        // The text comes from Stuff.formatDate, which getStartDate reverses with Stuff.parseDate.
        startDate.setValue(evaluation, Stuff.formatDate(date));
    }

    public static void setDuration(int duration, Evaluation evaluation) {
        // Class-qualified because the parameter shadows the static field.
        ExamSettings.duration.setInt(evaluation, duration);
    }

    public static int getDuration(Evaluation evaluation) {
        return duration.getInt(evaluation);
    }

    @Nullable
    public static Date getEndDate(Evaluation evaluation) {
        return Stuff.parseDate(endDate.getValue(evaluation));
    }

    public static void setEndDate(Date date, Evaluation evaluation) {
        endDate.setValue(evaluation, Stuff.formatDate(date));
    }

    public static int getDeleteDays(Evaluation evaluation) {
        return deleteDays.getInt(evaluation);
    }

    public static void setDeleteDays(int days, Evaluation evaluation) {
        deleteDays.setInt(evaluation, days);
    }

    public static void updateFetchedDate(Evaluation evaluation) {
        // Stamps the current time, overwriting the date of any earlier fetch.
        fetchedDate.setValue(evaluation, Stuff.formatDate(new Date()));
    }

    public static Date getFetchedDate(Evaluation evaluation) {
        return Stuff.parseDate(fetchedDate.getValue(evaluation));
    }
}
