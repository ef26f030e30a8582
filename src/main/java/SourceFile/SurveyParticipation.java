/*
 * Holds one survey response (online, paper, parked paper or external) with lazily loaded, cached
 * answers and appointed persons. Instances come from fromRow, fromParkRow or createEmpty. The
 * constructor resolves the participant id from a group id, a token or an encrypted id, depending
 * on whether Initializer reports QuestorPro or Klops. The response kind is derived once from id,
 * sentinel durations, token presence and timestamps, then cached. Answers are cached per data
 * source, and getItems turns them into SummaryEntry lists tied to the first or second appointed
 * person, using plain HashMaps without locking.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

public class SurveyParticipation {

	/**
	 * Also carries sentinel values read by computeState: -1 means paper, -2 together with id 0
	 * means parked paper, and -3 means external.
	 */
	private final int durationSeconds;

	private final Timestamp startTime;

	private final Timestamp timeRep;

	/**
	 * Null until getState first computes it; only computeState assigns it.
	 */
	private ParticipationState state;

	/**
	 * Answer map per data source, keyed by question id or by question id plus '+' plus lecturer
	 * code; filled by getAnswers or setAnswers.
	 */
	private final Map<DataSourceType, Map<String, List<String>>> answerCache = new HashMap<>();

	private Person firstAppointment;

	/**
	 * Set once the first person has been resolved, so a null result is not looked up again.
	 */
	private boolean firstLoaded;

	private Person secondAppointment;

	private boolean secondLoaded;

	/**
	 * Built from answerCache on the first request per source and then kept; a later setAnswers for
	 * that source leaves it unchanged.
	 */
	private final Map<DataSourceType, List<SummaryEntry>> listCache = new HashMap<>();

	private String cryptedId;

	public static SurveyParticipation createEmpty() {
		// Id 0 with duration -1 makes this a paper response. The group id -1 becomes the
		// participant id in QuestorPro or Klops mode, and the empty token still sets hasCryptedId.
		return new SurveyParticipation( 0, -1, Language.CANONICAL_LANGUAGE, -1, null, -1, null, null, "", null);
	}

	private final int id;

	private final int eventId;

	private final List<DataSourceType> sources;

	private Integer participantId;
	private final boolean hasCryptedId;
	private final Language language;

	private SurveyParticipation(final int id, final int eventId, final Language language, final Integer groupId, final String cryptedGroupId, final int durationSeconds,
								final Timestamp timeRep, Timestamp startTime, final String token, final List<DataSourceType> sources) {
		// Any non-null token, even an empty one, sets this flag and lets computeState reach the
		// shown and pending checks.
		this.hasCryptedId = token != null;

		this.id = id;
		this.eventId = eventId;
		this.language = language;
		this.sources = sources;
		if ( Initializer.isQuestorPro()) {
			if ( groupId != null)
				this.participantId = groupId;
			else {
				// Without a group id the token is resolved: a token of digits, an underscore and
				// more, such as 12_abc, is looked up as a plain pseudonym, and any other non-empty
				// token is decrypted first.
				final Participant group = Stuff.isEmpty( token) ? null : token.matches( "^\\d+_.*$") ? Participant.findByPseudonymString( token) : Participant.findByPseudonymString( Stuff.getCipher().decrypt( token));
				this.participantId = group == null ? null : group.getParticipantId();
			}
			// An encrypted group id overrides whatever the group id or token produced.
			if ( cryptedGroupId != null) {
				this.cryptedId = cryptedGroupId;
				this.participantId = Stuff.getCipher().decryptId( cryptedId);
			}
		} else if ( Initializer.isKlops()) {
			// Klops requires a participant, from the group id or else a pseudonym lookup of the
			// raw token; if neither gives one, requireNonNull throws NullPointerException naming
			// the row id. In any other mode participantId stays null.
			Integer gid = groupId;
			if ( gid == null && !Stuff.isEmpty( token)) {
				final Participant group = Participant.findByPseudonymString( token);
				if ( group != null)
					gid = group.getParticipantId();
			}
			Objects.requireNonNull( gid, "no participant for rawdata with ID " + id);
			this.participantId = gid;
		}

		this.durationSeconds = durationSeconds;
		this.timeRep = timeRep;
		this.startTime = startTime;
	}

	/**
	 * Null appointments leave both persons to the lazy getters; null sources make containsSource
	 * return false.
	 */
	static SurveyParticipation fromRow( final ResultSetWrapper rec, final List<int[]> appointments, @Nullable final List<DataSourceType> sources) {
		final int eventId = rec.getInt( "veranstaltungid");
		final SurveyParticipation result = new SurveyParticipation( rec.getInt( "id"), eventId, Language.getLanguage( rec.getString( "lang")), rec.getNullableInt( "participantid"), rec.getString( "cryptedparticipantid"),
				rec.getInt( "durationseconds"), rec.getTimestamp( "timerep"), rec.getTimestamp( "starttime"), rec.getString( "token"), sources);

		if ( appointments != null) {
			// each entry: person id, 0 for the first appointment, otherwise the second one
			for ( final int[] pair: appointments) {
				final Person t = Person.getById( pair[0]);
				// The first kind-0 entry sets the first person and a second one clears it, so the
				// course lecturer is used; only the first non-zero entry sets the second person.
				// E.g. pairs (5,0),(7,1),(8,0) stop at the break with person 5 first, while
				// (5,0),(8,0),(7,1) fall back to the lecturer.
				if ( pair[1] == 0) {
					if ( !result.firstLoaded) {
						result.firstAppointment = t;
						result.firstLoaded = true;
					} else
						result.firstAppointment = null;
				} else {
					if ( !result.secondLoaded) {
						result.secondAppointment = t;
						result.secondLoaded = true;
					}
				}
				if ( result.firstLoaded && result.secondLoaded)
					break;
			}
			if ( result.firstAppointment == null)
				result.firstAppointment = Course.loadById( eventId).getLecturer();
			// Both flags end up set, so the getters never query VoteRepository for a row built
			// with appointments, even if the second person stayed null.
			result.firstLoaded = true;
			result.secondLoaded = true;
		}

		return result;
	}

	static SurveyParticipation fromParkRow( final ResultSetWrapper rec) {
		// Parked rows get id 0 and duration -2, which computeState maps to PAPER_PARKED, and carry
		// the park time as timeRep with no start time.
		return new SurveyParticipation( 0, rec.getInt( "surveyid"), Language.getLanguage( rec.getString( "lang")), rec.getInt( "participantid"), null, -2, rec.getTimestamp( "parktime"), null, "", null);
	}

	private ParticipationState getState() {
		if ( state == null)
			computeState();
		return state;
	}

	public boolean isPaperParked() {
		return getState() == ParticipationState.PAPER_PARKED;
	}

	public boolean isPendingOrShown() {
		return isPending() || isOnlineShown();
	}

	/**
	 * @return whether the online questionnaire is still open: shown or begun, but not yet sent
	 */
	public boolean isOpen() {
		return isPendingOrShown();
	}

	public boolean isPending() {
		return getState() == ParticipationState.PENDING;
	}

	public boolean isOnlineShown() {
		return getState() == ParticipationState.ONLINE_SHOWN;
	}

	/**
	 * The sentinel durations are tested before the token and timestamps. E.g. duration 120 with a
	 * token gives ONLINE_SHOWN when timeRep equals startTime and PENDING when it differs, while a
	 * null token gives ONLINE.
	 */
	private void computeState() {
		if ( id == 0 && durationSeconds == -2)
			state = ParticipationState.PAPER_PARKED;
		else if ( durationSeconds == -1)
			state = ParticipationState.PAPER;
		else if ( durationSeconds == -3)
			state = ParticipationState.EXTERN;
		else if ( !hasCryptedId)
			state = ParticipationState.ONLINE;
		else if ( timeRep.equals( startTime))
			state = ParticipationState.ONLINE_SHOWN;
		else
			state = ParticipationState.PENDING;
	}

	public @Nullable QuestionnaireChannel getMode() {
		// Only ONLINE and PAPER map to a channel; pending, shown, parked and external responses
		// give null.
		return isOnline() ? QuestionnaireChannel.ONLINE : isPaper() ? QuestionnaireChannel.PAPER : null;
	}

	public boolean isOnline() {
		return getState() == ParticipationState.ONLINE;
	}

	public boolean isPaper() {
		return getState() == ParticipationState.PAPER;
	}

	public boolean isExtern() {
		return getState() == ParticipationState.EXTERN;
	}

	public int getId() {
		return id;
	}

	public int getEventId() {
		return eventId;
	}

	public Integer getParticipantId() {
		return participantId;
	}

	public int getDuration() {
		return durationSeconds;
	}

	public Timestamp getTimeRep() {
		return timeRep;
	}

	/** The time the answers were reported, see {@link #getTimeRep()}. */
	public Timestamp getSubmittedTime() {
		return getTimeRep();
	}

	public Map<String, List<String>> getAnswers( final DataSourceType source) {
		// A stored null map counts as absent, so it is loaded again on the next call.
		if ( answerCache.get( source) == null)
			answerCache.put( source, VoteRepository.loadAnswerCounts( id, source));
		return answerCache.get( source);
	}

	public List<SummaryEntry> getItems( final DataSourceType source) {
		if ( listCache.get( source) == null)
			listCache.put( source, buildItems( getFirstAppointment(), getSecondAppointment(), getAnswers( source)));
		return listCache.get( source);
	}

	/** Same as {@link #getItems(DataSourceType)}. */
	public List<SummaryEntry> getVotes( final DataSourceType source) {
		return getItems( source);
	}

	/**
	 * @return whether no answers are stored in the normal layer
	 */
	public boolean isEmpty() {
		return getAnswers( DataSourceType.NORMAL).isEmpty();
	}

	/**
	 * Returns an empty list when no first person is given. Plain keys go to the second person for
	 * tutor questions and to the first otherwise, and the first also covers tutor questions when
	 * there is no second. E.g. key 42+7 with answers a and b yields two entries for question 42
	 * and lecturer 7.
	 */
	public static List<SummaryEntry> buildItems( final Person appointment, final Person additionalAppointment, final Map<String, List<String>> answers) {
		final List<SummaryEntry> result = new ArrayList<>();
		if ( appointment == null)
			return result;
		final int lecturerCode = appointment.getId();
		final int additionalLecturerCode = additionalAppointment == null ? lecturerCode : additionalAppointment.getId();
		for ( final Map.Entry<String, List<String>> entry: answers.entrySet()) {
			final String key = entry.getKey();

			final int questionId;
			final int relatedLecturerCode;
			if ( key.contains( "+")) {
				// The part before the first '+' is the question id and the part after the last '+'
				// is the lecturer code; a non-numeric part throws NumberFormatException.
				questionId = Integer.parseInt( key.replaceFirst( Pattern.quote( "+") + ".*$", ""));
				relatedLecturerCode = Integer.parseInt( key.replaceFirst( "^.*" + Pattern.quote( "+"), ""));
			} else {
				questionId = Integer.parseInt( key);
				relatedLecturerCode = Frage.loadFromDB2( questionId).isTutor() ? additionalLecturerCode : lecturerCode;
			}

			final List<String> rawAnswers = entry.getValue();
			if ( rawAnswers == null || rawAnswers.isEmpty())
				continue;
			for ( final String rawAnswer: rawAnswers)
				result.add( new SummaryEntry( rawAnswer, questionId, relatedLecturerCode, 1));
		}
		return result;
	}

	public @Nullable Person getFirstAppointment() {
		// Falls back to the course lecturer when VoteRepository returns no person; the flag stops
		// repeat lookups even if the result is still null.
		if ( firstAppointment == null && !firstLoaded) {
			firstAppointment = VoteRepository.findParticipant( id);
			if ( firstAppointment == null)
				firstAppointment = getSurvey().getLecturer();
			firstLoaded = true;
		}
		return firstAppointment;
	}

	public Person getSecondAppointment() {
		if ( secondAppointment == null && !secondLoaded) {
			secondAppointment = VoteRepository.findTutor( id);
			secondLoaded = true;
		}
		return secondAppointment;
	}

	/**
	 * Liefert den Freitext der Gruppe an der angegebenen Position, ohne Gruppe einen leeren String
	 *
	 * @param aFieldPosition Position des Freifeldes
	 * @return Freifeldtext
	 */
	public String getFreeValue( final int aFieldPosition) {
		final Participant group = getGroup();
		if ( group == null)
			return "";
		return group.getFreeValue( aFieldPosition);
	}

	public Course getSurvey() {
		return Course.loadById( eventId);
	}

	/** Same as {@link #getSurvey()}. */
	public Course getCourse() {
		return getSurvey();
	}

	public String getCryptedId() {
		if ( cryptedId != null)
			return cryptedId;
		// Without a stored encrypted id, the participant's pseudonym is encrypted on every call;
		// with no participant the result is an empty string.
		return participantId == null ? "" : Stuff.encrypt( Participant.loadFromDB2( participantId).getPseudonym());
	}

	public Participant getGroup() {
		return participantId == null ? null : Participant.loadFromDB2( participantId);
	}

	/** Same as {@link #getGroup()}: the participant who answered. */
	public Participant getParticipant() {
		return getGroup();
	}

	public String getLabel() {
		// Always reads the DEFAULT source, PLAUSI, whatever sources the response holds.
		return Comment.getPersonCode( id, DataSourceType.DEFAULT);
	}

	public Language getLanguage() {
		return this.language;
	}

	public String joinLabels( final String separator) {
		// Only paper responses with scan entries give a result; all others give null, not an empty
		// string. E.g. scans a.png and b.png with separator ", " give "a.png, b.png".
		if ( !isPaper())
			return null;
		final List<ScanEntry> scans = getSurvey().getRawData( id);
		if ( scans.isEmpty())
			return null;
		final StringBuilder result = new StringBuilder();
		boolean first = true;
		for ( final ScanEntry scan: scans) {
			if ( first) {
				result.append( scan.getFileName());
				first = false;
			} else
				result.append( separator).append( scan.getFileName());
		}
		return result.toString();
	}

	public void setAnswers( final DataSourceType version, final Map<String, List<String>> answers) {
		answerCache.put( version, answers);
	}

	public static String encodeKey( final int voteId, final int eventId) {
		// Event id comes first, then vote id, e.g. event 12 and vote 345 give 12+345.
		return eventId + "+" + voteId;
	}

	public boolean containsSource( final DataSourceType source) {
		return sources != null && sources.contains( source);
	}

}
