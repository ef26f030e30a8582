/*
 * Keeps, per participant, a display status and a printed (access-data) status for each course. The
 * map is either filled in bulk by loadParticipation or computed per course, with database queries,
 * in getStatus. loadParticipation builds one AccessDataStatus map per participant through fixed
 * phases and hands each map to its cache via loadWith. Later phases either fill only courses still
 * lacking a label or go through applyStatus, which decides by access time whether to replace one.
 * loadData copies such a map into the two label maps and derives the single-course tracking and
 * the pending flag. The two batch handlers use the same applyStatus merge rule.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ParticipantStatusCache extends LoadableEntity<Participant, AccessStatusMap> {
	private final static Database database = Initializer.getDbmsConfig();
	private static boolean loaded = false;

	/**
	 * Display labels per course. loadData fills them, and getStatus adds to them lazily. getStatus
	 * returns a stored entry without recomputing it.
	 */
	private HashMap<Course, DatedLabel> displayStatuses = new HashMap<>();

	/**
	 * Access-data labels per course. loadData fills them, and getPrintedStatus adds to them
	 * lazily.
	 */
	private HashMap<Course, DatedLabel> printedStatuses = new HashMap<>();

	/**
	 * Holds the only enabled or visible course while exactly one has been seen. When a second one
	 * appears, this is set to null and multipleParticipants stays true. For example, courses A
	 * then B give A, then null with the flag set.
	 */
	private Course singleParticipant;
	private boolean multipleParticipants;
	/**
	 * Null means not yet known. hasPendingStatus and hasShownStatus compute the value on first use
	 * and store it. loadData resets both and may set hasPending from the flags.
	 */
	private Boolean hasPending;
	private Boolean hasShown;

	public ParticipantStatusCache(Participant p) {
		super(p);
	}

	@Override
	protected boolean failOnMissing() {
		return loaded;
	}

	@Override
	protected boolean loadData(AccessStatusMap status) {
		// Without a participant id nothing is loaded and false is returned. Otherwise all cached
		// state is cleared first, so a reload never mixes old and new entries.
		if (entity.getParticipantId() == null) {
			return false;
		}
		displayStatuses.clear();
		printedStatuses.clear();
		singleParticipant = null;
		multipleParticipants = false;
		hasPending = null;
		hasShown = null;
		// A null map leaves both caches empty, so statuses are later computed per course by
		// getStatus and getPrintedStatus.
		if (status != null) {
			for (Map.Entry<Course, AccessDataStatus> entry : status.statuses.entrySet()) {
				final AccessDataStatus value = entry.getValue();
				if (value == null) {
					continue;
				}
				Course course = entry.getKey();
				// Disabled courses get NOT_LINKED in both maps. They count neither toward the
				// single-course tracking nor toward the pending flag.
				if (!value.enabled) {
					displayStatuses.put(course, DatedLabel.NOT_LINKED);
					printedStatuses.put(course, DatedLabel.NOT_LINKED);
				} else {
					if (singleParticipant == null && !multipleParticipants) {
						singleParticipant = course;
					} else {
						singleParticipant = null;
						multipleParticipants = true;
					}
					displayStatuses.put(course, value.pending);
					printedStatuses.put(course, value.statusLabel);
					// While hasPending is still null, the next flag is taken as is, even if null.
					// After that, non-null flags are OR-ed in. For example, flags null, true,
					// false give null, then true, then true. If every flag is null, hasPending
					// stays null and is computed later by hasPendingStatus.
					if (hasPending == null) {
						hasPending = value.flagged;
					} else {
						if (value.flagged != null) {
							hasPending = hasPending | value.flagged;
						}
					}
				}
			}
		}
		return true;
	}

	@Override
	protected boolean saveData() {
		// Nothing is written; saving always reports success.
		return true;
	}

	/**
	 * Prefixes the single tracked course's getName15 to its display status. With zero or several
	 * courses seen, the result is NOT_LINKED.
	 */
	public DatedLabel getFirstStatus() {
		if (singleParticipant == null) {
			return DatedLabel.NOT_LINKED;
		} else {
			final DatedLabel status = getStatus(singleParticipant);
			return new DatedLabel(singleParticipant.getName15(), status.label, status.confirmed, status.locked, status.date);
		}
	}

	/**
	 * Same as getFirstStatus, but with the access-data status.
	 */
	public DatedLabel getFirstPrintedStatus() {
		if (singleParticipant == null) {
			return DatedLabel.NOT_LINKED;
		} else {
			final DatedLabel status = getPrintedStatus(singleParticipant);
			return new DatedLabel(singleParticipant.getName15(), status.label, status.confirmed, status.locked, status.date);
		}
	}

	/**
	 * Returns the parked message with the formatted park date. It returns null when this
	 * participant has no park time for the course, which lets callers fall through to further
	 * checks.
	 */
	private String describeParked(Course course) {
		Timestamp ts = ParkedParticipants.findParkTime(course, entity);
		if (ts != null) {
			String dateString = Stuff.formatDate(new java.util.Date(ts.getTime()));
			return Messages.getString("participant.participated.paper.parked", dateString);
		}
		return null;
	}

	/**
	 * Builds the label only when none is cached, and caches every result, including NOT_LINKED for
	 * courses the participant cannot see. Order of evaluation: participation evidence, then token
	 * times, then the group count for anonymous groups, then the start date, and finally the "not
	 * participated" text.
	 */
	public DatedLabel getStatus(Course course) {
		load();
		DatedLabel cachedValue = displayStatuses.get(course);
		if (cachedValue != null) {
			return cachedValue;
		}
		Evaluation eval = course.getEvaluation();
		// A visible course updates the single-course tracking before its label is built, using the
		// same rule as loadData.
		if (!course.isVisibleFor(entity)) {
			displayStatuses.put(course, DatedLabel.NOT_LINKED);
			return DatedLabel.NOT_LINKED;
		} else {
			if (singleParticipant == null && !multipleParticipants) {
				singleParticipant = course;
			} else {
				singleParticipant = null;
				multipleParticipants = true;
			}
		}
		Date date;
		boolean confirmed = false;
		boolean locked = false;
		String info = null;
		date = null;
		ParticipantType participantType = eval.getParticipantType();
		// participantTypePseudonymous is true only for KNOWN_INVISIBLE_MAPPING, and
		// participantTypeAnonymous only for KNOWN_NO_MAPPING. loadParticipation repeats the same
		// two tests.
		final boolean participantTypePseudonymous = participantType == ParticipantType.KNOWN_INVISIBLE_MAPPING;
		boolean participantTypeAnonymous = (participantType == ParticipantType.KNOWN_NO_MAPPING);
		Timestamp t = null;
		// For these two types no raw-data query runs. A token use gives the no-mapping message;
		// otherwise the parked description is used, which may be null.
		if (participantTypeAnonymous || participantTypePseudonymous) {
			if (entity.getPseudonym().isUsedBy(course.getData())) {
				info = Messages.getString("participant.participated.nomapping");
			} else {
				info = describeParked(course);
			}
		} else {
			// Only the newest raw-data row counts (ORDER BY timerep DESC). Its duration picks the
			// wording: -1 paper, -3 external, any other value online. The label is then confirmed.
			try (AbstractQuery stmt = database
					.prepareStatement(Initializer.getDbmsSettings().translate("SELECT timerep, durationseconds FROM rawdatavl WHERE veranstaltungid=?"
							+ " AND participantid=? ORDER BY timerep DESC"))) {
				stmt.setIntParam(1, course.getId());
				stmt.setIntParam(2, entity.getId());
				ResultSetWrapper rs = stmt.executeQuery();
				if (rs.next()) {
					Timestamp ts = rs.getTimestamp(1);
					if (ts != null) {
						date = new java.util.Date(ts.getTime());
					}
					int duration = rs.getInt(2);
					if (duration == -1) {
						info = Messages.getString("participant.participated.paper");
					} else if (duration == -3) {
						info = Messages.getString("participant.participated.extern");
					} else {
						info = Messages.getString("participant.participated.online");
					}
					confirmed = true;
				} else {
					// Without raw data, the park time is also kept in t, so newer token times
					// below can still override the parked text.
					info = describeParked(course);
					t = ParkedParticipants.findParkTime(course, entity);
				}
			}
		}
		// Ist ein Pending(token) vorhanden?
		if ((info == null || t != null) && !participantTypeAnonymous) {
			Long lastTime = entity.getPseudonym().findLastTime(course);
			if (lastTime != null) {
				if (t == null || t.getTime() < lastTime) {
					// KNOWN_INVISIBLE_MAPPING gets a message without time. Other types get a date
					// derived from the token time through the evaluation's submit-time setting.
					if (participantTypePseudonymous) {
						info = Messages.getString("participant.participated.pending.notime");
					} else {
						date = PortalSettings.submitTime.forEvaluation(eval).toDate(lastTime);
						info = Messages.getString("participant.participated.pending");
					}
					confirmed = true;
				}
			} else {
				// Used only when there is no last time. A first time marks the questionnaire as
				// shown if it is newer than the park. locked is set even when the park is newer.
				Long firstTime = entity.getPseudonym().findFirstTime(course);
				if (firstTime != null) {
					if (t == null || t.getTime() < firstTime) {
						if (participantTypePseudonymous) {
							info = Messages.getString("participant.participated.questShown.notime");
						} else {
							date = PortalSettings.submitTime.forEvaluation(eval).toDate(firstTime);
							info = Messages.getString("participant.participated.questShown");
						}
					}
					locked = true;
				}
			}
		}
		// For anonymous groups, a found label is wrapped in a message carrying the number of
		// raw-data rows for this participant and course. The count is 0 when the query returns no
		// row.
		if (info != null && participantType == ParticipantType.ANONYMOUS_GROUPS) {
			int cnt = 0;
			try (AbstractQuery stmt = database
					.prepareStatement(Initializer.getDbmsSettings().translate("SELECT COUNT(*) FROM rawdatavl WHERE veranstaltungid=?" + " AND participantid=?"))) {
				stmt.setIntParam(1, course.getId());
				stmt.setIntParam(2, entity.getId());
				ResultSetWrapper rs = stmt.executeQuery();
				if (rs.next()) {
					cnt = rs.getInt(1);
				}
				info = Messages.getString("participant.participated.groupcount", cnt, info);
			}
		}
		// Fallback order is the participant's start date for the course, then "not participated",
		// so info is never null when the label is built.
		if (info == null) {
			date = course.getStartDateFor(entity);
			if (date != null) {
				info = Messages.getString("participant.questionnaire.printed", date);
			}
		}
		if (info == null) {
			info = Messages.getString("participant.notparticipated");
		}
		DatedLabel result = new DatedLabel(info, confirmed, locked, date);
		displayStatuses.put(course, result);
		return result;
	}

	/**
	 * Labels whether access data was sent, and caches the result. Invisible courses get
	 * NOT_LINKED. Otherwise the text contains $$date$$ and carries the course's end date for the
	 * participant when one exists. Without an end date, a no-data text with a null date is used.
	 */
	public DatedLabel getPrintedStatus(Course course) {
		load();
		DatedLabel status = printedStatuses.get(course);

		if (status == null) {
			if (!course.isVisibleFor(entity)) {
				printedStatuses.put(course, DatedLabel.NOT_LINKED);
				return DatedLabel.NOT_LINKED;
			}
			Date date = course.getEndDateFor(entity);
			String info;
			if (date != null) {
				info = "Zugangsdaten am $$date$$ gesendet.";
			} else {
				info = "Keine Zugangsdaten gesendet";
			}

			status = new DatedLabel(info, false, false, date);
			printedStatuses.put(course, status);

		}
		return status;
	}

	@Override
	protected void deleteRows(Connection connection) throws SQLException {
		// Deletes every participantsurveyevent row of this participant. try-with-resources closes
		// the statement.
		try (PreparedStatement stmt = connection.prepareStatement("DELETE FROM participantsurveyevent WHERE participantid=?")) {
			stmt.setInt(1, entity.getId());
			stmt.executeUpdate();
		}
	}

	/**
	 * Takes the object lock, so a missing value is computed only once per load. A value already
	 * set by loadData is returned directly. A non-universal token scans all database courses
	 * visible to the participant and stops at the first confirmed status. A universal token asks
	 * for any use or for a last time in the participant's project.
	 */
	public boolean hasPendingStatus() {
		load();
		synchronized (this) {
			if (hasPending == null) {
				AccessToken pseudo = entity.getPseudonym();
				if (!pseudo.isUniversal()) {
					hasPending = false;
					for (Course c : Application.getDatabase().getCourses()) {
						if (c.isVisibleFor(entity)) {
							if (entity.getStatus(c).isConfirmed()) {
								hasPending = true;
								break;
							}
						}
					}
				} else {
					hasPending = pseudo.isUsedBy(null) || pseudo.findLastTimeForEvent(entity.getProject()) != null;
				}
			}
			return hasPending;
		}
	}

	/**
	 * True once any selected survey has a first token time, stopping at the first hit. loadData
	 * always resets the value to null, so it is recomputed after each load.
	 */
	public boolean hasShownStatus() {
		load();
		synchronized (this) {
			if (hasShown == null) {
				hasShown = false;
				AccessToken pseudo = entity.getPseudonym();
				for (Course c : entity.getSelectedSurveys()) {
					if (pseudo.findFirstTime(c) != null) {
						hasShown = true;
						break;
					}
				}
			}
			return hasShown;
		}
	}

	/**
	 * Bulk-loads statuses for all participants of an evaluation. Progress is reported as fixed
	 * percentages of the startProgress to maxProgress range, with a cancellation check between
	 * phases. A null progress skips all reporting and checks done in this method.
	 */
	public static <V extends EntityProvider<Participant, LoadableEntity<Participant, AccessStatusMap>>> void loadParticipation(V entityProvider,
			Evaluation eval, ProgressReporter2 progress, final int startProgress, final int maxProgress, final int subProgress, final int subMax) throws AbortException {
		// step is one percent of the range. For example, startProgress 0 and maxProgress 200 give
		// step 2, so the phases end at 30, 60, 100, 140, 160, 170 and 180.
		double step = ((double) (maxProgress - startProgress) / 100d);
		/*
		 * Zunächst Teilnehmer vollständig aus DB laden
		 */
		int phaseEnd = (int) (startProgress + 15 * step);
		Participant.loadAllParticipants(eval, progress, startProgress, phaseEnd);
		if (progress != null) {
			progress.checkCanceled();
		}
		int nextPhasenStart = phaseEnd;
		phaseEnd = (int) (startProgress + 30 * step);
		Course.turboLoad(eval, progress, nextPhasenStart, phaseEnd, subProgress, subMax);
		nextPhasenStart = phaseEnd;
		if (progress != null) {
			progress.fireProgress(phaseEnd, maxProgress, subProgress, subMax, "Lade Befragtenstatus", "Lade Befragtenstatus");
		}
		List<Course> courses = eval.getCourses();
		// StatusMap erstellen, erstmal nur das simulierte, ohne DB-Zugriffe
		Map<Participant, Map<Course, AccessDataStatus>> toLoad = new HashMap<>();
		// Where participants are assigned surveys, only their own courses are enabled; otherwise
		// every course is enabled for every participant.
		if (eval.getSurveyType().requiresAssignment()) {
			// Each participant gets an entry for every course of the evaluation. Unassigned
			// courses are disabled with no date, so applyStatus and collectPendingParticipants
			// ignore them.
			List<Participant> participantList = Participant.queryParticipants(eval, false, 0, null);
			Map<Participant, List<Course>> survyData = Participant.mapSurveysByParticipant(participantList);
			for (Participant participant : participantList) {
				if (progress != null) {
					progress.checkCanceled();
				}
				Map<Course, AccessDataStatus> statusMap = new HashMap<>();
				toLoad.put(participant, statusMap);
				List<Course> survys = survyData.get(participant);
				for (Course c : courses) {
					if (survys.contains(c)) {
						statusMap.put(c, new AccessDataStatus(true, c.getEndDateFor(participant)));
					} else {
						statusMap.put(c, new AccessDataStatus(false, null));
					}
				}
			}
		} else {
			// Without assignment, every participant gets every course enabled, with that course's
			// end date for the participant. The first course processed creates each participant's
			// map.
			List<Participant> participants = Participant.getAll(eval);
			for (Course c : courses) {
				for (Participant participant : participants) {
					if (progress != null) {
						progress.checkCanceled();
					}
					Map<Course, AccessDataStatus> statusMap = toLoad.get(participant);
					if (statusMap == null) {
						statusMap = new HashMap<>();
						toLoad.put(participant, statusMap);
					}
					statusMap.put(c, new AccessDataStatus(true, c.getEndDateFor(participant)));
				}
			}
		}
		if (progress != null) {
			progress.checkCanceled();
		}
		ParticipantType participantType = eval.getParticipantType();
		boolean participantTypePseudonymous = participantType == ParticipantType.KNOWN_INVISIBLE_MAPPING;
		boolean participantTypeAnonymous = (participantType == ParticipantType.KNOWN_NO_MAPPING);

		List<Integer> courseIds = new ArrayList<>();
		for (Course c : courses) {
			courseIds.add(c.getIdChecked());
		}
		// Universal Pending
		nextPhasenStart = phaseEnd;
		phaseEnd = (int) (startProgress + 50 * step);
		// Tokens with open universal events are handled here. For KNOWN_NO_MAPPING and
		// KNOWN_INVISIBLE_MAPPING, the course gets the confirmed no-mapping label. Other types
		// only get flagged set to true, and their label is left to later phases.
		Map<AccessToken, List<Course>> openUniversal = AccessToken.mapEventsByToken(courseIds, progress, nextPhasenStart, phaseEnd, subProgress, subMax);
		for (Map.Entry<Participant, Map<Course, AccessDataStatus>> e : toLoad.entrySet()) {
			List<Course> openSurveys = openUniversal.get(e.getKey().getPseudonym());
			if (openSurveys != null) {
				for (Course c : openSurveys) {
					if (participantTypeAnonymous || participantTypePseudonymous) {
						e.getValue().get(c).pending = new DatedLabel(Messages.getString("participant.participated.nomapping"), true, false);
					} else {
						e.getValue().get(c).flagged = true;
					}
				}
			}
		}
		if (progress != null) {
			progress.checkCanceled();
		}
		nextPhasenStart = phaseEnd;
		phaseEnd = (int) (startProgress + 70 * step);
		// Tokenless raw-data rows for all course ids are streamed into a TimeRecordCollector and
		// merged by RawDataStatusHandler. This phase is skipped for the two types above.
		if (!participantTypeAnonymous && !participantTypePseudonymous) {
			Worker pHandler = new RawDataStatusHandler(toLoad);
			final String SELECT = "SELECT timerep, durationseconds, participantid, veranstaltungid FROM rawdatavl WHERE token IS NULL AND veranstaltungid IN (";
			final String END = ") ORDER BY veranstaltungid, participantid, timerep DESC";
			final TimeRecordCollector collector = new TimeRecordCollector();
			Database.streamInto(collector, courseIds, SELECT, END, "participantid", true, pHandler, progress, nextPhasenStart, phaseEnd, subProgress,
					subMax, "Lade letzte Bewertung für " + Course.getTermName() + " {0} von {1}");
		}

		if (progress != null) {
			progress.checkCanceled();
		}
		nextPhasenStart = phaseEnd;
		// Parked records load only when PARKED_PAPER is allowed. Otherwise this range is skipped,
		// and the token-time phase starts at 70 percent instead of 80.
		if (Initializer.isFeatureAllowed(Feature.PARKED_PAPER)) {
			phaseEnd = (int) (startProgress + 80 * step);
			Worker pHandler = new ParkedStatusHandler(toLoad);
			final String SELECT = "SELECT parktime, participantid, surveyid FROM participantsurveyparked WHERE surveyid IN (";
			final String END = ") ORDER BY surveyid, participantid, parktime DESC";
			final ParkedRecordBatch collector = new ParkedRecordBatch();

			Database.streamInto(collector, courseIds, SELECT, END, "participantid", true, pHandler, progress, nextPhasenStart, phaseEnd, subProgress,
					subMax, "Lade Eingangserfassung für " + Course.getTermName() + " {0} von {1}");

			nextPhasenStart = phaseEnd;
		}
		if (progress != null) {
			progress.checkCanceled();
		}
		phaseEnd = (int) (startProgress + 85 * step);
		int submitPhaseEnd = (int) (startProgress + 90 * step);
		// Token times are loaded for courses still without a label or still without a flag, keyed
		// by each participant's pseudonym. KNOWN_NO_MAPPING skips this phase.
		if (!participantTypeAnonymous) {
			Map<Participant, List<Course>> pending = collectPendingParticipants(toLoad, true);
			Map<AccessToken, Set<Course>> pendingMap = new HashMap<>();
			for (Map.Entry<Participant, List<Course>> e : pending.entrySet()) {
				pendingMap.put(e.getKey().getPseudonym(), new HashSet<>(e.getValue()));
			}
			final Map<AccessToken, Map<Course, Long>> laterTimes = AccessToken.loadLaterTimes(pendingMap, eval, progress, nextPhasenStart, phaseEnd, subProgress,
					subMax, "Lade letzte Bewertung für " + Course.getTermName() + " {0} von {1}");
			final Map<AccessToken, Map<Course, Long>> exactTimes = AccessToken.loadExactTimes(pendingMap, eval, progress, phaseEnd, submitPhaseEnd, subProgress,
					subMax, "Lade letzte Bewertung für " + Course.getTermName() + " {0} von {1}");
			// Und die submit Zeiten
			for (Map.Entry<Participant, List<Course>> e : pending.entrySet()) {
				Participant p = e.getKey();
				Map<Course, Long> lMap = laterTimes.get(p.getPseudonym());
				Map<Course, Long> exactMap = exactTimes.get(p.getPseudonym());
				if (lMap == null && exactMap == null) {
					continue;
				}
				// A later time wins over an exact time. A later time gives the pending label,
				// confirmed, with flagged true. Only without one does an exact time give the shown
				// label, locked, with flagged false. Both pass their time as access time, so
				// applyStatus keeps an existing label whose time is newer.
				for (Course course : e.getValue()) {
					Long t0 = ((lMap != null) ? lMap.get(course) : null);
					Date date = null;
					if (t0 != null) {
						String info;
						if (participantTypePseudonymous) {
							info = Messages.getString("participant.participated.pending.notime");
						} else {
							date = PortalSettings.submitTime.forEvaluation(eval).toDate(t0);
							info = Messages.getString("participant.participated.pending");
						}
						applyStatus(toLoad, p, course, new DatedLabel(info, true, false, date), true, new Timestamp(t0));
					} else {
						Long tLast = ((exactMap != null) ? exactMap.get(course) : null);
						if (tLast != null) {
							String info;
							if (participantTypePseudonymous) {
								info = Messages.getString("participant.participated.questShown.notime");
							} else {
								date = PortalSettings.submitTime.forEvaluation(eval).toDate(tLast);
								info = Messages.getString("participant.participated.questShown");
							}
							applyStatus(toLoad, p, course, new DatedLabel(info, false, true, date), false, new Timestamp(tLast));
						}
					}
				}
			}
		}

		if (progress != null) {
			progress.checkCanceled();
		}
		// For anonymous groups, one grouped query counts raw rows per participant and course. Each
		// existing label is re-wrapped with the count, keeping its confirmed, locked and date
		// values and passing confirmed as the flag. Rows for participants not in the map are
		// skipped.
		if (participantType == ParticipantType.ANONYMOUS_GROUPS) {
			Set<Participant> participants = toLoad.keySet();
			try (AbstractQuery stmt = database.prepareStatement(
					"SELECT participantid, veranstaltungid, COUNT(*) FROM rawdatavl WHERE veranstaltungid IN (" + DbEntity.joinIds(courses) + ")"
							+ " AND participantid IN (" + DbEntity.joinIds(participants) + ") GROUP BY veranstaltungid,participantid")) {
				ResultSetWrapper rs = stmt.executeQuery();
				while (rs.next()) {
					int participantId = rs.getInt(1);
					int courseId = rs.getInt(2);
					int cnt = rs.getInt(3);
					Participant participant = Participant.loadFromDB2(participantId);
					Course course = Course.loadById(courseId);
					if (toLoad.get(participant) == null) {
						continue;
					}
					AccessDataStatus sta = toLoad.get(participant).get(course);
					if (sta != null && sta.pending != null) {
						applyStatus(toLoad, participant, course,
								new DatedLabel(Messages.getString("participant.participated.groupcount", cnt, sta.pending.label),
										sta.pending.confirmed, sta.pending.locked, sta.pending.date),
								sta.pending.confirmed);
					}
				}
			}
		}
		if (progress != null) {
			progress.checkCanceled();
		}

		// Courses still without a label get the printed message when the participant has a start
		// date for them.
		Map<Participant, List<Course>> missing = collectPendingParticipants(toLoad, false);
		for (Map.Entry<Participant, List<Course>> e : missing.entrySet()) {
			Participant p = e.getKey();
			for (Course c : e.getValue()) {
				Date date = c.getStartDateFor(p);
				if (date != null) {
					String info = Messages.getString("participant.questionnaire.printed");
					applyStatus(toLoad, p, c, new DatedLabel(info, false, false, date), null);
				}
			}
		}
		if (progress != null) {
			progress.checkCanceled();
		}
		// Every remaining enabled course gets "not participated", so afterwards each enabled
		// course in the map has a label.
		missing = collectPendingParticipants(toLoad, false);
		for (Map.Entry<Participant, List<Course>> e : missing.entrySet()) {
			Participant p = e.getKey();
			for (Course c : e.getValue()) {
				String info = Messages.getString("participant.notparticipated");
				applyStatus(toLoad, p, c, new DatedLabel(info, false, false), null);
			}
		}
		// Each finished map is wrapped in an AccessStatusMap and loaded into the provider's entity
		// for that participant id, after reset. Ids with no entity are skipped.
		for (Map.Entry<Participant, Map<Course, AccessDataStatus>> e : toLoad.entrySet()) {
			LoadableEntity<Participant, AccessStatusMap> entity = entityProvider.get(e.getKey().getParticipantId());
			if (entity != null) {
				entity.reset();
				entity.loadWith(new AccessStatusMap(e.getValue()));
			}
		}

	}

	/**
	 * Passes no access time, so an existing label is always replaced and sentAt is left unchanged.
	 */
	private static void applyStatus(Map<Participant, Map<Course, AccessDataStatus>> toLoad, Participant participant, Course course, DatedLabel label,
			Boolean flagged) {
		applyStatus(toLoad, participant, course, label, flagged, null);
	}

	/**
	 * Nothing happens for unknown participants or for unknown or disabled courses. A label is
	 * stored if none exists. It replaces the existing one when either time is missing or the new
	 * time is strictly later. For example, with sentAt at 10:00, a new 09:00 keeps the old label,
	 * while 11:00 replaces it and updates sentAt. A label without time leaves sentAt unchanged.
	 * flagged is set only once, from the first non-null value.
	 */
	static void applyStatus(Map<Participant, Map<Course, AccessDataStatus>> toLoad, Participant participant, Course course, DatedLabel label,
			Boolean flagged, Timestamp accessTime) {
		Map<Course, AccessDataStatus> sMap = toLoad.get(participant);
		if (sMap == null) {
			return;
		}
		AccessDataStatus data = sMap.get(course);
		if (data == null || !data.enabled) {
			return;
		}
		if (label != null) {
			if (data.pending == null) {
				data.pending = label;
				if (accessTime != null) {
					data.sentAt = accessTime;
				}
			} else if (data.sentAt == null || accessTime == null || accessTime.after(data.sentAt)) {
				data.pending = label;
				if (accessTime != null) {
					data.sentAt = accessTime;
				}
			}
		}
		if (data.flagged == null && flagged != null) {
			data.flagged = flagged;
		}
	}

	/**
	 * Sammelt je Teilnehmer die aktiven Veranstaltungen ohne Status (bei confirmed auch die ohne Markierung).
	 */
	private static Map<Participant, List<Course>> collectPendingParticipants(Map<Participant, Map<Course, AccessDataStatus>> toLoad, boolean confirmed) {
		Map<Participant, List<Course>> missing = new HashMap<>();
		for (Map.Entry<Participant, Map<Course, AccessDataStatus>> e : toLoad.entrySet()) {
			Participant participant = e.getKey();
			for (Map.Entry<Course, AccessDataStatus> pe : e.getValue().entrySet()) {
				AccessDataStatus status = pe.getValue();
				// Disabled courses are never collected. With confirmed false, only courses without
				// a label are collected. With true, labelled courses whose flag is still null are
				// collected as well; for example, a label with a null flag is collected only when
				// confirmed is true.
				if (status.enabled && (status.pending == null || (confirmed && status.flagged == null))) {
					List<Course> list = missing.get(participant);
					if (list == null) {
						list = new ArrayList<>();
						missing.put(participant, list);
					}
					list.add(pe.getKey());
				}
			}
		}
		return missing;
	}

}
