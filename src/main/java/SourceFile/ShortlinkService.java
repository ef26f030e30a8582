package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Facade for handling shortlinks.
 */

@SuppressWarnings("UtilityClass")
public class ShortlinkService {

    private static final Logger logger = Logger.getLogger(ShortlinkService.class.getName());

    /**
     * Registriere einen Kurzlink.
     * Pro Evaluation und Token ist jeweils nur ein Kurzlink möglich.
     * Ist der Kurzlink belegte, so scheitert das Anlegen, die Fehlermeldung wird in diesem Fall zurückgegeben.
     */
    public static String registerShortlink(String shortname, Integer evaluationId, ShortlinkTarget target, AccessToken token) {
        // Only a validation failure returns a message; a successful insert returns null, so
        // callers must treat null as success and get no URL back.
        String error = validateShortname(shortname);
        if (error == null) {
            insertShortlink(shortname, evaluationId, token, target, null);
            return null;
        }
        return error;
    }

    /**
     * Prüft den Kurzlink auf Format und Existenz.
     *
     * @param shortname
     * @return <code>null</code>, wenn das Format und die Existenz in Ordnung sind, sonst die Fehlermeldung.
     */
    public static String validateShortname(String shortname) {
        // Uses the detailed mode, so a taken name reports the owning evaluation and its sub-area,
        // not just that it is taken.
        return validateShortname(shortname, ShortlinkCheckMode.EXISTING_DETAILED);
    }

    /**
     * Prüft den Kurzlink auf Format und eventuelle Existenz.
     *
     * @param shortname
     * @return <code>null</code>, wenn das Format und die Existenz in Ordnung sind, sonst die Fehlermeldung.
     */
    public static String validateShortname(String shortname, ShortlinkCheckMode checkMode) {
        if (shortname == null) {
            return "Der Kurzlink darf nicht leer sein.";
        }

        // Only the checks in this method see the trimmed value; callers that insert the name
        // afterwards still hold the untrimmed string.
        shortname = shortname.trim();

        // Reserved context names are refused before the character check, and the comparison is
        // loose rather than exact.
        if (isReservedName(shortname)) {
            return "Dieser Kurzlink kann nicht verwendet werden.";
        }

        // Requires at least one character, so an empty or all-blank input fails here after
        // trimming.
        if (!shortname.matches("[A-Za-z0-9]+")) {
            return "Der Kurzlink darf nur aus Buchstaben und Ziffern bestehen.";
        }

        // In exam mode a clash with a portal route returns the full sorted list of route names,
        // one per line, instead of a short message.
        if (Initializer.isExamMode() && PortalUrls.ROUTE_NAMES.contains(shortname)) {
            return StreamEx.of(PortalUrls.ROUTE_NAMES).sorted(ComparatorUtil.STRING_ORDER).joining("\n", "Diese Zeichenfolgen können nicht als Kurzlink verwendet werden:\n", "");
        }

        // Stops before any database access, so candidate names can be checked in bulk without a
        // query each.
        if (checkMode == ShortlinkCheckMode.SYNTAX_ONLY) {
            return null;
        }

        Integer evaluationId = findEvaluationId(shortname);
        if (evaluationId == null) {
            return null;
        }
        // Only reached when the name exists in the database; this mode skips loading the
        // evaluation.
        if (checkMode == ShortlinkCheckMode.EXISTING) {
            return "Dieser Kurzlink wird bereits verwendet.";
        }
        Evaluation existingEvaluation = Evaluation.findById(evaluationId);
        String mode;
        if (Initializer.isProjectMode()) {
            mode = "im Projekt";
        } else if (Initializer.isExamMode()) {
            mode = "in der Prüfung";
        } else {
            mode = "in der Evaluation";
        }
        // Assumes the stored evaluation and its sub-area can be loaded; the wording depends on the
        // working mode.
        return String.format("Dieser Kurzlink wird bereits %s \"%s\" (Teilbereich \"%s\") verwendet.", mode, existingEvaluation.getName(), existingEvaluation.getSubArea().getName());
    }

    @Nullable
    public static Integer findEvaluationId(String shortname) {
        // When several rows share the name, only the first evaluation id is returned.
        try (AbstractQuery statement = Initializer.getDatabase().prepare("SELECT evaluationid FROM shortlink WHERE shortname=?")) {
            statement.setString(1, shortname);
            ResultSetWrapper rs = statement.executeQuery();
            if (rs.next()) {
                return rs.getInt(1);
            }
            return null;
        }
    }

