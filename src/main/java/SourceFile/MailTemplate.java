/*
 * Maps named mail templates to rows of the mailtemplate table, and holds the built-in default
 * subjects and bodies as static MailSettingConfig definitions. Instances come from a keyed cache
 * through forName. They fill themselves lazily through load() on the first getter or setter,
 * record edits by switching loadState to MODIFIED, and are written back only when isClosed runs
 * its UPDATE against the name kept in previousName. create, delete, exists and listForEvaluation
 * query the table directly, each first passing the evaluation through resolveEvaluation. Static
 * helpers choose which default definitions apply for the running mode and the participant type,
 * and createDefaults and updateDefaults seed or prune the stored copies from those lists.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static SourceFile.SettingSupport.firstNameVar;
import static SourceFile.SettingSupport.lastNameVar;
import static SourceFile.SettingSupport.salutationVar;
import static SourceFile.SettingSupport.projectOrEvaluation;
import static SourceFile.SettingSupport.projectOrEvaluationLabel;
import static SourceFile.Messages.compareCollated;
import static SourceFile.Messages.equalsCollated;
import static SourceFile.Messages.getDdValueFormatted;

/** Points to a mail template in the database. add/remove shall be done using create/delete */
public class MailTemplate implements Deletable, Named<MailTemplate>, Switchable, KeyedEntity<MailTemplateKey>, Comparable
{
    private final static Logger LOG = Logger.getLogger(MailTemplate.class.getName());
    /**
     * Taken from Initializer once, when the class is initialised; every query in this class goes
     * through this one shared instance.
     */
    private static Database database = Initializer.getDbmsConfig();

    /**
     * Placeholder instance with an empty body. The static block below fills it and marks it
     * LOADED, so load() never reaches the table or the SEVERE branch for it, although it has no
     * key.
     */
    public static MailTemplate EMPTY = new MailTemplate();

    /**
     * Every default definition is built once during class initialisation. Values inserted through
     * getDdValueFormatted or resolveVariable are therefore fixed strings computed at that moment,
     * not per mail. The copy code reads getName() as the stored name, description as the subject
     * and key as the body.
     */
    public static MailSettingConfig teacherPreviewAvailable = new MailSettingConfig(
            "An Lehrende: Voransicht der Fragebögen online verfügbar",
            "Voransicht der Fragebögen online verfügbar",
            "Sehr geehrte Lehrende, sehr geehrter Lehrender\n" +
                    "die Evaluation der Lehrveranstaltungen steht bevor.\n" +
                    "Die Voransicht der Fragebögen ist nun im Evaluationsportal verfügbar.\n" +
                    "Nutzen Sie die Gelegenheit, die Daten und Fragen zu Ihren Veranstaltungen zu prüfen und geben Sie uns per E-Mail Rückmeldung.\n" +
                    "Ihr Evaluationsteam",
            null);

    public static MailSettingConfig teacherEvaluationStarted = new MailSettingConfig(
            "An Lehrende: Die Online-Evaluation hat begonnen",
            "Die Online-Evaluation hat begonnen",
            "Sehr geehrte Lehrende, sehr geehrter Lehrender\n" +
            "die Evaluation der Lehrveranstaltungen hat begonnen.\n" +
            "Die Fragebögen sind nun im Evaluationsportal verfügbar.\n" +
            "Machen Sie bitte in Ihren Veranstaltungen Werbung für die Teilnahme an der Evaluation.\n" +
            "Ihr Evaluationsteam",
            null);

    public static MailSettingConfig teacherQuestionnaireMail = new MailSettingConfig(
            "An Lehrende: Ihr Fragebogen zur Evaluation",
            "Ihr Fragebogen zur Evaluation",
            "Sehr geehrte Lehrende, sehr geehrter Lehrender\n" +
            "im Anhang finden Sie den Fragebogen zu Ihrer Veranstaltung.\n" +
            "Drucken Sie den Bogen aus und fertigen Sie Kopien für die Teilnehmenden an.\n" +
            "Bitte geben Sie die ausgefüllten Fragebögen bis zum XX.XX.2019 im Evaluationsbüro ab.\n" +
            "Sie erhalten innerhalb von fünf Tagen die Auswertung per E-Mail zugestellt.\n" +
            "Ihr Evaluationsteam",
            null);

    /**
     * Unlike the other teacher subjects, this subject embeds the formatted veranstaltung variable,
     * so each mail's subject names the course.
     */
    public static MailSettingConfig teacherTokens = new MailSettingConfig(
            "An Lehrende: Tokens für Ihre Veranstaltung",
            "Tokens für die Evaluation Ihrer Veranstaltung " + getDdValueFormatted("veranstaltung", true),
            "Sehr geehrte Lehrende, sehr geehrter Lehrender\n" +
            "im Anhang finden Sie die Tokens zu Ihrer Veranstaltung als Coupons.\n" +
            "Drucken Sie den Bogen aus und schneiden Sie die Coupons für die Teilnehmenden aus.\n" +
            "Die Teilnehmenden bewerten Ihre Veranstaltung online.\n" +
            "Ihr Evaluationsteam",
            null);

    public static MailSettingConfig teacherTokensMulti = new MailSettingConfig(
            "An Lehrende: Tokens für mehrere Veranstaltungen",
            "Tokens für die Evaluation Ihrer Veranstaltungen",
            "Sehr geehrte Lehrende, sehr geehrter Lehrender\n" +
            "im Anhang finden Sie die Tokens zu Ihren Veranstaltungen als Coupons.\n" +
            "Drucken Sie die Bögen aus und schneiden Sie die Coupons für die Teilnehmenden aus.\n" +
            "Die Teilnehmenden bewerten Ihre Veranstaltung online.\n" +
            "Ihr Evaluationsteam",
            null);

    /**
     * The token and its link come from resolveVariable, which is the same call as
     * getDdValueFormatted with true, just shorter.
     */
    public static MailSettingConfig participantEvaluationStarted = new MailSettingConfig(
            "An Teilnehmende: Die Evaluation hat begonnen (inkl. Token)",
            "Die Lehrevaluation hat begonnen",
            "Hallo,\n\n" +
            "die Evaluation der Lehrveranstaltungen hat begonnen.\n" +
            "Die Fragebögen sind nun im Evaluationsportal verfügbar.\n\n" +
            "Das folgende Token ist ein Einmalkennwort, das Sie berechtigt, an der Evaluation teilzunehmen.\n" +
            "Nutzen Sie die Gelegenheit, Ihren Lehrenden Rückmeldung zu geben und die Qualität der Lehre zu verbessern.\n" +
                    "Ihr Token lautet: " + resolveVariable("token") + ".\n\n" +
            "Über folgenden Link gelangen Sie direkt zu den Fragebögen:\n" +
                    resolveVariable("tokenlink") + "\n\n" +
            "Ihr Evaluationsteam",
            null);

