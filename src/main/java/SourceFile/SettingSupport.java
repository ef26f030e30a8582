package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import one.util.streamex.EntryStream;
import one.util.streamex.IntStreamEx;
import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.MutablePair;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Enthält Hilfsmethoden für generelle Zwecke.
 */
public class SettingSupport {


    public static final Logger logger = Logger.getLogger(SettingSupport.class.getName());
    /**
     * Datenbank-Feldname für Titel.
     */
    public static final String titleVar = ParticipantField.TITLE.getDbName();
    /**
     * Datenbank-Feldname für Nachname.
     */
    public static final String lastNameVar = ParticipantField.LASTNAME.getDbName();
    /**
     * Datenbank-Feldname für Vorname.
     */
    public static final String firstNameVar = ParticipantField.FIRSTNAME.getDbName();
    /**
     * Datenbank-Feldname für Organisation.
     */
    public static final String companyVar = ParticipantField.CO.getDbName();
    /**
     * Datenbank-Feldname für Straße.
     */
    public static final String streetVar = ParticipantField.STREET.getDbName();
    /**
     * Datenbank-Feldname für Hausnummer.
     */
    public static final String houseNumberVar = ParticipantField.HOUSENUMBER.getDbName();
    /**
     * Datenbank-Feldname für Postleitzahl.
     */
    public static final String zipCodeVar = ParticipantField.ZIPCODE.getDbName();
    /**
     * Datenbank-Feldname für Ort.
     */
    public static final String cityVar = ParticipantField.CITY.getDbName();
    /**
     * Datenbank-Feldname für Land.
     */
    public static final String countryVar = ParticipantField.COUNTRY.getDbName();
    /**
     * Datenbank-Feldname für Ländercode.
     */
    public static final String countryShortVar = ParticipantField.COUNTRYSHORT.getDbName();
    /**
     * Datenbank-Feldname für Emailadresse.
     */
    public static final String emailVar = ParticipantField.EMAIL_ADDRESS.getDbName();
    /**
     * Datenbank-Feldname für Telefonnummer 1.
     */
    public static final String telephone1Var = ParticipantField.TELEPHONE1.getDbName();
    /**
     * Datenbank-Feldname für Telefonnummer 2.
     */
    public static final String telephone2Var = ParticipantField.TELEPHONE2.getDbName();
    /**
     * Datenbank-Feldname für Faxnummer.
     */
    public static final String faxVar = ParticipantField.FAXNUMBER.getDbName();
    /**
     * Datenbank-Feldname für Anrede.
     */
    public static final String salutationVar = ParticipantField.SALUTATION.getDbName();

    final public static List<String> voteFieldNames = Arrays.asList("votesva", "votes", "votespercentva", "votespercent");
    @NonNls
    final public static String questionnaireIdPattern = Stuff.VAR_DELIMITER + "questionnaireid(\\d*)" + Stuff.VAR_DELIMITER;
    private static HashMap<String, String> descriptions = new HashMap<>();
    private static HashMap<String, String> conditionDescriptions = new HashMap<>();
    public static final List<String> reportFieldNames = List.of("project", "surveycount", "totalvotes", "ruecklauf");

    static {
        // veranstaltung
        descriptions.put("teilbereich", "Name des Teilbereichs");
        descriptions.put("veranstaltung", "Name der Veranstaltung");
        descriptions.put("nummer", "Nummer der Veranstaltung");
        descriptions.put("ende", "Das Enddatum der Veranstaltung, falls eingestellt");
        descriptions.put("beginn", "Das Startdatum der Veranstaltung, falls eingestellt");
        descriptions.put("kategorie", "Kategorie der Veranstaltung");
        descriptions.put("typ", "Typ der Veranstaltung");
        // evaluation
        descriptions.put("enddatum", "Das Enddatum der Evaluation, falls eingestellt");
        // dozent
        descriptions.put("displayname", "Titel und Nachname oder Vor- und Nachname der Person");
        descriptions.put("nachname", "Nachname der Person");
        descriptions.put("vorname", "Vorname der Person");
        descriptions.put("dozentanrede", "Anrede der Person");
        descriptions.put("titel", "Titel der Person");

        // The descriptions of configurable fields use their label as both key and text. They
        // depend on Initializer being configured before this class is loaded.
        for (int i = 1; i <= Initializer.countRowsD(); i++) {
            if (Initializer.isActiveItem(i)) {
                String label = Initializer.getFormatPattern(i);
                descriptions.put(label, label);
            }
        }
        for (int i = 1; i <= Initializer.countRowsC(); i++) {
            String label = Initializer.getTemplateName(i);
            descriptions.put(label, label);
        }

        descriptions.put("sekretariat", "Das Sekretariat der Lehrperson");
        descriptions.put("tokenUsages", "Wertigkeit des Globaltokens");
        descriptions.put("portalUrl", "URL des Portals");

        descriptions.put("fragebogenname", "Name des generischen Fragebogens");
        descriptions.put("tutorimage", "Erläuterungsbild für Übungsgruppenfragen");
        descriptions.put("pseudonymqr", "QR-Code, der den Link zum Fragebogen enthält<br/><b>Hinweis:</b> Diese Variable wird in der Befragtenart "
                                          + "\"" + ParticipantType.ANONYMOUS_NOGROUPS.getDisplayText() + "\" nicht unterstützt.");

        descriptions.put("veranstaltungsuniversaltoken", "Text des Veranstaltungsuniversaltokens, falls gesetzt");
        descriptions.put("veranstaltungsabschlusstoken",
                "Text des Abschlusstokens zur Beendigung der Evaluation dieser Veranstaltung, falls gesetzt");
        descriptions.put("veranstaltungsuniversaltokenfrist", "Ablaufdatum des Veranstaltungsuniversaltokens, falls gesetzt");
        descriptions.put("veranstaltungsuniversaltokenlink",
                "Direkter Link ins Portal mit einkodiertem  Veranstaltungsuniversaltoken, falls es gesetzt ist");

        descriptions.put("studiengaenge", "Die Namen der zugeordneten Studiengänge");
        descriptions.put("studieng", "Die Kurznamen der zugeordneten Studiengänge");

        // rücklaufbericht
        descriptions.put("ruecklauftns", "Summe der eingetragenen Teilnehmendenzahlen der für den Rücklauf genutzten Veranstaltungen");
        descriptions.put("ruecklaufbewertungen",
                "Summe der abgegebenen Bögen der für den Rücklauf genutzten Veranstaltungen");
        descriptions.put("ruecklaufprobleme", "Anzahl der ignorierten Veranstaltungen mit mehr Bewertungen als Teilnehmenden");
        descriptions.put("ruecklaufhinzugekommen", "Anzahl der neuen Bewertungen seit der letzten Benachrichtigung");
        descriptions.put("ruecklaufignoriert", "Anzahl der ignorierten Veranstaltungen mit 0 Bewertungen");
        descriptions.put("ruecklaufbenutzt", "Anzahl der zur Rücklaufberechnung genutzten Veranstaltungen");
        descriptions.put("letzterzeitpunkt", "Zeitpunkt der letzten Benachrichtigung durch diesen Rücklaufbericht");
        descriptions.put("veranstaltungsliste",
                "Auflistung der Veranstaltungen, die in diesem Bericht enthalten sind. "
                + "Der Text, der pro Veranstaltung eingefügt wird, kann im Reiter \"Erweitert\" eingestellt werden.");

        // Betreuer
        descriptions.put("userareas", "Liste der Teilbereiche des Betreuers oder der Betreuerin");
        descriptions.put("userfullname", "Name der Betreuerin oder des Betreuers, sofern gesetzt, andernfalls der Kontoname");
        descriptions.put("username", "Kontoname des Betreuers oder der Betreuerin");
        descriptions.put("userlastlogin", "Letztes Login des Betreuers oder der Betreuerin");

        // bedingungen
        conditionDescriptions.put("istZeitGesteuert", "Der Onlinestatus ist Zeigesteuert");
        conditionDescriptions.put("pseudonym", "Die aktuelle Art der Befragten ermöglicht den Zugang zur Befragung über Pseudonyme.");
        conditionDescriptions.put("htg", "Die aktuelle Veranstaltung hat Übungsgruppen und der Fragebogen enthält Übungsgruppenfragen.");
        conditionDescriptions.put("hatUniversalToken", "Für diese Veranstaltung existiert ein Veranstaltungsuniversaltoken.");
        conditionDescriptions.put("hgunterschiedlich", "Die Hintergrundfarben haben unterschiedliche Werte.");

        // Extension descriptions are added last, so they overwrite built-in entries with the same
        // key.
        if (Initializer.isKlopsOrKlaus()) {
            KlausApplication.addVariableDescriptions(descriptions);
        }
    }

    /**
     * Wandelt eine Liste in ein Array um.
     * 
     * @param collection Die Liste.
     * @return Das Array.
     */
    public static String[] toStringArray(Collection<String> collection) {
        // Returns null for a null collection, not an empty array.
        if (collection == null) {
            return null;
        }
        return collection.toArray(new String[0]);
    }

    /**
     * Prüft, ob der String mindestens einen Personen-Platzhalter enthält.
     * 
     * @param str der zu prüfende String.
     * @return true, falls der String mindestens einen Personen-Platzhalter enthält.
     */
    public static boolean containsPlaceholder(String str) {
        List<String> list = new ArrayList<>();
        addPersonKeys(list);
        return containsAny(str, list);
    }

    /**
     * Erzeugt die Ausgabe eines Textes für eine Veranstaltung.
     * 
     * @param course Die Veranstaltung, die für die Belegung verwendet wird.
     * @param str der zu belegende String.
     * @return der belegte String.
     */
    public static String fillSurvey(Course course, String str) {
        return fillSurvey(course, str, true);
    }

    /**
     * Erzeugt die Ausgabe eines Textes für eine Veranstaltung.
     * 
     * @param course Die Veranstaltung, die für die Belegung verwendet wird.
     * @param str der zu belegende String.
     * @param drawFilterLabels true, falls die Fragebogen-IDs ({@code questionnaireid}) belegt werden sollen.
     * @return der belegte String.
     */
    public static String fillSurvey(Course course, String str, boolean drawFilterLabels) {
        return fillSurveys(List.of(course), str, drawFilterLabels);
    }

    /**
     * Erzeugt die Ausgabe eines allgemeinen Textes für mehrere Veranstaltungen.
     * 
     * @param courses Die Veranstaltungen, die für die Belegung verwendet werden.
     * @param str der zu belegende String.
     * @return der belegte String.
     */
    public static String fillSurveys(List<Course> courses, String str) {
        return fillSurveys(courses, str, true);
    }