    /**
     * Assigns one fresh shortlink to each token in list order; progress is reported before each
     * insert.
     */
    public static void generateShortlinks(List<AccessToken> tokens, Integer evaluationId, ShortlinkTarget target, ProgressReporter2 monitor, int subIndex, int subCount, String totalStatus, String taskType) {
        Set<String> shortlinks = new HashSet<>();
        // first, create a number of potential shortlinks as to be checked against the database; take care to avoid duplicates
        final int extraNamesCount = 30;
        // Draws 30 more candidates than tokens, so that some can be lost to names already in the
        // database without a second query round.
        for (int i = 0; i < tokens.size() + extraNamesCount; i++) {
            String s = RandomUtil.randomIdentifier();
            // Redraws until the name is new within this set and passes the syntax check; the
            // database is checked in one go afterwards.
            while (shortlinks.contains(s) || validateShortname(s, ShortlinkCheckMode.SYNTAX_ONLY) != null) {
                s = RandomUtil.randomIdentifier();
            }
            shortlinks.add(s);
        }

        // Drops every candidate already stored, so the set may end up smaller than the token
        // count.
        removeExistingNames(shortlinks);

        // for the case we hit too many existing names, fill up the lot
        for (int i = shortlinks.size(); i < tokens.size(); i++) {
            String s = RandomUtil.randomIdentifier();
            while (shortlinks.contains(s) || validateShortname(s, ShortlinkCheckMode.SYNTAX_ONLY) != null) {
                s = RandomUtil.randomIdentifier();
            }
            shortlinks.add(s);
        }

        // HashSet order is arbitrary, so which name a token gets is not predictable; only the
        // first tokens.size() names are used.
        List<String> shortlinkList = new ArrayList<>(shortlinks);
        for (int i = 0, entries = tokens.size(); i < entries; i++) {
            if (monitor != null) {
                monitor.fireProgress(i, entries, subIndex, subCount, totalStatus, taskType);
            }
            String shortname = shortlinkList.get(i);
            insertShortlink(shortname, evaluationId, tokens.get(i), target, null);
        }
    }

    @SuppressWarnings("SameParameterValue")
    private static void removeExistingNames(Set<String> candidateNames) {
        if (candidateNames.isEmpty()) {
            return;
        }
        List<String> sortedNames = new ArrayList<>(candidateNames);
        Database database = Initializer.getDatabase();
        AbstractQuery deleteQuery = null;
        try {
            int maxParameters = Initializer.getDatabaseSettings().getMaxInParameters();
            // Splits the names so that no query exceeds the database limit on IN parameters, e.g.
            // 250 names with a limit of 100 give 3 batches of 100, 100 and 50.
            int batches = (int) Math.ceil(sortedNames.size() / (double) maxParameters);
            for (int i = 0; i < batches; i++) {
                // Reads from a copy, so removing from candidateNames during the loop does not
                // disturb the batch views.
                List<String> batch = sortedNames.subList(i * maxParameters, Math.min(sortedNames.size(), (i + 1) * maxParameters));
                // Closes the previous batch query before preparing the next one, since each batch
                // needs its own placeholder count.
                if (deleteQuery != null) {
                    deleteQuery.close();
                }
                deleteQuery = database.prepare("SELECT shortname FROM shortlink WHERE shortname IN (" + Stuff.placeholders(batch) + ')');
                int index = 1;
                for (String shortname : batch) {
                    deleteQuery.setString(index++, shortname);
                }
                ResultSetWrapper rs = deleteQuery.executeQuery();
                while (rs.next()) {
                    candidateNames.remove(rs.getString(1));
                }
            }

        } finally {
            if (deleteQuery != null) {
                deleteQuery.close();
            }
        }
    }

    /**
     * Legt einen zufälligen Kurzlink an.
     */
    public static String createShortlink(AccessToken token, Integer evaluationId, ShortlinkTarget target, Language language) {
        // generate 'short' identifier, which is a valid shortname
        String shortname = RandomUtil.randomIdentifier();
        // check if this is already in use
        while (validateShortname(shortname) != null) {
            // Uses the full existence check, so each candidate costs a database query until a free
            // name is found.
            shortname = RandomUtil.randomIdentifier();
        }
        return insertShortlink(shortname, evaluationId, token, target, language);
    }

    public static String createShortlink(AccessToken token, Integer evaluationId, ShortlinkTarget target) {
        return createShortlink(token, evaluationId, target, null);
    }