    /**
     * The token and link here are the course-wide variables rather than the per-participant token
     * used in participantEvaluationStarted.
     */
    public static MailSettingConfig participantUniversalToken = new MailSettingConfig(
            "An Teilnehmende: Die Evaluation hat begonnen (inkl. Veranstaltungsuniversaltoken)",
            "Die Lehrevaluation hat begonnen",
            "Hallo,\n\n" +
            "die Evaluation der Lehrveranstaltungen hat begonnen.\n" +
            "Die Fragebögen sind nun im Evaluationsportal verfügbar.\n\n" +
            "Das folgende Token ist ein Kennwort, das Sie berechtigt, an der Evaluation teilzunehmen.\n" +
            "Nutzen Sie die Gelegenheit, Ihren Lehrenden Rückmeldung zu geben und die Qualität der Lehre zu verbessern.\n" +
                    "Das Token lautet: " + getDdValueFormatted("veranstaltungsuniversaltoken", true) + ".\n\n" +
                    "Über folgenden Link gelangen Sie direkt zu den Fragebögen: \n" +
                    getDdValueFormatted("veranstaltungsuniversaltokenlink", true) +
                    "\n\n" +
            "Ihr Evaluationsteam",
            null);

    /**
     * The body mixes a literal $$veranstaltung$$ placeholder with values produced by
     * getDdValueFormatted, so both forms appear in one stored text.
     */
    public static MailSettingConfig teacherUniversalToken = new MailSettingConfig(
        "An Lehrende: Universaltoken für Ihre Veranstaltung",
        "Die Lehrevaluation hat begonnen",
        "Sehr geehrte Lehrende, sehr geehrter Lehrender\n"
        + "die Evaluation der Lehrveranstaltungen hat begonnen.\n"
        + "Die Fragebögen sind nun im Evaluationsportal verfügbar.\n\n"
        + "Das folgende Token ist ein Kennwort, das alle Teilnehmenden "
        + "Ihrer Veranstaltung \"$$veranstaltung$$\" berechtigt, an "
        + "der Evaluation für diese Veranstaltung teilzunehmen.\n\n"
        + "Das Token lautet: " + getDdValueFormatted("veranstaltungsuniversaltoken", true) + ".\n\n"
        + "Über folgenden Link gelangen die Teilnehmenden direkt zum Fragebogen:\n"
        + getDdValueFormatted("veranstaltungsuniversaltokenlink", true)
        + "\n\nMit folgendem Abschlusstoken beenden Sie die Evaluation dieser Veranstaltung: "
        + getDdValueFormatted("veranstaltungsabschlusstoken", true)
        + ".\n\n"
        + "Ihr Evaluationsteam", null);

    /**
     * The body is "Zur Erinnerung:" followed by the whole body of participantEvaluationStarted,
     * read from its key field. This only yields that text because participantEvaluationStarted is
     * declared, and so initialised, earlier in the class.
     */
    public static MailSettingConfig participantReminder = new MailSettingConfig(
            "An Teilnehmende: Erinnerung an die Evaluation (inkl. Token)",
            "Erinnerung an die Lehrevaluation",
            "Zur Erinnerung:\n\n" + participantEvaluationStarted.key,
            null);

    public static MailSettingConfig teacherResultsAvailable = new MailSettingConfig(
            "An Lehrende: Die Ergebnisse der Evaluation sind verfügbar",
            "Die Ergebnisse der Evaluation sind verfügbar",
            "Sehr geehrte Lehrende, sehr geehrter Lehrender\n" +
            "die Evaluation der Lehrveranstaltungen ist abgeschlossen.\n" +
            "Ihre persönliche Auswertung liegt dieser E-Mail als Anhang bei.\n" +
            "Ihr Evaluationsteam",
            null);

    public static MailSettingConfig teacherInteractiveResult = new MailSettingConfig(
            "An Lehrende: Ihr interaktives Ergebnis",
            "Ihr interaktives Ergebnis der Lehrevaluation",
            "Sehr geehrte Lehrende, sehr geehrter Lehrender\n" +
            "die Evaluation der Lehrveranstaltungen ist abgeschlossen.\n" +
            "Ihr persönliches Ergebnis liegt in Form einer Destille-Datei dieser E-Mail als Anhang bei.\n" +
            "Sie benötigen zur Einsicht der Ergebnisses das Programm Daten-Destille, das Sie unter folgender URL laden können:\n" +
            "http://www.viewer-download.example\n" +
            "Ihr Evaluationsteam",
            null);

    public static MailSettingConfig participantResultsOnline = new MailSettingConfig(
            "An Teilnehmende: Die Ergebnisse sind online abrufbar",
            "Die Ergebnisse der Lehrevaluation sind online abrufbar",
            "Hallo,\n" +
            "die Evaluation der Lehrveranstaltungen ist abgeschlossen.\n" +
            "Die Ergebnisse liegen im Evaluationsportal zur Einsicht für Sie bereit.\n" +
            "Ihr Evaluationsteam",
            null);

    /**
     * The subject uses the literal $$projekt$$ form, while the body uses
     * getDdValueFormatted("project", true) for the same project name.
     */
    public static MailSettingConfig anonymousInvitation = new MailSettingConfig(
            "An anonyme Befragte Zugangsdaten senden",
            "Die Befragung $$projekt$$ ist online, Sie können jetzt teilnehmen.",
            "Sehr geehrte Teilnehmerin, sehr geehrter Teilnehmer,\n" +
             "\n" +
             "ab sofort ist die Befragung " + getDdValueFormatted("project", true) + " online. " +
                    "Sie können jetzt teilnehmen.\n" +
             "Benutzen Sie folgenden Link, um direkt zum Fragebogen zu gelangen: \n" +
                    getDdValueFormatted("qptokenlink", true) + "\n" +
                    "\n" +
             "Vielen Dank im Voraus für Ihre Rückmeldung.",
            null);

    public static MailSettingConfig anonymousReminder = new MailSettingConfig(
            "Anonyme Befragte an die Teilnahme erinnern",
            getDdValueFormatted("project", true) + ": noch können Sie teilnehmen.",
            "Sehr geehrte Teilnehmerin, sehr geehrter Teilnehmer,\n" +
             "\n" +
             "noch können Sie an der Befragung " + getDdValueFormatted("project", true) + " teilnehmen. " +
             "Bisher haben wir von Ihnen noch keine Rückmeldung erhalten.\n" +
             "Benutzen Sie folgenden Link, um direkt zum Fragebogen zu gelangen: \n" +
             getDdValueFormatted("qptokenlink", true) + "\n" +
             "\n" +
             "Vielen Dank im Voraus für Ihre Rückmeldung.",
            null);