    /**
     * Erzeugt die Ausgabe eines allgemeinen Textes für mehrere Veranstaltungen.
     * 
     * @param courses Die Veranstaltungen, die für die Belegung verwendet werden.
     * @param str der zu belegende String.
     * @param drawFilterLabels true, falls die Fragebogen-IDs ({@code questionnaireid}) belegt werden sollen.
     * @return der belegte String.
     */
    public static String fillSurveys(List<Course> courses, String str, boolean drawFilterLabels) {
        // Null or blank text becomes "", never null.
        if (Stuff.isEmpty(str, true)) {
            return "";
        }
        // Per-course survey fields only make sense for a single course, so they are filled first
        // and only then.
        if (courses.size() == 1) {
            str = fillSurveyFields(courses.get(0), null, str);
        }
        // For several courses each variable becomes the distinct values, sorted and joined by ",
        // ". For example, the names "B", "A" and "B" give "A, B".
        str = Stuff.replaceVariable(str, "name", joinDistinct(courses, c -> c.getName15()));
        str = Stuff.replaceVariable(str, "veranstaltung", joinDistinct(courses, c -> c.getName15()));
        str = Stuff.replaceVariable(str, "nummer", joinDistinct(courses, c -> c.getKvvId()));

        if (Initializer.isFeatureAllowed(Feature.MOODLE) || Initializer.isFeatureAllowed(Feature.MOODLE_ACTIVITY_WEB_API)) {
            str = Stuff.replaceVariable(str, "moodleid", joinDistinct(courses, c -> c.getExtAtt(EvaluationOption.MOODLE_ID)));
        }
        // Outside QuestorPro the category name is filled. The Klops-only exam title needs the
        // course's evaluation.
        if (!Initializer.isQuestorPro()) {
            str = Stuff.replaceVariable(str, "kategorie", joinDistinct(courses, c -> c.getCategory().getName5()));
        }
        if (Initializer.isKlops()) {
            str = Stuff.replaceVariable(str, "examtitle", joinDistinct(courses, c -> c.getEvaluation().getExamTitle()));
        }
        str = Stuff.replaceVariable(str, "typ", joinDistinct(courses, c -> c.getType().getName()));
        str = Stuff.replaceVariable(str, "lehrende", joinDistinctLists(courses, c -> c.getAllLecturerNames(NameFormat.DEFAULT)));
        str = Stuff.replaceVariable(str, "dozenten", joinDistinctLists(courses, c -> c.getAllLecturerNames(NameFormat.DEFAULT)));
        str = Stuff.replaceVariable(str, "allelehrenden", joinDistinctLists(courses, c -> c.getAllLecturerNames(NameFormat.DEFAULT)));
        str = Stuff.replaceVariable(str, "allelehrendenvoll", joinDistinctLists(courses, c -> c.getAllLecturerNames(NameFormat.VOLL)));
        str = Stuff.replaceVariable(str, "allelehrendennachvoll", joinDistinctLists(courses, c -> c.getAllLecturerNames(NameFormat.NACHNAME_VOLL)));
        str = Stuff.replaceVariable(str, "allelehrendenvornach", joinDistinctLists(courses, c -> c.getAllLecturerNames(NameFormat.VORNAME_NACHNAME)));
        str = Stuff.replaceVariable(str, "alledoz", joinDistinctLists(courses, c -> c.getAllLecturerNames(NameFormat.DEFAULT)));
        // The participant count follows the same QuestorPro rule as fillVotes. Different counts
        // across courses are listed, not summed. For example, courses with 20 and 30 participants
        // give "20, 30".
        str = Stuff.replaceVariable(str, "tn", joinDistinct(courses, c -> {
            if (Initializer.isQuestorPro() && !c.getEvaluation().getRespondentType().countsParticipants()) {
                return Integer.toString(c.getCount2());
            }
            return Integer.toString(c.getParticipants());
        }));
        // Questionnaire ids are joined over all courses. Without any id, the placeholder becomes
        // "kein Fragebogen erzeugt".
        if (drawFilterLabels) {
            str = fillQuestionnaireList(courses, str, "kein Fragebogen erzeugt");
        }
        // Degree programmes are collected only when the text seems to use them. The check is a
        // plain substring test, so "studieng" also matches "studiengaenge".
        if (Initializer.isFeatureAllowed(Feature.STUDIENGAENGE) && (str.contains("studiengaenge") || str.contains("studieng"))) {
            List<Degree> degreeProgrammes = new ArrayList<>();
            StreamEx.of(courses).map(c -> c.getStudyPrograms()).forEach(degreeProgrammes::addAll);
            degreeProgrammes = StreamEx.of(degreeProgrammes).distinct().toList();
            List<String> degreeNames = new ArrayList<>(degreeProgrammes.size());
            List<String> shortNameList = new ArrayList<>(degreeProgrammes.size());
            for (Degree d : degreeProgrammes) {
                degreeNames.add(d.getName());
                shortNameList.add(d.getShortName());
            }
            str = Stuff.replaceVariable(str, "studiengaenge", StringUtils.join(degreeNames, ", "));
            str = Stuff.replaceVariable(str, "studieng", StringUtils.join(shortNameList, ", "));
        }
        if (Initializer.isUnizensusMode()) {
            for (int i = 1; i <= Initializer.countRowsD(); i++) {
                if (Initializer.isActiveItem(i)) {
                    final int fieldIndex = i;
                    str = Stuff.replaceVariable(str, Initializer.getFormatPattern(i), joinDistinct(courses, c -> c.getFreeAttribute(fieldIndex)));
                }
            }
        }
        for (int i = 1; i <= Initializer.countRowsB(); i++) {
            final int fieldIndex = i;
            str = Stuff.replaceVariable(str, Initializer.getFieldLabel(i), joinDistinct(courses, c -> c.getCategory().getFree(fieldIndex)));
        }
        // A course without an access token contributes an empty string. With several courses this
        // empty value is also part of the sorted list.
        str = Stuff.replaceVariable(str, "veranstaltungsuniversaltoken", joinDistinct(courses, c -> {
            AccessToken settings = c.getSettings();
            if (settings == null) {
                return "";
            }

            return settings.getTextrep();
        }));
        str = Stuff.replaceVariable(str, "veranstaltungsabschlusstoken", joinDistinct(courses, c -> {
            if (c.getSettings() == null) {
                return "";
            }

            return c.getExtAtt(EvaluationOption.FINISH_TOKEN);
        }));
        str = Stuff.replaceVariable(str, "veranstaltungsuniversaltokenlink", joinDistinct(courses, c -> {
            AccessToken settings = c.getSettings();
            if (settings == null) {
                return "";
            }
            return ShortlinkResolver.resolveShortlink(settings, c);
        }));

        str = Stuff.replaceVariable(str, "veranstaltungsuniversaltokenfrist", joinDistinct(courses, c -> {
            AccessToken settings = c.getSettings();
            if (settings == null) {
                return "";
            }

            return Stuff.formatDate(new Date(settings.getExpires()));
        }));
        str = Stuff.replaceVariable(str, "beginn", joinDistinct(courses, c -> {
            if (c.getOnlineStartDate() == null) {
                return "";
            }

            return Stuff.formatDateTime(c.getOnlineStartDate());
        }));
        str = Stuff.replaceVariable(str, "ende", joinDistinct(courses, c -> {
            if (c.getOnlineFinishDate() == null) {
                return "";
            }

            return Stuff.formatDateTime(c.getOnlineFinishDate());
        }));
        // Conditions, evaluation values and extension variables are only filled for a single
        // course. With several courses they stay in the text.
        if (courses.size() == 1) {
            Course course = courses.get(0);
            AccessToken settings = course.getSettings();
            str = Stuff.replaceCondition(str, "hatUniversalToken", settings != null);
            str = Stuff.replaceCondition(str, "ut", settings != null);
            str = Stuff.replaceCondition(str, "istZeitGesteuert", course.isTimed());

            str = fillEvaluation(course.getEvaluation(), str);
            str = Initializer.getExtensions().fillVariables(str, course);
        }
        return str;
    }

    private static String joinDistinct(List<Course> courses, Function<Course, String> mapper) {
        // Values are de-duplicated and sorted, so the result does not depend on the order of the
        // courses.
        return StreamEx.of(courses).map(mapper).distinct().sorted().joining(", ");
    }

    private static String joinDistinctLists(List<Course> courses, Function<Course, List<String>> mapper) {
        List<String> allItems = new ArrayList<>();
        StreamEx.of(courses).map(mapper).forEach(allItems::addAll);
        // Lecturer names are de-duplicated but keep the order of the courses and of each course's
        // list.
        return StreamEx.of(allItems).distinct().joining(", ");
    }

