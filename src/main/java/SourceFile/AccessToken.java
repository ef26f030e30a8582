/*
 * Manages access tokens stored in the token table and their usage rows in wurdebenutzt, holding
 * each token's fields in a TokenData instance. Static factories insert tokens, either in multi-row
 * batches or one row at a time depending on the DBMS settings, and then refresh the caches of the
 * affected domain. Lookups lowercase and optionally evaluation-prefix the texts before loading
 * rows into a map keyed by stored text. Other methods record or delete usage and raw answer data,
 * rename universal tokens, and gather answer timestamps in parameter-limited query slices. Most
 * methods share the static database handle and open one query per call.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.Main;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AccessToken
{
	/**
	 * Shared by all instances; used for usage, retry and failure messages.
	 */
	private static final Logger LOGGER = Logger.getLogger(AccessToken.class.getName());
	/**
	 * Read once at class load; every query in this class goes through this handle.
	 */
	private static Database database = Initializer.getDbmsConfig();

	/**
	 * Builds a token without a universal value; only reached through createNew, so no row is
	 * written.
	 */
	private AccessToken(String textrep, AuthDomain authDomain, TokenType2 tokenType, Long expires, String pushid)
	{
		data = new TokenData(textrep, authDomain, tokenType, expires, pushid);
	}

	/**
	 * Used by the create paths after a successful insert, so the object mirrors the row just
	 * written.
	 */
	AccessToken(String textrep, AuthDomain authDomain, TokenType2 tokenType, Long expires, String pushid, String universal)
	{
		data = new TokenData(textrep, authDomain, tokenType, expires, pushid, universal);
	}

	/**
	 * Holds every field of the token; equals, hashCode and the getters all read from here, and
	 * setPushId and setExpires update it after the database write.
	 */
	private TokenData data;
	/**
	 * Receives this instance while the object is still being built, so the delete task must not
	 * use the token's state during construction.
	 */
	private ChangeTracker usageCleaner = new ChangeTracker(new TokenDeleteTask(this));

	/**
	 * Returns the encoded form when tokens are enabled for the evaluation and the plain text
	 * otherwise; raw data rows are queried with this form.
	 */
	public static String withDomainPrefix(@NotNull Evaluation evaluation, @NotNull String s) {
		return isEnabledFor(evaluation) ? encodeToken(s) : s;
	}

	/**
	 * Fills both maps in one pass so that callers can go from stored text to token and back; a
	 * token whose prefixed text equals another's replaces it in tokenByText.
	 */
	public static void indexTokens(@NotNull Evaluation evaluation, Collection<AccessToken> tokens, Map<String, AccessToken> tokenByText, Map<AccessToken, String> tokenToText) {
		for (AccessToken token : tokens) {
			String text = withDomainPrefix(evaluation, token.getTextrep());
			tokenByText.put(text, token);
			tokenToText.put(token, text);
		}
	}

	public static String encodeToken(String s)
	{
		return Stuff.getInstance().encode(s);
	}

	public static String decodeToken(String s) {
		return Stuff.getInstance().decode(s);
	}

	/**
	 * The ternary binds after the &&, so the result is false for a null token or when not in
	 * QuestorPro mode, and otherwise depends only on the course's evaluation.
	 */
	public static boolean isTokenFor(@NotNull Course course, AccessToken token) {
		return token != null && Initializer.isQuestorPro() ? isEnabledFor(course.getEvaluation()) : false;
	}

	/**
	 * Outside QuestorPro mode this is always false; inside it, the evaluation's participant type
	 * decides.
	 */
	public static boolean isEnabledFor(@NotNull Evaluation eval) {
		return Initializer.isQuestorPro() ? eval.getParticipantType().isUnmapped() : false;
	}

	/**
	 * When the course already holds a token in its settings, only its expiry is rewritten;
	 * otherwise a new universal token is created and the settings are cleared afterwards.
	 */
	public static AccessToken obtainUniversal(long expires, Course course)
	{
		AccessToken universalToken = course.getSettings();
		if (universalToken != null) {
			universalToken.setExpires(expires);
		} else {
			String name;
			// Draws 10-character random names until existsText finds no case-insensitive match, so
			// the new text does not collide with an existing token.
			do {
				name = RandomUtil.randomString(10);
			} while (existsText(name));

			// The domain is built from this single course and named "uvt" plus the course id, so
			// course 17 gives the domain name uvt17.
			universalToken = AccessToken.create(name, AuthDomain.createWithCourses(Collections.singleton(course), "uvt" + course.getIdChecked()), TokenType2.UNIVERSALTOKEN, expires);

			// The shortlink and the finish token are made only on the creation path, not when an
			// existing token is reused.
			ShortlinkService.createShortlink(universalToken, course.getEvaluation().getKey(), ShortlinkTarget.ZENSUS_SHORTLINK);
			course.generateFinishToken();
			course.clearSettings();
		}
		return universalToken;
	}

	public String getTextrep()
	{
		return data.textRep;
	}

	/**
	 * Same value as getTextrep.
	 */
	public String getValue()
	{
		return getTextrep();
	}

	public AuthDomain getAuthDomain()
	{
		return data.authDomain;
	}

	public TokenType2 getTokenType()
	{
		return data.tokenType;
	}

	public String getPushId() {
		return data.pushId;
	}

	/**
	 * The WHERE clause also matches rows whose universal column holds this text, so tokens that
	 * point to this one get the same push id; the in-memory value changes only after the update
	 * has run without throwing.
	 */
	public void setPushId(String pushId) {
		try (final AbstractQuery query = database.createQuery("UPDATE token SET pushid=? WHERE textrep=? OR universal=?")) {
			query.setString(1, pushId);
			query.setString(2, data.textRep);
			query.setString(3, data.textRep);
			query.executeUpdate();
			data.pushId = pushId;
		}
	}

	/**
	 * Any SQLException is handed to releaseConnection instead of being rethrown, so callers cannot
	 * see whether the flush succeeded.
	 */
	public void flushUsage() {
		Connection conn = null;
		SQLException exception = null;
		try {
			conn = database.getConnection(getClass());
			flushUsageOn(conn);
		} catch (SQLException ex) {
			exception = ex;
		} finally {
			database.releaseConnection(conn, exception);
		}
	}
	public void flushUsageOn(Connection conn) throws SQLException
	{
		usageCleaner.flush(conn);
	}

	/**
	 * Returns the negation of isUsed, so a token counts as universal here exactly when TokenData
	 * does not report it as used.
	 */
	public boolean isUniversal()
	{
		return !isUsed();
	}

	/**
	 * Returns true only when a new usage row was inserted for the course; when reallyMark is set,
	 * an existing row for the same course and token makes it return false without inserting.
	 */
	public boolean markUsed(Integer courseId, Connection conn, boolean reallyMark) throws SQLException
	{
		// When isUsed is true, isUniversal is false, and nothing is recorded.
		if (!isUniversal()) {
			LOGGER.log(Level.FINE, "token NOT set to used -> it's an universal token");
			return false;
		}

		int moodlestate;
		if (reallyMark) {
			try (final PreparedStatement query = conn.prepareStatement("SELECT 1 FROM wurdebenutzt WHERE veranstaltungid=? AND token=?")) {
				query.setInt(1, courseId);
				query.setString(2, getTextrep());

				try (final ResultSet resultSet = query.executeQuery()) {
					if (resultSet.next()) return false;
				}
			}
		}

		try (final PreparedStatement query = conn.prepareStatement("INSERT INTO wurdebenutzt (veranstaltungid, token, moodlestate) VALUES (?,?,?)")) {
			query.setInt(1, courseId);
			query.setString(2, getTextrep());

			// The moodle state is computed only when either moodle feature is allowed on this
			// connection; otherwise 0 is written.
			if (Initializer.isFeatureAllowedFor(conn, Feature.MOODLE) || Initializer.isFeatureAllowedFor(conn, Feature.MOODLE_ACTIVITY_WEB_API)) {
				final IdentitySource source = Initializer.getExtensions().getIdentitySource().getIdentitySource();
				final String login = Course.loadAttribute(conn, source.getIdType(), courseId);

				// State 1 requires all three conditions: an external token type, text starting
				// with the identity source name, and a non-blank login attribute on the course.
				if (getTokenType().isExternal() && getTextrep().startsWith(source.getName()) && !Stuff.isEmpty(login, true)) {
					moodlestate = 1;
				} else {
					moodlestate = 0;
				}
				query.setInt(3, moodlestate);
			} else {
				query.setInt(3, 0);
			}

			// The insert affects either one row or none, so zero is reported as not marked.
			if (query.executeUpdate() == 0) {
				LOGGER.log(Level.FINE, "token NOT set to used -> affected row count was zero");
				return false;
			} else {
				return true;
			}
		}
	}

	public boolean isUsed() {
		return data.isUsed();
	}

	/**
	 * With a key, checks usage for that key's course id only; with null, any usage row of this
	 * token counts.
	 */
	public boolean isUsedBy(ScanKey key)
	{
		if (!isUniversal()) {
			return false;
		}

		final String query;
		if (key != null) {
			query = "SELECT token FROM wurdebenutzt WHERE token=? AND veranstaltungid=?";
		} else {
			query = "SELECT token FROM wurdebenutzt WHERE token=?";
		}

		try (final AbstractQuery dbQ = database.createQuery(query)) {
			if (key != null) {
				// The course id parameter is bound before the token text; JDBC-style parameters
				// are positional, so the order of the set calls does not matter.
				dbQ.setIntParam(2, key.getId());
			}
			dbQ.setString(1, getTextrep());

			return dbQ.executeQuery().next();
		}
	}

	/**
	 * Returns null when the insert did not produce a row, for example when createAll returns an
	 * empty list.
	 */
	@Nullable
	public static AccessToken create(String textrep, AuthDomain authDomain, TokenType2 tokenType)
	{
		return create(textrep, authDomain, tokenType, null, null, null);
	}

	@Nullable
	public static AccessToken create(String textrep, AuthDomain authDomain, TokenType2 tokenType, Long expires)
	{
		return create(textrep, authDomain, tokenType, expires, null, null);
	}

	@Nullable
	public static AccessToken create(String textrep, AuthDomain authDomain, TokenType2 tokenType, Long expires, String pushid, String universal)
	{
		// Goes through the list path with one text so that batched and sequential inserts share
		// the same behaviour.
		List<AccessToken> list = createAll(Collections.singleton(textrep), authDomain, tokenType, expires, pushid, universal);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The choice depends only on the DBMS setting; both paths return only the tokens whose insert
	 * was confirmed and refresh the domain caches.
	 */
	public static List<AccessToken> createAll(Set<String> textreps, AuthDomain authDomain, TokenType2 tokenType, Long expires, String pushid, String universal)
	{
		if (Initializer.getDbmsSettings().isBatchEnabled()) {
			return createBatched(textreps, authDomain, tokenType, expires, pushid, universal);
		} else {
			return createSequential(textreps, authDomain, tokenType, expires, pushid, universal);
		}
	}

	/**
	 * Each statement inserts up to limit / 6 rows because every row uses six parameters; with a
	 * limit of 1000 the batch size is 166, and 400 texts go out as 166, 166 and 68 rows.
	 */
	private static List<AccessToken> createBatched(Set<String> textreps, AuthDomain authDomain, TokenType2 tokenType, Long expires, String pushid, String universal) {
		AbstractQuery dbQ = null;
		try {
			final Integer authDomainId = authDomain.getId();
			final Integer tokenTypeCode = tokenType.getCode();
			final Timestamp expiresTimestamp = expires == null ? null : new Timestamp(expires);

			final List<AccessToken> finished = new ArrayList<>();
			// The set is copied to a list so it can be cut into consecutive sub-lists by index.
			final List<String> list = new ArrayList<>(textreps);
			final String base = "INSERT INTO token (textrep, authdomainid, tokentyp, expires, universal, pushid) VALUES (?,?,?,?,?,?)";
			final int limit = Initializer.getDbmsSettings().getParameterLimit(), batchSize = limit / 6;

			final int size = list.size();
			final int batches = (int) Math.ceil(((double) size) / batchSize);

			for (int i = 0; i < batches; ++i) {
				// The end index is the start plus the smaller of batch size and remaining count;
				// for the third batch above that is 332 plus 68, which is 400.
				final List<String> subList = list.subList(i * batchSize, i * batchSize + Math.min(batchSize, size - i * batchSize));

				//assemble batched statement
				final StringBuilder sql = new StringBuilder(base);
				// Starts at 1 because the base statement already contains the first VALUES group.
				for (int j = 1; j < subList.size(); ++j) {
					sql.append(",(?,?,?,?,?,?)");
				}
				// The previous batch's statement is closed before the next one is created, and the
				// finally block closes the last one.
				if (dbQ != null) {
					dbQ.close();
				}
				dbQ = database.createQuery(sql.toString());

				//insert all parameters
				int pos = 1;
				// Parameters go in groups of six, in the same column order as the INSERT,
				// advancing pos by six per text.
				for (String textrep : subList) {
					dbQ.setString(pos++, textrep);
					dbQ.setIntParam(pos++, authDomainId);
					dbQ.setIntParam(pos++, tokenTypeCode);
					if (expiresTimestamp != null) {
						dbQ.setTimestamp(pos++, expiresTimestamp);
					} else {
						dbQ.setNull(pos++, Types.TIMESTAMP);
					}
					dbQ.setStringParam(pos++, pushid);
					if (universal != null) {
						dbQ.setString(pos++, universal);
					} else {
						dbQ.setNull(pos++, Types.VARCHAR);
					}
				}

				//exec query, create tokens
				if (dbQ.executeUpdate() == subList.size()) {
					for (String textrep : subList) {
						finished.add(new AccessToken(textrep, authDomain, tokenType, expires, pushid, universal));
					}
				}
			}
			// Runs after all batches, even when some returned fewer rows than expected.
			refreshDomain(authDomain);
			return finished;
		} finally {
			if (dbQ != null) {
				dbQ.close();
			}
		}
	}

	/**
	 * Marks the open document as modified and clears per-course count caches and evaluation
	 * caches; the set makes sure each evaluation reached through the domain or its courses is
	 * cleared once.
	 */
	static void refreshDomain(AuthDomain authDomain) {
		Main.markDocumentModified();
		// clear relevant caches
		Set<Evaluation> allEvents = new HashSet<>(authDomain.getEvaluations());
		for (Course course : authDomain.getCourses()) {
			course.clearCountCache();
			allEvents.add(course.getEvaluation());
		}
		for (Evaluation event : allEvents) {
			event.clearCache();
		}
	}

	/**
	 * Binds the five shared parameters once and rebinds only the text for each row, so one
	 * prepared statement serves every insert.
	 */
	private static List<AccessToken> createSequential(Set<String> textreps, AuthDomain authDomain, TokenType2 tokenType, Long expires, String pushid, String universal) {
		try (final AbstractQuery dbQ = database.createQuery("INSERT INTO token "
				+ "(textrep, authdomainid, tokentyp, expires, universal, pushid)"
				+ " VALUES (?,?,?,?,?,?)")) {

			dbQ.setIntParam(2, authDomain.getId());
			dbQ.setIntParam(3, tokenType.getCode());
			if (expires != null) {
				dbQ.setTimestamp(4, new Timestamp(expires));
			} else {
				dbQ.setNull(4, Types.TIMESTAMP);
			}

			if (pushid != null) {
				dbQ.setString(5, pushid);
			} else {
				dbQ.setNull(5, Types.VARCHAR);
			}

			if (universal != null) {
				dbQ.setString(6, universal);
			} else {
				dbQ.setNull(6, Types.VARCHAR);
			}

			// A text is kept only when its insert reports exactly one row.
			List<AccessToken> created = new ArrayList<>();
			for (String textrep : textreps) {
				dbQ.setString(1, textrep);
				if (dbQ.executeUpdate() == 1) {
					created.add(new AccessToken(textrep, authDomain, tokenType, expires, pushid, universal));
				}
			}
			refreshDomain(authDomain);
			return created;
		}
	}

	/**
	 * List all pushed tokens
	 * 
	 * @param evaluation The evaluation to search in
	 * @return List with all tokens of the evaluation's domain that have a push id
	 */
	public static List<AccessToken> findPushedFor(Evaluation evaluation)
	{
		// The texts are loaded through mapByText, so the result follows HashMap iteration order,
		// not the order of the SQL query.
		return mapByText(listPushed(evaluation), null).values().stream().toList();
	}

	/**
	 * List all pending tokens
	 * 
	 * @param evaluation The evaluation to search in
	 * @return List with all pushed tokens not yet used in every course of the evaluation
	 */
	public static List<AccessToken> findPendingFor(Evaluation evaluation) {
		// Like findPushedFor, the ordering of listPendingFor is not kept, because the texts pass
		// through a HashMap.
		return mapByText(listPendingFor(evaluation), null).values().stream().toList();
	}

	/**
	 * List all available tokens
	 * 
	 * @param course The Course to search in
	 * @return List with all pushed tokens not yet used for the course
	 */
	public static List<AccessToken> findAvailableFor(Course course)
	{
		return mapByText(listUnusedBy(course), null).values().stream().toList();
	}
	
	@Override
	public String toString(){
		return getTextrep();
	}

	/**
	 * @return a token that is never written to the database, and never initialized
	 */
	public static AccessToken createNew(String textrep, AuthDomain authDomain, TokenType2 tokenType, Long expires, String pushid) {
		return new AccessToken(textrep, authDomain, tokenType, expires, pushid);
	}

	@Nullable
	public static AccessToken findByText(String textrep)
	{
		// Searches without an evaluation prefix, so the stored text must match the given text,
		// ignoring case and surrounding spaces.
		return findByTextIn(textrep, null);
	}

	/**
	 * Returns null for null or blank input, and otherwise returns an arbitrary match when
	 * lowercased texts map to more than one row.
	 */
	@Nullable
	public static AccessToken findByTextIn(String textrep, Evaluation eval)
	{
		if (Stuff.isEmpty(textrep, true)) {
			return null;
		} else {
			Collection<AccessToken> tokens = mapByText(Collections.singletonList(textrep), eval).values();
			if (tokens.isEmpty()) {
				return null;
			} else {
				return tokens.iterator().next();
			}
		}
	}

	/**
	 * Passes no reporter, so an AbortException is not expected here; if one is thrown, it is
	 * logged and an empty map is returned.
	 */
	public static Map<String, AccessToken> mapByText(Collection<String> textreps, Evaluation event)
	{
		try {
			return loadTokenMap(textreps, event, null, 0, 0, 0, 0);
		} catch (AbortException ex) {
			LOGGER.log(Level.SEVERE, "Cannot happen", ex);
			return Collections.emptyMap();
		}
	}

	/**
	 * Each text is trimmed, prefixed with the evaluation key and an underscore when an evaluation
	 * is given, and lowercased; key 42 and text " AbC " give the parameter 42_abc. The resulting
	 * map is keyed by the text as stored, not by the lowercased parameter.
	 */
	public static Map<String, AccessToken> loadTokenMap(Collection<String> textreps, Evaluation event, ProgressReporter2 reporter, int progressOld, int progressNew, int minPercent, int maxPercent) throws AbortException
	{
		final Map<String, AccessToken> tokensByText = new HashMap<>(textreps.size());
		// Returns before building any query, so an empty input never reaches the database.
		if (textreps.isEmpty()) {
			return tokensByText;
		}

		final List<String> params = new ArrayList<>(textreps.size());
		final String prefix;
		if (event != null) {
			prefix = event.getKey() + "_";
		} else {
			prefix = "";
		}

		for (String textrep : textreps) {
			params.add((prefix + textrep.trim()).toLowerCase());
		}

		Database.loadAll(new TokenRowMapper(),
				params, "token", "LOWER(textrep)", "textrep",
				false, row -> tokensByText.put(row.textRep, row.toToken()), reporter, progressOld, progressNew, minPercent, maxPercent, "Lade Token {0} von {1}");
		return tokensByText;
	}

	/**
	 * @throws AbortException when the reporter's task is canceled while the tokens load
	 */
	public static Map<Course, List<AccessToken>> mapStatusByEvent(List<Integer> ids, ProgressReporter2 reporter, int progressOld, int progressNew, int minPercent, int maxPercent)
			throws AbortException {
		Map<Course, List<AccessToken>> ordered = new HashMap<>();

		// An empty id list would produce an empty IN clause, so it returns early.
		if (ids.isEmpty()) {
			return ordered;
		}
		final String query = "SELECT * FROM token, wurdebenutzt WHERE textrep=token AND veranstaltungid IN (";

		Database.loadInChunks(new TokenGroupRowMapper(), ids, query, ") ORDER BY textrep",
				"textrep", false,
				new ParticipantTokenCollector(ordered), reporter, progressOld, progressNew, minPercent, maxPercent, "Lade Bewertungsstatus {0} von {1}");

		return ordered;
	}

	/**
	 * Same query as mapStatusByEvent, but the collector groups courses under each token.
	 */
	public static Map<AccessToken, List<Course>> mapEventsByToken(List<Integer> ids, ProgressReporter2 reporter, int progressOld, int progressNew, int minPercent, int maxPercent) {
		Map<AccessToken, List<Course>> ordered = new HashMap<>();

		if (ids.isEmpty()) {
			return ordered;
		}
		final String query = "SELECT * FROM token, wurdebenutzt WHERE textrep=token AND veranstaltungid IN (";

		Database.loadInChunks(new TokenGroupRowMapper(), ids, query, ") ORDER BY textrep",
				"textrep", false,
				new TokenParticipantCollector(ordered), reporter, progressOld, progressNew, minPercent, maxPercent, "Lade Bewertungsstatus {0} von {1}");

		return ordered;
	}

	

	/**
	 * Equality and hashing come only from TokenData, so two instances with equal data are
	 * interchangeable as map keys.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		AccessToken that = (AccessToken) o;
		if (!data.equals(that.data)) return false;
		return true;
	}

	@Override
	public int hashCode()
	{
		return data.hashCode();
	}
	
	/**
	 * A token without an expiry never expires; otherwise it expires once the current time in
	 * milliseconds is past the stored value.
	 */
	public boolean isExpired()
	{
		return data.expires != null && System.currentTimeMillis() > data.expires;
	}

	/**
	 * With a null domain, texts of all domains are returned; each text is lowercased, so texts
	 * that differ only in case become one entry.
	 */
	public static Set<String> listTextreps(AuthDomain domain)
	{
		final String query;
		if (domain == null) {
			query = "SELECT textrep FROM token order by authdomainid";
		} else {
			query = "SELECT textrep FROM token where authdomainid=?";
		}

		try (final AbstractQuery dbQ = database.createQuery(query)) {
			if (domain != null) dbQ.setIntParam(1, domain.getId());

			ResultSetWrapper ids = dbQ.executeQuery();
			final Set<String> texts = new HashSet<>();

			while (ids.next()) {
				texts.add(Messages.toLowerCaseLocale(ids.getString(1)));
			}
			return texts;
		}
	}

	/**
	 * Starts from the courses recorded in usage rows and, for universal tokens with parked papers
	 * enabled, the portal stop setting on and the evaluation kind not locked, adds the surveys in
	 * which the matching participant is parked.
	 */
	public Set<Course> collectUsers(@NotNull final Evaluation evaluation)
	{
		Set<Course> courses = StreamEx.of(getEventIds()).map(Course::loadFromDB2).toSet();
		if (isUniversal() && Initializer.isFeatureAllowed(Feature.PARKED_PAPER) && PortalSettings.stopParked.getBoolean((TextStore) evaluation) && !evaluation.getKind().isLocked()) {
			Participant participant = Participant.findByPseudonym(this, evaluation);
			if (participant != null) {
				courses.addAll(ParkedParticipants.findSurveyIds(participant));
			}
		}
		return courses;
	}

	/**
	 * Returns an empty set without querying when isUniversal is false.
	 */
	public Set<Integer> getEventIds() {
		final Set<Integer> groupIds = new HashSet<>();

		if (isUniversal()) {
			try (final AbstractQuery dbQ = database.createQuery("SELECT veranstaltungid FROM wurdebenutzt WHERE token=?")) {
				dbQ.setString(1, getTextrep());
				final ResultSetWrapper results = dbQ.executeQuery();
				while (results.next()) {
					groupIds.add(results.getInt(1));
				}
			}
		}
		return groupIds;
	}
	/**
	 * ONLY Zensus!!
	 * OOOONLY 4 ZENSUS!!
	 * otherwise die...
	 */
	public static List<String> listUsedTokens(AuthDomain authDomain)
	{
		if (!Initializer.isUnizensusMode()) {
			throw new IllegalStateException("use this method in Zensus only!");
		}

		try (final AbstractQuery dbQ = database.createQuery("SELECT DISTINCT(textrep) FROM wurdebenutzt w, token t WHERE w.token = t.textrep AND tokentyp=1 AND authdomainid = ?")) {
			dbQ.setIntParam(1, authDomain.getId());
			final ResultSetWrapper results = dbQ.executeQuery();
			final List<String> resultList = new LinkedList<>();

			while (results.next()) {
				resultList.add(results.getString(1));
			}
			return resultList;
		}
	}

	/**
	 * ONLY Zensus!!
	 * OOOONLY 4 ZENSUS!!
	 * otherwise die...
	 */
	public static List<String> listUnusedTokens(AuthDomain authDomain) {
		if (!Initializer.isUnizensusMode()) {
			throw new IllegalStateException("use this method in Zensus only!");
		}

		try (final AbstractQuery query = database.createQuery("SELECT textrep FROM token "
				+ "WHERE textrep NOT IN (SELECT token FROM wurdebenutzt) AND tokentyp=1 AND authdomainid=?")) {
			query.setIntParam(1, authDomain.getId());
			final ResultSetWrapper results = query.executeQuery();
			final List<String> resultList = new LinkedList<>();

			while (results.next()) {
				resultList.add(results.getString(1));
			}
			return resultList;
		}
	}

	/**
	 * Returns the texts in the evaluation's domain that have a push id, in the order the database
	 * returns them.
	 */
	public static List<String> listPushed(Evaluation evaluation)
	{
		final AuthDomain authDomain = AuthDomain.findForEvaluation(evaluation);

		try (final AbstractQuery dbQ = database.createQuery("SELECT textrep FROM token WHERE authdomainid=? AND pushid IS NOT NULL ")) {
			dbQ.setIntParam(1, authDomain.getId());
			final ResultSetWrapper results = dbQ.executeQuery();
			final List<String> resultList = new LinkedList<>();

			while (results.next()) {
				resultList.add(results.getString(1));
			}
			return resultList;
		}
	}

	/**
	 * The LEFT JOIN keeps unused tokens with a NULL course, for which COUNT(token) is 0; with
	 * three courses, a token used in two of them has count 2 and is kept, while one used in all
	 * three is dropped. Tokens used least come last.
	 */
	public static List<String> listPendingFor(Evaluation evaluation)
	{
		final AuthDomain authDomain = AuthDomain.findForEvaluation(evaluation);
		final List<Course> courses = evaluation.getCourses();

		try (final AbstractQuery dbQ = database.createQuery("SELECT textrep FROM token LEFT OUTER JOIN wurdebenutzt ON (token.textrep = wurdebenutzt.token) "
				+ "WHERE authdomainid=? "
				+ "AND pushid IS NOT NULL "
				+ "AND (veranstaltungid IS NULL OR veranstaltungid IN (" + DbEntity.joinIds(courses) + ")) "
				+ "GROUP BY textrep HAVING COUNT(token)<? "
				+ "ORDER BY COUNT(token) DESC")) {
			dbQ.setIntParam(1, authDomain.getId());
			dbQ.setIntParam(2, courses.size());
			final ResultSetWrapper results = dbQ.executeQuery();
			final List<String> resultList = new LinkedList<>();

			while (results.next()) {
				resultList.add(results.getString(1));
			}
			return resultList;
		}
	}

	/**
	 * Pushed tokens of the course's domain with no usage row for this course; usage in other
	 * courses does not exclude them.
	 */
	public static List<String> listUnusedBy(Course course)
	{
		final AuthDomain authDomain = AuthDomain.findForEvaluation(course.getEvaluation());

		try (final AbstractQuery dbQ = database.createQuery("SELECT textrep FROM token "
				+ "WHERE authdomainid=? "
				+ "AND pushid IS NOT NULL "
				+ "AND textrep NOT IN (SELECT token FROM wurdebenutzt WHERE veranstaltungid=?)")) {
			dbQ.setIntParam(1, authDomain.getId());
			dbQ.setIntParam(2, course.getId());
			final ResultSetWrapper results = dbQ.executeQuery();
			final List<String> resultList = new LinkedList<>();

			while (results.next()) {
				resultList.add(results.getString(1));
			}
			return resultList;
		}
	}

	/**
	 * Builds a WHERE clause with placeholders in this order: token type, evaluation id for the
	 * usage subquery, then one evaluation id per domain subquery. A null scope unions both domain
	 * subqueries and so needs four parameters, while EVAL or SINGLE_VA need three; only a non-null
	 * scope adds the universal IS NULL condition.
	 */
	private static String buildFilter(@Nullable CodeplanScope requestedScope, boolean includeUsed)
	{
		final String evalDomainQuery = "(SELECT authdomainid FROM eval2domain WHERE evalid=?)";
		final String vaDomainQuery = "(SELECT authdomainid FROM va2domain WHERE veranstaltungid IN " +
				"(SELECT id FROM veranstaltung WHERE evalid=?))";
		final String domainQuery;

		if (requestedScope == null) {
			domainQuery = evalDomainQuery + " UNION " + vaDomainQuery;
		} else if (requestedScope == CodeplanScope.EVAL) {
			domainQuery = evalDomainQuery;
		} else if (requestedScope == CodeplanScope.SINGLE_VA) {
			domainQuery = vaDomainQuery;
		} else {
			throw new IllegalStateException("unsupported AuthDomainType: " + requestedScope.name());
		}

		// With includeUsed false, the clause selects tokens that have no usage row in any course
		// of the evaluation.
		return "WHERE tokentyp=?" + (requestedScope == null ? "" : " AND universal IS NULL")
				+ " "
				+ " AND textrep "+(includeUsed?"":"NOT ")+"IN ("
				+ "    SELECT token FROM wurdebenutzt WHERE veranstaltungid IN ("
				+ "      SELECT id FROM veranstaltung WHERE evalid=?)"
				+ "  ) "
				+ " AND authdomainid IN (" + domainQuery +")";
	}

	/**
	 * Deletes only standard tokens with no usage in the evaluation, together with their shortlinks
	 * and mail log rows.
	 */
	public static void deleteFor(Evaluation evaluation, @NotNull CodeplanScope scope) {
		final String filter = buildFilter(scope, /*includeUsed*/ false);

		try {
			// Shortlinks and mail log rows are deleted first because their subqueries find the
			// tokens through the token table; deleting the tokens first would leave those rows
			// behind.
			try (final AbstractQuery query = database.createQuery("DELETE FROM shortlink WHERE token IN (SELECT textrep FROM token " + filter + ")")) {
				query.setIntParam(1, TokenType2.STANDARD.getCode());
				query.setIntParam(2, evaluation.getId());
				query.setIntParam(3, evaluation.getId());
				query.executeUpdate();
			}

			try (final AbstractQuery query = database.createQuery("DELETE from tokenmaillog WHERE token IN (SELECT textrep FROM token " + filter + ")")) {
				query.setIntParam(1, TokenType2.STANDARD.getCode());
				query.setIntParam(2, evaluation.getId());
				query.setIntParam(3, evaluation.getId());
				query.executeUpdate();
			}

			try (final AbstractQuery query = database.createQuery("DELETE from token " + filter)) {
				query.setIntParam(1, TokenType2.STANDARD.getCode());
				query.setIntParam(2, evaluation.getId());
				query.setIntParam(3, evaluation.getId());
				query.executeUpdate();
			}
		} finally { //flush caches even when an error occurs
			evaluation.clearCache();
			evaluation.clearTokenCache();
			for (Course course : evaluation.getCourses()) {
				course.clearCountCache();
			}
		}
	}

	/**
	 * Compares trimmed text case-insensitively; null is treated as absent without a query.
	 */
	public static boolean existsText(String text)
	{
		if (text == null) {
			return false;
		} else {
			text = text.trim();
			try (final AbstractQuery dbQ = database.createQuery("SELECT textrep FROM token WHERE LOWER(textrep)=LOWER(?)")) {
				dbQ.setString(1, text);
				ResultSetWrapper dbRS = dbQ.executeQuery();
				return dbRS.next();
			}
		}
	}

	public Long getExpires() {
		return data.expires;
	}

	/**
	 * Like setPushId, also updates rows whose universal column holds this text, and changes the
	 * in-memory expiry only after the update.
	 */
	public void setExpires(long ts) {
		try (final AbstractQuery query = database.createQuery("UPDATE token SET expires=? WHERE textrep=? OR universal=?")) {
			query.setTimestamp(1, new Timestamp(ts));
			query.setString(2, data.textRep);
			query.setString(3, data.textRep);
			query.executeUpdate();
			data.expires = ts;
		}
	}

	/**
	 * Also creates a universal token when the evaluation has none, because it goes through
	 * findOrCreateUniversal.
	 */
	public static AccessToken findUniversal(Evaluation event) {
		return findOrCreateUniversal(event, null, null);
	}

	/**
	 * Returns the first universal token found through the evaluation's domain mapping; only when
	 * none exists does it create one, with the given text or a generated one and moodleTokenName
	 * as the universal column.
	 */
	public static AccessToken findOrCreateUniversal(Evaluation event, String tokenText, String moodleTokenName)
	{
		try (final AbstractQuery query = database.createQuery("SELECT textrep from token, authdomain, eval2domain WHERE tokentyp=? AND token.authdomainid=authdomain.id AND authdomain.id=eval2domain.authdomainid AND eval2domain.evalid=?")) {
			query.setIntParam(1, TokenType2.UNIVERSALTOKEN.getCode());
			query.setIntParam(2, event.getId());

			final ResultSetWrapper resultSet = query.executeQuery();
			if (resultSet.next()) {
				// Reloads the token by text, so a row found here but missed by the
				// case-insensitive lookup comes back as null.
				return AccessToken.findByText(resultSet.getString("textrep"));
			}
		}

		String text;
		// A blank tokenText counts as absent; in Unizensus mode the name comes from the evaluation
		// key, otherwise from its password prefix plus 10 random characters.
		if (Stuff.isEmpty(tokenText, true)) {
			if (Initializer.isUnizensusMode()) {
				text = "UniversalToken_" + event.getKey();
			} else {
				text = PasswordUtils.prefixFor(event.getKey()) + RandomUtil.randomString(10);
			}
		} else {
			text = tokenText;
		}

		final AuthDomain authDomain = AuthDomain.findForEvaluation(event);

		Calendar expires = Calendar.getInstance();
		expires.add(Calendar.DATE, -28);

		return AccessToken.create(text, authDomain, TokenType2.UNIVERSALTOKEN, expires.getTimeInMillis(), null, moodleTokenName);
	}

	/**
	 * Order matters: old shortlinks are removed, the new universal token is created in the old
	 * one's domain with the same expiry, dependent tokens are pointed to the new text, and only
	 * then is the old row deleted. An unknown old text throws after the shortlinks have already
	 * been deleted.
	 */
	public static void renameUniversal(@NotNull @NonNls String oldUniversal, @NotNull @NonNls String newUniversal) {
		// Renaming to the same text would delete the token it just created, so equal names return
		// early.
		if (newUniversal.equals(oldUniversal)) {
			return;
		}

		try (final AbstractQuery query = database.createQuery("DELETE FROM shortlink WHERE token=?")) {
			query.setString(1, oldUniversal);
			query.executeUpdate();
		}

		try (final AbstractQuery query = database.createQuery("SELECT * FROM token WHERE tokentyp=? AND textrep=?")) {
			query.setIntParam(1, TokenType2.UNIVERSALTOKEN.getCode());
			query.setString(2, oldUniversal);
			final ResultSetWrapper resultSet = query.executeQuery();
			if (!resultSet.next()) {
				throw new IllegalStateException("old universal token was not found");
			}
			AccessToken.create(newUniversal, AuthDomain.loadFromDB2(resultSet.getInt("authdomainid")),
					TokenType2.UNIVERSALTOKEN, resultSet.getTimestamp("expires").getTime());
		}

		try (final AbstractQuery query = database.createQuery("UPDATE token SET universal=? WHERE universal=?")) {
			query.setString(1, newUniversal);
			query.setString(2, oldUniversal);
			query.executeUpdate();
		}

		try (final AbstractQuery query = database.createQuery("DELETE FROM token WHERE tokentyp=? AND textrep=?")) {
			query.setIntParam(1, TokenType2.UNIVERSALTOKEN.getCode());
			query.setString(2, oldUniversal);
			query.executeUpdate();
		}
	}

	public boolean isBlocked() {
		return data.isBlocked();
	}

	/**
	 * Raw data rows store the token in its domain-prefixed form, so the same conversion is applied
	 * before querying.
	 */
	public List<Integer> listRawDataIds(@NotNull Course course) {

		try (final AbstractQuery query = database.createQuery("SELECT id FROM rawdatavl WHERE token=? AND veranstaltungid=?")) {
			query.setString(1, withDomainPrefix(course.getEvaluation(), this.getTextrep()));
			query.setIntParam(2, course.getId());

			final ResultSetWrapper resultSet = query.executeQuery();
			final List<Integer> ids = new ArrayList<>();
			while (resultSet.next()) {
				ids.add(resultSet.getInt(1));
			}
			return ids;
		}
	}

	/**
	 * Same as {@link #listRawDataIds(Course)}: the raw data of the course entered with this token.
	 */
	public List<Integer> getRawIds(@NotNull Course course) {
		return listRawDataIds(course);
	}

	/**
	 * Finds a row whose time equals its start time; findLastTime looks for one whose time is later
	 * than its start time.
	 */
	Long findFirstTime(@NotNull final Course course) {
		return findTime(course, true);
	}

	Long findLastTime(@NotNull final Course course) {
		return findTime(course, false);
	}

	/**
	 * Uses only the first returned row; returns null when there is no row or its timestamp is
	 * null.
	 */
	private Long findTime(@NotNull Course course, boolean first)
	{
		try (final AbstractQuery query = database.createQuery("SELECT timerep FROM rawdatavl WHERE token=? AND veranstaltungid=? AND timerep" + ((first) ? "=" : ">") + "starttime")) {
			query.setString(1, withDomainPrefix(course.getEvaluation(), this.getTextrep()));
			query.setIntParam(2, course.getId());

			final ResultSetWrapper resultSet = query.executeQuery();
			if (resultSet.next()) {
				final Timestamp timestamp = resultSet.getTimestamp(1);
				if (timestamp != null) {
					return timestamp.getTime();
				}
			}
			return null;
		}
	}

	/**
	 * Same as findLastTime, but over all courses, applying the prefix rule of the given
	 * evaluation.
	 */
	Long findLastTimeForEvent(@NotNull final Evaluation event)
	{
		try (final AbstractQuery query = database.createQuery("SELECT timerep FROM rawdatavl WHERE token=? AND timerep>starttime")) {
			query.setString(1, withDomainPrefix(event, this.getTextrep()));
			final ResultSetWrapper resultSet = query.executeQuery();
			if (resultSet.next()) {
				final Timestamp timestamp = resultSet.getTimestamp(1);
				if (timestamp != null) {
					return timestamp.getTime();
				}
			}
			return null;
		}
	}

	/**
	 * Collects, for each token and course, the time of a raw data row that was saved after its
	 * start time; tokens with no matching row get no entry.
	 */
	static Map<AccessToken, Map<Course, Long>> loadLaterTimes(Map<AccessToken, Set<Course>> courseTokens, Evaluation event, ProgressReporter2 reporter, int progressOld, int progressNew, int minPercent, int maxPercent, String formatString) throws AbortException
	{
		Map<AccessToken, Map<Course, Long>> timestamps = new HashMap<>();

		if (courseTokens.isEmpty()) {
			return timestamps;
		}

		final Set<AccessToken> tokens = courseTokens.keySet();
		final Map<String, AccessToken> tokensByText = new HashMap<>();
		final Map<Integer, Set<String>> tokensByEvent = indexAndCollect(courseTokens, tokens, tokensByText, new HashMap<>(), event);

		fillTimes(tokensByText, tokensByEvent, timestamps, reporter, progressOld, progressNew, minPercent, maxPercent, formatString, false);
		return timestamps;
	}

	/**
	 * Like loadLaterTimes, but keeps rows whose time equals their start time.
	 */
	static Map<AccessToken, Map<Course, Long>> loadExactTimes(final Map<AccessToken, Set<Course>> courseTokens, final Evaluation event, final ProgressReporter2 reporter, final int progressOld, final int progressNew, final int minPercent, final int maxPercent, final String formatString) throws AbortException {
		Map<AccessToken, Map<Course, Long>> timestamps = new HashMap<>();

		if (courseTokens.isEmpty()) {
			return timestamps;
		}

		final Set<AccessToken> tokens = courseTokens.keySet();
		final Map<String, AccessToken> tokensByText = new HashMap<>();
		final Map<Integer, Set<String>> tokensByEvent = indexAndCollect(courseTokens, tokens, tokensByText, new HashMap<>(), event);

		fillTimes(tokensByText, tokensByEvent, timestamps, reporter, progressOld, progressNew, minPercent, maxPercent, formatString, true);
		return timestamps;
	}

	/**
	 * Fills tokensByText and textsByToken with the prefixed texts and returns, for each course id,
	 * the set of prefixed texts expected in it, which fillTimes uses to drop rows for unrequested
	 * pairs.
	 */
	private static Map<Integer, Set<String>> indexAndCollect(Map<AccessToken, Set<Course>> courseTokens, Set<AccessToken> tokens, Map<String, AccessToken> tokensByText, Map<AccessToken, String> textsByToken, Evaluation event)
	{
		indexTokens(event, tokens, tokensByText, textsByToken);

		final Map<Integer, Set<String>> tokensByEvent = new HashMap<>();
		for (Map.Entry<AccessToken, Set<Course>> entry : courseTokens.entrySet()) {
			AccessToken token = entry.getKey();
			for (Course course : entry.getValue()) {
				tokensByEvent.computeIfAbsent(course.getIdChecked(), v -> new HashSet<>()).add(textsByToken.get(token));
			}
		}
		return tokensByEvent;
	}

	/**
	 * Splits tokens and courses into slices so that each query's placeholders stay within the
	 * parameter limit, then runs one query for every pair of slices.
	 */
	private static void fillTimes(Map<String, AccessToken> tokensByText, Map<Integer, Set<String>> tokensByEvent, Map<AccessToken, Map<Course, Long>> timestamps, final ProgressReporter2 reporter, int progressOld, int progressNew, int minPercent, int maxPercent, String formatString, boolean exactTimes) throws AbortException {
		AbstractQuery query = null;
		try {
			final int parameterLimit = Initializer.getDbmsSettings().getParameterLimit();

			int tokensPerIteration, eventsPerIteration;
			int tokenIterations, eventIterations;

			final List<String> tokens = new ArrayList<>(tokensByText.keySet());
			final List<Integer> groups = new ArrayList<>(tokensByEvent.keySet());

			// When both lists fit together, a single query is used.
			if (tokens.size() + groups.size() <= parameterLimit) {
				tokensPerIteration = tokens.size();
				eventsPerIteration = groups.size();

				tokenIterations = 1;
				eventIterations = 1;
			} else {
				// The longer list gets up to the limit minus 50, and the shorter list takes what
				// remains; with a limit of 1000, 1500 tokens and 30 courses give 950 tokens and 30
				// courses per query, which is 2 token slices and 1 course slice.
				if (tokens.size() > groups.size()) {
					//token list longer than group list
					tokensPerIteration = Math.min(tokens.size(), parameterLimit - 50);
					eventsPerIteration = Math.min(groups.size(), parameterLimit - tokensPerIteration);
				} else {
					eventsPerIteration = Math.min(groups.size(), parameterLimit - 50);
					tokensPerIteration = Math.min(tokens.size(), parameterLimit - eventsPerIteration);
				}
				tokenIterations = (int) Math.ceil(tokens.size() / ((double) tokensPerIteration));
				eventIterations = (int) Math.ceil(groups.size() / ((double) eventsPerIteration));
			}

			final String first = "SELECT token, veranstaltungid, timerep FROM rawdatavl WHERE token IN (";
			final String second = ") AND veranstaltungid IN (";
			final String and = ") AND timerep" + ((exactTimes) ? "=" : ">") + "starttime ORDER BY token";

			int i = 0;
			// Progress is measured against tokens times courses, but i advances once per returned
			// row, so the bar can stop short of or run past the end before the final report.
			final int checks = tokens.size() * groups.size();
			final double percentPerCheck = ((double) (progressNew - progressOld)) / checks;

			for (int tokenIndex = 0; tokenIndex < tokenIterations; ++tokenIndex) {
				List<String> tokenSlice = tokens.subList(tokenIndex * tokensPerIteration, Math.min(tokens.size(), (tokenIndex + 1) * tokensPerIteration));

				for (int eventIndex = 0; eventIndex < eventIterations; ++eventIndex) {
					List<Integer> eventSlice = groups.subList(eventIndex * eventsPerIteration, Math.min(groups.size(), (eventIndex + 1) * eventsPerIteration));

					String q = first + Stuff.placeholders(tokenSlice) + second + Stuff.placeholders(eventSlice) + and;
					if (query != null) {
						query.close();
					}
					query = database.createQuery(q);

					int paramIndex = 1;
					for (String ts : tokenSlice) {
						query.setString(paramIndex++, ts);
					}
					for (Integer ii : eventSlice) {
						query.setIntParam(paramIndex++, ii);
					}

					final ResultSetWrapper resultSet = query.executeQuery();

					// Rows come sorted by token, so the map for a token is looked up only when the
					// text changes, compared with collation.
					String lastToken = null;
					Map<Course, Long> lastEntry = null;
					while (resultSet.next()) {
						if (reporter != null) {
							reporter.fireProgress(progressOld + i * percentPerCheck, 100, minPercent, maxPercent, null, MessageFormat.format(formatString, ++i, checks));
						}

						String token = resultSet.getString(1);
						if (!Messages.equalsCollated(lastToken, token)) {
							// The token's entry is created even when no row for it passes the
							// course check below, so a token can end up with an empty map.
							lastEntry = timestamps.computeIfAbsent(tokensByText.get(token), k -> new HashMap<>());
							lastToken = token;
						}

						int event = resultSet.getInt(2);
						Set<String> tokensGrouped = tokensByEvent.get(event);
						// Only course ids for which this token was requested are stored; other
						// rows returned by the cross-product of the slices are skipped.
						if (tokensGrouped != null && tokensGrouped.contains(token)) {
							Course course = Course.loadById(event);

							Timestamp ts = resultSet.getTimestamp(3);
							// A null time is stored as a null value, so the key still shows that
							// the course has a row.
							if (ts == null) {
								lastEntry.put(course, null);
							} else {
								long date = ts.getTime();
								lastEntry.put(course, date);
							}
						}
					}
				}
			}
			// Reports the full range once after all slices have run.
			if (reporter != null) {
				reporter.fireProgress(progressOld + checks * percentPerCheck, 100, minPercent, maxPercent, null, MessageFormat.format(formatString, ++i, checks));
			}
		} finally {
			if (query != null) {
				query.close();
			}
		}
	}

	/**
	 * Tries up to six times to delete this token's raw data and usage, for one course or for all
	 * courses when course is null; each failure logs and sleeps for RandomUtil.randomBetween(50,
	 * 200) ms.
	 */
	public void clearPendingUsage(@Nullable Course course, @NotNull Evaluation evaluation)
	{
		boolean done = false;
		int retries = 6;
		while (!done && retries > 0) {
			Connection conn = null;
			SQLException ex = null;
			try {
				conn = database.openConnection(AccessToken.class);
				deleteRawData(conn, course == null ? null : course.getId());
				done = true;
			} catch (SQLException e) {
				ex = e;
			} finally {
				database.closeConnection(conn, ex);
				// Caches are cleared only after an attempt that did not throw.
				if (ex == null) {
					if (course != null) {
						course.clearCountCache();
					} else {
						for (Course co2 : evaluation.getCourses()) {
							co2.clearCountCache();
						}
					}
					evaluation.clearCache();
				}
			}
			if (ex != null) {
				--retries;
				try {
					final int sleep = RandomUtil.randomBetween(50, 200);
					LOGGER.log(Level.WARNING, "Clear pending and usage (for : " + getTextrep() + ") failed. Sleeping " + sleep + "ms; tries left: " + retries + ": " + ex.getMessage());
					Thread.sleep(sleep);
				} catch (InterruptedException interruptedException) {
					LOGGER.log(Level.WARNING, "interrupted", interruptedException);
				}
			}
		}
		// retries reaches zero only after six failed attempts, since a success ends the loop
		// first.
		if (0 >= retries) {
			LOGGER.log(Level.SEVERE, "*** Could not clear pending and usage for token: " + getTextrep());
		}
	}

	/**
	 * Rows are matched under both the plain and the encoded text, since raw data can be stored in
	 * either form.
	 */
	public void deleteRawData(Connection conn, Integer courseId) throws SQLException
	{
		final String textRep = this.getTextrep();

		//delete both the plain and the encoded version of the token
		String encoded = AccessToken.encodeToken(this.getTextrep());
		if (courseId == null) {
			// The dependent tables are cleared first because their subqueries find ids through
			// rawdatavl; deleting rawdatavl earlier would leave those rows orphaned.
			try (final PreparedStatement delStmt1 = conn.prepareStatement("DELETE FROM rawdata WHERE id IN (SELECT id FROM rawdatavl WHERE token IN (?,?))")) {
				delStmt1.setString(1, textRep);
				delStmt1.setString(2, encoded);
				delStmt1.executeUpdate();
			}

			try (final PreparedStatement delStmt2 = conn.prepareStatement("DELETE FROM rawdataperson WHERE id IN (SELECT id FROM rawdatavl WHERE token IN (?,?))")) {
				delStmt2.setString(1, textRep);
				delStmt2.setString(2, encoded);
				delStmt2.executeUpdate();
			}

			try (final PreparedStatement delStmt3 = conn.prepareStatement("DELETE FROM kommentar WHERE rawdataid IN (SELECT id FROM rawdatavl WHERE token IN (?,?))")) {
				delStmt3.setString(1, textRep);
				delStmt3.setString(2, encoded);
				delStmt3.executeUpdate();
			}

			try (final PreparedStatement delStmt3 = conn.prepareStatement("DELETE FROM imagecomment WHERE rawdataid IN (SELECT id FROM rawdatavl WHERE token IN (?,?))")) {
				delStmt3.setString(1, textRep);
				delStmt3.setString(2, encoded);
				delStmt3.executeUpdate();
			}

			// rawdatavl goes last, after every table that looks up its ids.
			try (final PreparedStatement delStmt4 = conn.prepareStatement("DELETE FROM rawdatavl WHERE token IN (?,?)")) {
				delStmt4.setString(1, textRep);
				delStmt4.setString(2, encoded);
				delStmt4.executeUpdate();
			}
		} else {
			try (final PreparedStatement delStmt1 = conn.prepareStatement("DELETE FROM rawdata WHERE id IN (SELECT id FROM rawdatavl WHERE token IN (?,?) AND veranstaltungid=?)")) {
				delStmt1.setString(1, textRep);
				delStmt1.setString(2, encoded);
				delStmt1.setInt(3, courseId);
				delStmt1.executeUpdate();
			}

			try (final PreparedStatement delStmt2 = conn.prepareStatement("DELETE FROM rawdataperson WHERE id IN (SELECT id FROM rawdatavl WHERE token IN (?,?) AND veranstaltungid=?)")) {
				delStmt2.setString(1, textRep);
				delStmt2.setString(2, encoded);
				delStmt2.setInt(3, courseId);
				delStmt2.executeUpdate();
			}

			try (final PreparedStatement delStmt3 = conn.prepareStatement("DELETE FROM kommentar WHERE rawdataid IN (SELECT id FROM rawdatavl WHERE token IN (?,?) AND veranstaltungid=?)")) {
				delStmt3.setString(1, textRep);
				delStmt3.setString(2, encoded);
				delStmt3.setInt(3, courseId);
				delStmt3.executeUpdate();
			}

			try (final PreparedStatement delStmt3 = conn.prepareStatement("DELETE FROM imagecomment WHERE rawdataid IN (SELECT id FROM rawdatavl WHERE token IN (?,?) AND veranstaltungid=?)")) {
				delStmt3.setString(1, textRep);
				delStmt3.setString(2, encoded);
				delStmt3.setInt(3, courseId);
				delStmt3.executeUpdate();
			}

			try (final PreparedStatement delStmt4 = conn.prepareStatement("DELETE FROM rawdatavl WHERE veranstaltungid=? AND token IN (?,?)")) {
				delStmt4.setInt(1, courseId);
				delStmt4.setString(2, textRep);
				delStmt4.setString(3, encoded);
				delStmt4.executeUpdate();
			}
		}

		// Usage rows go last, on the same connection, after the raw data; they are matched only
		// under the plain text.
		deleteUsage(conn, courseId);
	}

	public void deleteUsage(Connection conn, Integer courseId) throws SQLException
	{
		deleteUsageFor(conn, courseId, getTextrep());
	}

	/**
	 * A null course id removes every usage row of the text; otherwise only the row for that
	 * course.
	 */
	public static void deleteUsageFor(Connection conn, Integer courseId, String textrep) throws SQLException
	{
		if (courseId == null) {
			try (final PreparedStatement delStmt1 = conn.prepareStatement("DELETE FROM wurdebenutzt WHERE token=?")) {
				delStmt1.setString(1, textrep);
				delStmt1.executeUpdate();
			}
		} else {
			try (final PreparedStatement delStmt1 = conn.prepareStatement("DELETE FROM wurdebenutzt WHERE token=? AND veranstaltungid=?")) {
				delStmt1.setString(1, textrep);
				delStmt1.setInt(2, courseId);
				delStmt1.executeUpdate();
			}
		}
	}

	/**
	 * True only when the whole text equals the evaluation's password prefix under collated
	 * comparison, not when it merely starts with it.
	 */
	public boolean matchesEvent(Evaluation evaluation) {
		return Messages.equalsCollated(this.getTextrep(), PasswordUtils.prefixFor(evaluation.getKey().intValue()));
	}

	@NotNull
	public static Calendar getExpiryDate(Evaluation evaluation)
	{
		if (evaluation == null || evaluation.getEndDate() == null) {
			return defaultExpiry();
		}
		final Calendar expiry = Calendar.getInstance();
		expiry.setTime(evaluation.getEndDate());
		expiry.set(Calendar.HOUR_OF_DAY, 23);
		expiry.set(Calendar.MINUTE, 59);
		if (expiry.after(Calendar.getInstance())) {
			return expiry;
		} else {
			return defaultExpiry();
		}
	}

	@NotNull
	private static Calendar defaultExpiry()
	{
		final Calendar expiry = Calendar.getInstance();
		expiry.add(Calendar.DATE, 28);
		expiry.set(Calendar.HOUR_OF_DAY, 23);
		expiry.set(Calendar.MINUTE, 59);
		return expiry;
	}

	/**
	 * Returns the singular label for the current mode.
	 */
	public static String getSingularLabel() {
		return Initializer.isUnizensusMode() ? "Token" : "Zugangskennwort";
	}

	/**
	 * Plural form of getSingularLabel, chosen by the same mode check.
	 */
	public static String getPluralLabel() {
		return Initializer.isUnizensusMode() ? "Tokens" : "Zugangskennwörter";
	}
}