    /**
     * Greets with the formatted salutation and last-name variables. getEvaluationTemplates chooses
     * this variant only when the evaluation has a SALUTATION field.
     */
    public static MailSettingConfig knownInvitation = new MailSettingConfig(
            "An bekannte Befragte Zugangsdaten senden",
            "$$projekt$$ ist online, Sie können jetzt teilnehmen.",
            getDdValueFormatted(salutationVar, true) + " " + getDdValueFormatted(lastNameVar, true) + ",\n" +
             "\n" +
             "ab sofort ist " + getDdValueFormatted("project", true) + " online. " +
                    "Sie können an der Befragung jetzt teilnehmen.\n" +
             "Benutzen Sie folgenden Link, um direkt zum Fragebogen zu gelangen:\n" +
                    getDdValueFormatted("pseudonymurl", true) + "\n" +
                    "\n" +
             "Vielen Dank im Voraus für Ihre Rückmeldung.",
            null);

    /**
     * Counterpart of knownInvitation for evaluations without a SALUTATION field; it greets by
     * first and last name instead.
     */
    public static MailSettingConfig knownInvitationNoSalutation = new MailSettingConfig(
            "An bekannte Befragte Zugangsdaten senden (ohne Anrede)",
            getDdValueFormatted("project", true) + " ist online, Sie können jetzt teilnehmen.",
            "Hallo " + getDdValueFormatted(firstNameVar, true) + " " + getDdValueFormatted(lastNameVar, true) + ",\n" +
             "\n" +
             "ab sofort ist " + getDdValueFormatted("project", true) + " online. " +
                    "Sie können an der Befragung jetzt teilnehmen.\n" +
             "Benutzen Sie folgenden Link, um direkt zum Fragebogen zu gelangen:\n" +
                    getDdValueFormatted("pseudonymurl", true) + "\n" +
                    "\n" +
             "Vielen Dank im Voraus für Ihre Rückmeldung.",
            null);

    public static MailSettingConfig knownReminder = new MailSettingConfig(
            "Bekannte Befragte an die Teilnahme erinnern",
            getDdValueFormatted("project", true) + ": noch können Sie teilnehmen.",
            getDdValueFormatted(salutationVar, true) + " " + getDdValueFormatted(lastNameVar, true) + ",\n" +
             "\n" +
             "noch können Sie an der Befragung " + getDdValueFormatted("project", true) + " teilnehmen. " +
            "Bisher haben wir von Ihnen noch keine Rückmeldung erhalten.\n" +
            "Benutzen Sie folgenden Link, um direkt zum Fragebogen zu gelangen:\n" +
            getDdValueFormatted("pseudonymurl", true) + "\n" +
            "\n" +
            "Vielen Dank im Voraus für Ihre Rückmeldung.",
            null);

    public static MailSettingConfig knownReminderNoSalutation = new MailSettingConfig(
            "Bekannte Befragte an die Teilnahme erinnern (ohne Anrede)",
            getDdValueFormatted("project", true) + ": noch können Sie teilnehmen.",
            "Hallo " + getDdValueFormatted(firstNameVar, true) + " " + getDdValueFormatted(lastNameVar, true) + ",\n" +
             "\n" +
            "noch können Sie an der Befragung " + getDdValueFormatted("project", true) + " teilnehmen. " +
            "Bisher haben wir von Ihnen noch keine Rückmeldung erhalten.\n" +
            "Benutzen Sie folgenden Link, um direkt zum Fragebogen zu gelangen:\n" +
            getDdValueFormatted("pseudonymurl", true) + "\n" +
            "\n" +
            "Vielen Dank im Voraus für Ihre Rückmeldung.",
            null);

    public static MailSettingConfig overallReport = new MailSettingConfig(
        "Gesamtauswertung der Befragung versenden",
        "Ihre Gesamtauswertung der Befragung $$projekt$$",
        "Hallo,\n"
        + "\n"
        + "die aktuelle Gesamtauswertung der Befragung $$projekt$$ finden "
        + "Sie anbei.\n\nIhr Befragungsteam",
        null);

    public static MailSettingConfig dataDestilleFile = new MailSettingConfig(
        "Daten-Destille-Datei versenden",
        "Daten-Destille-Datei für die Befragung $$projekt$$",
        "Hallo,\n"
        + "\n"
        + "die aktuelle Daten-Destille-Datei der Befragung $$projekt$$ finden "
        + "Sie anbei.\nWenn Sie die Daten-Destille noch nicht auf Ihrem "
        + "Computer installiert haben, k\u00f6nnen Sie ein Installationsprogramm "
        + "kostenfrei unter www.viewer-download.example laden.\n\nIhr Befragungsteam",
        null);

    /**
     * The wave variants are chosen by getEvaluationTemplates when the survey type is not
     * group-based; detailReportCategory and rawExportCategory cover the other case.
     */
    public static MailSettingConfig detailReportWave = new MailSettingConfig(
        "Detailauswertung der Befragung versenden (Welle)",
        "Ihre Detailauswertung der Befragung " + resolveVariable("project") + " , Welle " + resolveVariable("survey"),
        "Hallo,\n"
        + "\n"
        + "die aktuelle Detailauswertung der Befragung "
        + resolveVariable("project") + " , Welle " + resolveVariable("survey") + " finden "
        + "Sie anbei.\n\nIhr Befragungsteam",
        null);

    public static MailSettingConfig detailReportCategory
        = new MailSettingConfig(
            "Detailauswertung der Befragung versenden (Kategorie)",
            "Ihre Detailauswertung der Befragung " + resolveVariable("project") + " , Kategorie " + resolveVariable("category"),
            "Hallo,\n"
            + "\n"
            + "die aktuelle Detailauswertung der Befragung "
            + resolveVariable("project") + " , Kategorie " + resolveVariable("category") + " finden "
            + "Sie anbei.\n\nIhr Befragungsteam",
            null);

    public static MailSettingConfig rawExportWave = new MailSettingConfig(
            "Rohdatenexport der Befragung versenden (Welle)",
            "Ihr Rohdatenexport der Befragung " + resolveVariable("project") + " , Welle " + resolveVariable("survey"),
            "Hallo,\n"
            + "\n"
            + "den aktuellen Rohdatenexport der Befragung "
            + resolveVariable("project") + " , Welle " + resolveVariable("survey") + " finden "
            + "Sie anbei.\n\nIhr Befragungsteam",
            null);

    public static MailSettingConfig rawExportCategory = new MailSettingConfig(
            "Rohdatenexport der Befragung versenden (Kategorie)",
            "Ihr Rohdatenexport der Befragung " + resolveVariable("project") + " , Kategorie " + resolveVariable("category"),
            "Hallo,\n"
            + "\n"
            + "den aktuellen Rohdatenexport der Befragung "
            + resolveVariable("project") + " , Kategorie " + resolveVariable("category") + " finden "
            + "Sie anbei.\n\nIhr Befragungsteam",
            null);