    /**
     * Erzeugt die Ausgabe eines Fragebogennamens für eine Veranstaltung und einen gewählten Befragten.
     * 
     * @param course Die Veranstaltung.
     * @param person Der gewählte Befragte oder {@code null} für anonymen Zugang.
     * @param str Der zu belegende String.
     * @param nullString null oder ein String.
     * @return String der belegte String oder nullString.
     */
    @Nullable
    public static String fillQuestionnaire(@NotNull Course course, @Nullable Participant person, String str, @NonNls String nullString) {
        List<Integer> ids;
        List<Language> languages;
        ids = new LinkedList<>();
        languages = new LinkedList<>();
        if (person != null) {
            person.collectQuestionnaireIds(course, ids, languages);
        } else {
            course.collectQuestionnaireIds(ids, languages);
        }

        String questionNames;
        // Without any questionnaire id, nullString (possibly null) replaces the variable instead
        // of an empty list.
        if (ids.isEmpty()) {
            questionNames = nullString;
        } else {
            questionNames = Stuff.joinQuestionnaireIds(ids, languages, Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N));
        }
        return Stuff.replaceVariable(str, "questionnaireid", questionNames);
    }

    /**
     * Erzeugt die Ausgabe eines Fragebogennamens für mehrere Veranstaltungen.
     * 
     * @param courses Die Veranstaltungen.
     * @param str Der zu belegende String.
     * @param nullString null oder ein String.
     * @return String der belegte String oder nullString.
     */
    @Nullable
    public static String fillQuestionnaireList(@NotNull List<Course> courses, String str, @NonNls String nullString) {
        List<Integer> ids;
        List<Language> languages;
        ids = new LinkedList<>();
        languages = new LinkedList<>();

        for (Course course : courses) {
            course.collectQuestionnaireIds(ids, languages);
        }

        String questionNames;
        if (ids.isEmpty()) {
            questionNames = nullString;
        } else {
            questionNames = Stuff.joinQuestionnaireIds(ids, languages, Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N));
        }
        return Stuff.replaceVariable(str, "questionnaireid", questionNames);
    }

    /**
     * Erzeugt die Ausgabe eines Fragebogennamens für eine Veranstaltung und einen gewählten Befragten.
     * 
     * @param course Die Veranstaltung.
     * @param befragter Der gewählte Befragte oder {@code null} für anonymen Zugang.
     * @param str Der zu belegende String.
     * @return String der belegte String.
     */
    public static String fillSurveyFields(Course course, @Nullable Participant befragter, String str) {
        if (Stuff.isEmpty(str, true)) {
            return "";
        }
        // Outside QuestorPro the text is returned unchanged after the empty check.
        if (!Initializer.isQuestorPro()) {
            return str;
        }
        str = fillQuestionnaire(course, befragter, str, "kein Fragebogen erzeugt");
        final Evaluation evaluation = course.getEvaluation();
        // Benutzerdefinierte Labels ausgeben
        for (int i = 1; i <= Initializer.countRowsD(); i++) {
            String freitext = evaluation.getFreeFieldName(i);
            if (!Stuff.isEmpty(freitext, true)) {
                // Free field names are matched in lowercase, as they are listed by
                // addSurveyQuestionKeys.
                str = Stuff.replaceVariable(str, Messages.toLowerCaseLocale(freitext), course.getFreeAttribute(i));
            }
        }

        str = Stuff.replaceVariable(str, "survey", course.getName15());
        str = Stuff.replaceVariable(str, "surveyprefix", course.getCodeplanPrefixOrDefault());
        str = Stuff.replaceVariable(str, "category", course.getName15());
        str = Stuff.replaceVariable(str, "categoryprefix", course.getCodeplanPrefixOrDefault());
        str = Stuff.replaceVariable(str, "project", course.getEvaluation().getProjectName());
        return str;
    }

    /**
     * Belegt die generischen Fragebogenfelder mit allen Antwortsprachen der Veranstaltung.
     * 
     * @param course Die Veranstaltung.
     * @param str Der zu belegende String.
     * @return String der belegte String.
     * @see #fillSurveyLanguage(Course, String, Language)
     */
    public static String fillSurveyDefault(Course course, String str) {
        return fillSurveyLanguage(course, str, null);
    }

    /**
     * Belegt die generischen Fragebogenfelder mit einer bestimmten Sprachversion des Fragebogens
     * 
     * @param course Die Veranstaltung.
     * @param str Der zu belegende String.
     * @param language Sprache der Fragebogenversion, die für das ID-Feld verwendet wird. Oder null für alle Veranstaltungssprachen nach Nutzer
     *            ID belegt.
     * @return String der belegte String.
     */
    public static String fillSurveyLanguage(Course course, String str, @Nullable Language language) {
        if (Stuff.isEmpty(str, true)) {
            return "";
        }
        str = Stuff.replaceVariable(str, "fragebogenname", course.getName15());
        List<Language> languages;
        if (language != null) {
            // A given language restricts the id to that one version. null uses all response
            // languages of the course.
            languages = List.of(language);
        } else {
            languages = course.getResponseLanguages();
        }
        List<String> ids = new ArrayList<>();
        for (Language s : languages) {
            ids.add(String.valueOf(course.getLanguageId(s)));
        }
        boolean hasLanguageField = Stuff.containsVariable(str, "language");
        // When the text contains its own language variable, the ids are joined without language
        // marks so the language is not shown twice.
        String questionNames = Stuff.joinQuestionnaireIds(languages, ids, Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N) && !hasLanguageField);
        str = Stuff.replaceVariable(str, "questionnaireid", questionNames);
        if (language != null) {
            str = fillLanguageInfo(str, language);
        }
        return str;
    }

    /**
     * Erzeugt die Ausgabe einer Evaluation.
     * 
     * @param evaluation Die Evaluation.
     * @param str Der zu belegende String.
     * @return String der belegte String.
     */
    public static String fillEvaluation(Evaluation evaluation, String str) {

        String shortName = EvalMode.EVAL_SHORT_NAME.getValue(evaluation);
        str = Stuff.replaceVariable(str, "evaluation", shortName);
        str = fillEnddate(evaluation, str);
        str = Stuff.replaceVariable(str, "eval", shortName);
        str = Stuff.replaceVariable(str, "portalUrl", PortalUrls.getBaseUrl());
        str = Stuff.replaceVariable(str, "resultloginurl", PortalUrls.RATE_LIMIT.buildUrl(null));

        str = Stuff.replaceVariable(str, "tokenUsages", PortalSettings.tokenValue.get(evaluation));
        str = Stuff.replaceVariable(str, "evaluationurl", PortalUrls.EDIT.build(null, evaluation.getId()));

        return str;
    }

    /**
     * Erzeugt die Ausgabe einer Kategorie.
     *
     * @param category Die Kategorie.
     * @param str Der zu belegende String.
     * @return String der belegte String.
     */
    public static String fillCategory(Category category, String str) {
        str = Stuff.replaceVariable(str, "kategorie", category.getName5());
        return Stuff.replaceVariable(str, "evaluation", EvalMode.EVAL_SHORT_NAME.getValue(category.getEvaluation()));
    }

    /**
     * Ersetzt Ende der Evaluation durch das entsprechende Datum.
     * 
     * @param evaluation Die Evaluation, die für die Ersetzung verwendet wird..
     * @param str der String, der belegt wird.
     * @return der belegte String.
     */
    public static String fillEnddate(Evaluation evaluation, String str) {
        return Stuff.replaceVariable(str, "enddatum", evaluation.getEndDate());
    }

    /**
     * Belegt den String mit Nutzerdaten.
     * 
     * @param user Der Nutzer.
     * @param str Der zu belegende String.
     * @return String der belegte String.
     */
    public static String fillUser(User user, String str) {
        // A user who never logged in gets the text "noch nie" instead of a date.
        if (user.getLastLogin() != null) {
            str = Stuff.replaceDateVariable(str, "userlastlogin", new Date(user.getLastLogin()));
        } else {
            str = Stuff.replaceVariable(str, "userlastlogin", "noch nie");
        }
        str = Stuff.replaceVariable(str, "username", user.getName13());
        str = Stuff.replaceVariable(str, "userfullname", user.getName13());

        str = Stuff.replaceVariable(str, "userareas", StreamEx.of(user.getAllFachs()).map(Area2::getName).joining(","));

        return str;
    }

    /**
     * Erzeugt die Ausgabe einer Person.
     * 
     * @param person Die Person, die für die Belegung verwendet wird.
     * @param str der zu belegende String.
     * @return der belegte String.
     */
    public static String fillPerson(Person person, String str) {
        if (Stuff.isEmpty(str, true)) {
            return "";
        }
        // Person variables are only filled in Unizensus mode. A null person fills every variable
        // with "".
        if (!Initializer.isUnizensusMode()) {
            return str;
        }
        str = Stuff.replaceVariable(str, "vorname", person == null ? "" : person.getFirstName());
        str = Stuff.replaceVariable(str, "nachname", person == null ? "" : person.getLastName());
        str = Stuff.replaceVariable(str, "displayname", person == null ? "" : person.getDisplayName());
        str = Stuff.replaceVariable(str, "dozentanrede", person == null ? "" : person.getAcademicTitleSuffix());
        str = Stuff.replaceVariable(str, "titel", person == null ? "" : person.getTitle());
        if (Initializer.isFeatureAllowed(Feature.SEKRETARIATE)) {
            // A null person counts as having no secretariat. Gender.none gives an empty value.
            Secretariat sec = person == null ? Secretariat.none : person.getGender();
            str = Stuff.replaceVariable(str, "sekretariat", sec != Secretariat.none ? sec.getName() : "");
        }
        for (int i = 1; i <= Initializer.countRowsC(); i++) {
            str = Stuff.replaceVariable(str, Initializer.getTemplateName(i), person == null ? "" : person.getFreeValue(i));
        }

        return str;
    }

    /**
     * Erzeugt die Ausgabe einer Veranstaltung und einer Person.
     * 
     * @param course Die Veranstaltung, die für die Belegung verwendet wird. (kann null sein).
     * @param filterperson Die Person, die für die Belegung verwendet wird. (kann null sein).
     * @param str der zu belegende {@code String}.
     * @return der belegte {@code String}.
     * @see #fillPerson(Person, String)
     * @see #fillSurvey(Course, String)
     */
    public static String fillAll(Course course, Person filterperson, String str) {
        return fillAll(course, filterperson, str, true);
    }

    /**
     * Same as {@link #fillAll(Course, Person, String)}.
     */
    public static String fillPlaceholders(Course course, Person filterperson, String str) {
        return fillAll(course, filterperson, str);
    }

    /**
     * Der Sortierwert einer Veranstaltung und Person: das Muster, belegt wie in
     * {@link #fillAll(Course, Person, String)}; ohne Muster der leere String.
     */
    public static String buildSortValue(Course course, Person filterperson, String pattern) {
        if (pattern == null) {
            return "";
        }
        return fillAll(course, filterperson, pattern);
    }

    /**
     * Erzeugt die Ausgabe einer Veranstaltung und einer Person.
     *
     * @param course Die Veranstaltung, die für die Belegung verwendet wird. (kann null sein).
     * @param filterperson Die Person, die für die Belegung verwendet wird. (kann null sein).
     * @param str der zu belegende {@code String}.
     * @param drawFilterLabels true, falls die Fragebogen-IDs ({@code questionnaireid}) belegt werden sollen.
     * @return der belegte {@code String}.
     * @see #fillPerson(Person, String)
     * @see #fillSurvey(Course, String)
     */
    public static String fillAll(Course course, Person filterperson, String str, boolean drawFilterLabels) {
        // Either argument may be null. Votes are only filled when both are present, using the
        // counts of the course's evaluation.
        if (course != null) {
            str = fillSurvey(course, str, drawFilterLabels);
        }
        if (filterperson != null) {
            str = fillPerson(filterperson, str);
        }
        if (course != null && filterperson != null) {
            str = fillVotes(course, filterperson, str, true, BaseEvalData.create(course.getEvaluation()));
        }
        return str;
    }

    /**
     * Schlägt die Beschreibung für einen Feldnamen nach.
     * 
     * @param fieldname Der Feldname.
     * @return Die Beschreibung bzw. der Feldname selbst, wenn keine entsprechende Beschreibung hinterlegt ist.
     */
    public static String lookupDescription(String fieldname) {
        // The lookup order is built-in texts, help messages, extension descriptions, and finally
        // the field name itself, so the result is never null.
        if (descriptions.containsKey(fieldname)) {
            return descriptions.get(fieldname);
        } else {
            String help = Messages.getHelp(fieldname);
            if (help != null) {
                return help;
            } else {
                String desc = Initializer.getExtensions().getVariableDescriptions(null).get(fieldname);
                if (desc != null) {
                    return desc;
                } else {
                    return fieldname;
                }
            }
        }
    }

    /**
     * Prüft, ob das Feld ein Veranstaltungsergebnisfelddes {@link #resultKeys()} ist.
     * 
     * @param str Der zu prüfende String.
     * @return true, falls das Feld enthalten ist.
     */
    public static boolean isResultField(String str) {
        return containsAny(str, resultKeys());
    }

    /**
     * Erzeugt die Ausgabe der Rücklaufinformationen.
     *
     * @param s Die Zusammenfassung über die Ausgabe.
     * @param str der zu belegende {@code String}.
     * @return der belegte {@code String}.
     */
    public static String fillResults(EvaluationSummary s, String str) {
        // When the text has no result variable, nothing is replaced and no extension is called.
        if (!isResultField(str)) {
            return str;
        }
        str = Stuff.replaceVariable(str, "totalvotes", String.valueOf(s.getTotalVotes()));
        str = Stuff.replaceVariable(str, "ruecklauf", s.getResponseRate());
        str = Stuff.replaceVariable(str, "ruecklaufignoriert", String.valueOf(s.getIgnoredCount()));
        str = Stuff.replaceVariable(str, "ruecklaufprobleme", String.valueOf(s.getProblemCount()));
        str = Stuff.replaceVariable(str, "ruecklauftns", String.valueOf(s.getParticipantSum()));
        str = Stuff.replaceVariable(str, "ruecklaufbewertungen", String.valueOf(s.getRatingSum()));
        str = Stuff.replaceVariable(str, "ruecklaufbenutzt", String.valueOf(s.getUsedCount()));
        str = Stuff.replaceVariable(str, "vaanzahl", String.valueOf(s.getCourseCount()));
        str = Stuff.replaceVariable(str, "surveycount", String.valueOf(s.getCourseCount()));
        str = Initializer.getExtensions().fillSummaryVariables(str, s);
        return str;
    }

    /**
     * Gibt die Schlüssel für generische, keine techischen Fragebogen zurück.
     * 
     * @return Die Liste der Schlüssel für generische, keine technischen Fragebogen.
     */
    public static List<String> listQuestionnaireKeys() {
        return Arrays.asList("fragebogenname", "questionnaireid", "language");
    }

    /**
     * Gibt die Schlüssel für das aktuelle Datum bzw. die aktuelle Zeit zurück.
     *
     * @return Die Liste der Schlüssel für Druckdatum und Druckzeit.
     */
    public static List<String> printDateKeys() {
        return Arrays.asList("printdate", "printdatelong", "printdatetime", "printdatetimelong");
    }

    /**
     * Gibt die Schlüssel für die Evaluationsdetails zurück.
     * 
     * @param withUrl true, falls die URL inbegriffen werden soll.
     * @return Die Liste der Schlüssel für Projekt und optional URL des Projekts.
     */
    public static List<String> projectKeys(boolean withUrl) {
        List<String> result = new ArrayList<>();
        result.add("project");
        if (withUrl) {
            result.add("projecturl");
        }
        return result;
    }

    /**
     * Gibt die Projektschlüssel inklusive URL und gegebenenfalls die Kategorieschlüssel zurück.
     *
     * @return Die Liste der Schlüssel.
     */
    public static List<String> keysForSurvey(Evaluation evaluation) {
        List<String> result = new ArrayList<>(projectKeys(true));

        if (Initializer.isQuestorPro() && evaluation.getSurveyType().isCategorized()) {
            result.addAll(List.of("category", "categoryprefix"));
        }
        return result;
    }

    /**
     * Zeigt alle Schlüssel zurück, die in der Befragung nutzbar sind.
     *
     * @param evaluation Die aktuelle Evaluation.
     * @param withUrls true, falls die Urls inkludiert werden sollen.
     * @return Die Liste der Schlüssel.
     */
    public static List<String> surveyKeys(@NotNull Evaluation evaluation, boolean withUrls) {
        List<String> result = new ArrayList<>(surveyTokenKeys(evaluation, false));
        result.addAll(projectKeys(withUrls));
        return result;
    }

    /**
     * Gibt die Schlüssel für die Personenseite zurück.
     * 
     * @param withUrls true, falls die Urls inkludiert werden sollen.
     * @return Die Liste der Veranstaltungs-, Kategorie- und Projektschlüssel.
     */
    public static List<String> personKeys(boolean withUrls) {
        List<String> result = new ArrayList<>(surveyKeysWithFlags(Application.getDatabase(), false, true));
        result.addAll(projectKeys(withUrls));

        return result;
    }

    /**
     * Gibt die Schlüssel für die Sprachversionen zurück.
     *
     * @return Die Liste mit Sprachschlüsseln.
     */
    public static List<String> languageKeys() {
        List<String> result = new ArrayList<>();
        if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            result.add("language");
        }
        return result;
    }

    /**
     * Gibt die DD-Schlüssel mit allen Varianten für die Sprachversionen zurück.
     *
     * @return Die Liste mit Sprachschlüsseln inkl. ihrer Varianten.
     */
    public static List<String> languageKeysExpanded() {
        List<String> result = new ArrayList<>();
        for (String key : languageKeys()) {
            result.addAll(Messages.getDdVariants(key));
        }
        return result;
    }

    /**
     * Gibt alle Feld-Schlüssel (aus Platzhalter, etc) zurück, die auf einer Veranstaltungsseite benutzt werden können.
     * 
     * @param withUrls true, falls die URLs inkludiert werden sollen.
     * @return Die Liste aller Schlüssel.
     */
    public static List<String> allFieldKeys(boolean withUrls) {
        ArrayList<String> result = new ArrayList<>();
        addEvaluationKeys(result, withUrls);
        addPersonKeys(result);
        return result;
    }

    /**
     * Gibt je nach Produkt den Variablennamen {@code project} oder {@code evaluation} zurück.
     *
     * @return Der Variablenname.
     */
    public static String projectOrEvaluation() {
        if (Initializer.isQuestorPro()) {
            return "project";
        } else {
            return "evaluation";
        }
    }

    /**
     * Je nach Produkt entweder "Projekt" oder "Evaluation".
     *
     * @return "Projekt" oder "Evaluation".
     */
    public static String projectOrEvaluationLabel() {
        if (Initializer.isQuestorPro()) {
            return "Projekt";
        } else {
            return "Evaluation";
        }
    }

    /**
     * Gibt je nach Produkt entweder den Projektstring {@code survey} oder {@code category} zurück.
     * 
     * @param evaluation Die aktuelle Evaluation.
     * @return entwerder {@code survey} oder {@code category}.
     */
    public static String categoryOrSurveyKey(Evaluation evaluation) {
        // Category keys replace survey keys only in QuestorPro projects with categories. A null
        // evaluation gives the survey variant.
        if (Initializer.isQuestorPro() && evaluation != null && evaluation.getSurveyType().isCategorized()) {
            return "category";
        }
        return "survey";
    }

    /**
     * Gibt je nach Produkt entweder das Zusatzfeld {@code surveyprefix} oder {@code categoryprefix} zurück.
     *
     * @return entweder {@code surveyprefix} oder {@code cateogryprefix}.
     */
    public static String categoryPrefixOrSurveyPrefixKey(Evaluation evaluation) {
        if (Initializer.isQuestorPro()  && evaluation != null && evaluation.getSurveyType().isCategorized()) {
            return "categoryprefix";
        }
        return "surveyprefix";
    }

    /**
     * Gibt die Schlüssel für Veranstaltung bzw. Kategorie und deren Präfix sowie die freien Felder zurück.
     * 
     * @param evaluation Die Evaluation.
     * @param tutor true, falls {@code questionnaireid} enthalten sein soll.
     * @return Liste der Kennzeichen.
     */
    public static List<String> surveyTokenKeys(@NotNull Evaluation evaluation, boolean tutor) {
        List<String> list = new ArrayList<>();
        list.add(categoryOrSurveyKey(evaluation));
        list.add(categoryPrefixOrSurveyPrefixKey(evaluation));
        if (tutor) {
            list.add("questionnaireid");
        }
        addSurveyQuestionKeys(list, evaluation);
        return list;
    }

    /**
     * Gibt die Schlüssel für die Kategoriedaten zurück.
     * 
     * @param evaluation Die Evaluation.
     * @param tutor true, falls {@code questionnaireid} enthalten sein soll.
     * @return Liste der Kennzeichen.
     */
    public static List<String> categoryTokenKeys(@NotNull Evaluation evaluation, boolean tutor) {
        List<String> list = new ArrayList<>();
        list.add("category");
        list.add("categoryprefix");
        list.add("survey");
        list.add("surveyprefix");
        if (tutor) {
            list.add("questionnaireid");
        }
        addSurveyQuestionKeys(list, evaluation);
        return list;
    }

    /**
     * Gibt die Schlüssel der Bilder für die erfassungstauglichen Drucke + Vorschau zurück.
     * 
     * @return Liste der bildtauglichen Kennzeichen.
     */
    public static List<String> imageKeys() {
        List<String> result = new ArrayList<>();
        for (String key : imageFieldKeys()) {
            result.addAll(Messages.getDdVariants(key));
        }
        return result;
    }

    public static List<String> imageFieldKeys() {
        List<String> result = new ArrayList<>();
        result.add("markimage");
        result.add("corrimage");
        if (Initializer.isQuestorPro()) {
            result.add("pseudonymqr");
        }

        if (Initializer.isFeatureAllowed(Feature.UEBUNGSGRUPPEN)) {
            result.add("tutorimage");
        }
        if (Initializer.isQuestorPro()) {
            result.add("digits");
            result.add("digitcorr");
        }
        return result;
    }

    public static List<String> germanImageKeys() {
        List<String> result = new ArrayList<>();
        result.add("markierung");
        result.add("korrektur");
        return result;
    }

    private static List<String> expandedKeys(@NotNull Evaluation evaluation, boolean all) {
        List<String> result = new ArrayList<>();
        for (String key : surveyKeysWithFlags(evaluation, true, all)) {
            result.addAll(Messages.getDdVariants(key));
        }
        return result;
    }

    public static List<String> surveyKeysWithFlags(@NotNull Evaluation evaluation, boolean withUrls, boolean all) {
        List<String> keys = new ArrayList<>();
        keys.add("category");
        keys.add("categoryprefix");
        keys.add("survey");
        keys.add("surveyprefix");

        if (withUrls) {
            keys.add("questionnaireid");
        }

        if (all) {
            addSurveyQuestionKeys(keys, evaluation);
        }
        return keys;
    }

    public static List<String> keysWithDetails(@NotNull Evaluation evaluation, boolean withUrls, boolean all) {
        List<String> result = surveyTokenKeys(evaluation, withUrls);

        result.addAll(pseudonymFieldKeys(evaluation, all));

        return result;
    }

    public static List<String> receiptKeys(Evaluation evaluation) {
        List<String> keys = new ArrayList<>(surveyKeys(evaluation, false));
        if (Initializer.isFeatureAllowed(Feature.PDF_RECEIPT)) {
            keys.add("receiptdownloadlink");
        }
        return keys;
    }

    public static List<String> personKeysWithDetails(@NotNull Evaluation evaluation, boolean withUrls, boolean all) {
        List<String> result = expandedKeys(evaluation, withUrls);
        result.addAll(pseudonymFieldKeysAll(evaluation, all));

        return result;
    }

    public static List<String> personFieldKeys(@NotNull Evaluation evaluation) {
        ParticipantType personRole = evaluation.getRespondentType();
        List<String> list = new LinkedList<>();
        // Fully anonymous respondents have no person fields and no answer keys.
        if (personRole == ParticipantType.ANONYMOUS_NOGROUPS) {
            return list;
        }

        if (personRole == ParticipantType.ANONYMOUS_GROUPS) {
            list.add("groupname");
        } else if (personRole.isPersonalized()) {
            if (ParticipantField.SALUTATION.isAvailableFor(evaluation)) {
                list.add(salutationVar);
            }
            if (ParticipantField.TITLE.isAvailableFor(evaluation)) {
                list.add(titleVar);
            }

            if (ParticipantField.LASTNAME.isAvailableFor(evaluation)) {
                list.add(lastNameVar);
            }
            if (ParticipantField.FIRSTNAME.isAvailableFor(evaluation)) {
                list.add(firstNameVar);
            }

            if (ParticipantField.CO.isAvailableFor(evaluation)) {
                list.add(companyVar);
            }
            if (ParticipantField.STREET.isAvailableFor(evaluation)) {
                list.add(streetVar);
            }
            if (ParticipantField.HOUSENUMBER.isAvailableFor(evaluation)) {
                list.add(houseNumberVar);
            }
            if (ParticipantField.ZIPCODE.isAvailableFor(evaluation)) {
                list.add(zipCodeVar);
            }
            if (ParticipantField.CITY.isAvailableFor(evaluation)) {
                list.add(cityVar);
            }
            if (ParticipantField.COUNTRY.isAvailableFor(evaluation)) {
                list.add(countryVar);
            }
            if (ParticipantField.COUNTRYSHORT.isAvailableFor(evaluation)) {
                list.add(countryShortVar);
            }
            if (ParticipantField.EMAIL_ADDRESS.isAvailableFor(evaluation)) {
                list.add(emailVar);
            }
            if (ParticipantField.TELEPHONE1.isAvailableFor(evaluation)) {
                list.add(telephone1Var);
            }
            if (ParticipantField.TELEPHONE2.isAvailableFor(evaluation)) {
                list.add(telephone2Var);
            }
            if (ParticipantField.FAXNUMBER.isAvailableFor(evaluation)) {
                list.add(faxVar);
            }
        }
        addAnswerKeys(list, evaluation);
        return list;
    }

    public static List<String> pseudonymFieldKeys(@NotNull Evaluation evaluation, boolean linkonly) {
        ParticipantType personRole = evaluation.getRespondentType();
        List<String> list = new LinkedList<>();
        // Without groups or persons there is no pseudonym, so the list stays empty.
        if (personRole == ParticipantType.ANONYMOUS_NOGROUPS) {
            return list;
        }

        list.add("pseudonym");
        if (linkonly) {
            list.add("pseudonymurl");
        }

        list.addAll(personFieldKeys(evaluation));

        return list;
    }

    public static List<String> pseudonymFieldKeysAll(@NotNull Evaluation evaluation, boolean answers) {
        List<String> personList = new ArrayList<>();
        personList.addAll(Messages.getDdVariants("pseudonym"));
        personList.addAll(Messages.getDdVariants("pseudonymurl"));

        personList.addAll(Messages.getDdVariants(ParticipantField.SALUTATION.getDbName()));
        personList.addAll(Messages.getDdVariants(ParticipantField.TITLE.getDbName()));

        personList.addAll(Messages.getDdVariants(ParticipantField.LASTNAME.getDbName()));
        personList.addAll(Messages.getDdVariants(ParticipantField.FIRSTNAME.getDbName()));
        personList.addAll(Messages.getDdVariants(ParticipantField.GROUPNAME.getDbName()));

        personList.addAll(Messages.getDdVariants(ParticipantField.CO.getDbName()));
        personList.addAll(Messages.getDdVariants(ParticipantField.STREET.getDbName()));
        personList.addAll(Messages.getDdVariants(ParticipantField.HOUSENUMBER.getDbName()));

        personList.addAll(Messages.getDdVariants(ParticipantField.ZIPCODE.getDbName()));
        personList.addAll(Messages.getDdVariants(ParticipantField.CITY.getDbName()));

        personList.addAll(Messages.getDdVariants(ParticipantField.COUNTRY.getDbName()));
        personList.addAll(Messages.getDdVariants(ParticipantField.COUNTRYSHORT.getDbName()));

        personList.addAll(Messages.getDdVariants(ParticipantField.EMAIL_ADDRESS.getDbName()));

        personList.addAll(Messages.getDdVariants(ParticipantField.TELEPHONE1.getDbName()));
        personList.addAll(Messages.getDdVariants(ParticipantField.TELEPHONE2.getDbName()));

        personList.addAll(Messages.getDdVariants(ParticipantField.FAXNUMBER.getDbName()));

        // qptoken is only offered where fillGroups fills it.
        if (Initializer.isQuestorPro() && evaluation.getRespondentType().hasQpToken()) {
            personList.addAll(Messages.getDdVariants("qptoken"));
        }
        if (answers) {
            addAnswerKeys(personList, evaluation);
        }
        return personList;
    }

    public static List<String> dozentKeys() {
        ArrayList<String> list = new ArrayList<>();
        list.add("dozenten");
        list.add("alledoz");
        return list;
    }

    /**
     * Gibt die Schlüssel der Prüfenden(Dozenten) zurück.
     *
     * @return Liste der Prüfendenfelder
     */
    public static List<String> examKeysPersons() {
        ArrayList<String> list = new ArrayList<>();
        addPersonKeys(list);
        return list;
    }

    /**
     * Gibt die Schlüssel der Lehrpersonen zurück, wie {@link #examKeysPersons()}.
     */
    public static List<String> personKeysOnly() {
        return examKeysPersons();
    }

    public static List<String> userKeysOnly() {
        ArrayList<String> list = new ArrayList<>();
        addUserKeys(list);
        return list;
    }

    /**
     * @return Eine Liste aller Veranstaltungs-Platzhalter inklusive der Tokenschlüssel.
     * @see #keysWithFlag(boolean)
     */
    public static List<String> allKeys() {
        return keysWithFlag(true);
    }

    /**
     * Gibt die Veranstaltungs-Platzhalter zurück, optional mit den Schlüsseln des Veranstaltungsuniversaltokens.
     * 
     * @param withUrls true, falls die Schlüssel des Veranstaltungsuniversaltokens inkludiert werden sollen.
     * @return Eine Liste der gültigen Platzhalter.
     */
    public static List<String> keysWithFlag(boolean withUrls) {
        ArrayList<String> list = new ArrayList<>();
        addEvaluationKeys(list, withUrls);
        return list;
    }

    /**
     * Same as {@link #keysWithFlag(boolean)}: the course placeholders.
     */
    public static List<String> courseKeys(boolean withUrls) {
        return keysWithFlag(withUrls);
    }

    private static void addUserKeys(List<String> list) {
        list.add("username");
        list.add("userareas");
        list.add("userlastlogin");
    }

    private static void addPersonKeys(List<String> list) {
        list.add("displayname");
        list.add("vorname");
        list.add("nachname");
        list.add("dozentanrede");
        list.add("titel");
        if (Initializer.isFeatureAllowed(Feature.SEKRETARIATE)) {
            list.add("sekretariat");
        }
        for (int i = 1; i <= Initializer.countRowsC(); i++) {
            list.add(Initializer.getTemplateName(i));
        }
    }

    private static void addEvaluationKeys(ArrayList<String> list, boolean withUrls) {
        list.add("veranstaltung");
        list.add("nummer");
        list.add("typ");
        list.add("kategorie");
        list.add("lehrende");
        list.add("allelehrenden");
        list.add("allelehrendenvornach");
        list.add("allelehrendenvoll");
        list.add("allelehrendennachvoll");
        if (Initializer.isFeatureAllowed(Feature.STUDIENGAENGE)) {
            list.add("studiengaenge");
            list.add("studieng");
        }
        list.add("tn");
        if (Initializer.isFeatureAllowed(Feature.MOODLE) || Initializer.isFeatureAllowed(Feature.MOODLE_ACTIVITY_WEB_API)) {
            list.add("moodleid");
        }
        if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
            list.add("beginn");
            list.add("ende");
        }
        list.add("evaluation");
        list.add("enddatum");
        if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
            list.add("portalUrl");
            list.add("evaluationurl");
            list.add("tokenUsages");
        }
        if (Initializer.isFeatureAllowed(Feature.PAPER_QUESTIONNAIRES)) {
            list.add("questionnaireid");
        }
        for (int i = 1; i <= Initializer.countRowsD(); i++) {
            if (Initializer.isActiveItem(i)) {
                list.add(Initializer.getFormatPattern(i));
            }
        }
        for (int i = 1; i <= Initializer.countRowsB(); i++) {
            // Unset category labels are skipped.
            if (Initializer.getFieldLabel(i) != null) {
                list.add(Initializer.getFieldLabel(i));
            }
        }
        if (withUrls) {
            list.add("veranstaltungsuniversaltoken");
            list.add("veranstaltungsabschlusstoken");
            list.add("veranstaltungsuniversaltokenfrist");
            list.add("veranstaltungsuniversaltokenlink");
        }
        // Extension keys for courses are added last and may repeat built-in keys.
        list.addAll(Initializer.getExtensions().getVariableDescriptions(Course.class).keySet());
    }

    /**
     * Gibt die Schlüssel der Rücklaufinformationen zurück.
     *
     * @return Die Liste der Rücklaufschlüssel.
     */
    public static List<String> resultKeys() {
        List<String> list = new ArrayList<>();
        if (Initializer.isQuestorPro()) {
            list.addAll(List.of("surveycount", "totalvotes", "ruecklauf"));
        } else {
            list.addAll(List.of("vaanzahl", "totalvotes", "ruecklauf", "ruecklaufignoriert", "ruecklaufprobleme",
                    "ruecklauftns", "ruecklaufbewertungen", "ruecklaufbenutzt"));
        }
        list.addAll(Initializer.getExtensions().getVariableDescriptions(EvaluationSummary.class).keySet());
        return list;
    }

    private static void addAnswerKeys(List<String> list, Evaluation evaluation) {
        // Up to five answer keys are possible. Blank names are skipped, and names are listed in
        // lowercase.
        for (int i = 1; i <= 5; i++) {
            String key = Participant.getAnswerKey(i, evaluation);
            if (!Stuff.isEmpty(key, true)) {
                list.add(Messages.toLowerCaseLocale(key));
            }
        }
    }

    private static void addSurveyQuestionKeys(List<String> list, Evaluation evaluation) {
        for (int i = 1; i <= Initializer.countRowsD(); i++) {
            String key = evaluation.getFreeFieldName(i);
            if (!Stuff.isEmpty(key, true)) {
                list.add(Messages.toLowerCaseLocale(key));
            }
        }
    }

    public static String categoryColumnsHtml() {
        StringBuffer buffer = new StringBuffer();
        appendCategoryColumns(buffer);
        return buffer.toString();
    }

    public static String personColumnsHtml() {
        StringBuffer buffer = new StringBuffer();
        appendPersonColumns(buffer);
        return buffer.toString();
    }

    public static String courseColumnsHtml() {
        StringBuffer buffer = new StringBuffer();
        appendCourseColumns(buffer);
        appendExtensionColumns(buffer);
        return buffer.toString();
    }

    public static String personAndCourseColumnsHtml() {
        StringBuffer buffer = new StringBuffer();
        appendPersonColumns(buffer);
        appendCourseColumns(buffer);
        appendExtensionColumns(buffer);
        return buffer.toString();
    }

    private static void appendCourseColumns(StringBuffer buffer) {
        buffer.append(IntStreamEx.rangeClosed(1, Initializer.countRowsD()).filter(Initializer::isActiveItem)
                .mapToObj(Initializer::getFormatPattern).filter(Objects::nonNull)
                .map(s -> formatColumnItem(" Veranstaltungsspalte ", s, s)).joining());
    }

    private static void appendExtensionColumns(StringBuffer buffer) {
        buffer.append(EntryStream.of(Initializer.getExtensions().getVariableDescriptions(Course.class))
                .map(entry -> formatColumnItem("", entry.getKey(), entry.getValue())).joining());
    }

    private static void appendCategoryColumns(StringBuffer buffer) {
        buffer.append(IntStreamEx.rangeClosed(1, Initializer.countRowsB()).mapToObj(Initializer::getFieldLabel)
                .filter(Objects::nonNull).map(s -> formatColumnItem(" Kategorienspalte ", s, s)).joining());
    }

    private static void appendPersonColumns(StringBuffer buffer) {
        buffer.append(IntStreamEx.rangeClosed(1, Initializer.countRowsC()).mapToObj(Initializer::getTemplateName)
                .filter(Objects::nonNull).map(s -> formatColumnItem(" Personenspalte ", s, s)).joining());
    }

    @NotNull
    private static String formatColumnItem(@NonNls String label, @NonNls String key, @NonNls String description) {
        // Produces, for example, "<li>$$raum$$ - Veranstaltungsspalte "Raum"</li>". With the empty
        // extension label the result is "-"…"" without a space. The key is shown in lowercase.
        return MessageFormat.format("<li>$${0}$$ -{1}\"{2}\"</li>", Messages.toLowerCaseLocale(key), label, description);
    }

    public static String categoryListHtml() {
        return categoryColumnsHtml();
    }

    public static String personListHtml() {
        return personColumnsHtml();
    }

    /**
     * @return the help items of the category columns and of the course columns
     */
    public static String categoryAndSurveyHtml() {
        return categoryColumnsHtml() + courseColumnsHtml();
    }

    /**
     * @return the help items of the category, person and course columns
     */
    public static String allListHtml() {
        return categoryColumnsHtml() + personAndCourseColumnsHtml();
    }

    public static String fillSurveyOrEvaluation(String str, Course course, Evaluation evaluation) {
        if (course != null) {
            str = fillSurvey(course, str);
        } else if (evaluation != null) {
            str = fillEvaluation(evaluation, str);
        }
        return str;
    }

    public static String fillProject(String str, Evaluation evaluation) {
        return fillProject(str, evaluation, null);
    }

    public static String fillProject(String str, Evaluation evaluation, Language language) {
        if (language != null) {
            // With a language given, the project placeholder name is the localized one, and the
            // plain "project" name is not replaced.
            str = Stuff.replaceVariable(str, Messages.getString(language, "var.dd.project"), evaluation.getProjectName());
        } else {
            str = Stuff.replaceVariable(str, "project", evaluation.getProjectName());
        }
        // The URL is only built when the text needs it.
        if (Stuff.containsVariable(str, "projecturl")) {
            str = Stuff.replaceVariable(str, "projecturl", PasswordUtils.getLoginUrl(evaluation, null));
        }
        if (Stuff.containsVariable(str, "qptoken")) {
            // If the project has a token, it replaces the placeholder first. The practice-mode
            // text then only applies when no token was filled in, because the placeholder is
            // already gone.
            if (PasswordUtils.hasFixedPassword(evaluation)) {
                str = Stuff.replaceVariable(str, "qptoken", PasswordUtils.getFixedPassword(evaluation));
            }
            if (PasswordUtils.hasNoPassword(evaluation)) {
                str = Stuff.replaceVariable(str, "qptoken", Messages.getString("qp.token.practice.no.password"));
            }
        }
        return str;
    }

    /**
     * Gibt die Schlüssel für Prüfungsdokumente zurück.
     *
     * @return die gültigen Schlüssel.
     */
    public static List<String> examKeys() {
        List<String> list = new ArrayList<>(List.of("participantName", "participantForeName", lastNameVar, "participantAlias",
                "participantIdNumber", "examtitle"));
        if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
            list.add("pruefungsurl");
            list.add("zugangskennwort");
            list.add("pruefungsstart");
            list.add("pruefungsende");
            list.add("examid");
        } else {
            list.add("permutation");
            list.add("questionnaireid");
            list.add("examid");
        }
        // freie Teilnehmendenfelder, außer im Zwei-Blatt-Druck und im Online-Modus
        if (!KlausApplication.isTwoSheetPrint() && !KlausApplication.isOnlineMode()) {
            // There are ten free participant fields. Their names are read from the current
            // database, while fillParticipantDetails reads them from the course's evaluation.
            for (int i = 1; i <= 10; i++) {
                String paramName = ParticipantForm.getFreeDbParam(i).getValue(Application.getDatabase()).replaceAll("\\s", "");
                if (!Stuff.isEmpty(paramName, true)) {
                    list.add(paramName);
                }
            }
        }
        return list;
    }

    /**
     * Setzt Text im String so zusammen, dass Person und Exam gesetzt sind.
     * 
     * @param course Die Veranstaltung.
     * @param str Der zu belegende String.
     * @return String der belegte String.
     */
    public static String fillParticipant(Course course, String str) {
        // Only valid for the KLAUS distribution type. The check fails before any text is filled.
        Initializer.requireDistributionTypeAny(SurveyType2.KLAUS);
        return fillParticipantDetails(course, str, false);
    }

    public static String fillParticipantDetails(Course course, String str, boolean alwaysShow) {
        Initializer.requireDistributionTypeAny(SurveyType2.KLAUS);
        if (Stuff.isEmpty(str, true)) {
            return "";
        }
        String dozentName, vorname, nachname;
        if (KlausApplication.isTwoSheetPrint() && !alwaysShow) {
            // In two-sheet print the lecturer name and number stay blank unless alwaysShow is set.
            // Alias, exam and permutation are always filled.
            dozentName = vorname = nachname = "";
        } else {
            dozentName = course.getLecturer().getFirstName() + " " + course.getLecturer().getLastName();
            vorname = course.getLecturer().getFirstName();
            nachname = course.getLecturer().getLastName();
        }
        str = Stuff.replaceVariable(str, "participantName", dozentName);
        str = Stuff.replaceVariable(str, "participantForeName", vorname);
        str = Stuff.replaceVariable(str, "participantLastName", nachname);
        str = Stuff.replaceVariable(str, lastNameVar, nachname);
        str = Stuff.replaceVariable(str, "participantAlias", course.getLecturer().getCode());
        String veranstaltungsnummer;
        if (KlausApplication.isTwoSheetPrint() && !alwaysShow) {
            veranstaltungsnummer = "";
        } else {
            veranstaltungsnummer = course.getKvvId();
        }
        str = Stuff.replaceVariable(str, "participantIdNumber", veranstaltungsnummer);
        str = Stuff.replaceVariable(str, "examid", KlausApplication.getExamModel().getId());
        str = Stuff.replaceVariable(str, "examtitle", KlausApplication.getExamModel().getName7());
        str = Stuff.replaceVariable(str, "permutation", KlausApplication.getPermutationName(course));
        Evaluation evaluation = course.getEvaluation();

        // freie Teilnehmendenfelder belegen
        if (!KlausApplication.isTwoSheetPrint() && !KlausApplication.isOnlineMode()) {
            for (int i = 1; i <= 10; i++) {
                // Whitespace is removed from the stored field name, so a field called "Matrikel
                // Nr" is used as the placeholder "MatrikelNr". examKeys strips names in the same
                // way.
                String paramName = ParticipantForm.getFreeDbParam(i).getValue(evaluation).replaceAll("\\s", "");
                if (!Stuff.isEmpty(paramName, true)) {
                    String paramValue = course.getFreeAttribute(i);
                    str = Stuff.replaceVariable(str, paramName, paramValue);
                }
            }
        }
        String questionnaireId = "";
        // The questionnaire id is only filled when alwaysShow is set outside online mode, using
        // the default language's id. In all other cases the placeholder is cleared.
        if (alwaysShow && !KlausApplication.isOnlineMode()) {
            Integer languageId = course.getLanguageId(Language.getDefaultLanguage());
            if (languageId != null) {
                questionnaireId = String.valueOf(languageId);
            }
        }
        str = Stuff.replaceVariable(str, "questionnaireid", questionnaireId);
        // Without a current file the "filename" placeholder is left unchanged.
        if (Application.getCurrentFile() != null) {
            str = Stuff.replaceVariable(str, "filename", Application.getCurrentFile().getName());
        }
        if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
            str = Stuff.replaceVariable(str, "pruefungsurl", ExamSettings.loginUrl.getValue(evaluation));
            str = Stuff.replaceVariable(str, "zugangskennwort", course.getExtAtt(EvaluationOption.KLOPS_TOKEN));
            str = Stuff.replaceVariable(str, "pruefungsstart", Stuff.formatTimestamp(ParticipantTimeCalculator.getStartTime(course)));
            str = Stuff.replaceVariable(str, "pruefungsende", Stuff.formatTimestamp(ParticipantTimeCalculator.getEndTime(course)));
        }
        return str;
    }

    /**
     * Wandelt Liste von Variablen in HTML um.
     * 
     * @param fields Die Liste von Variablennamen.
     * @return HTML-String, der die Variablen auflistet.
     */
    public static String buildHtml(String... fields) {
        return buildHtml(null, null, fields);
    }

    /**
     * Wandelt Liste von Variablen in HTML um.
     * 
     * @param keys Liste von zu beschreibenden Variablen mit {@code descriptions}.
     * @param fields Einzelne zu beschreibende Variablen.
     * @return HTML-String, der die Variablen auflistet.
     */
    public static String buildHtml(List<String> keys, String... fields) {
        return buildHtml(keys, null, fields);
    }

    public static String buildHtmlList(List<String> keys, String... fields) {
        return buildHtml(keys, fields);
    }

    public static String buildKeysHtml(String... fields) {
        return buildHtml(fields);
    }

    /**
     * The help on the conditions of the keys, see {@link #keyListHtml(List)}.
     */
    public static String buildListHtml(List<String> keys) {
        return keyListHtml(keys);
    }

    public static String buildConditionHtml(List<String> keys) {
        return keyListHtml(keys);
    }

    public static String keyListHtml(List<String> keys) {
        StringBuilder list = new StringBuilder();
        list.append(Messages.getString("pdfformatting.he.conditions.true.false"));
        list.append("<ul>");

        for (String key : keys) {
            list.append("<li>");
            list.append("<b>");
            list.append(key);
            list.append("</b>");
            list.append(" - ");
            // Keys without a condition description produce the text "null".
            list.append(conditionDescriptions.get(key));
            list.append("</li>");
        }
        list.append("</ul>");
        return list.toString();
    }

    /**
     * Wandelt Liste von der Übersichtlichkeit halber nach Kategorien gefilterten Variablen in HTML um.
     *
     * @param keys Liste von Variablennamen.
     * @param lectureKeys Liste von Veranstaltungs-Strings mit Beschreibung durch {@code descriptions} bzw. DD.
     * @param rest Liste von einzelnen String-Variablen.
     * @return HTML-String, der die Variablen auflistet.
     */
    public static String buildHtml(List<String> keys, List<String> lectureKeys, String... rest) {
        StringBuilder list = new StringBuilder();
        if (keys != null && !keys.isEmpty()) {
            appendKeyItems(keys, list);
        }
        if (lectureKeys != null && !lectureKeys.isEmpty()) {
            appendKeyItems(lectureKeys, list);
        }
        if (rest != null) {
            appendKeyItems(Arrays.asList(rest), list);
        }
        return list.toString();
    }

    private static void appendKeyItems(List<String> keys, StringBuilder list) {
        // These local maps shadow the static descriptions map. They are only filled in QuestorPro
        // with an open database, and stay null otherwise.
        HashMap<String, String> descriptions = null;
        HashMap<String, String> simpleDesc = null;
        boolean hasDatabase = Application.hasDatabase();

        String settings = "";
        boolean loadedSettings = false;
        if (Initializer.isQuestorPro() && hasDatabase) {
            descriptions = new HashMap<>();
            simpleDesc = new HashMap<>();
            collectDescriptions(descriptions, simpleDesc);

            settings = Application.getDatabase().getRequiredFreeName();
            if (settings != null) {
                // Keys are compared in lowercase and trimmed form, matching the way
                // collectDescriptions normalises field names.
                settings = Messages.toLowerCaseLocale(settings).trim();
                loadedSettings = true;
            }
        }
        for (String s : keys) {
            // check for useless keys:
            if (Stuff.isNullOrEmpty(s)) {
                continue;
            }
            // The required-column key is listed at most once. On its first occurrence
            // loadedSettings is cleared at the branch below, so later duplicates of the same key
            // are skipped. Outside QuestorPro settings stays "", and empty keys are already
            // skipped above.
            if (s.equals(settings) && !loadedSettings) {
                continue;
            }
            list.append("<li>");
            list.append(Messages.getDdValueFormatted(s, true));
            list.append(" - ");
            // The required column gets a fixed help text instead of its stored description. This
            // branch runs before the evaluation-defined descriptions, so it takes precedence over
            // them.
            if (s.equals(settings)) {
                list.append(Messages.getString("questorpro.pq.category.required.column.help"));
                loadedSettings = false;
            } else if (descriptions != null && descriptions.keySet().contains(s) && !Stuff.isNullOrEmpty(descriptions.get(s))) {
                list.append(descriptions.get(s));
            } else if (simpleDesc != null && simpleDesc.keySet().contains(s) && !Stuff.isNullOrEmpty(simpleDesc.get(s))) {
                list.append(simpleDesc.get(s));
            } else {
                list.append(lookupDescription(s));
            }
            list.append("</li>");
        }
    }

    public static boolean containsAnyKey(String str, Evaluation evaluation) {
        List<String> keys = pseudonymFieldKeysAll(evaluation, true);
        keys.addAll(expandedKeys(evaluation, true));
        return containsAny(str, keys);
    }

    /**
     * Ersetzt alles bei Pseudonymmodus mit Übungsgruppen/Einzelkorrektur.
     *
     * @param course die Veranstaltung, die für die Belegung genutzt wird.
     * @param person der Befragte, der für die Belegung genutzt wird.
     * @param evaluation die Evaluation, die für die Belegung genutzt wird.
     * @param str der String, der belegt wird.
     * @return String, der inhaltsbelegte String.
     */
    public static String fillAnswers(Course course, Participant person, Evaluation evaluation, String str) {
        return fillQuestions(course, person, evaluation, str);
    }

    /**
     * Fills the evaluation's variables of the text in the language, see
     * {@link #fillProject(String, Evaluation, Language)}.
     */
    public static String fillEvaluationText(String str, Evaluation evaluation, Language language) {
        return fillProject(str, evaluation, language);
    }

    public static String fillQuestions(Course course, Participant person, Evaluation evaluation, String str) {
        // Groups and address data are filled before the survey fields.
        return fillSurveyFields(course, person, fillGroups(person, evaluation, str));
    }

    /**
     * Ersetzt alles bei Pseudonymmodus mit Übungsgruppen.
     * 
     * @param befragter Der Befragter, dessen Informationen eingesetzt werden.
     * @param evaluation Die Evaluation, die für die Belegung verwendet wird.
     * @param str Der Text, in dem die Variablen ersetzt werden.
     * @return Der Text mit ersetzten Variablen.
     */
    public static String fillGroups(@NotNull Participant befragter, @NotNull Evaluation evaluation, String str) {
        if (Stuff.isEmpty(str, true)) {
            return "";
        }
        if (!Initializer.isQuestorPro()) {
            return str;
        }
        // Participant fields are replaced first, so a participant field named like an address
        // field gets the participant value.
        str = fillQuestions(str, befragter, evaluation);

        // Disabled address fields are replaced with "", so their placeholders never stay in the
        // output. Pseudonym is always filled.
        str = replaceOrBlank(str, "pseudonym", befragter.getPseudonymText(), false);
        // In groups mode the group name comes from the participant's last name. In every other
        // respondent type it is blanked.
        str = replaceOrBlank(str, "groupname", befragter.getLastName(), evaluation.getRespondentType() != ParticipantType.ANONYMOUS_GROUPS);
        str = replaceOrBlank(str, titleVar, befragter.getTitle(), !ParticipantField.TITLE.isAvailableFor(evaluation));
        str = replaceOrBlank(str, lastNameVar, befragter.getLastName(), !ParticipantField.LASTNAME.isAvailableFor(evaluation));
        str = replaceOrBlank(str, firstNameVar, befragter.getFirstName(), !ParticipantField.FIRSTNAME.isAvailableFor(evaluation));
        str = replaceOrBlank(str, companyVar, befragter.getCo(), !ParticipantField.CO.isAvailableFor(evaluation));
        str = replaceOrBlank(str, streetVar, befragter.getStreet(), !ParticipantField.STREET.isAvailableFor(evaluation));
        str = replaceOrBlank(str, houseNumberVar, befragter.getHouseNumber(), !ParticipantField.HOUSENUMBER.isAvailableFor(evaluation));
        str = replaceOrBlank(str, zipCodeVar, befragter.getZipCode(), !ParticipantField.ZIPCODE.isAvailableFor(evaluation));
        str = replaceOrBlank(str, cityVar, befragter.getCity(), !ParticipantField.CITY.isAvailableFor(evaluation));
        str = replaceOrBlank(str, countryVar, befragter.getCountry(), !ParticipantField.COUNTRY.isAvailableFor(evaluation));
        str = replaceOrBlank(str, countryShortVar, befragter.getCountryShort(), !ParticipantField.COUNTRYSHORT.isAvailableFor(evaluation));
        str = replaceOrBlank(str, emailVar, befragter.getEmailAddress(), !ParticipantField.EMAIL_ADDRESS.isAvailableFor(evaluation));
        str = replaceOrBlank(str, telephone1Var, befragter.getTelephone1(), !ParticipantField.TELEPHONE1.isAvailableFor(evaluation));
        str = replaceOrBlank(str, telephone2Var, befragter.getTelephone2(), !ParticipantField.TELEPHONE2.isAvailableFor(evaluation));
        str = replaceOrBlank(str, faxVar, befragter.getFaxNumber(), !ParticipantField.FAXNUMBER.isAvailableFor(evaluation));
        str = replaceOrBlank(str, salutationVar, befragter.getSalutation(), !ParticipantField.SALUTATION.isAvailableFor(evaluation));
        // The qptoken is filled with the pseudonym only for respondent types that have one.
        // Otherwise the placeholder is left for fillProject.
        if (Initializer.isQuestorPro() && evaluation.getRespondentType().hasQpToken()) {
            str = replaceOrBlank(str, "qptoken", befragter.getPseudonymText(), false);
        }
        return str;
    }

    /**
     * Ersetzt die Befragtenfelder; das Pflichtfeld der Kategorie wird mit den Veranstaltungen des Befragten belegt.
     *
     * @param str der String, der belegt wird.
     * @param person der Befragte, der für die Belegung genutzt wird.
     * @param evaluation die Evaluation, die für die Belegung genutzt wird.
     * @return String, der inhaltsbelegte String.
     */
    @NotNull
    public static String fillQuestions(@NotNull String str, @NotNull Participant person, @NotNull Evaluation evaluation) {
        // Only when the project has a required column is the participant field with that name
        // filled with the names of the participant's courses, joined by ", ". All other fields of
        // the five get the participant's own value.
        String participantID = evaluation.getSurveyType().isCategoriesOrBoardElection() ? evaluation.getRequiredFreeName() : null;
        for (int i = 1; i <= 5; i++) {
            String pseudonymParam = evaluation.getParticipantFieldName(i);
            // Names are compared with collation, so differences such as case do not stop the
            // required column from being recognised.
            if (participantID != null && Messages.equalsCollated(participantID, pseudonymParam)) {
                str = Stuff.replaceVariable(str, pseudonymParam, Stuff.join(person.getSelectedSurveys(), ", ", Course.nameFormatter));
            } else {
                str = Stuff.replaceVariable(str, pseudonymParam, person.getParticipantField(i));
            }
        }
        return str;
    }

    /**
     * Ersetzt ein Feld durch den Wert oder, falls {@code toWipe} gesetzt ist, durch einen leeren Text.
     *
     * @param str String, der Text, in dem die Variablen ersetzt werden.
     * @param field der zu ersetzende Ausdruck
     * @param replaceValue String, der Wert, mit dem der Ausdruck ersetzt wird.
     * @param toWipe boolean, ob das Feld stattdessen geleert werden soll.
     * @return String, der Text mit ersetzten Variablen.
     */
    private static String replaceOrBlank(String str, String field, String replaceValue, boolean toWipe) {
        if (toWipe) {
            return Stuff.replaceVariable(str, field, "");
        }
        return Stuff.replaceVariable(str, field, replaceValue);
    }

    /**
     * Sammelt die Beschreibungen der frei definierten Felder der aktuellen Evaluation.
     * 
     * @param descriptions Die Hashmap für die Beschreibungen der freien Veranstaltungsfelder.
     * @param simpleDesc Die Hashmap für die Beschreibungen der Befragtenfelder.
     */
    private static void collectDescriptions(HashMap<String, String> descriptions, HashMap<String, String> simpleDesc) {
        final Evaluation evaluation = Application.getDatabase();
        for (int i = 1; i <= 5; i++) {
            String parameterName = evaluation.getParticipantFieldName(i);
            if (!Stuff.isNullOrEmpty(parameterName)) {
                simpleDesc.put(Messages.toLowerCaseLocale(parameterName.trim()), evaluation.getParticipantFieldDescription(i));
            }
        }
        for (int i = 1; i <= Initializer.countRowsD(); i++) {
            String parameterName = evaluation.getFreeFieldName(i);
            if (!Stuff.isNullOrEmpty(parameterName)) {
                descriptions.put(Messages.toLowerCaseLocale(parameterName.trim()), evaluation.getFreeFieldDescription(i));
            }
        }
    }

    /**
     * Erzeugt die Ausgabe der Belegung mit Bewertungen.
     * 
     * @param course Die Veranstaltung, die für die Belegung verwendet wird.
     * @param filterperson Die Person, die für die Belegung verwendet wird.
     * @param str der zu belegende String.
     * @param useHg wird an die Zählung der Bewertungen der Person weitergegeben.
     * @param provider Liefert die Bewertungszahlen; bei {@code null} ohne ausstehende Bewertungen.
     * @return der belegte String.
     */
    public static String fillVotes(Course course, Person filterperson, String str, boolean useHg, BaseEvalData provider) {
        // A null provider is replaced by one that counts without pending votes.
        if (provider == null) {
            provider = BaseEvalData.create(PendingState.WITHOUT_PENDING);
        }

        int votes = 0, votesVa = 0, participants;
        String votePercent = "";
        String votePercentVa = "";
        // In QuestorPro, respondent types that do not count participants use getCount2 as the
        // participant number, the same rule as the "tn" variable in fillSurveys.
        if (Initializer.isQuestorPro() && !course.getEvaluation().getRespondentType().countsParticipants()) {
            participants = course.getCount2();
        } else {
            participants = course.getParticipants();
        }

        // Votes are counted only when the text uses one of the vote variables. Otherwise all vote
        // variables become 0 or the empty string.
        if (Stuff.containsVariable(str, "votesva") || Stuff.containsVariable(str, "votespercentva") || Stuff.containsVariable(str, "votespercent") || Stuff.containsVariable(str, "votes")) {
            votesVa = provider.countCourseVotes(course);
            // Without a person, the person-level values equal the course-level values.
            if (filterperson == null) {
                votes = votesVa;
            } else {
                votes = provider.countPersonVotes(course, filterperson, useHg);
            }
            // With zero participants no percentage is requested from the provider, and "N/A" is
            // shown for both course and person.
            if (participants != 0) {
                votePercentVa = String.valueOf(provider.getCoursePercent(course));
                if (filterperson == null) {
                    votePercent = votePercentVa;
                } else {
                    votePercent = String.valueOf(provider.getPersonPercent(course, filterperson, useHg));
                }
            } else {
                votePercentVa = "N/A";
                votePercent = votePercentVa;
            }
        }

        // Longer names are replaced before the names they start with ("votespercentva" before
        // "votespercent", "votesva" after "votes"). Keep this order when adding variables.
        str = Stuff.replaceVariable(str, "votespercentva", votePercentVa);
        str = Stuff.replaceVariable(str, "votespercent", votePercent);
        str = Stuff.replaceVariable(str, "votes", String.valueOf(votes));
        str = Stuff.replaceVariable(str, "votesva", String.valueOf(votesVa));
        // The participant count condition {tns}{...}{...} is resolved after all vote values are in
        // place; it holds when the course has enough votes.
        str = Stuff.replaceCondition(str, "tns", provider.hasEnoughVotes(course));
        return str;
    }

    /**
     * Ersetzt den Filter in den generierbaren Dokumenten.
     * 
     * @param str Der Text, in dem die Variablen ersetzt werden.
     * @param evaluation Die Evaluation, die die Sprache enthält.
     * @param lang Die Sprachversion der Veranstaltung, die das entsprechende Filterlabel enthalten muss.
     * @param countProvider Liefert das Filterlabel.
     * @return Der String mit ersetzen Labels.
     */
    public static String fillFilter(String str, Evaluation evaluation, Language lang, @NotNull BaseEvalData countProvider) {
        if (Initializer.isUnizensusMode()) {
            return Stuff.replaceVariable(str, "filter", "");
        }
        str = Stuff.replaceVariable(str, "filter", countProvider.describe(evaluation, lang));
        return str;
    }

    public static String fillLanguageInfo(String str, Language lang) {
        if (Stuff.isNullOrEmpty(str)) {
            return str;
        }
        String name = "", shortname = "";
        // The canonical language yields empty strings, so language placeholders disappear for it,
        // as they do for null.
        if (lang != null && !lang.equals(Language.CANONICAL_LANGUAGE)) {
            name = lang.getDisplayName();
            shortname = lang.getTwoLetterCode();
        }
        // "languagelong" is replaced before "language", whose name is its prefix.
        str = Stuff.replaceVariable(str, "languagelong", name);
        str = Stuff.replaceVariable(str, "language", shortname);
        return str;
    }

    /**
     * Prüft, ob der String mindestens ein Feld der angegebenen Liste enthält.
     *
     * @param data Der zu überprüfende String.
     * @param fields Die Liste der Felder.
     * @return true, falls der String mindestens ein Feld der angegebenen Liste enthält.
     */
    public static boolean containsAny(String data, List<String> fields) {
        if (data == null) {
            return false;
        }
        for (String key : fields) {
            if (Stuff.containsVariable(data, key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ersetzt einen regulären Ausdruck in einem Dateinamen unter Auslassung des Pfades.
     * 
     * @param filename der Dateiname (und Pfad), der ersetzt wird.
     * @param regex der Ausdruck, nach dem gesucht wird.
     * @param replacement Der Ersetzungstext.
     * @return String: Der Dateiname mit Ersetzung.
     */
    public static String replaceRegex(String filename, String regex, String replacement) {
        // When there is no separator, the whole string is treated as a file name.
        int idx = filename.lastIndexOf(File.separator);
        if (idx > -1) {
            // do not replace path instances.
            return filename.substring(0, idx) + filename.substring(idx).replaceAll(regex, replacement);
        } else {
            return filename.replaceAll(regex, replacement);
        }
    }

    /**
     * Belegt das Fragebogenid nach Pattern.
     * 
     * @param dateiname String. Der Dateiname, der ersetzt wird.
     * @param course Die Veranstaltung.
     * @param lang Die Sprachversion der Veranstaltung.
     * @return String der belegte Dateiname bzw bei fehlender Belegung entfernt.
     */
    public static String fillQuestionnaireId(String dateiname, Course course, Language lang) {
        Integer languageId = course.getLanguageId(lang);
        // Ids of zero or less count as missing, the same as null.
        if (languageId != null && languageId > 0) {
            return replaceRegex(dateiname, questionnaireIdPattern, String.valueOf(languageId));
        }
        // Without a positive id for this language, the whole delimited placeholder is replaced by
        // its captured digits. For example, a name containing the delimiter, "questionnaireid17"
        // and the delimiter again becomes "17", and a placeholder without digits is removed.
        return replaceRegex(dateiname, questionnaireIdPattern, "$1");
    }

    /**
     * Belegt dynamisch die Fragebogenid nach Pattern bzw. blendet diese aus.
     * @param questionnaireIds String. Der Text, der ausgegeben wird.
     * @param patternMatch String. Der Text, nach dem matcht wird.
     * @return String der belegte String.
     */
    public static String fillQuestionnaireIdPattern(String questionnaireIds, String patternMatch) {
        return replaceRegex(questionnaireIds, questionnaireIdPattern, patternMatch);
    }

    /**
     * Überträgt die Bewertungen einer Person in einer Veranstaltung auf eine andere Person.
     *
     * @param con die Verbindung zur Datenbank.
     * @param courseId die Veranstaltung.
     * @param evaluationId die Evaluation, deren Summendaten neu berechnet werden.
     * @param targetId die Ziel-ID.
     * @param sourceId die Quell-ID.
     * @param role die Rolle der Person.
     * @param questionTemplateIds Eine Liste mit Fragebogenids der Datenbank im Exportformat. Kann {@code null} sein, dann werden die
     *            Fragebögen nicht umgeschrieben.
     * @param progressLabelling Empfängt den Fortschritt, kann {@code null} sein.
     */
    public static void reassignPersonData(Connection con, Integer courseId, int evaluationId, int targetId, int sourceId, PersonRole role,
                                          @Nullable List<Integer> questionTemplateIds, @Nullable ProgressReporter2 progressLabelling) throws SQLException {
        // tausche Personen im VL pdf
        if (progressLabelling != null) {
            progressLabelling.fireProgress(0, 9, "Paper-XML anpassen", "passe Paper-XML an");
        }
        // Questionnaire XML is only rewritten for non-tutor roles and only when ids are given. An
        // empty list is handled like null.
        if (role != PersonRole.TUTOR && questionTemplateIds != null && !questionTemplateIds.isEmpty()) {
            AnswerDao.updateXmlByIds(con, questionTemplateIds, sourceId, targetId);
        }
        // increment numbers the progress steps after the first. Each step below raises it by one.
        int increment = 1;
        boolean isTutor;
        if (progressLabelling != null) {
            progressLabelling.fireProgress(increment++, 7.0, "Bewertungen übertragen", "übertrage Bewertung");
        }
        // Tutor reassignments move the tutor assignment of this course. Additional lecturers move
        // their lecturer link. Other roles keep their links and only have their data moved.
        if (role == PersonRole.TUTOR) {
            isTutor = true;
            // isTutor=1 ist Tutor bzw. Übungsgruppenzuweisung.
            final String updateEvaIsT0 = "UPDATE isttutor SET tutorid=? WHERE veranstaltungid=? AND tutorid=?";
            try (PreparedStatement stat = con.prepareStatement(updateEvaIsT0)) {
                stat.setInt(1, targetId);
                stat.setInt(2, courseId);
                stat.setInt(3, sourceId);
                int res = stat.executeUpdate();
                logger.log(Level.FINE, "reassign isttutor: updated " + res + " rows");
            }
        } else {
            if (role == PersonRole.ADDITIONAL_DOZENT) {
                final String updateEvaIs = "UPDATE istdozent SET personid=? WHERE veranstaltungid=? AND personid=?";
                try (PreparedStatement stat = con.prepareStatement(updateEvaIs)) {
                    stat.setInt(1, targetId);
                    stat.setInt(2, courseId);
                    stat.setInt(3, sourceId);
                    int res = stat.executeUpdate();
                    logger.log(Level.FINE, "reassign istdozent: updated " + res + " rows");
                }
            }
            isTutor = false;
        }
        // tausche Personen in Rohdaten
        if (progressLabelling != null) {
            progressLabelling.fireProgress(increment++, 7.0, "Bewertungen übertragen", "übertrage Bewertung");
        }
        // istutor limits this update to rows for the same role kind, so a person's tutor ratings
        // and lecturer ratings are moved separately. The flag is built into the SQL, and only the
        // ids are bound.
        final String updateRDP = "UPDATE rawdataperson SET personid=? WHERE id IN (SELECT id FROM rawdatavl WHERE veranstaltungid=?)"
                + " AND istutor=" + (isTutor ? 1 : 0) + " AND personid=?";
        try (PreparedStatement stat = con.prepareStatement(updateRDP)) {
            stat.setInt(1, targetId);
            stat.setInt(2, courseId);
            stat.setInt(3, sourceId);
            int res = stat.executeUpdate();
            logger.log(Level.FINE, "reassign person rawdataperson: updated " + res + " rows");
        }

        if (progressLabelling != null) {
            progressLabelling.fireProgress(increment++, 7.0, "Bewertungen übertragen", "übertrage Bewertung");
        }
        // Summary data of the whole evaluation is invalidated for every data source because the
        // raw ratings it was built from change in this method.
        for (DataSourceType dataSourceType : DataSourceType.values()) {
            SumDataStore.invalidate(con, Integer.valueOf(evaluationId), dataSourceType);
        }
        if (progressLabelling != null) {
            progressLabelling.fireProgress(increment++, 7.0, "Bewertungen übertragen", "übertrage Bewertung");
        }
        // The question's tutor flag selects the ratings that belong to the role being moved, the
        // same split as in rawdataperson.
        final String updateRD = "UPDATE rawdata SET personid=? WHERE id IN (SELECT id FROM rawdatavl WHERE veranstaltungid=?) AND personid=?"
                + " AND (SELECT tutor FROM frage WHERE id=frageid)=" + (isTutor ? 1 : 0);
        try (PreparedStatement stat = con.prepareStatement(updateRD)) {
            stat.setInt(1, targetId);
            stat.setInt(2, courseId);
            stat.setInt(3, sourceId);
            int res = stat.executeUpdate();
            logger.log(Level.FINE, "reassign person rawdata: updated " + res + " rows");
        }
        // tausche Personen in Kommentaren
        if (progressLabelling != null) {
            progressLabelling.fireProgress(increment++, 7.0, "Bewertungen übertragen", "übertrage Bewertung");
        }
        // Comments and image comments use the same tutor-flag filter, so free-text answers move
        // together with the ratings.
        final String updateKM = "UPDATE kommentar SET person=? WHERE veranstaltungid=? AND person=?"
                + " AND (SELECT tutor FROM frage WHERE id=frageid)=" + (isTutor ? 1 : 0);
        try (PreparedStatement stat = con.prepareStatement(updateKM)) {
            stat.setInt(1, targetId);
            stat.setInt(2, courseId);
            stat.setInt(3, sourceId);
            int res = stat.executeUpdate();
            logger.log(Level.FINE, "reassign kommentar: updated " + res + " rows");
        }
        // tausche Personen in imagecomment
        if (progressLabelling != null) {
            progressLabelling.fireProgress(increment++, 7.0, "Bewertungen übertragen", "übertrage Bewertung");
        }
        final String updateIC = "UPDATE imagecomment SET person=? WHERE veranstaltungid=? AND person=?"
                + " AND (SELECT tutor FROM frage WHERE id=frageid)=" + (isTutor ? 1 : 0);
        try (PreparedStatement stat = con.prepareStatement(updateIC)) {
            stat.setInt(1, targetId);
            stat.setInt(2, courseId);
            stat.setInt(3, sourceId);
            int res = stat.executeUpdate();
            logger.log(Level.FINE, "reassign imagecomment: updated " + res + " rows");
        }
    }

    /**
     * Erzeugt Emailadresse, umgeben von Namen.
     *
     * @return Die erzeugte Emailadresse.
     */
    public static InternetAddress toInternetAddress(String emailAddress, String name) {
        try {
            // Without a name, only the plain address is built. If the name cannot be encoded, the
            // name is dropped and the plain address is still tried.
            if (name != null) {
                return new InternetAddress(emailAddress, name);
            }
        } catch (final UnsupportedEncodingException e) {
            logger.log(Level.INFO, "Wrong encoding for personal name or wrong email.");
        }
        try {
            return new InternetAddress(emailAddress);
        } catch (final AddressException e) {
            logger.log(Level.SEVERE, "Must not happen!", e);
            // Returns null for an address that cannot be parsed, so callers must handle null.
            return null;
        }
    }

    /**
     * Ersetzt das jeweilige Hervorhebungsfeld durch belegtes bzw. leeres Feld.
     *
     *
     * @param str String: Der Text, in dem die hervorgehobenen Bereiche belegt werden sollen.
     * @param time Die Uhrzeit / Datum, mit der das Feld bestückt wird bzw. wenn null, leer.
     * @return String: Der Text mit entsprechend leer belegten Feldern.
     */
    public static String fillDates(String str, Date time) {
        // A null time clears all four print-date variables.
        String date = "", zeit = "", dateLong = "", timeLong = "";
        if (time != null) {
            date = Stuff.formatDate(time);
            zeit = Stuff.formatDateTime(time);
            dateLong = Stuff.formatDateLong(time);
            timeLong = Stuff.formatDateTimeLong(time);
        }
        str = Stuff.replaceVariable(str, "printdate", date);
        str = Stuff.replaceVariable(str, "printdatetime", zeit);
        str = Stuff.replaceVariable(str, "printdatelong", dateLong);
        str = Stuff.replaceVariable(str, "printdatetimelong", timeLong);

        return str;
    }

    /**
     * Hängt eine Signatur an einen Text an.
     *
     * @param str Der Text, an den die Signatur angehängt wird.
     * @param ms Die Mailsettings für Signatur.
     * @return Der Text mit angehängter Signatur.
     */
    public static String appendSignature(String str, MailSetting ms) {
        // Signatur an E-Mail anhängen
        String newBody = str;
        String signature = ms.getConfig("uz.betreuer.signature");
        if (signature == null) {
            return newBody;
        }
        // Appending is skipped when the body already ends with the bare signature, so calling this
        // twice does not add the signature twice. A null body is treated as empty and then gets
        // the signature.
        if (newBody == null || !newBody.endsWith(signature)) {
            if (newBody == null) {
                newBody = "";
            }
            String fill;
            // The DOTALL and MULTILINE flags make this true when any line of the signature is
            // exactly "-- ". In that case no extra separator line is inserted.
            if (signature.matches("(?ms:.*^-- $.*)")) {
                // signature contains '-- '-line, we shouldn't add any other
                fill = "\n" + signature;
            } else {
                fill = "\n-- \n" + signature;
            }
            newBody += fill;
        }
        return newBody;
    }

    /**
     * Entfernt die Signatur aus einem Text.
     *
     * @param str Der Text, an welchem die Signatur entfernt wird.
     * @param ms Die Mailsettings, mit denen die Signatur ermittelt wird.
     * @return Der Text ohne Signatur.
     */
    public static String removeSignature(String str, MailSetting ms) {
        if (Stuff.isEmpty(str, true)) {
            return str;
        }
        String sig = ms.getConfig("uz.betreuer.signature");
        if (sig == null) {
            return str;
        }
        String toRemove;
        // Builds exactly the suffix appendSignature adds, including the separator rule, so the two
        // methods stay inverse. Keep the two rules identical.
        if (sig.matches("(?ms:.*^-- $.*)")) {
            // signature contains '-- '-line, we shouldn't add any other
            toRemove = "\n" + sig;
        } else {
            toRemove = "\n-- \n" + sig;
        }
        // The signature is removed only when it is the exact ending. A signature that was edited
        // or moved leaves the text unchanged.
        if (!str.endsWith(toRemove)) {
            return str;
        }
        return str.substring(0, str.length() - toRemove.length());
    }

    /**
     * Erstellt konsolidierten Liste von Rückmeldungen bei technischen Rückmeldungen an Betreuende.
     *
     * @param entries die zusammenzufassende Liste.
     * @param uniteMode der Vereinigungsmodus der Liste für E-Mails.
     * @return Liste des konsolidierten Textes samt Häufigkeit.
     */
    public static List<MutablePair<UniteEntry, Integer>> uniteEntries(List<UniteEntry> entries, UniteMode uniteMode) {
        List<MutablePair<UniteEntry, Integer>> msgCount = new ArrayList<>(entries.size());

        // Entries sortieren, damit groß- und kleingeschriebense zusammen stehen.
        entries.sort((entry1, entry2) -> String.CASE_INSENSITIVE_ORDER.compare(entry1.getText().replaceAll(" ", ""), entry2.getText().replaceAll(" ", "")));
        // Without merging, every entry is reported with count 1, but still in the sorted order set
        // above.
        if (uniteMode.equals(UniteMode.UNITE_NOT)) {
            for (final UniteEntry entry : entries) {
                msgCount.add(MutablePair.of(entry, 1));
            }
            return msgCount;
        }
        final List<UniteEntry> newCountMsg = new ArrayList<>(entries.size());
        for (final UniteEntry uniteEntry : entries) {
            // Whether an entry counts as "already in" the list is decided by UniteEntry, so
            // duplicates are judged by its rule, not by reference.
            if (uniteEntry.isNotIn(newCountMsg)) {
                // Counts how many entries have exactly the same text, case included. Only the
                // first entry of each text is kept as the representative. For example, "Fehler",
                // "Fehler" and "fehler" give ("Fehler", 2) and ("fehler", 1) at this stage.
                msgCount.add(MutablePair.of(uniteEntry, (int) StreamEx.of(entries).filter(s -> s.getText().equals(uniteEntry.getText())).count()));
                newCountMsg.add(uniteEntry);
            }
        }
        // Case-sensitive mode stops after exact-text counting. Only the remaining modes go on to
        // merge entries through UniteEntry.matches.
        if (uniteMode == UniteMode.UNITE_CASE_SENSITIVE) {
            return msgCount;
        }
        // sort for unite function
        msgCount.sort((obj1, obj2) -> (obj2.right) - (obj1.right));
        List<MutablePair<UniteEntry, Integer>> removeMsgCount = new ArrayList<>();
        int val;
        for (MutablePair<UniteEntry, Integer> m1 : msgCount) {
            // A pair already absorbed into an earlier, more frequent pair must not absorb other
            // pairs itself.
            if (removeMsgCount.contains(m1)) {
                continue;
            }
            for (MutablePair<UniteEntry, Integer> m2 : msgCount) {
                if (!removeMsgCount.contains(m2) && !(m1.equals(m2))) {
                    // Folds m2 into m1 when the mode-specific match holds, adds m2's count to m1
                    // and marks m2 for removal. Marked pairs are skipped both as absorbers and as
                    // candidates, so no count is added twice.
                    if (m2.left.matches(uniteMode, m1.left)) {
                        val = m1.right;
                        m1.setValue(val + m2.right);
                        removeMsgCount.add(m2);
                    }
                }
            }
        }
        // Absorbed pairs are removed only after both loops finish, because removing them inside
        // the loops would break the iteration over msgCount.
        msgCount.removeAll(removeMsgCount);
        return msgCount;
    }

    /**
     * Formatiert die Auswertung zum Einbau in den Text.
     * @param i Die Auswertungsnummer.
     * @return Der formatierte Auswertungsschlüssel.
     */
    public static String formatAuswertung(int i) {
        // For example, 3 gives "$$auswertung3$$".
        return "$$auswertung%d$$".formatted(i);
    }

    /**
     * Inbegriffen für diverse technische Formatierungen.
     * @return Die String-List.
     */
    @NotNull
    public static List<String> evaluationFieldKeys() {
        return List.of("evaluation", "portalUrl", "tokenUsages", "evaluationurl", "enddatum");
    }
}