    /**
     * Writes the row and returns the resulting URL; a null token is stored as a NULL column, which
     * the token IS NULL queries rely on.
     */
    private static String insertShortlink(String shortname, Integer evaluationId, AccessToken token, ShortlinkTarget target, Language language) {
        try (AbstractQuery insertStmt = Initializer.getDatabase().prepare("INSERT INTO shortlink (shortname, evaluationid, target, token) VALUES (?,?,?,?)")) {
            insertStmt.setString(1, shortname);
            insertStmt.setIntParam(2, evaluationId);
            insertStmt.setString(3, target.getValue());
            // Token-less links are stored with a NULL token.
            insertStmt.setStringParam(4, token != null ? token.getTextrep() : null);
            insertStmt.executeUpdate();
        }
        return buildShortlinkUrl(shortname, target, language);
    }

    /**
     * Builds a shortlink URL for the given shortlink name.
     *
     * @param shortname shortlink name
     * @return the URL or <code>null</code>, if <code>shortname</code> was <code>null</code>.
     */
    @NonNls
    public static String buildShortlinkUrl(String shortname, ShortlinkTarget target) {
        return buildShortlinkUrl(shortname, target, null);
    }

    /**
     * Builds a shortlink URL for the given shortlink name.
     *
     * @param shortname shortlink name
     * @return the URL or <code>null</code>, if <code>shortname</code> was <code>null</code>.
     */
    @NonNls
    public static String buildShortlinkUrl(String shortname, ShortlinkTarget target, Language language) {
        if (shortname == null)
            return null;
        // With catch-all enabled the name is appended directly to the base URL and the target is
        // ignored.
        if (PortalSettings.isShortlinkCatchAll()) {
            return PortalUrls.getBaseUrl().concat(shortname);
        } else {
            // Every target needs its own case here, or URL building throws for it.
            switch (target) {
                case QUESTOR_LOGIN:
                    return PortalUrls.LIST.buildUrl(language, shortname);
                case QUESTOR_RESULT:
                    return PortalUrls.QR_LOGIN.buildUrl(language, shortname);
                case EMAIL_VALIDATION:
                    return PortalUrls.EVENT.buildUrl(language, shortname);
                case ANONYMIZE:
                    return PortalUrls.ASSET.buildUrl(language, shortname);
                case ZENSUS_RESULT_SHORTLINK:
                case ZENSUS_SHORTLINK:
                    return PortalUrls.SESSION.buildUrl(language, shortname);
                case KLAUS_LOGIN:
                    // Exam and immediate-result URLs are built without a language, whatever
                    // language is passed.
                    return PortalUrls.EXAM.buildUrl(null, shortname);
                case IMMEDIATE_RESULT:
                    return PortalUrls.IMAGE_RESOURCE.buildUrl(null, shortname);
                // Thrown only when a constant has no case above.
                default:
                    throw new IllegalStateException("unknown ShortlinkTarget: " + target);

            }
        }
    }