    /**
     * String.format only treats the literal patterns as format strings. The resolved variable
     * values are passed as arguments, so a % inside them is copied as it stands.
     */
    public static MailSettingConfig responseReport = new MailSettingConfig(
        "Aufgaben: Rücklaufbericht",
        "Rücklaufbericht",
        "Evaluation: " + resolveVariable("evaluation") + "\n"
        + String.format("Gesamtrücklauf: %s (%s von %s)\n",
            resolveVariable("ruecklauf"), resolveVariable("ruecklaufbewertungen"), resolveVariable("ruecklauftns"))
        + String.format("neue Bewertungen seit %s: %s\n\n",
            resolveVariable("letzterzeitpunkt"), resolveVariable("ruecklaufhinzugekommen"))
        + resolveVariable("veranstaltungsliste"),
        null);

    /**
     * Listed for every evaluation by getEvaluationTemplates, whatever the participant type.
     */
    public static MailSettingConfig responseReportWaves = new MailSettingConfig(
            "Aufgaben: Rücklaufbericht (Wellen/Kategorien)",
            "Rücklaufbericht",
            "Hallo,\n\n" +
                    "hier ist der aktuelle Rücklauf im Projekt " + resolveVariable("project") + ".\n\n" +
                    resolveVariable("projektruecklauf") + "\n\n" +
                    resolveVariable("ruecklaufeinzeln") + "\n\n" +
                    "Ihr Befragungsteam",
            null);

    public static MailSettingConfig archiveNotice = new MailSettingConfig(
            "Aufgaben: Archivierungshinweis",
            "Archivierungshinweis",
            "Bei folgenden nicht-archivierten Evaluationen ist das Enddatum um mindestens " +
                    resolveVariable("monateEval") + " Monate überschritten:\n\n" + resolveVariable("expiredevals"),
        null);

    public static MailSettingConfig activeJobsNotice = new MailSettingConfig(
            "Aufgaben: Hinweis zu aktiven Aufgaben",
            "Aufgabenhinweis",
            "Bei folgender abgelaufenen Evaluation gibt es noch aktive Aufgaben:\n\n" +
                    resolveVariable("evaluation") + "\n\n" +
                    resolveVariable("activejobs"),
        null);

    public static MailSettingConfig updateNotice = new MailSettingConfig(
            "Aufgaben: Auf Update prüfen",
            "Ein Update liegt vor",
            "Ein neues Update liegt vor, Version: $$version$$.\n\n"
                    + "Änderungsverzeichnis:\n$$changelog$$\n\n"
                    + "Es wurde im Zielordner abgelegt und kann nun "
                    + "ausgerollt werden. Loggen Sie sich dazu als "
                    + "Koordination ein und geben Sie das Update frei.",
            null);

    public static MailSettingConfig inactiveAccountsNotice = new MailSettingConfig(
            "Aufgaben: Inaktive Konten melden",
            "Benachrichtigung über inaktive Konten",
            "Die folgenden Konten waren seit mehr als " + resolveVariable("monateUser") + " Monaten nicht mehr angemeldet:\n\n" +
                    resolveVariable("kontomitlogin") + "\n\n" +
                    "Die folgenden LDAP-Konten sind im LDAP nicht mehr vorhanden:\n\n" +
                    resolveVariable("kontonameldap"),
            null);

    /**
     * The label and the variable name are taken from SettingSupport when the class initialises, so
     * this body reflects whatever those calls returned at that moment.
     */
    public static MailSettingConfig problematicJobsNotice = new MailSettingConfig(
            "Aufgaben: Problematische Aufgaben melden",
            "Benachrichtigung über problematische Aufgaben",
            "Folgende Aufgaben wurden als problematisch eingestuft und deaktiviert, weil sie dreimal nacheinander Fehler in der Ausführung hatten:\n\n"
                    + "Teilbereich: " + resolveVariable("teilbereich") + "\n\n" +
                    projectOrEvaluationLabel() + ": " + resolveVariable(projectOrEvaluation()) + "\n\n" +
                    "Problematische Aufgaben:\n"
                    + resolveVariable("problemaufgaben"),
            null);

    public static MailSettingConfig underEvaluatedNotice = new MailSettingConfig(
            "Aufgaben: Unterevaluierte Lehrende",
            "Die Ergebnisse der Veranstaltung liegen nicht vor.",
            "Sehr geehrte Lehrende, sehr geehrter Lehrender,\n\n" +
                    "Zu Ihrer Veranstaltung \"" + resolveVariable("veranstaltung") + "\" " +
                    "erhalten Sie keine Auswertung per E-Mail.\n" +
                    "Grund: Es wurden zu wenig Fragebögen eingesandt.\n\n" +
                    "Ihr Evaluationsteam",
            null
    );

    public static MailSettingConfig deletedExamNotice = new MailSettingConfig(
            "Aufgaben: Abgerufene Prüfungen löschen",
            "Löschbenachrichtigung",
            "Die folgende Prüfung hat die Löschfrist erreicht und wurde vom Server gelöscht:\n\n" + resolveVariable("examtitle") + "\n\nDie Daten sind zuvor in eine Klaus-Datei auf Ihren Rechner übertragen worden und sind dort natürlich weiterhin gespeichert. ",
            null
    );

    /**
     * Combines the literal $$erinnerungtage$$ placeholder with resolved examtitle and resttage
     * values; the exam templates appear in getAvailable only in the third mode branch.
     */
    public static MailSettingConfig examDeletionReminder = new MailSettingConfig(
            "Aufgaben: Erinnerung an Prüfende",
            "Löscherinnerung",
            "Die folgende Prüfung wird in weniger als $$erinnerungtage$$ Tagen vom Server gelöscht:\n\n"
                    + resolveVariable("examtitle") + "\tVerbleibende Tage: " + resolveVariable("resttage")
            + "\n\nSie erhalten diese Nachricht, da die Prüfung beendet ist und Sie die Ergebnisse vom Server bereits abgerufen haben.\n"
            + "Sie können nun in Klaus die derzeit noch auf dem Server zwischengespeicherten Daten löschen.\n"
            + "Das machen Sie im Datei-Menü, \"Online-Prüfung zurücksetzen\". Wählen Sie dort \"Online-Prüfung komplett vom Server löschen.\"\n"
            + "Dann erhalten Sie keine weitere E-Mail-Erinnerung mehr zu dieser Prüfung.",
            null);

    /**
     * Static, so the field initialisers above may call it even though it is declared after them.
     * It always asks for the formatted form by passing true.
     */
    private static String resolveVariable(@NotNull String name)
    {
        return getDdValueFormatted(name, true);
    }

