/*
 * Builds the texts for the errors of the Moodle activity API, grouped by locale and keyed by
 * message key. Each call creates new immutable maps, one German and one English, and nothing is
 * cached. The German map also has a displayname entry for each error and two page keys, while the
 * English map holds only the error texts. Placeholders are numbered in braces. The request errors
 * use {0} for the URL, {1} for the POST data and {2} for the reason, and the other texts use only
 * {2} and higher, so every text takes its arguments at the same positions.
 */
package SourceFile;

import static java.util.Map.entry;

import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The localized Messages for the Moodle Activity API errors!
 */
public class MoodleActivityMessages
{
    /** Gets all the messages to use */
    @NotNull
    public static Map<Locale, Map<String, String>> getMessages()
    {
        // A German closing sentence added to many, but not all, German error texts. Texts about an
        // expired link, an existing activity, locked teachers or catalogs, missing catalog choice
        // and the time span go without it, so changing this string changes only the texts that
        // concatenate it.
        final String common_German = "Wenden Sie sich bitte an Ihr Evaluationsteam.";
        // The English version of the closing sentence. The English set does not always match the
        // German one: the English text for a missing activity and the one for too few votes leave
        // it out, while their German versions include it. Editing this string changes every
        // English text built with it at once, but it adds nothing to texts that do not concatenate
        // it.
        final String common_English = "Please contact your evaluation team.";

        // Holds 42 German entries: the page display name and page type, plus 20 error keys, each
        // with a matching displayname key for a short title. Map.ofEntries throws on a duplicate
        // key or a null, so a new key added here must be unique or the whole method fails when it
        // is called. The result cannot be changed, so callers can't add or replace texts in it. A
        // new error needs both its text entry and its displayname entry here to match the pattern
        // of the others.
        final Map<String, String> German = Map.ofEntries(
                entry("MoodleActivityApi.page.displayname", "Moodle-Plugin-API"),
                entry("MoodleActivityApi.page.type", "global"),

                entry("MoodleActivityApi.error.internal.error",
                      "Ein interner Fehler ist aufgetreten. " + common_German + " URL={0}; POST={1}; Grund={2}"),
                entry("MoodleActivityApi.error.internal.error.displayname", "Interner Fehler"),

                entry("MoodleActivityApi.error.bad.request.url",
                      "Die URL des Requests ist fehlerhaft. Entweder fehlen Parameter oder ihre Werte sind ungültig. " + common_German
                      + " URL={0}; POST={1}; Grund={2}"),
                entry("MoodleActivityApi.error.bad.request.url.displayname", "Request-URL fehlerhaft"),

                entry("MoodleActivityApi.error.bad.request.params",
                      "Die POST Parameter des Requests sind fehlerhaft. Entweder fehlen Parameter oder ihre Werte sind ungültig. "
                      + common_German + " URL={0}; POST={1}; Grund={2}"),
                entry("MoodleActivityApi.error.bad.request.params.displayname", "Request-Parameter fehlerhaft"),

                entry("MoodleActivityApi.error.link.timed.out", "Die Gültigkeitsdauer des Links, den Sie verwendet haben, ist abgelaufen. " +
                                                        "Laden Sie die Moodle-Seite neu, und versuchen es erneut."),
                entry("MoodleActivityApi.error.link.timed.out.displayname", "Link Zeitüberschreitung"),

                entry("MoodleActivityApi.error.no.active.zeitraum", "Es ist aktuell kein Zeitraum aktiv. " + common_German),
                entry("MoodleActivityApi.error.no.active.zeitraum.displayname", "Kein aktiver Zeitraum"),

                entry("MoodleActivityApi.error.more.than.one.active.zeitraum", "Es ist aktuell mehr als ein Zeitraum aktiv. " + common_German),
                entry("MoodleActivityApi.error.more.than.one.active.zeitraum.displayname", "Mehr als ein aktiver Zeitraum"),

                entry("MoodleActivityApi.error.no.eval", "Es ist keine Evaluation angelegt für den Zeitraum \"{2}\" in "
                                                 + "Fakultät \"{3}\". "
                                                 + common_German),
                entry("MoodleActivityApi.error.no.eval.displayname", "Keine Evaluation angelegt"),

                entry("MoodleActivityApi.error.more.than.one.eval",
                      "Es ist aktuell mehr als eine Evaluation für den Zeitraum \"{2}\" in Fakultät \"{3}\" angelegt. " + common_German),
                entry("MoodleActivityApi.error.more.than.one.eval.displayname", "Mehr als eine Evaluation angelegt"),

                entry("MoodleActivityApi.error.activity.already.exists",
                      "Es existiert bereits eine Evaluationsaktivität mit der Moodle-Evaluationsaktivitäts-ID \"{2}\"."),
                entry("MoodleActivityApi.error.activity.already.exists.displayname", "Evaluationsaktivität existiert bereits"),

                entry("MoodleActivityApi.error.activity.not.exists",
                      "Es existiert keine Evaluationsaktivität mit der Moodle-Evaluationsaktivitäts-ID \"{2}\". " + common_German),
                entry("MoodleActivityApi.error.activity.not.exists.displayname", "Evaluationsaktivität existiert nicht"),

                entry("MoodleActivityApi.error.activity.id.ambiguous",
                      "Es existieren mehrere Veranstaltungen mit der Moodle-Evaluationsaktivitäts-ID \"{2}\". " + common_German),
                entry("MoodleActivityApi.error.activity.id.ambiguous.displayname", "Evaluationsaktivitäts-ID nicht eindeutig"),

                entry("MoodleActivityApi.error.trainer.not.found",
                      "Es konnte keine Lehrperson gefunden werden mit Moodle-ID \"{2}\" in Fakultät \"{3}\". " + common_German),
                entry("MoodleActivityApi.error.trainer.not.found.displayname", "Lehrperson nicht gefunden"),

                entry("MoodleActivityApi.error.bad.trainer.for.va",
                      "Der Trainer mit Moodle-ID \"{2}\" in Fakultät \"{3}\" ist keine Lehrperson für die Veranstaltung \"{4}\". "
                      + common_German),
                entry("MoodleActivityApi.error.bad.trainer.for.va.displayname", "falsche Lehrperson"),

                entry("MoodleActivityApi.error.trainer.not.editable",
                      "Die Zusatzlehrenden für die Veranstaltungen mit der Moodle-Evaluationsaktivitäts-ID "
                      + "\"{2}\" sind derzeit nicht änderbar. Es liegen bereits Bewertungen vor, oder es kann " +
                      "momentan an der Evaluation online teilgenommen werden."),
                entry("MoodleActivityApi.error.trainer.not.editable.displayname", "Zusatzlehrende nicht änderbar"),

                entry("MoodleActivityApi.error.not.enough.votes.for.va", "Es gibt noch nicht genügend viele Bewertungen für die " +
                                                          "Veranstaltung \"{2}\" um eine Auswertung zu erstellen. "
                                                          + common_German),
                entry("MoodleActivityApi.error.not.enough.votes.for.va.displayname", "nicht genügend Bewertungen"),

                entry("MoodleActivityApi.error.no.catalogs.selected", "Es muss mindestens ein Fragenkatalog ausgewählt werden für die " +
                                                    "Evaluationsaktivität."),
                entry("MoodleActivityApi.error.no.catalogs.selected.displayname", "Keine Fragenkataloge ausgewählt"),

                entry("MoodleActivityApi.error.catalogs.not.editable",
                      "Die Fragenkataloge für die Veranstaltungen mit der Moodle-Evaluationsaktivitäts-ID "
                      + "\"{2}\" sind derzeit nicht änderbar. Es liegen bereits Bewertungen vor, oder es kann " +
                      "momentan an der Evaluation online teilgenommen werden."),
                entry("MoodleActivityApi.error.catalogs.not.editable.displayname", "Fragenkataloge nicht änderbar"),

                entry("MoodleActivityApi.error.ambiguous.catalog.title",
                      "Der Titel \"{2}\" aus den gewählten Fragenkatalogen ist nicht eindeutig in den " +
                      "verfügbaren freigegebenen Fragenkatalogen. " + common_German),
                entry("MoodleActivityApi.error.ambiguous.catalog.title.displayname",
                      "Nicht eindeutiger Fragenkatalog"),

                entry("MoodleActivityApi.error.invalid.catalog.title",
                      "Der gewählte Fragenkatalog mit Titel \"{2}\" ist nicht verfügbar. " + common_German),
                entry("MoodleActivityApi.error.invalid.catalog.title.displayname", "Nicht verfügbarer Fragenkatalog"),

                entry("MoodleActivityApi.error.starttime.endtime",
                      "Start- und Endzeitpunkt für die Online-Evaluation müssen angegeben werden, und der Endzeitpunkt muss nach dem Startzeitpunkt sein."),
                entry("MoodleActivityApi.error.starttime.endtime.displayname", "Ungültige Zeitspanne")
        );

        // Holds the same 20 error keys as the German map, but no displayname or page entries, so a
        // lookup of those keys in the English map finds nothing. The texts keep the same
        // placeholder positions as their German versions, for example {2} and {3} for period and
        // faculty in the evaluation errors, and {2} to {4} for trainer, faculty and course in the
        // wrong-trainer text, so one set of arguments fits both languages. Like the German map, it
        // rejects duplicate keys when built.
        final Map<String, String> English = Map.ofEntries(
                entry("MoodleActivityApi.error.internal.error",
                      "An internal error occured. " + common_English + " URL={0}; POST={1}; Reason={2}"),

                entry("MoodleActivityApi.error.bad.request.url",
                      "The request URL is bad. Either some parameters are missing or invalid. " + common_English
                      + " URL={0}; POST={1}; Reason={2}"),

                entry("MoodleActivityApi.error.bad.request.params",
                      "The request&apos;s POST parameters are bad. Either some parameters are missing or invalid. " + common_English
                      + " URL={0}; POST={1}; Reason={2}"),

                entry("MoodleActivityApi.error.link.timed.out",
                      "The link you have clicked, has timed out and is no more valid. Please reload the Moodle page, and try again."),

                entry("MoodleActivityApi.error.no.active.zeitraum", "There is no active Zeitraum. " + common_English),

                entry("MoodleActivityApi.error.more.than.one.active.zeitraum", "There is more than one active Zeitraum. " + common_English),

                entry("MoodleActivityApi.error.no.eval", "There is no Evaluation for Zeitraum \"{2}\" in faculty \"{3}\". " + common_English),

                entry("MoodleActivityApi.error.more.than.one.eval",
                      "There is more than one Evaluation for Zeitraum \"{2}\" in faculty \"{3}\". " + common_English),

                entry("MoodleActivityApi.error.activity.already.exists",
                      "There exists already an evaluation activity with Moodle evaluation activity ID \"{2}\"."),

                entry("MoodleActivityApi.error.activity.not.exists",
                      "There exists no such evaluation activity with Moodle evaluation activity ID \"{2}\"."),

                entry("MoodleActivityApi.error.activity.id.ambiguous",
                      "There exist multiple courses with Moodle evaluation activity ID \"{2}\". " + common_English),

                entry("MoodleActivityApi.error.trainer.not.found",
                      "No lecturer could be found with Moodle-ID \"{2}\" in faculty \"{3}\". " + common_English),

                entry("MoodleActivityApi.error.bad.trainer.for.va",
                      "The trainer with Moodle ID \"{2}\" in faculty \"{3}\" is no lecturer for the course \"{4}\". " +
                      common_English),

                entry("MoodleActivityApi.error.trainer.not.editable",
                      "The teachers for the course with Moodle evaluation activity ID \"{2}\" are currently noteditable. Either there already exist votes, or online participation is " +
                      "possible at the moment."),

                entry("MoodleActivityApi.error.not.enough.votes.for.va",
                      "There are not enough votes for the course \"{2}\" to create a result document yet."),

                entry("MoodleActivityApi.error.no.catalogs.selected",
                      "At least one question catalog must be chosen for the evaluation activity."),

                entry("MoodleActivityApi.error.catalogs.not.editable",
                      "The catalogs for the course with Moodle evaluation activity ID \"{2}\" are currently noteditable. Either there already exist votes, or online participation is " +
                      "possible at the moment."),

                entry("MoodleActivityApi.error.ambiguous.catalog.title",
                      "The title \"{2}\" in the selected catalogs is ambiguous among the available catalogs. " +
                      common_English),

                entry("MoodleActivityApi.error.invalid.catalog.title",
                      "The selected catalog with title \"{2}\" is not available. " + common_English),

                entry("MoodleActivityApi.error.starttime.endtime",
                      "Start time and end time must be chosen for the online evaluation, and the end time must be after the " +
                      "start time.")
        );

        // The keys are language-only locales, and Locale equality also compares the country. A
        // lookup with a country-specific locale such as Locale.GERMANY therefore misses unless it
        // is first reduced to its language. Map.of builds an immutable two-entry map, so no
        // further language can be added at run time; another language needs its own map built
        // above and its own entry here.
        return Map.of(
                Locale.GERMAN, German,
                Locale.ENGLISH, English
        );
    }
}