    private static boolean isReservedName(String shortname) {
        // The reserved names come from a comma-separated setting; parts are used as they are
        // split.
        String[] components = SystemSettings.PORTAL_KNOWN_CONTEXTS.getValue(Evaluation.getSettingsScope()).split(",");
        for (String component : components) {
            if (Messages.equalsLoosely(shortname, component)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the short name registered for the evaluation, target and token (a null token stands
     * for the token-less link), or null if there is none.
     */
    public static String getShortname(AccessToken token, ShortlinkTarget target, Integer evaluationId) {
        if (evaluationId == null || target == null) {
            return null;
        }
        Database database = Initializer.getDatabase();
        String sql;
        if (token != null) {
            sql = "SELECT shortname FROM shortlink WHERE target=? AND evaluationid=? AND token=?";
        } else {
            sql = "SELECT shortname FROM shortlink WHERE target=? AND evaluationid=? AND token IS NULL";
        }
        try (AbstractQuery stmt = database.prepare(sql)) {
            stmt.setString(1, target.getValue());
            stmt.setIntParam(2, evaluationId);
            if (token != null) {
                stmt.setString(3, token.getTextrep());
            }
            ResultSetWrapper rs = stmt.executeQuery();
            return rs.next() ? rs.getString("shortname") : null;
        }
    }

    public static void deleteShortlink(AccessToken token, ShortlinkTarget target, Integer evaluationId) {
        // Does nothing without an evaluation or a target, so a token alone can never delete
        // anything.
        if (evaluationId == null || target == null) {
            return;
        }
        Database database = Initializer.getDatabase();
        String sql;
        // A null token deletes only token-less links, not all links of the evaluation and target.
        if (token != null) {
            sql = "DELETE FROM shortlink WHERE target=? AND evaluationid=? AND token=?";
        } else {
            sql = "DELETE FROM shortlink WHERE target=? AND evaluationid=? AND token IS NULL";
        }
        try (AbstractQuery stmt = database.prepare(sql)) {
            stmt.setString(1, target.getValue());
            stmt.setIntParam(2, evaluationId);
            if (token != null) {
                stmt.setString(3, token.getTextrep());
            }
            stmt.executeUpdate();
        }
    }

    public static String shortlinkUrlFor(AccessToken token, ShortlinkTarget target, Integer evaluationId) {
        return shortlinkUrlFor(token, target, evaluationId, null);
    }

    public static String shortlinkUrlFor(AccessToken token, ShortlinkTarget target, Integer evaluationId, Language language) {
        return buildShortlinkUrl(findShortname(token, target, evaluationId), target, language);
    }

    /**
     * Retrieves the shortlink key for the given target.
     *
     * @param shortlinkTarget see {@link ShortlinkTarget}
     * @return the shortlink name or <code>null</code>, if the shortlink does not exist.
     */
    @Nullable
    public static String findShortname(@Nullable AccessToken token, ShortlinkTarget shortlinkTarget, @Nullable Integer evaluationId) {
        // At least a token or an evaluation id is needed; otherwise the lookup is logged as severe
        // and returns null.
        if (shortlinkTarget == null || (token == null && evaluationId == null)) {
            logger.log(Level.SEVERE, "The evaluation cannot be identified.");
            return null;
        }
        Database database = Initializer.getDatabase();
        String sql;
        // With a token but no evaluation id, the search covers all evaluations; without a token it
        // matches only token-less rows.
        if (token != null && evaluationId != null) {
            sql = "SELECT shortname FROM shortlink WHERE target=? AND token=? AND evaluationid=?";
        } else if (token != null) {
            sql = "SELECT shortname FROM shortlink WHERE target=? AND token=?";
        } else {
            sql = "SELECT shortname FROM shortlink WHERE target=? AND token IS NULL AND evaluationid=?";
        }
        try (AbstractQuery stmt = database.prepare(sql)) {
            stmt.setString(1, shortlinkTarget.getValue());
            // Parameter positions shift with the token: the evaluation id is the 3rd parameter
            // when a token is present, otherwise the 2nd.
            int parameterIndex = 2;
            if (token != null) {
                stmt.setString(parameterIndex++, token.getTextrep());
            }
            if (evaluationId != null) {
                stmt.setIntParam(parameterIndex, evaluationId);
            }
            ResultSetWrapper rs = stmt.executeQuery();
            // Only the first matching row is returned if several match.
            if (rs.next()) {
                return rs.getString("shortname");
            }
        }
        return null;
    }

    public static List<AccessToken> findTokensByTarget(Integer evaluationId, ShortlinkTarget shortlinkTarget) {
        if (shortlinkTarget == null) {
            return Collections.emptyList();
        }
        // Returns only token-bound links, joined with their token rows to rebuild each
        // AccessToken.
        try (AbstractQuery stmt = Initializer.getDatabase().prepare("SELECT * FROM token t, shortlink s WHERE s.token IS NOT NULL AND s.target=? AND s.evaluationid=? AND s.token = t.textrep")) {
            stmt.setString(1, shortlinkTarget.getValue());
            stmt.setIntParam(2, evaluationId);
            List<AccessToken> tokens = new ArrayList<>();
            ResultSetWrapper rs = stmt.executeQuery();
            while (rs.next()) {
                String textrep = rs.getString("textrep");
                Timestamp expires = rs.getTimestamp("expires");
                // A NULL expiry stays null rather than becoming time zero.
                Long expiresTime = null;
                if (expires != null) {
                    expiresTime = expires.getTime();
                }
                TokenType2 tokenType = TokenType2.fromCode(rs.getInt("tokentyp"));
                tokens.add(AccessToken.createNew(textrep, AuthDomain.loadFromDB2(rs.getInt("authdomainid")), tokenType, expiresTime, rs.getString("universal")));
            }
            return tokens;
        }
    }

    public static String shortlinkUrl(AccessToken token) {
        return shortlinkUrl(token, null);
    }

    public static String shortlinkUrl(AccessToken token, Language language) {
        return shortlinkUrlByToken(token.getTextrep(), language);
    }

    /**
     * returns shortlink for the specified Token.
     *
     * @param token - token text for which to look up the shortlink
     * @return shortlink URL
     */
    public static String shortlinkUrlByToken(String token, Language language) {
        if (Stuff.isEmpty(token)) {
            return null;
        }
        // Looks up by token alone; if several targets exist for a token, the first row returned
        // decides both name and target.
        try (AbstractQuery shortnameStatement = Initializer.getDatabase().prepare("SELECT shortname, target FROM shortlink WHERE token=?")) {
            shortnameStatement.setString(1, token);
            ResultSetWrapper shortnameResults = shortnameStatement.executeQuery();
            if (shortnameResults.next()) {
                String target = shortnameResults.getString("target");
                // Throws if the stored target value is not a known ShortlinkTarget.
                return buildShortlinkUrl(shortnameResults.getString("shortname"), ShortlinkTarget.fromValue(target), language);
            }
        }
        return null;
    }


    /**
     * The new name is written without validation, and a null token renames only token-less links.
     */
    public static void renameShortlink(Integer evaluationId, ShortlinkTarget shortlinkTarget, AccessToken token, String shortname) {
        if (shortlinkTarget == null || evaluationId == null) {
            return;
        }
        Database database = Initializer.getDatabase();
        String sql;
        if (token != null) {
            sql = "UPDATE shortlink SET shortname=? WHERE target=? AND evaluationid=? AND token=?";
        } else {
            sql = "UPDATE shortlink SET shortname=? WHERE target=? AND evaluationid=? AND token IS NULL";
        }
        try (AbstractQuery stmt = database.prepare(sql)) {
            int parameterIndex = 1;
            stmt.setString(parameterIndex++, shortname);
            stmt.setString(parameterIndex++, shortlinkTarget.getValue());
            stmt.setIntParam(parameterIndex++, evaluationId);
            if (token != null) {
                stmt.setString(parameterIndex, token.getTextrep());
            }
            stmt.executeUpdate();
        }
    }

    /**
     * Resolves the URL for the shortlink, after creating it if necessary.
     *
     * @param target         the target of the shortlink
     * @param token          the token to be used for the shortlink or <code>null</code>, if there isn't a token.
     * @param evaluationId   ID of the {@link Evaluation}, must be non-<code>null</code>
     * @return the shortlink URL
     */
    public static String resolveShortlinkUrl(ShortlinkTarget target, @Nullable AccessToken token, Integer evaluationId) {
        return resolveShortlinkUrl(target, token, evaluationId, null);
    }

    public static String resolveShortlinkUrl(ShortlinkTarget target, @Nullable AccessToken token, Integer evaluationId, Language language) {
        // Creates a link only when none is found, so repeated calls return the same URL.
        String shortlinkUrl = shortlinkUrlFor(token, target, evaluationId, language);
        if (shortlinkUrl == null) {
            shortlinkUrl = createShortlink(token, evaluationId, target, language);
        }
        return shortlinkUrl;
    }

    /**
     * Finds the URL for the shortlink, after creating it if necessary.
     * It uses {@link ShortlinkTarget#QUESTOR_LOGIN} or {@link ShortlinkTarget#ZENSUS_SHORTLINK} as target, depending on the {@link Initializer#isProjectMode() working mode}.
     * For a different targets, use {@link #resolveShortlinkUrl(ShortlinkTarget, AccessToken, Integer, Language)}.
     *
     * @param token        the token to be used for the shortlink
     * @param evaluationId ID of the {@link Evaluation}, must be non-<code>null</code>
     * @param language     the {@link Language} to be used for the resulting URL
     * @return the shortlink URL
     */
    public static String resolveShortlinkUrl(AccessToken token, Integer evaluationId, Language language) {
        // Outside project mode the target is ZENSUS_SHORTLINK, even in exam mode.
        ShortlinkTarget target = Initializer.isProjectMode() ? ShortlinkTarget.QUESTOR_LOGIN : ShortlinkTarget.ZENSUS_SHORTLINK;
        String shortlinkUrl = shortlinkUrlFor(token, target, evaluationId, language);
        if (shortlinkUrl == null) {
            shortlinkUrl = createShortlink(token, evaluationId, target, language);
        }
        return shortlinkUrl;
    }
}