    public static MailSettingConfig examDeletionOverview = new MailSettingConfig(
            "Aufgaben: Überblick für Verantwortliche",
            "Überblick über demnächst zu löschende Prüfungen",
            "Die folgenden Prüfungen werden in den nächsten " + resolveVariable("vorschautage") + " Tagen vom Server gelöscht:\n\n"
                    + resolveVariable("pruefungenmitloeschdatum"),
        null);

    /**
     * Starts with empty subject and body and the explicit NORMAL type, so stored copies are not
     * PREDEFINED and pass that part of isEditable.
     */
    public static MailSettingConfig customTemplateOne = new MailSettingConfig("Veränderbare Vorlage #1", "", "", null,
        TemplateType.NORMAL);

    public static MailSettingConfig customTemplateTwo = new MailSettingConfig("Veränderbare Vorlage #2", "", "", null, TemplateType.NORMAL);
    public static MailSettingConfig customTemplateThree = new MailSettingConfig("Veränderbare Vorlage #3", "", "", null,
        TemplateType.NORMAL);

    /** predefined templates */
    private static List<MailSettingConfig> predefinedTemplates =
            Arrays.asList(teacherEvaluationStarted, participantEvaluationStarted, participantResultsOnline, participantReminder, teacherUniversalToken, participantUniversalToken, teacherPreviewAvailable);

    /** name and target must be defined */
    final MailSettingConfig template = new MailSettingConfig();
    /**
     * Name under which the row is currently stored. load and create set it, and isClosed uses it
     * in its WHERE clause, so a rename made through setName still finds the old row.
     */
    private String previousName;

    /** store backing the entity cache */
    static private KeyedStore<MailTemplateKey, MailTemplate> store = new MailSettingLinkFactory();
    /** the entity cache */
    static private KeyedEntityStore<MailTemplateKey, MailTemplate> cache = CacheFactory.create(store);

    /**
     * Lifecycle flag: NOT_LOADED until load finds the row or create fills the instance, LOADED
     * after that, MODIFIED once a setter changes a value; close resets it to NOT_LOADED.
     */
    LoadState loadState = LoadState.NOT_LOADED;

    /**
     * Runs after every static field above has been initialised, including the cache, so EMPTY is
     * built first and only then given its empty body, name and type.
     */
    static
    {
        EMPTY.template.key = "";
        EMPTY.template.setName("Leer");
        EMPTY.template.setType(TemplateType.NORMAL);
        // Marking EMPTY loaded keeps load() from trying to query with a null binding.
        EMPTY.loadState = LoadState.LOADED;
    }

    /**
     * Goes through the entity cache and does not consult the table here. Whether a row exists is
     * only learned when load runs on the returned instance.
     */
    public static MailTemplate forName(String name, Evaluation evaluation)
    {
        return cache.find(new MailTemplateKey(name, evaluation));
    }

    public static MailTemplate create(String name, String subject, String body, Evaluation evaluation, TemplateType type) throws DuplicateKeyException
    {
        // Resolving first makes the duplicate check, the insert and later forName lookups all use
        // the same evaluation.
        evaluation = resolveEvaluation(evaluation);
        MailTemplate template = forName(name, evaluation);
        // If the row exists, load leaves binding in place and the comparison below matches. If no
        // row exists, load clears binding, the comparison fails and the insert goes ahead.
        template.load();
        // template already exists ?
        if (new MailTemplateKey(name, evaluation).equals(template.template.binding))
        {
            // The message includes the evaluation's toString so the conflicting scope is visible.
            throw new DuplicateKeyException("Mailtemplate " + name + " (" + evaluation + ")");
        }
        // The cached instance is filled as load() fills it (type and the stored name that isClosed
        // addresses included) and marked LOADED before the INSERT runs, so later getters do not
        // query the row again.
        template.template.description = subject;
        template.template.key = body;
        template.template.binding = new MailTemplateKey(name, evaluation);
        template.template.setType(type);
        template.previousName = name;
        template.loadState = LoadState.LOADED;

        try (AbstractQuery statement = database.prepareQuery(
                "INSERT INTO mailtemplate (name, subject, content, evalid, type) VALUES (?,?,?,?,?)"))
        {
            statement.setString(1, name);
            statement.setString(2, subject);
            statement.setString(3, body);
            // evalid is the database id of the resolved evaluation. The type is stored as its
            // numeric code, which load turns back with TemplateType.fromCode.
            statement.setIntParam(4, evaluation.getDbId());
            statement.setIntParam(5, type.getCode());
            statement.executeUpdate();
        }
        // The returned object is the cached instance, so later forName calls for the same name and
        // evaluation get this already-filled object.
        return template;
    }

    public static boolean exists(String name, Evaluation evaluation)
    {
        // The same resolution as in create, so a name created for one evaluation is found from any
        // evaluation that resolves to the same target.
        evaluation = resolveEvaluation(evaluation);
        try (AbstractQuery statement = database.prepareQuery(
                "SELECT name FROM mailtemplate WHERE name=? AND evalid=?"))
        {
            statement.setString(1, name);
            statement.setIntParam(2, evaluation.getDbId());
            ResultSetWrapper resultSet = statement.executeQuery();
            // True as soon as one row matches. The table is asked directly, so an unsaved rename
            // on a cached instance is not seen under its new name.
            return resultSet.next();
        }
    }

    public MailTemplateKey getTemplateKey()
    {
        // Reads binding without loading. It is null after load found no row or after delete.
        return template.binding;
    }

    @Override
    public void close()
    {
        // The next getter or setter reloads from the table, overwriting any unsaved edits held in
        // template with the stored values.
        loadState = LoadState.NOT_LOADED;
    }

    protected void load()
    {
        // Skips both LOADED and MODIFIED, so pending edits are never overwritten by a reload.
        if (isSwitchedOn())
        {
            return;
        }

        // binding is null after delete or after an earlier load found no row. Getters then return
        // whatever the fields still hold.
        if (template.binding == null)
        {
            LOG.log(Level.SEVERE, "attempt to reload null");
            return;
        }

        try (AbstractQuery statement = database.prepareQuery(
                "SELECT content, subject, type FROM mailtemplate WHERE name=? AND evalid=?"))
        {
            statement.setString(1, template.getName());
            statement.setIntParam(2, template.getTarget().getId());
            ResultSetWrapper resultSet = statement.executeQuery();

            // With no matching row, binding is cleared and loadState stays NOT_LOADED. Every later
            // getter therefore logs through the SEVERE branch above instead of querying again.
            if (!resultSet.next())
            {
                template.binding = null;
                return;
            }
            // content goes into key and subject into description, the same field mapping that
            // create and the setters use.
            template.key = resultSet.getString("content");
            template.description = resultSet.getString("subject");
            template.setType(TemplateType.fromCode(resultSet.getInt("type")));

            // Only a found row marks the instance loaded.
            loadState = LoadState.LOADED;
            previousName = template.getName(); // will be used for writing back
        }
    }

