/*
 * Makes the captions of the free participant and survey columns of each evaluation distinct from
 * built-in captions, reserved names and each other, by appending " (n)" and cutting names to 20
 * characters. Built-in captions are gathered for every available locale, while reserved names and
 * the evaluation's other free captions are looked up per evaluation. Participant captions are
 * handled before survey captions. lookupMap, shared by both passes, holds every name already given
 * out per evaluation id, so survey captions also avoid participant names assigned earlier. Every
 * non-empty caption row is written back.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class MigrateUniqueFreeColumnNames extends Migration {

    private static final Logger LOGGER = Logger.getLogger(MigrateUniqueFreeColumnNames.class.getName());

    @Override public String getName() {
        return "ensure_unique_free_column_names";
    }

    @Override public Date getDate() {
        return new GregorianCalendar(2015, Calendar.AUGUST, 30, 13, 30).getTime();
    }

    @Override public void migrate(Connection con, SqlDialect dialect, MigrationContext context) throws SQLException {
        // Does nothing unless Initializer accepts the connection.
        if (!Initializer.isQuestorProConnection(con)) {
            return;
        }

        // build lists of participant and survey column names
        final List<String> participantColumnNames = new ArrayList<>();
        final List<String> surveyColumnNames      = new ArrayList<>();

        Set<Locale> availableLocales = Messages.getAvailableLocales();
        Map<Integer, List<String>> lookupMap = new HashMap<>(); // lookup map for replacement

        // Captions are collected for every locale, so a free caption equal to a built-in caption
        // in any language counts as taken.
        for (Locale locale : availableLocales) {

            Language lang = Language.getLanguage(locale);
            addParticipantColumnNames(participantColumnNames, lang);
            addSurveyColumnNames(surveyColumnNames, lang);

        }
        // Both result sets are opened up front and read in turn below; each row is one free-column
        // caption, with the evaluation id in column 1.
        final ResultSet rsPart = con.createStatement().executeQuery("SELECT id, attid, att FROM evaluationatt WHERE attid LIKE '"
                + dialect.escapeLike(SurveyConfigKey.PARTICIPANT_FREE_N_NAME.getKey()) + "%'" + dialect.likeEscapeClause());
        final ResultSet rsSurvey = con.createStatement().executeQuery("SELECT id, attid, att FROM evaluationatt WHERE attid LIKE '"
                + dialect.escapeLike(SurveyConfigKey.SURVEY_FREE_N_NAME.getKey()) + "%'" + dialect.likeEscapeClause());

        // Reused for every participant row and emptied at the end of each, so the names checked
        // for one evaluation do not carry over to the next.
        List<String> columns = new ArrayList<>();

        while (rsPart.next()) {
            Integer id = rsPart.getInt(1);
            final String attId = rsPart.getString(2);
            final String att   = rsPart.getString(3);
            if (Stuff.isNullOrEmpty(att)) {
                continue;
            }
            // Collision checks use this lower-cased, trimmed form, while the stored name is built
            // from att as written.
            final String oldName = Messages.toLowerCaseLocale(att).trim();

            // build suffix and check if free column names already exist (and increase suffix if needed)
            String suffix = "";
            Integer i = 0;
            // For a participant caption, the evaluation's survey free captions count as taken but
            // its own participant free captions do not; clashes among those are caught through
            // lookupMap.
            columns.addAll(participantColumnNames);
            columns.addAll(collectFreeColumnNames(con, id, true, false));
            columns.addAll(SettingSupport.languageKeysExpanded());
            columns.addAll(SettingSupport.imageKeys());
            // Raises the number until no taken name matches. Example: with "ort" and "ort (1)"
            // taken, caption "Ort" goes through " (1)" to " (2)".
            while (columns.contains(oldName + suffix)) {
                suffix = formatIndexSuffix(++i);
            }

            // also check the names stored in veranstaltung for this evaluation and increase the suffix if needed
            final ResultSet rsEval = con.createStatement().executeQuery("SELECT name FROM veranstaltung WHERE evalid=" + id);
            // Each survey name of this evaluation is avoided, and so is the status caption built
            // from it. A match counts when equal under collation, or when the candidate has the
            // form of that name followed by a number in parentheses.
            while (rsEval.next()) {
                final String name = rsEval.getString(1);
                final String nameLowerCase = Messages.toLowerCaseLocale(name).trim();

                while (Messages.equalsCollated(oldName + suffix, nameLowerCase)) {
                    suffix = formatIndexSuffix(++i);
                }
                // Checked once, not in a loop, so a match moves the suffix on by exactly one step.
                if ((oldName + suffix).matches(Pattern.quote(nameLowerCase) + " \\([0-9]+\\)")) {
                    suffix = formatIndexSuffix(++i);
                }

                final String statusLowerCase = Messages.toLowerCaseLocale(Messages.getString("tablemodelparticipant.colname.surveystatus", name));
                if (Messages.equalsCollated(oldName + suffix, statusLowerCase)) {
                    suffix = formatIndexSuffix(++i);
                }
                if ((oldName + suffix).matches(Pattern.quote(statusLowerCase) + " \\([0-9]+\\)")) {
                    suffix = formatIndexSuffix(++i);
                }
            }

            final String newName;
            // This check is case-sensitive on the truncated name with its suffix, since lookupMap
            // keeps names in their written form.
            if(lookupMap.containsKey(id)) {
                while(lookupMap.get(id).contains(truncateWithSuffix(att + suffix, suffix))) {
                    suffix = formatIndexSuffix(++i);
                }
                newName = truncateWithSuffix(att + suffix, suffix);
                // Every name is recorded, an unchanged caption too, so a later equal caption gets
                // a suffix.
                lookupMap.get(id).add(newName);
            } else {
                newName = truncateWithSuffix(att + suffix, suffix);
                List<String> freeNames = new ArrayList<>();
                freeNames.add(newName);

                lookupMap.put(id, freeNames);
            }

            // The row is updated even when newName equals att.
            try (PreparedStatement update = prepare(con, dialect, "UPDATE evaluationatt SET att=? WHERE id=? AND attid=?")) {
                update.setString(1, newName);
                update.setInt(2, id);
                update.setString(3, attId);
                update.executeUpdate();
            }

            columns.clear();
        }

        // Mirrors the participant pass without the veranstaltung checks; it runs after lookupMap
        // has been filled by participant names.
        while (rsSurvey.next()) {
            Integer id = rsSurvey.getInt(1);
            final String attId = rsSurvey.getString(2);
            final String att = rsSurvey.getString(3);
            if (Stuff.isNullOrEmpty(att)) {
                continue;
            }
            final String oldName = Messages.toLowerCaseLocale(att).trim();

            // build suffix and check if free column names already exist (and increase suffix if needed)
            String suffix = "";
            Integer i = 0;
            List<String> dbNames = new ArrayList<>();
            dbNames.addAll(surveyColumnNames);
            // Here the participant free captions count as taken, and clashes among the survey free
            // captions are left to lookupMap.
            dbNames.addAll(collectFreeColumnNames(con, id, false, true));
            dbNames.addAll(SettingSupport.languageKeysExpanded());
            dbNames.addAll(SettingSupport.imageKeys());
            while (dbNames.contains(oldName + suffix)) {
                suffix = formatIndexSuffix(++i);
            }

            final String newName;
            if(lookupMap.containsKey(id)) {
                while(lookupMap.get(id).contains(truncateWithSuffix(att + suffix, suffix))) {
                    suffix = formatIndexSuffix(++i);
                }
                newName = truncateWithSuffix(att + suffix, suffix);
                lookupMap.get(id).add(newName);
            } else {
                newName = truncateWithSuffix(att + suffix, suffix);
                List<String> freeNames = new ArrayList<>();
                freeNames.add(newName);

                lookupMap.put(id, freeNames);
            }

            try (PreparedStatement update = prepare(con, dialect, "UPDATE evaluationatt SET att=? WHERE id=? AND attid=?")) {
                update.setString(1, newName);
                update.setInt(2, id);
                update.setString(3, attId);
                update.executeUpdate();
            }

            dbNames.clear();
        }
    }

    // names longer than 20 characters are cut so that the suffix still fits
    private String truncateWithSuffix(String str, String suffix) {
        // Example: "Kostenstellennummer (1)" has 23 characters, so its first 16 are kept and the
        // suffix is appended again, giving "Kostenstellennum (1)" with exactly 20. With an empty
        // suffix a longer name is simply cut to 20.
        if(str.length() > 20) {
            return str.substring(0, 20 - suffix.length()) + suffix;
        }
        return str;
    }

    /**
     * Adds the lower-cased survey table captions of one language to the given list; it is called
     * once per locale, so the list may hold repeats.
     */
    private void addSurveyColumnNames(List<String> participantColumnNames, Language lang) {
        participantColumnNames.add(Messages.toLowerCaseLocale(Messages.getString(lang, "tablemodelsurvey.colname.name")));
        participantColumnNames.add(Messages.toLowerCaseLocale(Messages.getString(lang, "tablemodelsurvey.colname.enddate")));
        participantColumnNames.add(Messages.toLowerCaseLocale(Messages.getString(lang, "tablemodelsurvey.colname.startdate")));
        participantColumnNames.add(Messages.toLowerCaseLocale(Messages.getString(lang, "tablemodelveranstaltung.colname.fragenkat")));
        participantColumnNames.add(Messages.toLowerCaseLocale(Messages.getString(lang, "tablemodelsurvey.colname.printed.participants")));
        participantColumnNames.add(Messages.toLowerCaseLocale(Messages.getString(lang, "tablemodelsurvey.colname.online.state")));
        participantColumnNames.add(Messages.toLowerCaseLocale(Messages.getString(lang, "tablemodelveranstaltung.colname.parti.num")));
        participantColumnNames.add(Messages.toLowerCaseLocale(Messages.getString(lang, "tablemodelsurvey.colname.codeplanprefix")));
        participantColumnNames.add(Messages.toLowerCaseLocale(Messages.getString(lang, "tablemodelparticipantscategories.colname.name")));
    }

    /**
     * For one language, adds the lower-cased caption of each ParticipantField marked as a database
     * column, plus three further participant table captions.
     */
    private void addParticipantColumnNames(List<String> participantColumnNames, Language lang) {
        for (ParticipantField f : ParticipantField.values()) {
            if (f.isDbColumn()) {
                participantColumnNames.add(Messages.toLowerCaseLocale(Messages.getString(lang, f.getResourceKey())));
            }
        }
        participantColumnNames.add(Messages.toLowerCaseLocale(Messages.getString(lang, "tablemodelparticipant.colname.linkedsurveystatus")));
        participantColumnNames.add(Messages.toLowerCaseLocale(Messages.getString(lang, "tablemodelparticipant.colname.linkedsurveystatus.email")));
        participantColumnNames.add(Messages.toLowerCaseLocale(Messages.getString(lang, "tablemodelparticipant.colname.pseudonym")));
    }

    /**
     * Turns 2 into " (2)"; the leading space and the parentheses are what the number patterns in
     * migrate look for.
     */
    private String formatIndexSuffix(@NotNull Integer i) {
        return " (" + i + ")";
    }

    /**
     * Joins the reserved survey names with the reserved participant names; each flag adds that
     * side's free captions of the evaluation.
     */
    private List<String> collectFreeColumnNames(Connection con, Integer evalId, boolean includeSurveyFree, boolean includeParticipantFree) throws SQLException {
        final List<String> dbNames = collectSurveyColumnNames(con, evalId, includeSurveyFree);
        dbNames.addAll(collectParticipantColumnNames(con, evalId, includeParticipantFree));
        return dbNames;
    }

    /**
     * collects the reserved survey column names
     *
     * @return list containing the reserved survey column names, optionally with the free column names of the evaluation
     */
    private List<String> collectSurveyColumnNames(Connection con, Integer evalId, boolean includeFreeNames) throws SQLException {
        final ArrayList<String> dbNames = new ArrayList<>();
        dbNames.addAll(getSurveyReservedNames());
        dbNames.addAll(Messages.getDdVariants("questionnaireid"));

        if (includeFreeNames) {
            addSurveyFreeNames(con, dbNames, evalId);
        }
        return dbNames;
    }

    private void addSurveyFreeNames(Connection con, ArrayList<String> dbNames, Integer evalId) throws SQLException {
        // add questionnaire free column captions
        for (int i = 1; i <= 5; i++) {
            // Slots 1 to 5 are read one by one. Captions that Stuff.isEmpty reports as empty are
            // dropped, and the rest are added lower-cased.
            String tmp = loadSurveyFreeName(con, i, evalId);
            if (!Stuff.isEmpty(tmp, true)) {
                dbNames.add(Messages.toLowerCaseLocale(tmp));
            }
        }
    }

    /**
     * Determines the free column titles from the database.
     *
     * @param no index of the free column (1 to 5)
     * @return caption of the free column, or an empty string
     */
    private String loadSurveyFreeName(Connection con, int no, Integer evalId) throws SQLException {
        if (no < 1 || no > 5) {
            return "";
        }

        // The attribute id is the key with its underscores removed, then a backslash and
        // underscore, then the slot number; only the first matching row is used.
        final String attName = SurveyConfigKey.SURVEY_FREE_N_NAME.getKey().replace("_", "") + "\\_" + String.valueOf(no);
        final ResultSet rs = con.createStatement().executeQuery("SELECT att FROM evaluationatt WHERE id=" + evalId + " AND attid='" + attName + "'");
        if (rs.next()) {
            return rs.getString(1);
        }
        return "";
    }

    private List<String> getSurveyReservedNames() {
        final List<String> surveyReservedNames = new ArrayList<>();
        surveyReservedNames.addAll(Messages.getDdVariants("category"));
        surveyReservedNames.addAll(Messages.getDdVariants("survey"));
        return surveyReservedNames;
    }

    /**
     * collects the reserved participant column names
     *
     * @return list containing the reserved participant column names, optionally with the free column names of the evaluation
     */
    private List<String> collectParticipantColumnNames(Connection con, Integer evalId, boolean includeFreeNames) throws SQLException {
        // Reserved names are the getDdVariants results for the pseudonym names and for the
        // database names of the listed participant fields, added as returned without lower-casing.
        final ArrayList<String> dbNames = new ArrayList<>();
        dbNames.addAll(Messages.getDdVariants("pseudonym"));
        dbNames.addAll(Messages.getDdVariants("pseudonymurl"));
        dbNames.addAll(Messages.getDdVariants(ParticipantField.SALUTATION.getDbName()));
        dbNames.addAll(Messages.getDdVariants(ParticipantField.TITLE.getDbName()));
        dbNames.addAll(Messages.getDdVariants(ParticipantField.LASTNAME.getDbName()));
        dbNames.addAll(Messages.getDdVariants(ParticipantField.FIRSTNAME.getDbName()));
        dbNames.addAll(Messages.getDdVariants(ParticipantField.GROUPNAME.getDbName()));
        dbNames.addAll(Messages.getDdVariants(ParticipantField.CO.getDbName()));
        dbNames.addAll(Messages.getDdVariants(ParticipantField.STREET.getDbName()));
        dbNames.addAll(Messages.getDdVariants(ParticipantField.HOUSENUMBER.getDbName()));
        dbNames.addAll(Messages.getDdVariants(ParticipantField.ZIPCODE.getDbName()));
        dbNames.addAll(Messages.getDdVariants(ParticipantField.CITY.getDbName()));
        dbNames.addAll(Messages.getDdVariants(ParticipantField.COUNTRY.getDbName()));
        dbNames.addAll(Messages.getDdVariants(ParticipantField.COUNTRYSHORT.getDbName()));
        dbNames.addAll(Messages.getDdVariants(ParticipantField.EMAIL_ADDRESS.getDbName()));
        dbNames.addAll(Messages.getDdVariants(ParticipantField.TELEPHONE1.getDbName()));
        dbNames.addAll(Messages.getDdVariants(ParticipantField.TELEPHONE2.getDbName()));
        dbNames.addAll(Messages.getDdVariants(ParticipantField.FAXNUMBER.getDbName()));

        // Without the flag only the reserved names are returned and no database query runs.
        if (!includeFreeNames) {
            return dbNames;
        }
        // add participant free column captions
        addParticipantFreeNames(con, dbNames, evalId);
        return dbNames;
    }

    private void addParticipantFreeNames(Connection con, ArrayList<String> dbNames, Integer evalId) throws SQLException {
        // add participant free column captions
        for (int i = 1; i <= 5; i++) {
            // Same slot walk as for survey captions, but over the participant free keys.
            String tmp = loadParticipantFreeName(con, i, evalId);
            if (!Stuff.isEmpty(tmp, true)) {
                dbNames.add(Messages.toLowerCaseLocale(tmp));
            }
        }
    }

    /**
     * Determines the free column titles from the database.
     *
     * @param no index of the free column (1 to 5)
     * @return caption of the free column, or an empty string
     */
    private String loadParticipantFreeName(Connection con, int no, Integer evalId) throws SQLException {
        // Out-of-range slots return an empty string without a query, which the caller then drops.
        if (no < 1 || no > 5) {
            return "";
        }

        // Same attribute id scheme as loadSurveyFreeName, built from the participant key.
        final String attName = SurveyConfigKey.PARTICIPANT_FREE_N_NAME.getKey().replace("_", "") + "\\_" + String.valueOf(no);
        final ResultSet rs = con.createStatement().executeQuery("SELECT att FROM evaluationatt WHERE id=" + evalId + " AND attid='" + attName + "'");
        if (rs.next()) {
            return rs.getString(1);
        }
        return "";
    }
}
