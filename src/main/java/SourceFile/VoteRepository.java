/*
 * Stores, reads and deletes survey votes across a rawdatavl header row per vote and its dependent
 * rawdata answer rows, kommentar and imagecomment rows, rawdataperson links and rawdatastate layer
 * markers. Instances carry one question's answers by one person and are consumed by the static
 * writers. Writes pass from insertVotesWithOptions through insertVotesInTransaction to
 * insertRawVotes, which picks or allocates the raw id, writes the header and rows, marks the token
 * and commits. Reads add SUM(anzahl) over every layer up to a weight and keep sums above zero, so
 * a -1 row on a later layer cancels an earlier +1 row. Deletes subtract the vote from bewertung
 * sums first and remove the header last.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An instance holds no database state of its own; the static writers only read its question,
 * participant and answer list, turning each answer into one rawdata row for that question and
 * person.
 */
public class VoteRepository {

	private static final Logger logger = Logger.getLogger(VoteRepository.class.getName());

	/**
	 * Sorts by timerep ascending. A null timestamp is replaced by the epoch, so undated
	 * participations come first, and equal timestamps fall back to the id. Example: both
	 * timestamps equal, ids 7 and 3: 7 - 3 = 4, signum gives 1, so the participation with id 3
	 * sorts first.
	 */
	public static final Comparator<SurveyParticipation> VOTE_ORDER = (v1, v2) -> {
		Timestamp t1 = v1.getTimeRep();
		Timestamp t2 = v2.getTimeRep();

		// Timestamp.compareTo dereferences its argument, so a null is swapped for the epoch before
		// the comparison instead of being passed on.
		if (t1 == null) {
			t1 = new Timestamp(0);
		}

		if (t2 == null) {
			t2 = new Timestamp(0);
		}

		int result = t1.compareTo(t2);

		if (result == 0) {
			// The sign of the id difference gives -1, 0 or 1, so two participations with the same
			// timestamp and the same id compare as equal.
			return (int) Math.signum(v1.getId() - v2.getId());
		} else {
			return result;
		}
	};

	/**
	 * Fetched once when the class loads; every connection and query in the static methods is
	 * obtained through this shared handle.
	 */
	private static final Database database = Initializer.getDbmsConfig();

	/**
	 * When non-null, resolveTimestamp returns this value for every timerep written by
	 * bindRawDataParams and updateRawDataVl, whatever the duration code or time resolution; it
	 * stays in force for all later writes until set back to null.
	 */
	static Long fixedTime = null;

	private Course vas;

	private Person person;

	private Frage frage;

	/**
	 * One vote may carry several answers for the same question, for example on a multiple-choice
	 * question; insertVoteRowsForPerson writes one rawdata row per entry.
	 */
	private List<String> antwort;

	public VoteRepository(String antwort, Course veranstaltung, Person person, Frage frage) {
		// The single answer is wrapped in an immutable one-element list, so the vote writes
		// exactly one rawdata row.
		this(Collections.singletonList(antwort), veranstaltung, person, frage);
	}

	public VoteRepository(List<String> antwort, Course veranstaltung, Person person, Frage frage) {
		vas = veranstaltung;
		this.person = person;
		this.frage = frage;
		// The list is stored by reference, not copied, so later changes by the caller are seen by
		// the writers.
		this.antwort = antwort;
	}

	//central method that ensures a specific timestamp value is set for votes    
	public static void setFixedTime(Long timeInMillis) {
		// Passing null restores the normal choice between current time, resolution-based time and
		// no timestamp.
		VoteRepository.fixedTime = timeInMillis;
	}

	public static int insertVotes(Collection<VoteRepository> votes, Collection<CommentData> comments, Collection<TextAnswer> imCommentRows,
			@Nullable Participant p, AccessToken token, Course vas, int duration, Language lang) {
		// With updateFlag and inputMode both false and no preferred id, insertRawVotes never looks
		// up an existing record, so every call allocates a fresh raw id from the sequence.
		return insertVotesWithOptions(votes, comments, imCommentRows, p, token, vas, duration, lang, false, null, false);
	}

	/**
	 * Transactional insertion of a complete vote, retried on SQL errors.
	 * 
	 * @param votes votes as collection of {@link VoteRepository} instances.
	 * @param comments comments as collection of {@link CommentData} instances.
	 * @param imCommentRows Imagecomment rows to be inserted.
	 * @param p the participant (may be null).
	 * @param token AccessToken, may be <code>null</code>
	 * @param vas the Veranstaltung to which the specified votes refer
	 * @param duration
	 * -1: regular paper survey<br>
	 * -3: external data<br>
	 * any nonnegative value: online survey with given duration
	 * @param lang the participant's language
	 * @param updateFlag if true, an existing raw data record is looked up and updated
	 * @param preferedRawDataId raw data id to be used if given
	 * @param inputMode set to true if insert has been initiated through input mode
	 * @return the Raw-ID of the vote, -2 if there was nothing to insert or -1 on any error
	 */
	public static int insertVotesWithOptions(Collection<VoteRepository> votes, Collection<CommentData> comments,
			Collection<TextAnswer> imCommentRows, @Nullable Participant p, AccessToken token, Course vas, int duration,
			Language lang, boolean updateFlag, Integer preferedRawDataId, boolean inputMode) {
		Evaluation e = vas.getEvaluation();
		// The resolution comes from the evaluation's settings and is handed down to
		// resolveTimestamp, where for online durations it decides between a resolution-based
		// timestamp and a null timerep.
		TimeResolution timeResolution = PortalSettings.submitTime.getTimeResolution(e);
		// Decides two things further down: bindRawDataParams stores the participant id only in the
		// encrypted column when this is true, and markTokenUsed encodes the token text before
		// removing usage rows.
		boolean isToken = AccessToken.isTokenFor(vas, token);

		boolean klops = Initializer.isKlops();
		if (p == null) {
			// In this mode a missing participant aborts with -1; this check is also what keeps the
			// later p.resetFlag call from running on a null participant.
			if (klops) {
				logger.log(Level.SEVERE, "no participant given to insert vote for token: " + (token == null ? " [token was null]" : token.getTextrep()));
				return -1;
			}

			// A mapped participant type, or a token that matches the event, needs a participant to
			// store, so without one the vote is refused with -1 rather than stored anonymously.
			if (Initializer.isQuestorPro() && (e.getParticipantType().isMapped() || (token != null && token.matchesEvent(e)))) {
				logger.log(Level.SEVERE, "ParticipantType needs participant but none given for token: " + (token == null ? " [token was null]" : token.getTextrep()));
				return -1;
			}

		} else {
			//without mapping the participant is only kept for a preview password
			if (Initializer.isQuestorPro() && e.getParticipantType() == ParticipantType.KNOWN_NO_MAPPING) {
				// For KNOWN_NO_MAPPING the participant is discarded unless the token is a preview
				// password, so the header row then gets null in both participant columns.
				if (!PasswordUtils.isPreviewPassword(token, e)) {
					p = null;
				}
			}
		}

		// Nothing in the insert throws an SQLException (insertRawVotes handles its own), so there is
		// nothing to retry: a retry would insert the committed vote a second time.
		Connection con = null;
		try {
			// The connection is borrowed here and handed down; insertRawVotes commits on it, so
			// this method only has to release it.
			con = database.getConnection(VoteRepository.class);
			int result = insertVotesInTransaction(votes, comments, imCommentRows, p, token, vas, duration, lang, updateFlag, preferedRawDataId,
					inputMode, con, timeResolution, isToken);
			// -2 is the only value meaning nothing was written; any other result is a raw id of a
			// committed vote, after which the participant flag is reset and committed separately.
			if (klops && result != -2) {
				try {
					// p is non-null here because the klops branch above returns -1 when no
					// participant was given.
					p.resetFlag(con);
					con.commit();
				} catch (SQLException resetEx) {
					// The vote is already committed; retrying would insert it a second time.
					logger.log(Level.SEVERE, "could not reset participant flag for token: " + (token == null ? " [token was null]" : token.getTextrep()), resetEx);
				}
			}
			return result;
		} finally {
			// After insertRawVotes has committed there is nothing left to undo; the connection
			// goes back with autocommit restored.
			database.rollback(con, null);
			// Runs on every exit, including an exception rethrown from insertRawVotes, so cached
			// course data is dropped whether or not the vote landed.
			vas.invalidateCaches();
		}
	}

	/**
	 * Writes one rawdata row per question whose answer string is the given count, attributed to
	 * the course's lecturer and filed under the comment row's raw id. Example: {question 5 -> 3}
	 * inserts answer "3" for question 5. An empty map returns -2 without opening a connection.
	 */
	public static int saveVoteCounts(Map<Frage, Integer> values, Comment comRow) {
		if (values.isEmpty()) {
			return -2;
		}

		Connection con = null;
		SQLException exc = null;
		try {
			Course vas = comRow.getSurvey();
			int rawDataId = comRow.getNumber();

			List<VoteRepository> votes = new ArrayList<>();
			for (Map.Entry<Frage, Integer> entry : values.entrySet()) {
				votes.add(new VoteRepository(String.valueOf(entry.getValue()), vas, vas.getLecturer(), entry.getKey()));
			}

			con = database.getConnection(VoteRepository.class);
			insertVoteRows(con, votes, rawDataId);

			// The NORMAL layer marker is updated if one exists and inserted otherwise, so calling
			// this repeatedly for the same raw id keeps a single state row for the layer.
			upsertRawDataState(con, rawDataId, DataSourceType.NORMAL, hasRawDataState(con, rawDataId, DataSourceType.NORMAL));

			// Rows and state marker are committed together; on an SQLException the exception is
			// handed to close and -1 is returned instead of the raw id.
			con.commit();

			return rawDataId;
		} catch (SQLException e) {
			exc = e;
			logger.log(Level.SEVERE, "while updating bewertung", e);
			return -1;
		} finally {
			database.close(con, exc);
		}
	}

	public static int insertVotesInTransaction(Collection<VoteRepository> votes, Collection<CommentData> comments,
			Collection<TextAnswer> imCommentRows, Participant p, AccessToken token, Course vas, int duration, Language lang, boolean lookupExisting,
			Integer preferedRawDataId, boolean inputMode, Connection con, TimeResolution resolution, boolean isToken) {
		// All three collections must be non-null even when empty, because their sizes are summed
		// below and insertRawVotes calls isEmpty on each.
		if (votes == null || comments == null || imCommentRows == null) {
			throw new IllegalArgumentException("null argument");
		}

		// An empty submission returns -2 without touching the database, except on a Klaus
		// connection, where an empty vote still produces a header row and state marker.
		if (!Initializer.isKlausConnection(con) && votes.size() + comments.size() + imCommentRows.size() < 1) {
			logger.log(Level.FINE, "nothing to insert");
			return -2;
		}

		// Only the id travels further; the participant object itself is not needed by
		// insertRawVotes.
		Integer participantId = (p == null ? null : p.getId());
		return insertRawVotes(vas.getId(), participantId, isToken, duration, votes, comments, imCommentRows, token, lang, resolution, lookupExisting,
				preferedRawDataId, con, inputMode);
	}