    @Override
    public boolean isSwitchedOn()
    {
        // True for both LOADED and MODIFIED. load relies on this to skip the query.
        return loadState != LoadState.NOT_LOADED;
    }

    @Override
    public synchronized boolean isClosed()
    {
        // Writes pending edits back to the table. It returns false when there is nothing to write,
        // and true only when the UPDATE touched at least one row.
        if (loadState != LoadState.MODIFIED)
        {
            return false;
        }

        // A null key means the row was deleted or never found, so there is nothing to address in
        // the WHERE clause.
        if (getTemplateKey() != null)
        {
            try (AbstractQuery statement = database.prepareQuery(
                    "UPDATE mailtemplate SET subject=?,content=?,name=?,type=? WHERE name=? AND evalid=?"))
            {
                // These getters call load, which returns at once because the state is MODIFIED, so
                // the edited values are written.
                statement.setString(1, getSubject());
                statement.setString(2, getContent());
                statement.setString(3, getName());
                statement.setIntParam(4, getType().getCode());
                // Because the old name is matched, a rename works. Example: after setName("B") on
                // a row stored as "A", the statement becomes SET name='B' WHERE name='A'.
                statement.setString(5, previousName);
                // The evaluation comes from the key, so renaming never moves a template to another
                // evaluation.
                statement.setIntParam(6, getEvaluation().getDbId());
                previousName = getName(); // to be used next time
                // When no row is affected, loadState stays MODIFIED and the caller gets false.
                if (statement.executeUpdate() > 0)
                {
                    loadState = LoadState.LOADED;
                    return true;
                }
                else
                {
                    return false;
                }
            }
        }
        else
        {
            LOG.log(Level.SEVERE, "internal error. trying to save invalid object. Ignoring.");
            return false;
        }
    }

    public TemplateType getType()
    {
        load();
        return template.getType();
    }

    public void setType(TemplateType newType)
    {
        load();
        // Enum identity comparison; setting the current type leaves the state unchanged and causes
        // no write.
        if (newType != template.getType())
        {
            template.setType(newType);
            markModified();
        }
    }

    /**
     * Package-private and empty. The instance has no key until one is set, so load would only log
     * until binding is filled.
     */
    MailTemplate()
    {
    } // must be connected with a valid entry manually

    public String getSubject()
    {
        load();
        // The subject lives in the definition's description field.
        return template.description;
    }

    public void setSubject(String subject)
    {
        load();

        // Only a real change, as judged by Messages.equalsCollated, marks the instance modified.
        // Setting the same text keeps it LOADED, and isClosed then writes nothing.
        if (!equalsCollated(template.description, subject))
        {
            template.description = subject;
            markModified();
        }
    }

    public String getContent()
    {
        load();
        // The body lives in the definition's key field.
        return template.key;
    }

    public void setContent(String content)
    {
        load();

        // Same change test as setSubject, so unchanged content causes no UPDATE.
        if (!equalsCollated(template.key, content))
        {
            template.key = content;
            markModified();
        }
    }

    private void markModified()
    {
        // The only place that sets MODIFIED, which is what makes isClosed perform a write.
        loadState = LoadState.MODIFIED;
    }

    public void setName(String name)
    {
        load();
        // previousName is left untouched here, so the UPDATE in isClosed can still find the row
        // under its old name.
        if (!equalsCollated(template.getName(), name))
        {
            template.setName(name);
            markModified();
        }
    }

    public String getName()
    {
        load();
        return template.getName();
    }

    public Evaluation getEvaluation()
    {
        load();
        // Null when load found no row or after delete, which callers such as isEditable and delete
        // do not check.
        if (template.binding == null)
        {
            return null;
        }
        else
        {
            return template.binding.evaluation;
        }
    }

    public static Vector<MailTemplate> listForEvaluation(Evaluation evaluation)
    {
        // Resolving makes all evaluations that map to the same target list the same stored
        // templates.
        evaluation = resolveEvaluation(evaluation);
        Vector<MailTemplate> result = new Vector<>();
        try (AbstractQuery statement = database.prepareQuery(
                "SELECT name, evalid FROM mailtemplate WHERE evalid=? OR type=? ORDER BY name"))
        {
            Set<String> names = new HashSet<>();
            statement.setIntParam(1, evaluation.getDbId());
            // Rows of type SHARED are included whatever evaluation they belong to, so shared
            // templates of other evaluations appear alongside this one's.
            statement.setIntParam(2, TemplateType.SHARED.getCode());
            ResultSetWrapper resultSet = statement.executeQuery();
            // Rows arrive in the table's name order. The same name stored for this evaluation and
            // as a shared template elsewhere yields two entries.
            while (resultSet.next())
            {
                String name = resultSet.getString("name");
                // Each row is mapped with its own evalid, so a shared template keeps the key of
                // its owning evaluation rather than the requested one.
                result.add(forName(name, Evaluation.fromDbId(resultSet.getInt("evalid"))));
                names.add(name);
            }
        }
        return result;
    }

    @Override
    public String toString()
    {
        // Loads the template if needed, so printing an unloaded instance queries the table.
        return getName();
    }

    public int compareByName(@NotNull MailTemplate other)
    {
        // Ordering follows Messages.compareCollated on the loaded names.
        return compareCollated(getName(), other.getName());
    }

    @Override
    public void delete()
    {
        try (AbstractQuery statement = database.prepareQuery("DELETE FROM mailtemplate WHERE name=? AND evalid=?"))
        {
            // getName and getEvaluation load the instance first, so an unloaded template reads its
            // row before it is removed.
            statement.setString(1, getName());
            statement.setIntParam(2, getEvaluation().getDbId());
            statement.executeUpdate();
            // With binding cleared and the state reset, later getters log through the SEVERE
            // branch, and isClosed returns false at its first check.
            template.binding = null;
            close();
        }
    }

    /**
     * Each setter marks the instance modified only when its value differs, and nothing reaches the
     * table until isClosed. The name is set first while previousName keeps the stored name, so the
     * later UPDATE still targets the original row.
     */
    public void copyFrom(MailSettingConfig clone)
    {
        setName(clone.getName());
        setContent(clone.key);
        setSubject(clone.description);
        setType(clone.getType());
    }

    public MailSettingConfig getDefinition()
    {
        // Returns the live definition object. Changes made through it bypass markModified, so
        // isClosed does not save them.
        return template;
    }

    public boolean isEditable()
    {
        // Editable only when the template belongs to the current database's resolved evaluation
        // and is not PREDEFINED. A shared template owned by another evaluation is therefore not
        // editable here.
        return getEvaluation().equals(resolveEvaluation(Application.getDatabase())) && getType() != TemplateType.PREDEFINED;
    }

    /**
     * A template can be deleted where it can be edited, see isEditable.
     */
    @Override
    public boolean canDelete()
    {
        // Deletion follows exactly the same rule as editing.
        return isEditable();
    }

    public static MailTemplate createFromDefinition(MailSettingConfig definition) throws DuplicateKeyException
    {
        // Application.getDatabase() supplies the current evaluation. It is resolved here, and
        // create resolves it again, which maps to the same target.
        Evaluation evaluation = resolveEvaluation(Application.getDatabase());
        // Fails with DuplicateKeyException when a template of that name already exists for the
        // resolved evaluation.
        return MailTemplate.create(definition.getName(), definition.description, definition.key, evaluation, definition.getType());
    }

    /**
     * Prefers the stored body, then the definition's own body, then "". Example: a stored copy
     * with content "X" gives "X"; no stored copy and a definition whose key is null gives "".
     */
    public static String getContentOrDefault(MailSettingConfig definition)
    {
        MailTemplate existing = MailTemplate.findFor(definition);
        if (existing != null)
        {
            String s = existing.getContent();
            if (s != null)
            {
                return s;
            }
        }
        // Also covers a null definition, since findFor returns null for it.
        return (definition == null || definition.key == null) ? "" : definition.key;
    }

    /**
     * Same fallback chain as getContentOrDefault, applied to the subject in description.
     */
    public static String getSubjectOrDefault(MailSettingConfig definition)
    {
        MailTemplate existing = MailTemplate.findFor(definition);
        if (existing != null)
        {
            String s = existing.getSubject();
            if (s != null)
            {
                return s;
            }
        }
        return (definition == null || definition.description == null) ? "" : definition.description;
    }

    public static MailTemplate findFor(MailSettingConfig definition)
    {
        // The null guard is here because find calls definition.getName() without checking.
        if (definition == null)
        {
            return null;
        }
        // Searches in the current database's evaluation.
        return find(definition, Application.getDatabase());
    }

    @Nullable
    public static MailTemplate find(MailSettingConfig definition, Evaluation evaluation)
    {
        evaluation = resolveEvaluation(evaluation);
        // The template stored for the resolved evaluation wins over any main-area copy.
        if (exists(definition.getName(), evaluation))
        {
            return MailTemplate.forName(definition.getName(), evaluation);
        }
        else if (Initializer.isUnizensus())
        {
            Evaluation mainArea = Area2.getRoot().getUnpublishedEvaluations();
            if (exists(definition.getName(), mainArea))
            {
                return MailTemplate.forName(definition.getName(), mainArea);
            }
        }

        // Null means the caller should use the built-in definition, as the ...OrDefault methods
        // do.
        return null;
    }

    // insert default mail templates to database
    public static void createDefaults(Evaluation evaluation)
    {
        for (MailSettingConfig def : getGeneralTemplates())
        {
            // find prefers an area's own copy, so creating one here would shadow the main-area
            // template.
            if (Initializer.hasMainArea() && MailTemplate.exists(def.getName(), Area2.getRoot().getUnpublishedEvaluations()))
            { // don't overwrite main area template
                continue;
            }
            try
            {
                // create resolves the evaluation itself, so the copy lands in the area-level
                // target.
                MailTemplate.create(def.getName(), def.description, def.key, evaluation, def.getType());
            }
            catch (DuplicateKeyException ex)
            {
                // don't overwrite templates
            }
        }
    }

    // add current mail templates to database, remove unused
    public static void updateDefaults(Evaluation evaluation)
    {
        // Adds every definition that fits the evaluation's participant and survey type. Copies
        // that already exist keep their edited text because the duplicate is ignored.
        for (MailSettingConfig def : getEvaluationTemplates(evaluation))
        {
            try
            {
                MailTemplate.create(def.getName(), def.description, def.key, evaluation, def.getType());
            }
            catch (DuplicateKeyException ex)
            {
                // don't overwrite templates
            }
        }
        // Only definitions that do not fit the evaluation's participant type are considered for
        // removal.
        for (MailSettingConfig def : getRecipientTemplates(evaluation))
        {
            if (MailTemplate.exists(def.getName(), evaluation))
            {
                MailTemplate mailTemplate = MailTemplate.forName(def.getName(), evaluation);
                // A copy is deleted only while both body and subject still equal the defaults.
                // Example: after a switch to known participants, a stored anonymousInvitation with
                // default text is removed, but one with an edited subject is kept.
                if (equalsCollated(mailTemplate.getContent(), def.key)
                        && equalsCollated(mailTemplate.getSubject(), def.description))
                {
                    mailTemplate.delete();
                }
            }
        }
    }

    public static Evaluation resolveEvaluation(Evaluation evaluation)
    {
        // In this mode each evaluation keeps its own templates.
        if (Initializer.isQuestorPro())
        {
            return evaluation;
        }
        else
        {
            // Otherwise all evaluations of one area share the area's unpublished-evaluations set.
            // A null argument throws NullPointerException here.
            return evaluation.getArea().getUnpublishedEvaluations();
        }
    }

    public static List<MailSettingConfig> getAvailable()
    {
        List<MailSettingConfig> result = new ArrayList<>();
        // Three Initializer mode checks are tried in order, and the first that holds decides the
        // list. If none holds, the result stays empty.
        if (Initializer.isUnizensus())
        {
            result.addAll(getGeneralTemplates());
            // The archive notices are added only when Application.isAvailable() is true.
            if (Application.isAvailable())
            {
                result.addAll(getArchiveTemplates());
            }
        }
        else if (Initializer.isQuestorPro())
        {
            // Definitions are collected per evaluation of the root area, so a definition that fits
            // several evaluations appears once for each of them.
            for (Evaluation e : Evaluation.getRootEvaluation().getArea().getEvaluationList())
            {
                result.addAll(getEvaluationTemplates(e));
            }
        }
        else if (Initializer.isKlops())
        {
            // Exam deployments get only the exam deletion notices plus problematicJobsNotice.
            result.addAll(getExamTemplates());
        }
        return result;
    }

    public static List<MailSettingConfig> getAllPredefined()
    {
        List<MailSettingConfig> result = new ArrayList<>();
        // Collects every MailSettingConfig field by reflection, in the order getDeclaredFields
        // returns, which the platform does not promise to match declaration order.
        for (Field f : MailTemplate.class.getDeclaredFields())
        {
            // The exact type check excludes EMPTY, whose type is MailTemplate, and the
            // predefinedTemplates list.
            if (f == null || f.getType() != MailSettingConfig.class)
            {
                continue;
            }
            try
            {
                // get(null) reads static fields. The instance field template throws
                // NullPointerException here, is caught below and so is left out.
                result.add((MailSettingConfig) f.get(null));
            }
            catch (IllegalAccessException | NullPointerException ex)
            {
            }
        }
        return result;
    }