	/**
	 * Inserts an empty Bewertung and invalidates the cache.
	 * 
	 * @param durationSeconds
	 * -1: regular paper survey<br>
	 * -3: external data<br>
	 * any nonnegative value: online survey with given duration
	 * 
	 * @return Raw-ID of the vote or -1 if insertion failed
	 */
	public static int insertVote(@Nullable Participant p, AccessToken t, Course vas, int durationSeconds, Language language, Integer preferedRawId) {
		// A null token is accepted only for the paper code -1. Example: token null with duration
		// 120 logs a warning and returns -1 without opening a connection.
		if ((t == null && durationSeconds != -1) || vas == null) {
			logger.log(Level.WARNING, "NULL specified for token " + t + " or Veranstaltung " + vas);
			return -1;
		}

		Connection con = null;
		SQLException exc = null;
		try {
			Integer participantId = (p == null ? null : p.getId());

			if (language == null) {
				// When no language is given, the course's first grouped language is used, and the
				// default language only when the course has none.
				List<Language> groupedLangs = vas.getLanguagesInGroups();
				if (!groupedLangs.isEmpty()) {
					language = groupedLangs.get(0);
				} else {
					language = Language.getDefaultLanguage();
				}
			}

			Evaluation e = vas.getEvaluation();
			boolean isToken = AccessToken.isTokenFor(vas, t);
			TimeResolution timeResolution = PortalSettings.submitTime.getTimeResolution(e);

			con = database.getConnection(VoteRepository.class);

			//step 1: rawdatavl
			int rawDataId;
			// Without a preferred id a fresh sequence value is drawn. With one, its rawdata answer
			// rows are deleted first so the record restarts empty before the header is written.
			if (preferedRawId == null) {
				rawDataId = nextRawDataId(con, Initializer.getDbmsSettings());
			} else {
				rawDataId = preferedRawId.intValue();

				PreparedStatement stmt = con.prepareStatement("DELETE FROM rawdata WHERE id=?");
				stmt.setInt(1, rawDataId);
				stmt.executeUpdate();
			}

			// upsertRawDataVl checks whether a header with this id already exists and updates it
			// (clearing token and starttime) or inserts a new one. A NORMAL state marker is then
			// inserted and a non-null token is marked as used, with updateProgress false.
			upsertRawDataVl(con, vas.getId(), participantId, isToken, rawDataId, durationSeconds, language, timeResolution);

			//step 2: rawdatastate
			upsertRawDataState(con, rawDataId, DataSourceType.NORMAL, false);

			//step 3: mark token as used			
			markTokenUsed(con, t, vas.getId(), isToken, false);

			// Header, state marker and token usage are committed together; caches are only
			// invalidated below when no SQLException occurred.
			con.commit();

			return rawDataId;
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "Could not insert Bewertungen. Aborting transaction.", e);

			exc = e;
			return -1;
		} finally {
			database.close(con, exc);
			if (exc == null) {
				vas.invalidateCaches();
			}
		}
	}

	/**
	 * Writes rawdatavl, rawdata, comments and image comments of a vote, marks the token as used
	 * and stores the persons of the vote.
	 * 
	 * @param isToken whether token belongs to given Veranstaltung ID
	 * @param durationSeconds
	 * -1: regular paper survey
	 * -3: external data
	 * any nonnegative value: online survey with given duration
	 * @param preferedRawDataId preferred Raw-ID (may be null)
	 * @param con Borrowed JDBC connection, committed here.
	 * 
	 * @return Raw-ID of the vote
	 */
	private static int insertRawVotes(Integer vasId, Integer participantId, boolean isToken,
			int durationSeconds, Collection<VoteRepository> votes, Collection<CommentData> comments, Collection<TextAnswer> imCommentRows, AccessToken t,
			Language language, TimeResolution timeResolution, boolean updateFlag, Integer preferedRawDataId, Connection con, boolean inputMode) {

		// Stays null unless one of the lookups below finds a record; null leads to a fresh
		// sequence value.
		Integer rawDataId = null;

		boolean updateMode = false;

		try {
			// Schritt 1: rawdataid ermitteln
			if (inputMode) {
				// In input mode the preferred id is taken as given, even when null, and no
				// existing-record lookup happens.
				rawDataId = preferedRawDataId;

			} else if (updateFlag) {
				// Lookup order for updates: an explicit preferred id, then the participant's
				// existing header for this course in either the plain or the encrypted column,
				// then on a Klaus connection the single header of the course.
				if (preferedRawDataId != null) {
					rawDataId = preferedRawDataId;
				} else if (participantId != null) {
					rawDataId = findRawIdByParticipantAndEvaluation(con, participantId, vasId);
				} else if (Initializer.isKlausConnection(con)) {
					// The feature check chooses the duration filter: true restricts to online
					// headers (durationseconds >= 0), false to paper headers (durationseconds =
					// -1).
					final Boolean onlineOnly = Initializer.isFeatureAllowedFor(con, Feature.ONLINE_PORTAL);

					List<Integer> ids = findRawIdsByEvaluation(con, vasId, onlineOnly);
					// One match is reused and none leads to a new id; more than one throws
					// IllegalStateException, which reaches the caller unchanged through rethrow.
					if (ids.size() == 1) {
						rawDataId = ids.get(0);
					} else if (ids.size() > 1) {
						throw new IllegalStateException("Ein Prüfling hat mehr als eine Rohdaten-ID: " + StringUtils.join(ids, ','));
					}
				}
			}

			// Recorded before a fresh id may be allocated, so the state upsert below can tell a
			// found record from a new one.
			boolean hasExistingRawId = rawDataId != null;
			// Only positive ids are reused. Example: updateFlag set and the participant already
			// has header 42, so updateMode is true and only header 42's duration, time and
			// language are rewritten; in input mode with preferred id 42 updateMode stays false
			// and upsertRawDataVl finds and updates 42 instead.
			if (rawDataId != null && rawDataId > 0) {
				if (!inputMode) {
					updateMode = true;
				}
			} else {
				rawDataId = nextRawDataId(con, Initializer.getDbmsSettings());
			}

			// Copied to a primitive here so the returned id cannot change after this point.
			int retRawId = rawDataId;

			// Schritt 2: rawdatavl schreiben
			if (updateMode) {
				// Update mode keeps the course and participant columns and only rewrites duration,
				// timestamp and language; otherwise the header is inserted or fully rebound
				// including participant columns.
				updateRawDataVl(con, rawDataId, durationSeconds, language, timeResolution);
			} else {
				upsertRawDataVl(con, vasId.intValue(), participantId, isToken, rawDataId, durationSeconds, language, timeResolution);
			}

			// On a Klaus connection the marker, token and persons are handled even when no rows
			// are written below.
			boolean setStateEntry = Initializer.isKlausConnection(con);

			// Input mode with a known record only reconciles it: rows missing from the new data
			// are negated or deleted, the NORMAL marker is added only if something changed, and an
			// INPUT marker is always added; the given vote and comment rows themselves are not
			// written in this branch.
			if (inputMode && preferedRawDataId != null) {
				if (insertMissingRows(con, rawDataId, vasId.intValue(), votes, comments, imCommentRows)) {
					upsertRawDataState(con, rawDataId, DataSourceType.NORMAL, false);
				}

				upsertRawDataState(con, rawDataId, DataSourceType.INPUT, false);

				setStateEntry = true;
			} else {
				// Each non-empty collection is written and sets the flag, so a submission with
				// only comments still gets a state marker and token update.
				if (!votes.isEmpty()) {
					insertVoteRows(con, votes, rawDataId);
					setStateEntry = true;
				}

				if (!comments.isEmpty()) {
					Comment.insertAllForRawData(con, comments, rawDataId);
					setStateEntry = true;
				}

				if (!imCommentRows.isEmpty()) {
					// Image comments are skipped in input mode without a preferred id, but still
					// set the flag.
					if (!inputMode) {
						ImageComment.insertBatch(con, imCommentRows, rawDataId);
					}
					setStateEntry = true;
				}

				if (setStateEntry) {
					// The marker is updated instead of inserted only when an update was requested
					// and an existing id was found. Example: updateFlag true but no record found
					// gives a new id, hasExistingRawId false, so a fresh marker row is inserted.
					upsertRawDataState(con, rawDataId, DataSourceType.NORMAL, updateFlag && hasExistingRawId);
				}
			}

			if (setStateEntry) {
				// True only for real updates; it is passed to token marking, makes
				// updateRawDataPersons keep already stored persons, and triggers the sum
				// recalculation below.
				boolean updateProgress = updateFlag && !inputMode;
				if (t != null) {
					markTokenUsed(con, t, vasId, isToken, updateProgress);
				}

				updateRawDataPersons(con, rawDataId, votes, comments, imCommentRows, updateProgress);

				if (updateProgress) {
					// The course's evalid is looked up so that the NORMAL layer sums of the whole
					// evaluation are recomputed on the same connection before the commit.
					try (AbstractQuery query = database.createQuery("SELECT evalid FROM veranstaltung WHERE id=?")) {
						query.setIntParam(1, vasId);
						ResultSetWrapper rs = query.executeQuery();
						rs.next();
						SumDataStore.updateSums(con, rs.getInt(1), DataSourceType.NORMAL);
					}
				}
			}

			// The one commit for everything written since the connection was handed in; the
			// caller's later rollback then has nothing left to undo.
			con.commit();

			return retRawId;
		} catch (Throwable rc) {
			// Any throwable, checked or not, leaves unchanged through rethrow, so callers see the
			// original SQLException or IllegalStateException even though this method declares
			// none.
			throw rethrow(rc);
		}
	}

	/**
	 * With update=true the existing row for this raw id and layer gets a fresh created time from
	 * the database clock; both branches leave calculated null, and removeFromBewertung only
	 * subtracts layers whose calculated is set.
	 */
	public static void upsertRawDataState(Connection con, int rawDataId, DataSourceType layer, boolean update) throws SQLException {
		PreparedStatement stmt;
		int index = 1;
		if (update) {
			final String SQL = "UPDATE rawdatastate SET created=?, calculated=? WHERE rawid=? AND layer=?";
			stmt = con.prepareStatement(SQL);
			// The database's own clock is used instead of the JVM clock, so created values match
			// the server's time.
			stmt.setTimestamp(index++, database.currentTimestamp(con));
			stmt.setNull(index++, Types.TIMESTAMP);
			stmt.setInt(index++, rawDataId);
			stmt.setInt(index++, layer.getWeight());
		} else {
			final String SQL = "INSERT INTO rawdatastate (created, calculated, rawid, layer) VALUES (?,?,?,?)";
			stmt = con.prepareStatement(SQL);
			stmt.setTimestamp(index++, database.currentTimestamp(con));
			stmt.setNull(index++, Types.TIMESTAMP);
			stmt.setInt(index++, rawDataId);
			stmt.setInt(index++, layer.getWeight());
		}

		stmt.executeUpdate();
	}

	/**
	 * True as soon as one marker row exists for the raw id and layer; the row contents are not
	 * read.
	 */
	public static boolean hasRawDataState(Connection con, int rid, DataSourceType layer) throws SQLException {
		final String SQL = "SELECT rawid FROM rawdatastate WHERE rawid=? AND layer=?";

		try (PreparedStatement stmt = con.prepareStatement(SQL)) {
			stmt.setInt(1, rid);
			stmt.setInt(2, layer.getWeight());

			return stmt.executeQuery().next();
		}
	}

	/**
	 * Removes the marker of one layer only; markers of other layers of the same raw id stay in
	 * place.
	 */
	public static void deleteRawDataState(Connection con, int rawDataId, DataSourceType layer) throws SQLException {
		final String SQL = "DELETE FROM rawdatastate WHERE rawid=? AND layer=?";
		PreparedStatement stmt = con.prepareStatement(SQL);
		stmt.setInt(1, rawDataId);
		stmt.setInt(2, layer.getWeight());

		stmt.executeUpdate();
	}

	/**
	 * Compares the stored layer 200 rows with the data to be inserted: for vote and comment rows
	 * no longer present a negating row is written on layer 1000, image comments no longer present
	 * are deleted. The persons of the record are deleted beforehand.
	 * 
	 * @return true if any row was inserted or deleted
	 */
	private static boolean insertMissingRows(Connection con, int rawDataId, int vasId, Collection<VoteRepository> votes,
			Collection<CommentData> comments, Collection<TextAnswer> images) throws SQLException {
		boolean insertedRow = false;

		final String GET_RAWDATA = "SELECT * FROM rawdata WHERE id=? AND layer=200";
		// A negating row has anzahl -1 on layer 1000, so any read that sums up to a layer of at
		// least 1000 gets 1 + (-1) = 0 for the layer-200 row, and readers drop sums that are not
		// above zero.
		final String INSERT_RAWDATA = "INSERT INTO rawdata (id, frageid, antwort, personid, layer, anzahl) VALUES (?,?,?,?,1000,-1)";

		final String GET_KOMMENTAR = "SELECT * FROM kommentar WHERE rawdataid=? AND layer=200";
		// The negating comment copies question, answer id and person of the stored row but carries
		// empty text and a null clearance; rawdataid is bound once at position 5.
		final String INSERT_KOMMENTAR = "INSERT INTO kommentar (veranstaltungid,person,frageid,textrep,rawdataid,clearance,antwortid,layer) VALUES (?,?,?,?,?,NULL,?,1000)";

		final String GET_IMCOMMENT = "SELECT id FROM imagecomment WHERE rawdataid=?";
		final String DELETE_IMCOMMENT = "DELETE FROM imagecomment WHERE id=?";

		final String DELETE_PERSONS = "DELETE FROM rawdataperson WHERE id=?";

		try (PreparedStatement getRawDataStmt = con.prepareStatement(GET_RAWDATA);
				PreparedStatement insertRawDataStmt = con.prepareStatement(INSERT_RAWDATA);
				PreparedStatement getKommentarStmt = con.prepareStatement(GET_KOMMENTAR);
				PreparedStatement insertKommentarStmt = con.prepareStatement(INSERT_KOMMENTAR);
				PreparedStatement getImCommentStmt = con.prepareStatement(GET_IMCOMMENT);
				PreparedStatement deleteImCommentStmt = con.prepareStatement(DELETE_IMCOMMENT);
				PreparedStatement deletePersonsStmt = con.prepareStatement(DELETE_PERSONS);) {

			getRawDataStmt.setInt(1, rawDataId);
			insertRawDataStmt.setInt(1, rawDataId);

			getKommentarStmt.setInt(1, rawDataId);
			insertKommentarStmt.setInt(5, rawDataId);

			getImCommentStmt.setInt(1, rawDataId);

			deletePersonsStmt.setInt(1, rawDataId);
			// The person links are removed before anything else, because insertRawVotes later
			// calls updateRawDataPersons with updateProgress false in input mode, which inserts
			// the links afresh from the given data.
			deletePersonsStmt.executeUpdate();

			//vote: compare DB against data to be inserted
			try (ResultSet rsRawData = getRawDataStmt.executeQuery()) {
				// Each stored row is compared against every vote, so the cost grows with stored
				// rows times given votes.
				while (rsRawData.next()) {
					int frageId = rsRawData.getInt("frageid");
					int personId = rsRawData.getInt("personid");
					String antwort = rsRawData.getString("antwort");

					boolean found = false;
					for (VoteRepository vote : votes) {
						int compareQuestionId = vote.getQuestion().getId();
						int comparePersonId = vote.getParticipant().getId();

						boolean compareAntwort = vote.getAnswers().contains(antwort);
						// A stored row counts as present only when question, person and answer all
						// match; an answer dropped from a vote's list gets a negating row even if
						// the question is still answered.
						if (compareQuestionId == frageId && comparePersonId == personId && compareAntwort) {
							found = true;
							break;
						}
					}

					if (!found) {
						insertRawDataStmt.setInt(2, frageId);
						insertRawDataStmt.setString(3, antwort);
						insertRawDataStmt.setInt(4, personId);
						insertRawDataStmt.executeUpdate();
						insertedRow = true;
					}
				}
			}

			//comment: compare DB against data to be inserted
			try (ResultSet rsKommentar = getKommentarStmt.executeQuery()) {
				while (rsKommentar.next()) {
					int frageId = rsKommentar.getInt("frageid");
					int antwortId = rsKommentar.getInt("antwortid");
					int personId = rsKommentar.getInt("person");
					String textrep = rsKommentar.getString("textrep");

					boolean found = false;
					for (CommentData commentData : comments) {
						int compareQuestionId = commentData.getQuestion().getId();
						int compareAnswerId = commentData.getAnswerId();
						int comparePersonId = commentData.getPerson().getId();
						String compareTextRep = commentData.getText();

						// The text must match exactly, so an edited comment negates the stored one
						// even when question, answer id and person are unchanged.
						if (compareQuestionId == frageId && compareAnswerId == antwortId && comparePersonId == personId && compareTextRep.equals(textrep)) {
							found = true;
							break;
						}
					}

					if (!found) {
						insertKommentarStmt.setInt(1, vasId);
						insertKommentarStmt.setInt(2, personId);
						insertKommentarStmt.setInt(3, frageId);
						insertKommentarStmt.setString(4, "");
						insertKommentarStmt.setInt(6, antwortId);
						insertKommentarStmt.executeUpdate();
						insertedRow = true;
					}
				}
			}

			//image comment: delete rows that are no longer present
			try (ResultSet rsImComment = getImCommentStmt.executeQuery()) {
				while (rsImComment.next()) {
					int imCommentId = rsImComment.getInt("id");

					boolean found = false;
					for (TextAnswer tAnswer : images) {
						// Image comments are matched by id alone; unlike votes and comments they
						// are deleted outright instead of negated.
						if (tAnswer.id == imCommentId) {
							found = true;
							break;
						}
					}

					if (!found) {
						deleteImCommentStmt.setInt(1, imCommentId);
						deleteImCommentStmt.executeUpdate();
						insertedRow = true;
					}
				}
			}
		}

		return insertedRow;
	}

	/**
	 * In update mode an existing person link means nothing is written, so the first stored persons
	 * are kept. Otherwise one row per distinct person and role is inserted; a person who answers
	 * both tutor and non-tutor questions gets one row for each role.
	 */
	private static void updateRawDataPersons(Connection con, int rawId, Collection<VoteRepository> votes, Collection<CommentData> comments, Collection<TextAnswer> imComments, boolean updateMode)
			throws SQLException {

		if (updateMode) {
			// limitOne restricts the query to a single row, since only the existence of a link
			// matters.
			final String GET_PERSONS = Initializer.getDbmsSettings().limitOne("SELECT * FROM rawdataperson WHERE id=?");
			try (PreparedStatement stmt = con.prepareStatement(GET_PERSONS)) {
				stmt.setInt(1, rawId);

				try (ResultSet rs = stmt.executeQuery()) {
					if (rs.next()) {
						return;
					}
				}
			}
		}

		final String INSERT_PERSON = "INSERT INTO rawdataperson (id, personid, istutor) VALUES (?,?,?)";
		try (PreparedStatement stmt = con.prepareStatement(INSERT_PERSON)) {
			stmt.setInt(1, rawId);

			// The sets remove duplicates: three votes by the same person on non-tutor questions
			// produce one istutor=0 row.
			HashSet<Integer> students = new HashSet<>();
			HashSet<Integer> tutors = new HashSet<>();

			for (VoteRepository vote : votes) {
				Person p = vote.getParticipant();
				if (vote.getQuestion().isTutor()) {
					tutors.add(p.getId());
				} else {
					students.add(p.getId());
				}
			}

			for (CommentData comment : comments) {
				Person p = comment.getPerson();
				if (comment.getQuestion().isTutor()) {
					tutors.add(p.getId());
				} else {
					students.add(p.getId());
				}
			}

			for (TextAnswer imComment : imComments) {
				PersonData p = imComment.getPerson();
				if (imComment.getQuestion().isTutor()) {
					tutors.add(p.id);
				} else {
					students.add(p.id);
				}
			}

			// istutor is bound once per role and only the person id changes inside each loop.
			stmt.setInt(3, 1);
			for (Integer tId : tutors) {
				stmt.setInt(2, tId);
				stmt.executeUpdate();
			}

			stmt.setInt(3, 0);
			for (Integer spId : students) {
				stmt.setInt(2, spId);
				stmt.executeUpdate();
			}
		}
	}

	/**
	 * Pending votes are rows of rawdatavl as well, so they take their ids from the same sequence.
	 */
	public static int nextPendingId(Connection con, SqlDialect sqlHelper) throws SQLException {
		return nextRawDataId(con, sqlHelper);
	}

	public static int nextRawDataId(Connection con, SqlDialect sqlHelper) throws SQLException {
		// The non-positive check treats a zero or negative sequence value as a failed draw and
		// raises an SQLException instead of returning it as an id.
		int rawDataID = sqlHelper.nextSequenceValueOn(con, "rawdataseq");

		if (rawDataID > 0) {
			return rawDataID;
		} else {
			throw new SQLException("unknown reason");
		}
	}

	private static void markTokenUsed(Connection con, AccessToken t, Integer vasId, boolean isToken, boolean updateProgress)
			throws SQLException {
		// A null token leaves usage and parking rows untouched.
		if (t != null) {
			String textRep = t.getTextrep();
			if (isToken) {
				// For a token of this course the stored usage key is the encoded form, so the text
				// is encoded before removeUsage looks it up.
				textRep = AccessToken.encodeToken(textRep);
			}

			if (t.isBlocked()) {
				// A blocked token is not marked as used; only its usage rows for the course are
				// removed.
				ExtraSources.removeUsage(con, vasId, textRep);
			} else {
				logger.log(Level.FINE, "trying to set token to used");
				// Usage and parked-paper rows are only removed when markUsed reports success, so a
				// failed mark leaves them in place.
				if (t.markUsed(vasId, con, updateProgress)) {
					logger.log(Level.FINE, "OK token set to used -> now deleting pendings associated with this token");
					ExtraSources.removeUsage(con, vasId, textRep);

					if (Initializer.isFeatureAllowed(Feature.PARKED_PAPER)) {
						logger.log(Level.FINE, "deleting parked paper, if there had been an entry for this participant");
						// Parked entries are deleted by the unencoded token text, unlike the usage
						// rows above.
						ParkedParticipants.deleteByToken(con, t.getTextrep(), vasId);
					}
				}
			}
		}
	}

	private static void insertVoteRows(Connection con, Collection<VoteRepository> votes, int rawDataId) throws SQLException {
		logger.log(Level.FINE, "Fuege " + votes.size() + " Bewertungen ein.");

		for (VoteRepository vote : votes) {
			Person participant = vote.getParticipant();

			// Each vote expands to one row per answer in its list, all with anzahl 1 on the NORMAL
			// layer.
			insertVoteRowsForPerson(con, participant, vote.getAnswers(), vote.getQuestion(), rawDataId);
		}
	}

	private static void insertVoteRowsForPerson(Connection con, Person person, Collection<String> answers, Frage question, int rawDataId)
			throws SQLException {

		// A null connection fails here with an SQLException before any answer is processed.
		if (con == null) {
			logger.log(Level.SEVERE, "Connection was null!");
			throw new SQLException();
		}

		for (String answer : answers) {
			insertRawDataRow(con, person, answer, question, rawDataId);
		}
	}

	private static void bindRawDataParams(
			PreparedStatement stmt,
			int startsAt,
			Integer participantId,
			boolean isToken,
			int durationSeconds,
			Language language,
			TimeResolution timeResolution) throws SQLException {

		// Binds five consecutive parameters from startsAt in the order participantid,
		// cryptedparticipantid, durationseconds, timerep, lang; callers must place their next
		// parameter at startsAt + 5. Example: the update statement starts at 1 and binds the raw
		// id at 6.
		int s = startsAt;

		//participantid
		if (isToken || participantId == null) {
			// A token vote never keeps the plain participant id.
			stmt.setNull(s++, Types.INTEGER);
		} else {
			stmt.setInt(s++, participantId);
		}

		//cryptedparticipantid
		if (isToken && participantId != null) {
			// The encrypted id is written only when a token vote has a participant; otherwise the
			// column is null.
			stmt.setString(s++, Participant.encryptId(participantId));
		} else {
			stmt.setNull(s++, Types.INTEGER);
		}

		//durationseconds
		final int durationInsert = durationSeconds;
		// The duration code is stored as given: -1, -3 or a nonnegative online duration.
		stmt.setInt(s++, durationInsert);

		//timerep
		Timestamp ts = resolveTimestamp(durationInsert, timeResolution);
		// A null from resolveTimestamp leaves timerep null; date grouping in getVoteSummaryByDate
		// and VOTE_ORDER then see no time.
		if (ts != null) {
			stmt.setTimestamp(s++, ts);
		} else {
			stmt.setNull(s++, Types.TIMESTAMP);
		}

		//lang
		stmt.setString(s++, language.getTwoLetterCode());
	}

	/**
	 * Returns the fixed time if set, the current time for paper (-1) and external (-3) data,
	 * otherwise the timestamp of the given resolution (or null).
	 * 
	 * @param durationInsert value to be inserted into "durationseconds" column
	 */
	private static Timestamp resolveTimestamp(int durationInsert, TimeResolution timeResolution) {
		// A fixed time takes precedence over every other rule, including the paper and external
		// codes.
		if (fixedTime != null) {
			return new Timestamp(fixedTime);
		} else if (durationInsert == -1 || durationInsert == -3) {
			//assign artificial timestamp
			return new Timestamp(System.currentTimeMillis());
		} else if (timeResolution != null && timeResolution != TimeResolution.NONE) {
			//try to assign realistic timestamp
			return timeResolution.currentTimestamp();
		} else {
			// Reached for online durations when the resolution is null or NONE, leaving the vote
			// without a time.
			return null;
		}
	}

	private static void upsertRawDataVl(Connection con, int vasId, Integer participantId, boolean isToken, int rawDataId, int durationSeconds, Language language,
			TimeResolution timeResolution) throws SQLException {

		//was an empty VL raw data row already inserted?
		final String GET_RAWDATA_VL = "SELECT id FROM rawdatavl WHERE id=?";
		// Decided by whether a header with this id already exists, so a preferred id can reuse a
		// header written earlier, for example by insertVote.
		boolean updateMode;
		try (PreparedStatement stmt = con.prepareStatement(GET_RAWDATA_VL)) {
			stmt.setInt(1, rawDataId);

			try (ResultSet rs = stmt.executeQuery()) {
				updateMode = rs.next();
			}
		}

		//insert/update rawdatavl (*** order must conform with bindRawdataParams)
		if (updateMode) {
			// The update clears token and starttime; since the counting queries select token IS
			// NULL, the record then counts as a normal vote.
			final String UPDATE_VL = "UPDATE rawdatavl SET participantid=?, cryptedparticipantid=?, durationseconds=?, timerep=?, lang=?, token=NULL, starttime=NULL WHERE id=?";
			try (PreparedStatement stmt = con.prepareStatement(UPDATE_VL)) {
				int s = 1;
				bindRawDataParams(stmt, s, participantId, isToken, durationSeconds, language, timeResolution);
				// Position 6 follows the five parameters bound by bindRawDataParams starting at 1.
				stmt.setInt(6, rawDataId);

				logger.log(Level.FINE, "Führe aus:" + stmt.toString());
				stmt.executeUpdate();
			}
		} else {
			final String INSERT_VL = "INSERT INTO rawdatavl (id,veranstaltungid,participantid,cryptedparticipantid,durationseconds,timerep,lang) VALUES (?,?,?,?,?,?,?)";
			try (PreparedStatement stmt = con.prepareStatement(INSERT_VL)) {
				int s = 1;
				// The insert binds id and course first, so bindRawDataParams starts at position 3
				// and fills 3 to 7.
				stmt.setInt(s++, rawDataId);
				stmt.setInt(s++, vasId);
				bindRawDataParams(stmt, s, participantId, isToken, durationSeconds, language, timeResolution);

				logger.log(Level.FINE, "Führe aus:" + stmt.toString());
				stmt.executeUpdate();
			}
		}
	}

	private static void updateRawDataVl(Connection con, int rawDataId, int durationSeconds, Language language, TimeResolution timeResolution) throws SQLException {
		final String UPDATE_VL = "UPDATE rawdatavl SET durationseconds=?,timerep=?,lang=? WHERE id=?";
		try (PreparedStatement stmt = con.prepareStatement(UPDATE_VL)) {
			int s = 1;

			// Negative codes are kept, while any online duration is stored as 0. Example: 95
			// seconds online is written as 0, paper -1 stays -1.
			if (durationSeconds < 0) {
				stmt.setInt(s++, durationSeconds);
			} else {
				stmt.setInt(s++, 0);
			}

			// The timestamp is chosen from the original duration, so an online update still uses
			// the time resolution even though 0 is stored.
			Timestamp ts = resolveTimestamp(durationSeconds, timeResolution);
			if (ts != null) {
				stmt.setTimestamp(s++, ts);
			} else {
				stmt.setNull(s++, Types.TIMESTAMP);
			}

			stmt.setString(s++, language.getTwoLetterCode());
			stmt.setInt(s++, rawDataId);

			logger.log(Level.FINE, "Führe aus:" + stmt.toString());
			stmt.executeUpdate();
		}
	}

	private static void insertRawDataRow(Connection con, Person person, String answer, Frage frage, int rawDataId) throws SQLException {
		// The NORMAL layer weight is placed into the SQL text and anzahl is fixed at 1, so each
		// call adds one positive row.
		final String INSERT_VOTE = "INSERT INTO rawdata (id, frageid, antwort, personid, layer, anzahl) VALUES (?,?,?,?," + DataSourceType.NORMAL.getWeight()
				+ ",1)";
		try (PreparedStatement stmt = con.prepareStatement(INSERT_VOTE)) {
			stmt.setInt(1, rawDataId);
			stmt.setInt(2, frage.getId());
			stmt.setString(3, answer);
			stmt.setInt(4, person.getId());

			logger.log(Level.FINE, "Führe aus:" + stmt.toString());
			stmt.executeUpdate();
		}
	}

	/**
	 * Replaces answers form a question.
	 * 
	 * @param answers
	 *            answers.
	 * @param originalAnswers
	 *            used to check if there are new values.
	 * @param conn
	 *            database connection.
	 * @param personId
	 *            the persons id.
	 * @param questionId
	 *            the questions id.
	 * @param rawDataId
	 *            the vl record id.
	 * @throws SQLException
	 */
	public static void replaceAnswers(Connection conn, int personId, List<String> answers, List<String> originalAnswers, int questionId, int rawDataId)
			throws SQLException {

		// Always writes to the PLAUSI layer; other layers are left untouched.
		replaceAnswersForLayer(conn, personId, answers, originalAnswers, questionId, rawDataId, DataSourceType.PLAUSI);
	}

	/**
	 * Deletes the old answer entries of the given layer and inserts minus entries for removed
	 * and plus entries for added answers.
	 * 
	 * @param answers
	 *            answers.
	 * @param originalAnswers
	 *            used to check if there are new values.
	 * @param conn
	 *            database connection.
	 * @param personId
	 *            the persons id.
	 * @param questionId
	 *            the questions id.
	 * @param rawDataId
	 *            the vl record id.
	 * @param layer
	 *            the layer to insert
	 * @throws SQLException
	 */
	private static void replaceAnswersForLayer(Connection conn, int personId, List<String> answers, List<String> originalAnswers, int questionId, int rawDataId,
			DataSourceType layer) throws SQLException {

		// Plus rows carry anzahl 1 and minus rows -1, so layered sums reflect the edit without
		// touching lower layers.
		String insertPattern = "INSERT INTO rawdata (id, frageid, layer, antwort, personid, anzahl) VALUES (?,?,?,?,?,1)";
		String insertMinusPattern = "INSERT INTO rawdata (id, frageid, layer, antwort, personid, anzahl) VALUES (?,?,?,?,?,-1)";
		int layerValue = layer.getWeight();

		// The delete covers every person's rows for this question on this layer, not only
		// personId's.
		String deletePattern = "DELETE FROM rawdata WHERE id=? AND frageid=? AND layer=?";

		try (PreparedStatement delStmt = conn.prepareStatement(deletePattern);
				PreparedStatement insPlusStmt = conn.prepareStatement(insertPattern);
				PreparedStatement insMinusStmt = conn.prepareStatement(insertMinusPattern);) {

			// All three statements share id, question and layer at positions 1 to 3; only answer
			// and person are bound per row. Example: original [A,B] and new [B,C] gives minus A
			// and plus C after the delete, while B gets no row on this layer.
			bindIdFrageLayer(delStmt, rawDataId, questionId, layerValue);
			bindIdFrageLayer(insMinusStmt, rawDataId, questionId, layerValue);
			bindIdFrageLayer(insPlusStmt, rawDataId, questionId, layerValue);

			// delete all answers first
			delStmt.executeUpdate();
			//insert minus entries
			insertAnswerRows(insMinusStmt, originalAnswers, answers, personId);
			//insert plus entries
			insertAnswerRows(insPlusStmt, answers, originalAnswers, personId);
		}
	}

	private static void insertAnswerRows(PreparedStatement stmt, List<String> newAnswers, List<String> oldAnswers, int personId) throws SQLException {
		List<String> answerRows = new ArrayList<>();
		// Null lists are treated as empty, so null originals turn every new answer into a plus
		// row.
		if (newAnswers != null) {
			answerRows.addAll(newAnswers);
		}
		if (oldAnswers != null) {
			// removeAll drops every occurrence of each old answer, so duplicates in the new list
			// vanish too when the answer was present before.
			answerRows.removeAll(oldAnswers);
		}

		for (String newAnswer : answerRows) {
			stmt.setString(4, newAnswer);
			stmt.setInt(5, personId);
			stmt.executeUpdate();
		}
	}

	private static void bindIdFrageLayer(PreparedStatement stmt, int rawDataId, int questionId, int layerValue) throws SQLException {
		stmt.setInt(1, rawDataId);
		stmt.setInt(2, questionId);
		stmt.setInt(3, layerValue);
	}

	/**
	 * True for an empty list and for lists whose values are all null, zero or negative. Example:
	 * [0, -1, null] gives true, [0, 5] gives false.
	 */
	static boolean isAllNonPositive(List<Integer> ints) {
		for (Integer i : ints) {
			if (i != null && i.intValue() > 0) {
				return false;
			}
		}
		return true;
	}

	public static List<SurveyParticipation> loadVotes(StringsCache stringCache, List<Integer> rawDataIds, @Nullable Collection<Integer> questionIds, DataSourceType uppermostLayer) {
		try {
			// Reads only the given layer cap; an AnswerRangeException results in an empty list
			// rather than propagating.
			return loadVotesFor(stringCache, rawDataIds, questionIds, List.of(uppermostLayer), new ProgressSlice(null));
		} catch (AnswerRangeException ex) {
			return Collections.emptyList();
		}
	}

	/**
	 * @return question
	 */
	public Frage getQuestion() {
		return frage;
	}

	/**
	 * @return person
	 */
	public Person getParticipant() {
		return person;
	}

	/**
	 * @return vas
	 */
	public Course getEvaluation() {
		return vas;
	}

	/**
	 * @return antwort
	 */
	public Collection<String> getAnswers() {
		return antwort;
	}

	@Override
	@NonNls
	public String toString() {
		return "v: " + getEvaluation() + "; a:" + getAnswers() + "; p:" + getParticipant();
	}

	/**
	 * SELECT id FROM rawdatavl WHERE participantid=? OR cryptedparticipantid=?
	 */
	public static List<Integer> findRawIdsByParticipant(Participant pers) {
		final Integer id = pers.getId();
		// Matches the plain or encrypted participant id in any course, so the result may span
		// several courses.
		try (AbstractQuery query = database.createQuery("SELECT id FROM rawdatavl WHERE participantid=? OR cryptedparticipantid=?")) {
			query.setIntParam(1, id);
			query.setString(2, Stuff.getCrypter().encrypt(id));

			ResultSetWrapper rsw = query.executeQuery();
			Vector<Integer> v = new Vector<>();

			while (rsw.next()) {
				v.add(rsw.getInt(1));
			}
			return v;
		}
	}

	/**
	 * @param layer includes all layers below this. (layerValue <= layer)
	 * @return the answers (value: list of votes) belonging to the specified rawdata id and
	 * defined by the specified uppermost layer.
	 */
	public static HashMap<String, List<String>> loadAnswerCounts(int rawid, DataSourceType layer) {
		HashMap<String, List<String>> storage = new HashMap<>();

		// Sums anzahl over all layers up to the cap per question, person and answer, so negating
		// rows cancel earlier ones.
		String sql = "SELECT frageid,personid,antwort,SUM(anzahl) FROM rawdata " + "WHERE id=? AND layer<=? GROUP BY frageid,personid,antwort";

		try (AbstractQuery query = database.createQuery(sql)) {
			query.setIntParam(1, rawid);
			query.setIntParam(2, layer.getWeight());
			ResultSetWrapper rsw = query.executeQuery();

			while (rsw.next()) {
				Integer frageid = rsw.getInt(1);
				Integer personid = rsw.getInt(2);
				// The key joins question and person ids. Example: question 12 and person 7 give
				// "12+7".
				String key = frageid + "+" + personid;

				Integer anzahl = rsw.getInt(4);
				// Sums other than 0 or 1 are logged, but a sum above 1 is still kept as one
				// answer, while sums of 0 or below are dropped.
				if (anzahl < 0 || anzahl > 1) {
					logger.log(Level.SEVERE, "Raw-ID " + rawid + ", layer<= " + layer.getWeight()
							+ " qId " + frageid + " personId " + personid
							+ " antwort " + rsw.getString(3) + ": ungültige summe " + anzahl);
				}

				if (anzahl > 0) {
					storage.computeIfAbsent(key, k -> new ArrayList<>()).add(rsw.getString(3));
				}
			}

			return storage;
		}
	}

	public static void resetOnlineVote(int rawId) {
		if (!Initializer.isQuestorPro()) {
			throw new IllegalStateException("this method is intended for Questor only");
		}

		// A missing vote returns silently; an existing non-online vote throws instead.
		SurveyParticipation vote = VoteRepository.loadVoteById(rawId);

		if (vote == null) {
			return;
		} else if (!vote.isOnline()) {
			throw new IllegalStateException("this is not an online vote: Raw-ID=" + rawId);
		}

		Course vas = vote.getSurvey();

		Participant person = vote.getGroup();
		String token = person.getPseudonym().getTextrep();

		// Answers and comments are read before the connection opens because the statements below
		// delete their rows. In this class getPage is bound as the person id and getPosition as
		// the count.
		List<SummaryEntry> summaries = vote.getItems(DataSourceType.DEFAULT);

		List<CommentData> comments = new ArrayList<>();
		for (Comment commentRow : Comment.loadForRawData(rawId, DataSourceType.DEFAULT)) {
			commentRow.getLoadedKey();
			comments.add(commentRow.getData());
		}

		SQLException exception = null;
		Connection con = null;
		try {
			con = database.getConnection(VoteRepository.class);

			// Must run before rawdatastate and rawdata are deleted, since it reads both to
			// subtract the vote from the calculated bewertung sums.
			removeFromBewertung(con, rawId);

			final String DELETE_FREIGABE = "DELETE FROM rawdatastate WHERE rawid=?";
			final String DELETE_RAW = "DELETE FROM rawdata WHERE id=?";
			final String DELETE_KOMMENTAR = "DELETE FROM kommentar WHERE rawdataid=?";

			final String INSERT_RAW = "INSERT INTO rawdata (id, frageid, personid, antwort, layer, anzahl) VALUES (?,?,?,?,?,1)";

			// The header is detached from the participant, its duration set to 0 and it is bound
			// to the pseudonym's token text.
			final String RESET_VL = "UPDATE rawdatavl SET participantid=NULL, cryptedparticipantid=NULL, durationseconds=0, starttime=?, timerep=?, token=? WHERE id=?";

			final String DELETE_ZAEHLUNG = "DELETE FROM wurdebenutzt WHERE token=? AND veranstaltungid=?";

			try (PreparedStatement delFreigStmt = con.prepareStatement(DELETE_FREIGABE);
					PreparedStatement delRawStmt = con.prepareStatement(DELETE_RAW);
					PreparedStatement delKommentarStmt = con.prepareStatement(DELETE_KOMMENTAR);
					PreparedStatement insRawStmt = con.prepareStatement(INSERT_RAW);
					PreparedStatement resetOnlineVoteStmt = con.prepareStatement(RESET_VL);
					PreparedStatement delZaehlStmt = con.prepareStatement(DELETE_ZAEHLUNG)) {

				delFreigStmt.setInt(1, rawId);
				delFreigStmt.executeUpdate();

				delRawStmt.setInt(1, rawId);
				delRawStmt.executeUpdate();

				delKommentarStmt.setInt(1, rawId);
				delKommentarStmt.executeUpdate();

				// Stored answers are reinserted on the INPUT layer with anzahl 1, each under the
				// person id held by the summary entry.
				insRawStmt.setInt(1, rawId);
				insRawStmt.setInt(5, DataSourceType.INPUT.getWeight());
				for (SummaryEntry item : summaries) {
					insRawStmt.setInt(2, item.getQuestionId());
					insRawStmt.setInt(3, item.getPage());
					insRawStmt.setString(4, item.getValue());
					insRawStmt.executeUpdate();
				}

				for (CommentData data : comments) {
					// Clearance is reset so the reinserted comments carry none.
					data.clearance = null;

					Comment.insert(con, data, DataSourceType.INPUT);
				}

				Timestamp currentTime = database.currentTimestamp(con);
				// starttime is the database time minus the stored duration, so starttime to
				// timerep spans the original duration.
				Timestamp ts = new Timestamp(currentTime.getTime() - vote.getDuration());
				resetOnlineVoteStmt.setTimestamp(1, ts);
				resetOnlineVoteStmt.setTimestamp(2, currentTime);
				resetOnlineVoteStmt.setString(3, token);
				resetOnlineVoteStmt.setInt(4, rawId);
				resetOnlineVoteStmt.executeUpdate();

				// The usage row for this token and course is removed.
				delZaehlStmt.setString(1, token);
				delZaehlStmt.setInt(2, vas.getId());
				delZaehlStmt.executeUpdate();

				con.commit();
			}
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "", e);
			exception = e;
		} finally {
			database.close(con, exception);

			// Course caches, the evaluation's raw data and the participant's mappings are reset
			// only after a successful commit.
			if (exception == null) {
				vas.invalidateCaches();
				vas.getEvaluation().clearRawData();
				person.resetMappings();
			}
		}
	}

	/**
	 * Vote and sums will be removed.
	 * 
	 * @param rawDataId Raw-ID
	 */
	public static void deleteVote(int rawDataId) {
		SQLException exception = null;
		Connection con = null;
		try {
			con = database.getConnection(VoteRepository.class);
			// Uses the same path as bulk deletion, so bewertung sums and token usage are adjusted
			// too, and commits once.
			deleteVotesByIds(con, Collections.singletonList(Integer.valueOf(rawDataId)));
			con.commit();
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "", e);
			exception = e;
		} finally {
			database.close(con, exception);
		}
	}

	/**
	 * Auxiliary method: deletes bewertung rows for a rawDataId as well.
	 * 
	 * @param rawDataIds List des rawdataIds.
	 */
	private static void deleteVotesByIds(Connection con, List<Integer> rawDataIds) throws SQLException {
		// Null or empty input does nothing, not even a query.
		if (rawDataIds == null || rawDataIds.isEmpty()) {
			return;
		}

		for (Integer rawId : rawDataIds) {
			// Participant and course ids are read before deletion because deleteRawDataRows
			// removes the header row that findEvaluationId reads.
			Integer participantId = Participant.getParticipantIdByRawId(con, rawId);
			Integer evalId = VoteRepository.findEvaluationId(con, rawId);

			deleteRawDataRows(con, rawId);

			// Token usage is only removed when the record had a participant and that participant
			// has a stored token.
			if (participantId != null && evalId != null) {
				String tokenText = Participant.loadToken(con, participantId);
				if (tokenText != null) {
					AccessToken.deleteUsageFor(con, evalId, tokenText);
				}
			}
		}
	}

	private static void removeFromBewertung(Connection con, int rawDataId) throws SQLException {
		// The id returned is the header's course id, which the SQL below compares with
		// rv.veranstaltungid.
		Integer evalId = findEvaluationId(con, rawDataId);
		if (evalId == null) {
			logger.log(Level.SEVERE, "no rawdatavl found for rawdataid=" + rawDataId);
			return;
		}

		Set<DataSourceType> usedLayers = new HashSet<>();

		// Only layers with a calculated marker on this record, in an evaluation whose
		// bewertungstate is also calculated, have been added to the sums and need subtracting.
		final String SQL_CALC_LAYERS = "SELECT rs.layer FROM rawdatastate rs, rawdatavl rv, veranstaltung v, bewertungstate bs "
				+ "WHERE rs.rawid=? AND rs.calculated IS NOT NULL AND rs.rawid=rv.id AND rv.veranstaltungid=? "
				+ "AND rv.veranstaltungid=v.id AND v.evalid=bs.evalid AND bs.calculated IS NOT NULL";
		try (PreparedStatement layerStmt = con.prepareStatement(SQL_CALC_LAYERS)) {
			layerStmt.setInt(1, rawDataId);
			layerStmt.setInt(2, evalId);

			try (ResultSet layerRS = layerStmt.executeQuery()) {
				while (layerRS.next()) {
					usedLayers.add(DataSourceType.fromWeight(layerRS.getInt(1)));
				}
			}
		}

		// Nothing was summed yet, so bewertung stays as it is.
		if (usedLayers.isEmpty()) {
			return;
		}

		final String SQL_GET_SUM = "SELECT anzahl FROM bewertung WHERE veranstaltungid=? AND layer=? AND personid=? AND klickfrageid=? AND antwort=?";
		final String SQL_UPDATE_BEWERTUNG = "UPDATE bewertung SET anzahl=? WHERE veranstaltungid=? AND layer=? AND personid=? AND klickfrageid=? AND antwort=?";
		final String SQL_DELETE_BEWERTUNG = "DELETE FROM bewertung WHERE veranstaltungid=? AND layer=? AND personid=? AND klickfrageid=? AND antwort=?";

		try (PreparedStatement getSumStmt = con.prepareStatement(SQL_GET_SUM);
				PreparedStatement updateBewertungStmt = con.prepareStatement(SQL_UPDATE_BEWERTUNG);
				PreparedStatement deleteBewertungStmt = con.prepareStatement(SQL_DELETE_BEWERTUNG);) {

			for (DataSourceType layer : usedLayers) {
				getSumStmt.setInt(1, evalId);
				getSumStmt.setInt(2, layer.getWeight());

				updateBewertungStmt.setInt(2, evalId);
				updateBewertungStmt.setInt(3, layer.getWeight());

				deleteBewertungStmt.setInt(1, evalId);
				deleteBewertungStmt.setInt(2, layer.getWeight());

				// Only rows on exactly this layer are subtracted, matching how each layer's sums
				// are kept per layer value.
				List<SummaryEntry> deletes = loadRawEntries(con, rawDataId, layer);
				for (SummaryEntry item : deletes) {
					getSumStmt.setInt(3, item.getPage());
					getSumStmt.setInt(4, item.getQuestionId());
					getSumStmt.setString(5, item.getValue());

					int oldSum;
					try (ResultSet bwRs = getSumStmt.executeQuery()) {
						if (bwRs.next()) {
							oldSum = bwRs.getInt(1);
						} else {
							// A missing bewertung row is logged and skipped, so the remaining
							// entries are still subtracted.
							logger.log(Level.SEVERE, "deleteFromBewertung illegal state: in bewertung kein Eintrag, obwohl rawdata vorhanden. rawid " + rawDataId + "; vl " + evalId + "; layer " + layer.getWeight() + "; person " + item.getPage() + "; frage " + item.getQuestionId() + "; antwort " + item.getValue() + "; anzahl " + item.getPosition());
							continue;
						}
					}

					// Example: stored sum 5 and entry count 1 gives 4, which is updated; a stored
					// sum of 1 gives 0, which deletes the row; a negative result also deletes and
					// is logged.
					int newSum = oldSum - item.getPosition();
					if (newSum > 0) {
						updateBewertungStmt.setInt(1, newSum);
						updateBewertungStmt.setInt(4, item.getPage());
						updateBewertungStmt.setInt(5, item.getQuestionId());
						updateBewertungStmt.setString(6, item.getValue());
						updateBewertungStmt.executeUpdate();
					} else {
						deleteBewertungStmt.setInt(3, item.getPage());
						deleteBewertungStmt.setInt(4, item.getQuestionId());
						deleteBewertungStmt.setString(5, item.getValue());
						deleteBewertungStmt.executeUpdate();

						if (newSum < 0) {
							logger.log(Level.SEVERE, "deleteFromBewertung illegal state: negative Anzahl kalkuliert für rawid " + rawDataId + "; vl " + evalId + "; layer " + layer.getWeight() + "; person " + item.getPage() + "; frage " + item.getQuestionId() + "; antwort " + item.getValue() + "; anzahl " + item.getPosition());
						}
					}
				}
			}
		}
	}

	private static void deleteRawDataRows(Connection con, int aRawDataId) throws SQLException {
		// Rueckrechnung vor dem normalen Loeschen
		removeFromBewertung(con, aRawDataId);

		// Dependent rows go before the header so that they are gone by the time the rawdatavl row
		// is removed.
		con.createStatement().executeUpdate("DELETE FROM rawdata WHERE id=" + aRawDataId);

		con.createStatement().executeUpdate("DELETE FROM imagecomment WHERE rawdataid=" + aRawDataId);

		con.createStatement().executeUpdate("DELETE FROM scans WHERE rawid=" + aRawDataId);

		con.createStatement().executeUpdate("DELETE FROM kommentar WHERE rawdataid=" + aRawDataId);

		con.createStatement().executeUpdate("DELETE FROM rawdataperson WHERE id=" + aRawDataId);

		con.createStatement().executeUpdate("DELETE FROM rawdatastate WHERE rawid=" + aRawDataId);

		// VL-Daten ganz am Ende loeschen
		con.createStatement().executeUpdate("DELETE FROM rawdatavl WHERE id=" + aRawDataId);
	}

	private static List<SummaryEntry> loadRawEntries(Connection con, int rawid, DataSourceType oldLayer) throws SQLException {
		// Reads exactly one layer (layer=?), not the cumulative layer<=? used by the read paths.
		String SQL = "SELECT frageid,personid,antwort,anzahl,layer FROM rawdata WHERE id=? AND layer=?";
		List<SummaryEntry> deleteEntries = new ArrayList<>();

		try (PreparedStatement rawStmt = con.prepareStatement(SQL)) {
			rawStmt.setInt(1, rawid);
			rawStmt.setInt(2, oldLayer.getWeight());

			try (ResultSet rawRS = rawStmt.executeQuery()) {
				while (rawRS.next()) {
					deleteEntries.add(new SummaryEntry(rawRS.getString(3), rawRS.getInt(1), rawRS.getInt(2), rawRS.getInt(4)));
				}
			}
		}

		return deleteEntries;
	}

	public static Integer findEvaluationId(Connection con, int rawid) throws SQLException {
		final String SQL = "SELECT veranstaltungid FROM rawdatavl WHERE id=?";
		try (PreparedStatement stmt = con.prepareStatement(SQL)) {
			stmt.setInt(1, rawid);
			try (ResultSet rs = stmt.executeQuery()) {
				if (rs.next()) {
					// Returns the header's course id, or null when no header with this id exists.
					return rs.getInt(1);
				}
			}
		}

		return null;
	}

	public static void deleteAllData(Connection con) throws SQLException {
		// Allowed only for the KLAUS distribution type; wipes every vote table for all courses,
		// with the header table last.
		Initializer.requireDistributionTypeAny(SurveyType2.KLAUS);

		con.createStatement().executeUpdate("DELETE FROM kommentar");

		con.createStatement().executeUpdate("DELETE FROM bewertungstate");
		con.createStatement().executeUpdate("DELETE FROM bewertung");

		con.createStatement().executeUpdate("DELETE FROM rawdata");
		con.createStatement().executeUpdate("DELETE FROM rawdataperson");

		con.createStatement().executeUpdate("DELETE FROM imagecomment");

		ResultSet rs = con.createStatement().executeQuery("SELECT rawdataid FROM imagecomment");
		if (rs != null) {
			rs.close();
		}

		con.createStatement().executeUpdate("DELETE FROM scans");

		con.createStatement().executeUpdate("DELETE FROM rawdatastate");

		// VL-Daten ganz am Ende loeschen
		con.createStatement().executeUpdate("DELETE FROM rawdatavl");
	}

	public static void deleteSurveyData(Connection con, Evaluation eval) throws SQLException {
		final Integer evalid = eval.getEvalId();

		// Dependents are found through subqueries that join rawdatavl, so they must go before
		// rawdatavl itself is deleted below.
		con.createStatement().executeUpdate("DELETE FROM scans WHERE rawid IN (SELECT rawdatavl.id FROM rawdatavl,veranstaltung WHERE rawdatavl.veranstaltungid=veranstaltung.id "
				+ " AND veranstaltung.evalid=" + evalid + ")");

		con.createStatement().executeUpdate(
				"DELETE FROM imagecomment WHERE veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=" + evalid + ")");

		con.createStatement().executeUpdate(
				"DELETE FROM kommentar WHERE veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=" + evalid + ")");

		con.createStatement().executeUpdate(
				"DELETE FROM bewertung WHERE veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=" + evalid + ")");

		con.createStatement().executeUpdate("DELETE FROM rawdata WHERE id IN (SELECT rawdatavl.id FROM rawdatavl,veranstaltung WHERE rawdatavl.veranstaltungid=veranstaltung.id "
				+ " AND veranstaltung.evalid=" + evalid + ")");

		con.createStatement().executeUpdate(
				"DELETE FROM rawdataperson WHERE id IN (SELECT rawdatavl.id FROM rawdatavl,veranstaltung WHERE rawdatavl.veranstaltungid=veranstaltung.id "
						+ " AND veranstaltung.evalid=" + evalid + ")");

		// The state markers are removed just before the headers because their subquery still needs
		// rawdatavl.
		con.createStatement().executeUpdate(
				"DELETE FROM rawdatastate WHERE rawid IN (SELECT rawdatavl.id FROM rawdatavl,veranstaltung WHERE rawdatavl.veranstaltungid=veranstaltung.id "
						+ " AND veranstaltung.evalid=" + evalid + ")");

		con.createStatement().executeUpdate(
				"DELETE FROM rawdatavl WHERE veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=" + evalid + ")");

		con.createStatement().executeUpdate("DELETE FROM wurdebenutzt WHERE veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=" + evalid + ")");

		con.createStatement().executeUpdate("DELETE FROM participantsurveyparked WHERE surveyid IN "
				+ "(SELECT id FROM veranstaltung WHERE evalid=" + evalid + ")");

		// Shortlinks go before tokens because their subquery selects token rows; only universal
		// tokens bound to this evaluation's courses through their auth domain are affected.
		con.createStatement().executeUpdate("DELETE FROM shortlink WHERE token IN " + "(SELECT textrep FROM token, authdomain, va2domain WHERE token.universal IS NOT NULL AND token.authdomainid=authdomain.id AND va2domain.authdomainid=authdomain.id AND va2domain.veranstaltungid IN  (SELECT id FROM veranstaltung WHERE evalid=" + evalid + "))");
		con.createStatement().executeUpdate("DELETE FROM token WHERE textrep IN " + "(SELECT textrep FROM token, authdomain, va2domain WHERE token.universal IS NOT NULL AND token.authdomainid=authdomain.id AND va2domain.authdomainid=authdomain.id AND va2domain.veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=" + evalid + "))");

		// Caches are cleared here, although nothing is committed in this method; the caller owns
		// the transaction.
		eval.invalidateCaches();
		eval.clearRawData();
	}

	public static void deleteEvaluationData(Connection con, Course vas) throws SQLException {
		final Integer vasId = vas.getId();

		// Same cascade as deleteSurveyData but for a single course id; headers are removed after
		// every table whose subquery reads them.
		con.createStatement().executeUpdate("DELETE FROM kommentar WHERE veranstaltungid =" + vasId);

		con.createStatement().executeUpdate("DELETE FROM bewertung WHERE veranstaltungid =" + vasId);

		con.createStatement().executeUpdate("DELETE FROM rawdata WHERE id IN (SELECT rawdatavl.id FROM rawdatavl WHERE veranstaltungid=" + vasId + ")");
		con.createStatement().executeUpdate("DELETE FROM rawdataperson WHERE id IN (SELECT rawdatavl.id FROM rawdatavl WHERE veranstaltungid=" + vasId + ")");

		con.createStatement().executeUpdate("DELETE FROM imagecomment WHERE veranstaltungid =" + vasId);

		con.createStatement().executeUpdate("DELETE FROM scans WHERE rawid IN (SELECT id FROM rawdatavl WHERE veranstaltungid=" + vasId + ")");

		con.createStatement().executeUpdate("DELETE FROM wurdebenutzt WHERE veranstaltungid = " + vasId);

		con.createStatement().executeUpdate("DELETE FROM participantsurveyparked WHERE surveyid=" + vasId);

		// VL-Daten ganz am Ende loeschen
		con.createStatement().executeUpdate(
				"DELETE FROM rawdatastate WHERE rawid IN (SELECT id FROM rawdatavl WHERE veranstaltungid =" + vasId + ")");
		con.createStatement().executeUpdate("DELETE FROM rawdatavl WHERE veranstaltungid =" + vasId);

		con.createStatement().executeUpdate("DELETE FROM shortlink WHERE token IN " + "(SELECT textrep FROM token, authdomain, va2domain WHERE token.universal IS NOT NULL AND token.authdomainid=authdomain.id AND va2domain.authdomainid=authdomain.id AND va2domain.veranstaltungid =" + vasId + ")");
		con.createStatement().executeUpdate("DELETE FROM token WHERE textrep IN " + "(SELECT textrep FROM token, authdomain, va2domain WHERE token.universal IS NOT NULL AND token.authdomainid=authdomain.id AND va2domain.authdomainid=authdomain.id AND va2domain.veranstaltungid =" + vasId + ")");

		vas.getEvaluation().invalidateCaches();
		vas.getEvaluation().clearRawData();
	}

	/**
	 * Deletes the online votes (durationseconds>=0) of the given vas.
	 * 
	 * @param conn The connection.
	 * @param vas The vas.
	 * @throws SQLException
	 */
	public static void deleteTutorVotes(Connection conn, Course vas) throws SQLException {
		// Only online records (durationseconds >= 0) are removed; paper and external records stay.
		List<Integer> rawDataIds = findRawIdsByEvaluation(conn, vas.getId(), true);
		deleteVotesByIds(conn, rawDataIds);
	}

	/**
	 * Deletes the paper votes (durationseconds=-1) of the given vas.
	 * 
	 * @param conn The connection.
	 * @param vas The vas.
	 * @throws SQLException
	 */
	public static void deleteParticipantVotes(Connection conn, Course vas) throws SQLException {
		// Only paper records (durationseconds = -1) are removed; external records (-3) are matched
		// by neither of these two methods.
		List<Integer> rawDataIds = findRawIdsByEvaluation(conn, vas.getId(), false);
		deleteVotesByIds(conn, rawDataIds);
	}

	public static int countRawDataVl() {
		// Counts headers across every course.
		String SQL = "SELECT COUNT(*) FROM rawdatavl";
		try (AbstractQuery query = database.createQuery(SQL)) {
			ResultSetWrapper rs = query.executeQuery();
			if (!rs.next()) {
				return 0;
			}
			return rs.getInt(1);
		}
	}

	@Nullable
	public static SurveyParticipation loadVoteById(int rawDataId) {
		// Reads the DEFAULT layer; null when the id has no header.
		List<SurveyParticipation> rawDataRows = loadVotesByIds(List.of(rawDataId));

		if (rawDataRows == null || rawDataRows.isEmpty()) {
			return null;
		}

		return rawDataRows.get(0);
	}

	public static List<SurveyParticipation> loadVotesByIds(List<Integer> rawDataIds) {
		try {
			// The cache lives only for this load and is closed afterwards.
			try (StringsCache stringCache = new StringsCache()) {
				return loadVotesFor(stringCache, rawDataIds, null, List.of(DataSourceType.DEFAULT), new ProgressSlice(null));
			}
		} catch (AnswerRangeException ex) {
			return List.of();
		}
	}

	public static Person findParticipant(Integer rawId) {
		return findPerson(rawId, false);
	}

	public static Person findTutor(Integer rawId) {
		return findPerson(rawId, true);
	}

	private static Person findPerson(Integer rawId, boolean isTutor) {
		final String SQL = "SELECT personid FROM rawdataperson WHERE id=? and istutor=?";
		try (AbstractQuery query = database.createQuery(SQL)) {
			query.setIntParam(1, rawId);
			query.setIntParam(2, isTutor ? 1 : 0);

			ResultSetWrapper rsw = query.executeQuery();

			if (rsw.next()) {
				int personId = rsw.getInt(1);

				// A second row means the role has several persons, so no single person is
				// returned.
				if (rsw.next()) {
					//Person is not unique
					return null;
				}

				return Person.getById(personId);
			} else {
				return null;
			}
		}
	}

	/**
	 * Creates a mapping between the Raw-ID and the list of answers for the given clickquestion.
	 */
	public static Map<Integer, List<String>> loadAnswersByQuestion(Frage clickquestion, List<Course> vaList, DataSourceType uppermostLayer) {
		Set<Integer> filtered = null;
		return loadFilteredAnswers(clickquestion, vaList, filtered, uppermostLayer);
	}

	/**
	 * Creates a mapping between the Raw-ID and the list of answers of for given clickquestion.
	 * 
	 * @param clickquestion Frage
	 * @param vaList The list of vas for this question.
	 * @param filtered
	 * The map will be filtered by the contains of this list (will only contain matching rawdata).<br>
	 * If this parameter is NULL no filtering will be done!
	 * @param uppermostLayer max. Layer to read
	 */
	static Map<Integer, List<String>> loadFilteredAnswers(@NotNull Frage clickquestion, @Nullable List<Course> vaList, @Nullable Set<Integer> filtered,
			DataSourceType uppermostLayer) {
		return loadFilteredAnswersWithToken(clickquestion, vaList, filtered, uppermostLayer, false);
	}

	/**
	 * Creates a mapping between the Raw-ID and the list of answers of for given clickquestion.
	 * 
	 * @param clickquestion Frage
	 * @param vaList The list of vas for this question.
	 * @param filtered
	 * The map will be filtered by the contains of this list (will only contain matching rawdata).<br>
	 * If this parameter is NULL no filtering will be done!
	 * @param uppermostLayer max. Layer to read
	 * @param withToken false: with NULL token // true: only entries with tokens
	 */
	static Map<Integer, List<String>> loadFilteredAnswersWithToken(@NotNull Frage clickquestion, @Nullable List<Course> vaList, @Nullable Set<Integer> filtered,
			DataSourceType uppermostLayer, boolean withToken) {
		// Freetext questions and an empty course list give an empty map without a query.
		if (vaList == null || vaList.isEmpty() || clickquestion.isFreetext()) {
			return new HashMap<>();
		}

// withToken chooses between token IS NULL and token IS NOT NULL; layer sums go up to the cap,
// grouped by raw id and answer.
String SQL =
"SELECT r.id,antwort,SUM(anzahl) FROM rawdata r, rawdatavl rv WHERE r.id=rv.id AND r.frageid=? AND rv.token IS "
+ (withToken ? "NOT " : "") +
"NULL AND r.layer<=? AND rv.veranstaltungid IN (" + AbstractReloadable.joinIds(vaList) + ") GROUP BY r.id,antwort";

		try (AbstractQuery query = database.createQuery(SQL)) {
			query.setIntParam(1, clickquestion.getId());
			query.setIntParam(2, uppermostLayer.getWeight());

			ResultSetWrapper rs = query.executeQuery();
			Map<Integer, List<String>> tempMap = new HashMap<>();

			while (rs.next()) {
				Integer rawDataId = rs.getInt(1);
				// The filter is applied after the query, so excluded ids still travel from the
				// database.
				if (filtered != null && !filtered.contains(rawDataId)) {
					continue;
				}

				int sum = rs.getInt(3);
				if (sum < 0 || sum > 1) {
					logger.log(Level.SEVERE, "getAllFiltered ungültige anzahl bei frage " + clickquestion.getRecordId() + ";vas " + AbstractReloadable.joinIds(vaList) + "; uppermostLayer "
							+ uppermostLayer.getWeight() + "; rawId " + rawDataId + "; anzahl " + sum);
				}

				// Example: raw 9 with answer "2" summing to 1 and "3" summing to 0 gives {9:
				// ["2"]}.
				if (sum > 0) {
					List<String> votes = tempMap.computeIfAbsent(rawDataId, v -> new LinkedList<>());
					votes.add(rs.getString(2));
				}
			}

			return tempMap;
		}
	}

	/**
	 * @param onlineFlag null: all votes, true: online votes, false: paper votes
	 * @return the Raw-IDs of the given vas
	 */
	private static List<Integer> findRawIdsByEvaluation(Connection con, Integer evaluationId, @Nullable Boolean onlineFlag) throws SQLException {
		String SQL;
		// null selects all records, true online (durationseconds >= 0), false paper (-1); external
		// (-3) appears only with null.
		if (onlineFlag == null) {
			SQL = "SELECT id FROM rawdatavl WHERE veranstaltungid=?";
		} else if (onlineFlag.booleanValue()) {
			SQL = "SELECT id FROM rawdatavl WHERE veranstaltungid=? AND durationseconds>=0";
		} else {
			SQL = "SELECT id FROM rawdatavl WHERE veranstaltungid=? AND durationseconds=-1";
		}
		try (PreparedStatement stmt = con.prepareStatement(SQL)) {
			stmt.setInt(1, evaluationId);

			List<Integer> ids = new ArrayList<>();

			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getInt(1));
				}
			}

			return ids;
		}
	}

	/**
	 * Finds the rawdataId of a participant in a vas.<br />
	 * 
	 * @param pers The participant.
	 * @return <b>null</b>, if no raw data was found
	 */
	public static Integer findRawId(Participant pers, Course vas) {
		// Invisibly mapped evaluations store only the encrypted id, so the lookup must use that
		// column; both paths return the first row when several match.
		if (vas.getEvaluation().getParticipantType() == ParticipantType.KNOWN_INVISIBLE_MAPPING) {
			return findRawIdByCryptedParticipant(pers, vas);
		} else {
			return findRawIdByParticipant(pers, vas);
		}
	}

	/**
	 * @param tn Participant
	 * @return Returns a list of rawdataids of the participant for the given vas.
	 */
	public static List<Integer> findRawIdList(Participant tn, Course vas) {
		return findRawIdsForParticipants(Collections.singletonList(tn), vas);
	}

	/**
	 * @param participantList
	 * List of participants
	 * @return
	 * Returns a list of rawdataids of the participants for the given vas.
	 * Returns <code>null</code> if there are no participants, no vas is given or the participants are mapped invisibly.
	 * Returns an empty list if the given list of participants is not empty but no participation could be found.
	 */
	public static List<Integer> findRawIdsForParticipants(List<Participant> participantList, Course vas) {
		// Only the plain participantid column is searched, which is why invisible mapping yields
		// null instead of an empty list.
		if (vas == null || participantList.isEmpty() || vas.getEvaluation().getParticipantType() == ParticipantType.KNOWN_INVISIBLE_MAPPING) {
			return null;
		}

		final String SQL = "SELECT id FROM rawdatavl WHERE veranstaltungid=? AND participantid IN (" + AbstractReloadable.joinIds(participantList) + ")";

		try (AbstractQuery query = database.createQuery(SQL)) {
			query.setIntParam(1, vas.getId());
			ResultSetWrapper rs = query.executeQuery();
			List<Integer> result = new ArrayList<>();
			while (rs.next()) {
				result.add(rs.getInt(1));
			}
			return result;
		}
	}

	/** only raw data without token */
	public static List<Integer> findRawIdsWithoutToken(Course vas) {
		return findRawIdsWithoutTokenFor(Collections.singletonList(vas));
	}

	/**
	 * @return the ids of all votes of the course, paper and online
	 */
	public static List<Integer> getRawIds(Course vas) {
		return findAllRawIds(Collections.singletonList(vas));
	}

	public static int countRawIds(Course vas) {
		// Loads every id of the course and counts them in memory.
		return getRawIds(vas).size();
	}

	public static List<Integer> findAllRawIds(List<Course> vasList) {
		List<Integer> result = new ArrayList<>();
		// An empty or null course list gives an empty list rather than null.
		if (vasList == null || vasList.isEmpty()) {
			return result;
		}

		final String SQL = "SELECT id FROM rawdatavl WHERE veranstaltungid IN (" + AbstractReloadable.joinIds(vasList) + ")";
		try (AbstractQuery query = database.createQuery(SQL)) {
			ResultSetWrapper rs = query.executeQuery();
			while (rs.next()) {
				result.add(rs.getInt(1));
			}
			return result;
		}
	}

	/** only raw data without token */
	public static List<Integer> findRawIdsWithoutTokenFor(List<Course> vasList) {
		List<Integer> result = new ArrayList<>();
		if (vasList == null || vasList.isEmpty()) {
			return result;
		}

		// Only records without a token are listed.
		final String SQL = "SELECT id FROM rawdatavl WHERE token IS NULL AND veranstaltungid IN (" + AbstractReloadable.joinIds(vasList) + ")";
		try (AbstractQuery query = database.createQuery(SQL)) {
			ResultSetWrapper rs = query.executeQuery();
			while (rs.next()) {
				result.add(rs.getInt(1));
			}

			return result;
		}
	}

	/**
	 * @param vas the vas
	 * @param onlineFlag true = online; false = papier
	 * @return the rawdataids
	 */
	public static List<Integer> findRawIdsByDuration(Course vas, boolean onlineFlag) {
		return findRawIdsByDurationFor(Collections.singletonList(vas), onlineFlag);
	}

	/**
	 * @param vasList list of vas
	 * @param onlineFlag true = online; false = papier
	 * @return the rawdataids
	 */
	public static List<Integer> findRawIdsByDurationFor(List<Course> vasList, boolean onlineFlag) {
		List<Integer> result = new ArrayList<>();

		if (vasList == null || vasList.isEmpty()) {
			return result;
		}

		final String SQL;
		if (onlineFlag) {
			// Both variants keep only records without a token; only the paper query has a
			// placeholder, so -1 is bound only in that case.
			SQL = "SELECT id FROM rawdatavl WHERE token IS NULL AND durationseconds>=0 AND veranstaltungid IN (" + AbstractReloadable.joinIds(vasList) + ")";
		} else {
			SQL = "SELECT id FROM rawdatavl WHERE token IS NULL AND durationseconds=? AND veranstaltungid IN (" + AbstractReloadable.joinIds(vasList) + ")";
		}

		try (AbstractQuery query = database.createQuery(SQL)) {
			if (!onlineFlag) {
				query.setIntParam(1, -1);
			}

			ResultSetWrapper rs = query.executeQuery();
			while (rs.next()) {
				result.add(rs.getInt(1));
			}
			return result;
		}
	}

	/**
	 * @param p Participant 
	 * @return Returns the rawdataid of the participant for the given vas.<br/>
	 * Returns <null> if no result has been found.
	 */
	public static Integer findRawIdByParticipant(Participant p, Course vas) {
		final String SQL = "SELECT id FROM rawdatavl WHERE participantid=? AND veranstaltungid=?";
		try (AbstractQuery query = database.createQuery(SQL)) {
			query.setIntParam(1, p.getId());
			query.setIntParam(2, vas.getId());
			ResultSetWrapper rs = query.executeQuery();
			if (rs.next()) {
				// Returns the first match if several headers exist for the participant in this
				// course.
				return Integer.valueOf(rs.getInt(1));
			} else {
				return null;
			}
		}
	}

	/**
	 * Returns the rawdataid for the encrypted id of the participant.<br />
	 * Returns null if the vas is not mapped invisibly or no result has been found!<br />
	 * 
	 * @param p
	 * Participant with undurchsichtiger Zuordnung
	 * @param vas Veranstaltung
	 * @return
	 * rawdatavl.id or NULL
	 */
	private static Integer findRawIdByCryptedParticipant(Participant p, Course vas) {
		// Repeats the mapping check, so a direct call for another participant type returns null
		// without a query.
		if (vas.getEvaluation().getParticipantType() != ParticipantType.KNOWN_INVISIBLE_MAPPING) {
			return null;
		}

		final String SQL = "SELECT id FROM rawdatavl WHERE cryptedparticipantid=? AND veranstaltungid=?";
		try (AbstractQuery query = database.createQuery(SQL)) {
			query.setString(1, p.getEncryptedId());
			query.setIntParam(2, vas.getId());
			ResultSetWrapper rs = query.executeQuery();

			if (rs.next()) {
				return Integer.valueOf(rs.getInt(1));
			} else {
				return null;
			}
		}
	}

	/**
	 * @param vasId Veranstaltung
	 * @return rawdatavl.id or NULL
	 */
	private static Integer findRawIdByParticipantAndEvaluation(Connection con, int participantId, Integer vasId) throws SQLException {
		// Matches either the plain or the encrypted column, so one call finds the record whatever
		// mapping stored it.
		final String SQL = "SELECT id FROM rawdatavl WHERE (participantid=? OR cryptedparticipantid=?) AND veranstaltungid=?";
		try (PreparedStatement stmt = con.prepareStatement(SQL)) {
			stmt.setInt(1, participantId);
			stmt.setString(2, Stuff.getCrypter().encrypt(participantId));
			stmt.setInt(3, vasId);

			try (ResultSet rs = stmt.executeQuery()) {
				if (rs.next()) {
					return Integer.valueOf(rs.getInt(1));
				} else {
					return null;
				}
			}
		}
	}

	/**
	 * @return true if the participant has already submitted votes.
	 */
	public static boolean hasVotes(List<Participant> participantList, List<Course> vasList) {
		return countVotes(participantList, vasList) > 0;
	}

	/**
	 * Counts all votes of the given participants.<br/>
	 * 
	 * @param participantList List of participants
	 * @param vasList List of vas
	 * @return all votes of the given participants for the given vas list.
	 */
	public static int countVotes(List<Participant> participantList, List<Course> vasList) {
		if (vasList.isEmpty() || participantList.isEmpty()) {
			return 0;
		}

		Course e = vasList.get(0);
		// The first course's participant type decides for the whole list whether ids are compared
		// in encrypted or plain form.
		boolean encrypt = e.getEvaluation().getParticipantType() == ParticipantType.KNOWN_INVISIBLE_MAPPING;

		Set<Integer> ids = new HashSet<>();
		Set<String> encryptIds = new HashSet<>();

		for (Participant p : participantList) {
			// Null entries are skipped rather than causing an error.
			if (p != null) {
				if (encrypt) {
					encryptIds.add(Stuff.getCrypter().encrypt(p.getParticipantId()));
				} else {
					ids.add(p.getParticipantId());
				}
			}
		}

		final String SQL = "SELECT participantid, cryptedparticipantid FROM rawdatavl WHERE token IS NULL AND veranstaltungid IN (" + AbstractReloadable.joinIds(vasList) + ")";

		try (AbstractQuery query = database.createQuery(SQL)) {
			ResultSetWrapper rs = query.executeQuery();
			int count = 0;

			while (rs.next()) {
				// Counting happens in memory over every tokenless header of the courses. Example:
				// two participants with one record each in one course give 2.
				if ((!encrypt && ids.contains(rs.getInt(1))) || (encrypt && encryptIds.contains(rs.getString(2)))) {
					count++;
				}
			}

			return count;
		}
	}

	/**
	 * Zaehlt Stimmen ohne Token ("token IS NULL")
	 */
	public static int countUnassignedVotes(Course vas) {
		return countUnassignedVotesFor(Collections.singletonList(vas));
	}

	/** benutzt "token IS NULL" (also nur freie Stimmen) */
	public static int countUnassignedVotesFor(List<Course> vasList) {
		// An empty list gives 0 without a query.
		if (vasList.isEmpty()) {
			return 0;
		}

		final String SQL = "SELECT COUNT(*) FROM rawdatavl WHERE token IS NULL AND veranstaltungid IN (" + AbstractReloadable.joinIds(vasList) + ")";
		try (AbstractQuery query = database.createQuery(SQL)) {
			ResultSetWrapper rs = query.executeQuery();
			if (rs.next()) {
				return rs.getInt(1);
			} else {
				return 0;
			}
		}
	}

	/**
	 * benutzt "token IS NULL" (also nur freie Stimmen)
	 * onlineFlag true: durationseconds>=0, false: durationseconds=-1
	 */
	static int countVotesByDuration(Course vas, boolean onlineFlag) {
		return countVotesByDurationFor(Collections.singletonList(vas), onlineFlag);
	}

	private static int countVotesByDurationFor(List<Course> vasList, boolean onlineFlag) {
		if (vasList.isEmpty()) {
			return 0;
		}

		// Online uses >= 0 and paper uses = -1. Example: onlineFlag true builds
		// "durationseconds>=?" and binds 0.
		final String SQL = "SELECT COUNT(*) FROM rawdatavl WHERE token IS NULL AND "
				+ "durationseconds" + (onlineFlag ? ">=?" : "=?")
				+ " AND veranstaltungid IN (" + AbstractReloadable.joinIds(vasList) + ")";
		try (AbstractQuery query = database.createQuery(SQL)) {
			query.setIntParam(1, onlineFlag ? 0 : -1);

			ResultSetWrapper rs = query.executeQuery();
			if (rs.next()) {
				return rs.getInt(1);
			} else {
				return 0;
			}

		}
	}

	public static void deleteParticipantData(Participant participant, Course vas) {
		SQLException exception = null;
		Connection con = null;
		try {
			// Invisibly mapped evaluations are searched by encrypted id, the others by plain id.
			boolean isUndurchsichtig = vas.getEvaluation().getParticipantType() == ParticipantType.KNOWN_INVISIBLE_MAPPING;
			String encId = participant.getEncryptedId();
			AccessToken psd = participant.getPseudonym();

			con = database.getConnection(VoteRepository.class);

			String SQL;
			if (isUndurchsichtig) {
				SQL = "SELECT id FROM rawdatavl WHERE cryptedparticipantid=? AND veranstaltungid=?";
			} else {
				SQL = "SELECT id FROM rawdatavl WHERE participantid=? AND veranstaltungid=?";
			}

			try (PreparedStatement stmt = con.prepareStatement(SQL)) {
				if (isUndurchsichtig) {
					stmt.setString(1, encId);
				} else {
					stmt.setInt(1, participant.getId());
				}
				stmt.setInt(2, vas.getId());

				try (ResultSet rs = stmt.executeQuery()) {
					while (rs.next()) {
						// Each matching record goes through the full cascade, including the
						// bewertung subtraction.
						deleteRawDataRows(con, rs.getInt(1));
					}
				}
			}

			// The pseudonym's raw data for the course is removed in the same transaction before
			// the commit.
			psd.deleteRawData(con, vas.getId());

			con.commit();
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "", e);
			exception = e;
		} finally {
			database.close(con, exception);

			if (exception == null) {
				vas.invalidateCaches();
				participant.resetMappings();
			}
		}
	}

	public static List<SurveyParticipation> loadVotesFor(StringsCache stringCache, Collection<Integer> rawDataIds, @Nullable Collection<Integer> questionIds,
			Collection<DataSourceType> layers,
			ProgressSlice progress) throws AnswerRangeException {
		// Headers are loaded first, then answers page by page for each requested layer and
		// attached to the matching participation. The result keeps header order: page by page,
		// ascending id within a page.
		Map<Integer, SurveyParticipation> result = loadVoteMapWithProgress(rawDataIds, progress);

		// The same page size as the header load, so each IN list stays below the DBMS limit.
		PageIterator iter = new PageIterator(rawDataIds, getPageSize());
		while (iter.nextPage()) {
			for (DataSourceType layer : layers) {
				GroupedValueMap answerMap = loadAnswersForIds(stringCache, iter, questionIds, layer, progress);

				for (Map.Entry<Integer, Map<String, List<String>>> voteEntry : answerMap.entrySet()) {
					SurveyParticipation vote = result.get(voteEntry.getKey());
					vote.setAnswers(layer, voteEntry.getValue());
				}
			}
		}

		return new ArrayList<>(result.values());
	}

	private static int getPageSize() {
		// A quarter of the DBMS IN-list limit. Example: a limit of 1000 gives pages of 250 ids.
		return Initializer.getDbmsSettings().maxInListSize() / 4;
	}

	@Nullable
	public static SurveyParticipation loadVote(Integer rawDataId) {
		// Returns null when the id has no header.
		Map<Integer, SurveyParticipation> result = loadVoteMap(List.of(rawDataId));
		if (result.isEmpty()) {
			return null;
		} else {
			return result.values().iterator().next();
		}
	}

	public static Map<Integer, SurveyParticipation> loadVoteMap(Collection<Integer> rawDataIds) {
		return loadVoteMapWithProgress(rawDataIds, new ProgressSlice(null));
	}

	public static Map<Integer, SurveyParticipation> loadVoteMapWithProgress(Collection<Integer> rawDataIds, ProgressSlice progress) {
		// Insertion order is preserved; ids without a header are absent from the map.
		Map<Integer, SurveyParticipation> result = new LinkedHashMap<>(rawDataIds.size());
		if (rawDataIds.isEmpty()) {
			return result;
		}

		int counter;
		PageIterator iter = new PageIterator(rawDataIds, getPageSize());
		while (iter.nextPage()) {
			// Each page runs three queries: person links, state markers and headers; only the
			// header query creates entries in the result.
			Map<Integer, List<int[]>> peopleMap = new HashMap<>(iter.getPageSize());

			final String SQL = "SELECT id,personid,istutor FROM rawdataperson WHERE id IN (" + iter.currentPageText() + ")";

			progress.reportStatus("Lade Personen zu Rohdatensatz");

			try (AbstractQuery query = database.createQuery(SQL)) {
				ResultSetWrapper rs = query.executeQuery();

				while (rs.next()) {
					int id = rs.getInt(1);
					// Each link is stored as a pair of person id and istutor flag.
					peopleMap.computeIfAbsent(id, v -> new ArrayList<>()).add(new int[]{rs.getInt(2), rs.getInt(3)});
				}
			}

			Map<Integer, List<DataSourceType>> stateMap = new HashMap<>(iter.getPageSize());

			final String SQL_STATES = "SELECT rawid, layer FROM rawdatastate WHERE rawid IN (" + iter.currentPageText() + ")";

			progress.reportStatus("Lade Schichten mit Daten zu Rohdatensatz");

			try (AbstractQuery layerQuery = database.createQuery(SQL_STATES)) {
				ResultSetWrapper rs = layerQuery.executeQuery();
				while (rs.next()) {
					int rawId = rs.getInt(1);
					stateMap.computeIfAbsent(rawId, v -> new ArrayList<>()).add(DataSourceType.fromWeight(rs.getInt(2)));
				}
			}

			final String SQL_VL = "SELECT * FROM rawdatavl WHERE id IN (" + iter.currentPageText() + ") ORDER BY id";

			try (AbstractQuery query = database.createQuery(SQL_VL)) {
				ResultSetWrapper rs = query.executeQuery();

				// The counter starts at the page's offset so progress counts across all pages.
				counter = iter.getStart();

				while (rs.next()) {
					progress.reportProgress("Lade Metadaten zu Rohdatensatz {0}/{1}", counter++, iter.getTotal());
					int id = rs.getInt("id");
					// Records without persons or markers get null lists here rather than empty
					// ones.
					SurveyParticipation vote = SurveyParticipation.fromRow(rs, peopleMap.get(id), stateMap.get(id));
					result.put(id, vote);
				}
			}
		}

		return result;
	}

	/**
	 * Gets number of participations per day ordered by evaluation and date.
	 * 
	 * @param evaluations List of evaluations.
	 * @return A list of string arrays in following order: [evaluation name, date, paper votes, online votes, external votes]
	 */
	public static List<String[]> getVoteSummaryByDate(List<Course> evaluations) {
		List<String[]> result = new ArrayList<>();
		// Counts tokenless records per course name and calendar date of timerep, with separate
		// columns for paper (-1), online (>= 0) and external (-3).
		final String SQL = "SELECT name, CAST(timerep AS DATE), "
				+ "SUM(CASE WHEN durationseconds=-1 THEN 1 ELSE 0 END) AS papier, "
				+ "SUM(CASE WHEN durationseconds>=0 THEN 1 ELSE 0 END) AS online, "
				+ "SUM(CASE WHEN durationseconds=-3 THEN 1 ELSE 0 END) AS extern "
				+ "FROM rawdatavl rv, veranstaltung v "
				+ "WHERE v.id=rv.veranstaltungid AND token IS NULL AND v.id IN (" + AbstractReloadable.joinIds(evaluations) + ") "
				+ "GROUP BY name, CAST(timerep AS DATE) ORDER BY name, CAST(timerep AS DATE)";
		try (AbstractQuery query = database.createQuery(SQL)) {
			ResultSetWrapper rs = query.executeQuery();
			while (rs.next()) {
				result.add(new String[]{rs.getString(1), Stuff.formatDate(rs.getDate(2)), String.valueOf(rs.getInt(3)), String.valueOf(rs.getInt(4)), String.valueOf(rs.getInt(5))});
			}
		}
		return result;
	}

	/**
	 * Gets number of participations per question sorted by value or by question order.
	 * 
	 * @param evaluations List of evaluations.
	 * @param sorted True if questions should be sorted by the number of participants.
	 * @return A list of string arrays in following format: [question id, votecount]
	 */
	public static List<String[]> buildQuestionStatistics(List<Course> evaluations, boolean sorted) throws DetailedException {
		try {
			Comparator<Map.Entry<String, Integer>> cmp = Map.Entry.comparingByValue();
			// Questions come from the union of the courses' catalogs, and only those with answers
			// are kept.
			List<Frage> validQuestions = StreamEx.of(FragenkatalogQuestionCatalog.unionQuestions(evaluations)).toFlatList(FragenkatalogQuestionCatalog::getQuestions).stream().filter(Frage::hasAnswers).toList();
			BaseEvalData provider = BaseEvalData.create(PendingState.WITHOUT_PENDING);

			List<String> questionIDs = new LinkedList<>();
			Map<String, Integer> values = new HashMap<>();

			for (Frage question : validQuestions) {
				String qId = question.getCodeplanOrDefault();
				// A code already in use falls back to the default code plan; if that is taken as
				// well the build stops with a DetailedException.
				if (values.containsKey(qId)) {
					qId = question.getDefaultCodeplan();
					if (values.containsKey(qId)) {
						throw new DetailedException("Frage mit uneindeutigem Codeplanwert: " + question);
					}
				}

				questionIDs.add(qId);

				// Freetext counts results; wildcard counts results plus other answers when refuse
				// is allowed; other questions sum countOther over all courses.
				if (question.isFreetext()) {
					int howmany = provider.resultsFor(evaluations, question, false).size();
					values.put(qId, howmany);
				} else if (question.isWildcard()) {
					int howmany = provider.resultsFor(evaluations, question, false).size();
					if (question.hasRefuse()) {
						howmany += StreamEx.of(evaluations).mapToInt(vas -> provider.countOther(vas, question)).sum();
					}
					values.put(qId, howmany);
				} else {
					int sum = StreamEx.of(evaluations).mapToInt(vas -> provider.countOther(vas, question)).sum();
					values.put(qId, sum);
				}
			}

			List<String[]> result = new ArrayList<>();

			if (sorted) {
				// Sorted descending by count; unsorted output keeps catalog order through
				// questionIDs.
				values.entrySet().stream().sorted(Collections.reverseOrder(cmp)).forEach(entry -> result.add(new String[]{entry.getKey(), String.valueOf(entry.getValue())}));
			} else {
				for (String key : questionIDs) {
					result.add(new String[]{key, String.valueOf(values.get(key))});
				}
			}

			return result;
		} catch (Throwable rc) {
			throw rethrow(rc);
		}
	}

	/**
	 * Gets number of participations with given values (distinct) from the given participant value field.
	 * 
	 * @param evaluations List of evaluations.
	 * @param participantFieldId Participant value field where you want to aggregate.
	 * @return A list of string arrays in following format: [field value, votecount]
	 */
	public static List<String[]> buildStatisticsByValue(List<Course> evaluations, String participantFieldId) {
		Evaluation e = Application.getDatabase();
		// The field is resolved against the application database, and its distinct values there
		// define the groups.
		String participantField = ParticipantField.dbNameForLabel(participantFieldId, e);

		List<String> groupValues = new LinkedList<>(ParticipantFilter.distinctColumnValues(e, participantField));
		List<String[]> result = new ArrayList<>();

		// Each value gets its own provider, so only the filter for that value is in place.
		for (var groupValue : groupValues) {
			BaseEvalData provider = BaseEvalData.create(PendingState.WITHOUT_PENDING, List.of(), false, true);
			FilterOperator op = FilterOperator.EQUALS;
			provider.addFilter(new ParticipantFilter(op, participantField, groupValue, e));

			// Each value's count sums countOf over the courses with only that value's filter in
			// place.
			result.add(new String[]{groupValue, String.valueOf(StreamEx.of(evaluations).mapToInt(vas -> provider.countOf(vas)).sum())});
		}

		return result;
	}

	/**
	 * Returns number of votes per question item. Shows an error dialog and returns an empty list
	 * if the project's minimum number of votes is not reached.
	 * 
	 * @param evaluations List of evaluations.
	 * @param question The question to aggregate.
	 * @return A list of string arrays in following format: [answer, votecount]
	 */
	public static List<String[]> buildAnswerStatistics(List<Course> evaluations, Frage question) {
		List<String> values = new LinkedList<>();
		BaseEvalData provider = BaseEvalData.create(PendingState.WITHOUT_PENDING);
		// votesFor fills values as an out-parameter and returns counts in the same order, so
		// values.get(i) pairs with numbers.get(i).
		List<Integer> numbers = provider.votesFor(evaluations, values, question, true, null);
		List<String[]> result = new ArrayList<>();
		// The minimum is taken from the first course's evaluation; a value of 0 or below skips the
		// check.
		int minvotes = ProjectSettings.minVotes.getMinVotes(evaluations.get(0).getEvaluation());

		if (minvotes > 0) {
			boolean okay;
			// Every answer, other answer and refuse option must appear, and none may fall below
			// the minimum. Example: minimum 5 and counts [7, 4, 9] fail on 4, show the dialog and
			// return an empty list.
			if (values.size() < question.getAnswerCount() + question.getOtherCount() + (question.hasRefuse() ? 1 : 0)) {
				okay = false;
			} else {
				Optional<Integer> numb = StreamEx.of(numbers).findAny(num -> num < minvotes);
				okay = numb.isEmpty();
			}
			if (!okay) {
				GuiFactory.showErrorDialog("Nicht gen\u00fcgend Bewertungen", "Für die gew\u00e4hlte Befragtenart gelten die Einstellungen des Projekts bez\u00fcglich der \"Mindestbewertungen zur Auswertung\". Für diese Art der Statistik müssen je Antwort mindestens die eingestellten " + minvotes + " Bewertungen vorliegen.");
				return result;
			}
		}

		for (int i = 0; i < values.size(); i++) {
			// Stored values are turned into canonical-language text and stripped of markup before
			// output.
			String value = MarkupFormatter.stripAllMarkup(question.fromStoredValue(values.get(i), Language.CANONICAL_LANGUAGE));
			result.add(new String[]{value, String.valueOf(numbers.get(i))});
		}

		return result;
	}

	private static GroupedValueMap loadAnswersForIds(StringsCache stringCache, PageIterator iter, @Nullable Collection<Integer> questionIds, DataSourceType uppermostLayer, ProgressSlice progress) {
		// Sums anzahl up to the layer cap per record, question, person and answer; the optional
		// question filter narrows the query when non-empty.
		String SQL = "SELECT id,frageid,personid,antwort,SUM(anzahl) FROM rawdata WHERE layer<=? AND id IN (" + iter.currentPageText() + ") "
				+ (questionIds != null && !questionIds.isEmpty() ? "AND frageid IN (" + StringUtils.join(questionIds, ",") + ") " : "")
				+ "GROUP BY id,frageid,personid,antwort";

		GroupedValueMap votes = new GroupedValueMap(iter.getPageSize());
		int counter;

		try (AbstractQuery query = database.createQuery(SQL)) {
			query.setIntParam(1, uppermostLayer.getWeight());

			ResultSetWrapper rs = query.executeQuery();
			counter = iter.getStart();

			while (rs.next()) {
				int rawDataId = rs.getInt(1);
				Integer frageId = rs.getInt(2);
				Integer personId = rs.getInt(3);
				String antwort = rs.getString(4);
				int sum = rs.getInt(5);

				if (sum < 0 || sum > 1) {
					logger.log(Level.SEVERE, "loadAnswersForIds ungültige anzahl " + sum + " bei frage " + frageId + " person " + personId + " answer " + antwort
							+ " uppermostlayer " + uppermostLayer);
				}

				if (sum > 0) {
					// Progress is only reported when addValue returns true, so the counter can lag
					// behind the row count.
					if (votes.addValue(stringCache, rawDataId, frageId, personId, antwort)) {
						progress.reportProgress("Lade Rohdaten zu Datensatz {0}/{1}", counter++, iter.getTotal());
					}
				}
			}
		}

		return votes;
	}

	/**
	 * The unchecked cast lets checked exceptions pass without a throws clause, since T is inferred
	 * at each call site as an unchecked type. The declared return type lets callers write throw
	 * rethrow(x), so control visibly ends there.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