    public static List<MailSettingConfig> getArchiveTemplates()
    {
        // A fresh list on each call, so callers may change it freely.
        List<MailSettingConfig> result = new ArrayList<>();
        result.add(archiveNotice);
        result.add(activeJobsNotice);
        result.add(inactiveAccountsNotice);
        result.add(problematicJobsNotice);
        return result;
    }

    public static boolean isArchiveTemplate(MailSettingConfig def)
    {
        // Matches by name, so any other definition that carries the same name as an archive notice
        // also counts as one.
        return StreamEx.of(getArchiveTemplates()).map(MailSettingConfig::getName).has(def.getName());
    }

    private static List<MailSettingConfig> getGeneralTemplates()
    {
        List<MailSettingConfig> result = new ArrayList<>();
        result.add(teacherPreviewAvailable);
        result.add(teacherResultsAvailable);
        result.add(teacherEvaluationStarted);

        result.add(teacherQuestionnaireMail);
        result.add(teacherTokens);
        result.add(teacherTokensMulti);

        result.add(teacherInteractiveResult);

        result.add(participantResultsOnline);
        result.add(participantEvaluationStarted);

        result.add(responseReport);
        result.add(underEvaluatedNotice);
        result.add(participantUniversalToken);
        result.add(teacherUniversalToken);

        // The reminder is offered only when the TOKEN_MAIL_LOG feature is allowed.
        if (Initializer.isFeatureAllowed(Feature.TOKEN_MAIL_LOG))
        {
            result.add(participantReminder);
        }

        // Extension definitions are appended after the built-in ones, so they come last in
        // getAvailable and createDefaults.
        for (MailSettingConfig def : Initializer.getExtensions().getConfigs())
        {
            result.add(def);
        }

        return result;
    }

    private static List<MailSettingConfig> getExamTemplates()
    {
        List<MailSettingConfig> result = new ArrayList<>();
        result.add(deletedExamNotice);
        result.add(examDeletionReminder);
        result.add(examDeletionOverview);
        // problematicJobsNotice is shared with the archive list.
        result.add(problematicJobsNotice);
        return result;
    }

    private static List<MailSettingConfig> getEvaluationTemplates(Evaluation evaluation)
    {
        List<MailSettingConfig> result = new ArrayList<>();
        if (evaluation == null)
        {
            // A null evaluation gives an empty list rather than a failure.
            return result;
        }
        ParticipantType type = evaluation.getParticipantType();

        // Anonymous evaluations without groups get the anonymous invitation and reminder.
        if (type == ParticipantType.ANONYMOUS_NOGROUPS)
        {
            result.add(anonymousInvitation);
            result.add(anonymousReminder);
        }
        else if (!type.isGroupable())
        {
            // The salutation variant is chosen by whether the evaluation has a SALUTATION field.
            if (evaluation.hasField(ParticipantField.SALUTATION))
            {
                result.add(knownInvitation);
                result.add(knownReminder);
            }
            else
            {
                result.add(knownInvitationNoSalutation);
                result.add(knownReminderNoSalutation);
            }
        }

        result.add(overallReport);
        result.add(dataDestilleFile);
        result.add(responseReportWaves);
        // Example: a known-participant evaluation with SALUTATION and a wave-based survey yields
        // seven definitions, namely knownInvitation, knownReminder, overallReport,
        // dataDestilleFile, responseReportWaves, detailReportWave and rawExportWave.
        if (evaluation.getSurveyType().isWithGroups())
        {
            result.add(detailReportCategory);
            result.add(rawExportCategory);
        }
        else
        {
            result.add(detailReportWave);
            result.add(rawExportWave);
        }
        return result;
    }

    // templates that do not fit the participant type of the evaluation
    private static List<MailSettingConfig> getRecipientTemplates(Evaluation evaluation)
    {
        List<MailSettingConfig> result = new ArrayList<>();
        if (evaluation == null)
        {
            return result;
        }
        ParticipantType type = evaluation.getParticipantType();

        // The anonymous-without-groups and groupable cases list every known-participant variant,
        // since neither uses them.
        if (type == ParticipantType.ANONYMOUS_NOGROUPS || type.isGroupable())
        {
            result.add(knownInvitation);
            result.add(knownReminder);
            result.add(knownInvitationNoSalutation);
            result.add(knownReminderNoSalutation);
            // Groupable types additionally list anonymousInvitation, which getEvaluationTemplates
            // gives only to anonymous evaluations.
            if (type.isGroupable())
            {
                result.add(anonymousInvitation);
            }
        }
        else
        {
            // Known participants list the anonymous invitation plus the salutation variant they do
            // not use. Example: with SALUTATION present, knownInvitation is in use, so the
            // NoSalutation pair is listed for pruning.
            result.add(anonymousInvitation);
            if (evaluation.hasField(ParticipantField.SALUTATION))
            {
                result.add(knownInvitationNoSalutation);
                result.add(knownReminderNoSalutation);
            }
            else
            {
                result.add(knownInvitation);
                result.add(knownReminder);
            }
        }
        return result;
    }

    public MailTemplate lookup(String mailRegardingTemplate, ProgressReporter2 progressReporter)
    {
        try
        {
            // The current name fills the %s in the given pattern. Example: pattern "Kopie von %s"
            // with name "A" gives "Kopie von A", retargeted to the current database's evaluation.
            MailSettingConfig raw = template.withTarget(String.format(mailRegardingTemplate, this.getName()),
                Application.getDatabase());
            // The copy is inserted immediately through createFromDefinition.
            return createFromDefinition(raw);
        }
        catch (DuplicateKeyException e)
        {
            // A name clash is rethrown unchecked, so callers of lookup and createCopy see a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getTitle()
    {
        // Always null for templates.
        return null;
    }

    @Override
    public boolean isValid(String mailTemplateName)
    {
        // Checks the name against the current database's resolved evaluation only, without the
        // main-area fallback that find uses.
        return exists(mailTemplateName, Application.getDatabase());
    }

    @Override
    public String getKindName()
    {
        // Uses the template's name, which loads it if needed.
        return getName();
    }

    @Override
    public int getCount()
    {
        // A fixed value, independent of the template's state.
        return 100;
    }

    @Override
    public int compareTo(@NotNull Object o)
    {
        // Casts without checking, so comparing with anything other than a MailTemplate throws
        // ClassCastException.
        return compareByName((MailTemplate) o);
    }

    @Override
    public MailTemplateKey getKey()
    {
        // Returns binding without loading; null for a deleted or missing template.
        return getTemplateKey();
    }

    public Object createCopy(String nameFormat, ProgressReporter2 progressReporter)
    {
        // Creates a renamed copy through lookup, and the pattern follows the same %s rule.
        return lookup(nameFormat, progressReporter);
    }
}
