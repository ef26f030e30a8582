/*
 * Keeps, for one survey, the time of each event type per participant, split into events already in
 * the database and pending ones not yet written. loadData fills the persisted map, either from
 * preloaded rows or from its own query, and resets a per-type counter. addEvent and markPrinted
 * record new pending events. saveData writes each pending event as an update or an insert, then
 * moves it into the persisted map. The readers call load first and search the persisted map before
 * the pending one.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Caches the events of the participants of a survey and writes pending events to the database.
 */
public class ParticipantEventCache extends LoadableEntity<Course, ParticipantEventRows> {

    /**
     * Holds events known to be in the database, by participant and then by event type. Each
     * participant and event type has one timestamp, and a later one replaces an earlier one.
     */
    private HashMap<Participant, HashMap<ProcessFlag, Timestamp>> persistedEvents = new HashMap<>();
    /**
     * Holds events added since the last successful save. saveData writes them and then empties
     * this map.
     */
    private HashMap<Participant, HashMap<ProcessFlag, Timestamp>> pendingEvents = new HashMap<>();
    /**
     * Counts recorded events per type across both maps. Because it counts each recordEvent call, a
     * repeated event for the same participant raises the count again.
     */
    private HashMap<ProcessFlag, Integer> eventCounts = new HashMap<>();

    public ParticipantEventCache(Course survey) {
        super(survey);
    }

    @Override
    protected boolean loadData(ParticipantEventRows rows) {
        // A survey with no id yet has no rows to load, so loading reports failure and leaves the
        // maps unchanged.
        if (entity.getIdChecked() == null) {
            return false;
        }
        persistedEvents.clear();
        pendingEvents.clear();
        // Every type starts at 0 so that recordEvent can always unbox eventCounts.get without
        // finding null.
        for (ProcessFlag type : ProcessFlag.values()) {
            eventCounts.put(type, 0);
        }

        // The preloaded rows are three parallel lists, so index i of participantIds, eventTypes
        // and eventDates describes the same database row.
        if (rows != null) { // preloaded
            List<Integer> participantIds = rows.participantIds;
            for (int i = 0; i < participantIds.size(); i++) {
                Participant participant = Participant.loadFromDB2(participantIds.get(i));
                recordEvent(rows.eventTypes.get(i), participant, rows.eventDates.get(i), persistedEvents, true);
            }
            return true;
        }

        try (AbstractQuery q = loaderCache.prepareQuery("SELECT * FROM participantsurveyevent WHERE surveyid=?")) {
            q.setIntParam(1, entity.getId());
            ResultSetWrapper rs = q.executeQuery();
            while (rs.next()) {
                Participant participant = Participant.loadFromDB2(rs.getInt("participantid"));
                ProcessFlag eventType = ProcessFlag.fromDbId(rs.getInt("eventtype"));
                Timestamp timestamp = rs.getTimestamp("eventdate");
                recordEvent(eventType, participant, timestamp, persistedEvents, true);
            }
            return true;
        }
    }

    /**
     * Puts one event into the given map and creates that participant's inner map on first use.
     * Pass updateCount false when an event that was already counted moves from pending to
     * persisted.
     */
    private void recordEvent(ProcessFlag eventType, Participant participant, Timestamp timestamp,
                             HashMap<Participant, HashMap<ProcessFlag, Timestamp>> target, boolean updateCount) {
        HashMap<ProcessFlag, Timestamp> eventMap = target.get(participant);
        if (eventMap == null) {
            eventMap = new HashMap<>();
            target.put(participant, eventMap);
        }
        eventMap.put(eventType, timestamp);
        if (updateCount) {
            eventCounts.put(eventType, eventCounts.get(eventType) + 1);
        }
    }

    @Override
    protected boolean saveData() {
        // An unsaved survey has no id to write rows under, so nothing is written and the pending
        // events stay in place.
        Integer surveyid = entity.getIdChecked();
        if (surveyid == null) {
            return false;
        }
        Connection c = null;
        SQLException exception = null;
        try {
            c = loaderCache.getConnection(getClass());
            // The select tells update from insert for each event. If a row already exists for this
            // survey, participant and type, its date is overwritten; otherwise a new row is
            // inserted.
            try (PreparedStatement countStatement = c.prepareStatement("SELECT participantid FROM participantsurveyevent WHERE surveyid=? AND participantid=? AND eventtype=?");
                 PreparedStatement insertStatement = c.prepareStatement("INSERT INTO participantsurveyevent (surveyid,participantid,eventtype,eventdate) VALUES (?,?,?,?)");
                 PreparedStatement updateStatement = c.prepareStatement("UPDATE participantsurveyevent SET eventdate=? WHERE surveyid=? AND participantid=? AND eventtype=?")) {
                // The survey id is bound once for the whole loop. The participant id changes per
                // participant and the event type per event. In the update, the date is parameter 1
                // and the keys are parameters 2 to 4.
                countStatement.setInt(1, surveyid);
                insertStatement.setInt(1, surveyid);
                updateStatement.setInt(2, surveyid);
                for (Participant participant : pendingEvents.keySet()) {
                    HashMap<ProcessFlag, Timestamp> eventsPerParticipant = pendingEvents.get(participant);
                    int participantId = participant.getId();
                    countStatement.setInt(2, participantId);
                    insertStatement.setInt(2, participantId);
                    updateStatement.setInt(3, participantId);
                    for (ProcessFlag eventType : eventsPerParticipant.keySet()) {
                        int eventTypeId = eventType.getDbId();
                        countStatement.setInt(3, eventTypeId);
                        try (ResultSet rs = countStatement.executeQuery()) {
                            if (rs.next()) {
                                updateStatement.setInt(4, eventTypeId);
                                updateStatement.setTimestamp(1, eventsPerParticipant.get(eventType));
                                updateStatement.executeUpdate();
                            } else {
                                insertStatement.setInt(3, eventTypeId);
                                insertStatement.setTimestamp(4, eventsPerParticipant.get(eventType));
                                insertStatement.executeUpdate();
                            }
                        }
                    }
                }
            }
            // This is reached only when every write succeeded. The events are copied without
            // recounting, because addEvent already counted them.
            for (Participant participant : pendingEvents.keySet()) {
                HashMap<ProcessFlag, Timestamp> eventsPerParticipant = pendingEvents.get(participant);
                for (ProcessFlag eventType : eventsPerParticipant.keySet()) {
                    recordEvent(eventType, participant, eventsPerParticipant.get(eventType), persistedEvents, false);
                }
            }
            // On an SQLException the method returns false before reaching this line, so the
            // pending events are kept and written again on the next save.
            pendingEvents.clear(); // if no exceptions
            return true;

        } catch (SQLException ex) {
            exception = ex;
            return false;

        } finally {
            // The caught exception, or null on success, goes along with the connection when it is
            // released.
            loaderCache.releaseConnection(c, exception);
        }
    }


    /**
     * Returns the time the questionnaire was printed for the participant, or null. A persisted
     * time wins over a pending one. For example, with persisted T1 and pending T2 it returns T1,
     * and after a save the persisted value becomes T2.
     */
    public Date getPrintedDate(Participant participant) {
        load();
        HashMap<ProcessFlag, Timestamp> events = persistedEvents.get(participant);
        Timestamp printed = null;
        if (events != null) {
            printed = events.get(ProcessFlag.QUESTIONNAIRE_PRINTED);
        }
        if (printed == null) {
            // also return pending events
            events = pendingEvents.get(participant);
            if (events != null) {
                printed = events.get(ProcessFlag.QUESTIONNAIRE_PRINTED);
            }
        }

        return printed;
    }

    /**
     * Works the same way as getPrintedDate, but for the access-data email event.
     */
    public Date getEmailSentDate(Participant participant) {
        load();
        HashMap<ProcessFlag, Timestamp> events = persistedEvents.get(participant);
        Timestamp printed = null;
        if (events != null) {
            printed = events.get(ProcessFlag.ACCESS_DATA_EMAIL_SENT);
        }
        if (printed == null) {
            // also return pending events
            events = pendingEvents.get(participant);
            if (events != null) {
                printed = events.get(ProcessFlag.ACCESS_DATA_EMAIL_SENT);
            }
        }

        return printed;
    }

    @Override
    protected void deleteRows(Connection c) throws SQLException {
        // All event rows of the survey are removed and the persisted map is cleared. Pending
        // events and the counts stay as they are.
        try (PreparedStatement remove = c.prepareStatement("DELETE FROM participantsurveyevent WHERE surveyid=?")) {
            remove.setInt(1, entity.getId());
            remove.executeUpdate();
        }
        persistedEvents.clear();
    }

    public void markPrinted(Participant participant) {
        load();
        // getPrintedDate checks the pending map too, so calling markPrinted twice before a save
        // also throws.
        if (getPrintedDate(participant) != null) { // check loaded set
            throw new IllegalStateException("Participant "+participant+" already printed for "+entity);
        }
        addEvent(participant, ProcessFlag.QUESTIONNAIRE_PRINTED, new Timestamp(System.currentTimeMillis()));
    }

    /**
     * Add a new event to the cache. Resets the participant's mappings and marks this cache as modified.
     */
    public void addEvent(Participant participant, ProcessFlag event, Timestamp timestamp) {
        // load runs first because loadData clears pendingEvents and resets the counts, which would
        // drop an event recorded before it.
        load();
        recordEvent(event, participant, timestamp, pendingEvents, true);

        participant.resetMappings();
        markModified();
    }

    /**
     * Returns the union of participants with a printed event in either map; the set removes
     * participants found in both.
     */
    public Set<Participant> getPrintedParticipants() {
        load(); // ensure cache available
        Set<Participant> found = new HashSet<>();

        for (Participant participant : persistedEvents.keySet()) {
            HashMap<ProcessFlag, Timestamp> events = persistedEvents.get(participant);
            if (events.get(ProcessFlag.QUESTIONNAIRE_PRINTED) != null) {
                found.add(participant);
            }
        }
        for (Participant participant : pendingEvents.keySet()) {
            HashMap<ProcessFlag, Timestamp> events = pendingEvents.get(participant);
            if (events.get(ProcessFlag.QUESTIONNAIRE_PRINTED) != null) {
                found.add(participant);
            }
        }

        return found;
    }

    public int getPrintedCount() {
        load();
        // The count includes pending prints as well as persisted ones.
        return eventCounts.get(ProcessFlag.QUESTIONNAIRE_PRINTED);
    }

    public static <V extends EntityProvider<Course, LoadableEntity<Course, ParticipantEventRows>>> void queryEvents(
            Collection<Integer> surveyIds, V surveyMap, ProgressReporter2 progressReporter, int start, int end,
            int progressNow, int progressVariance, String details) {
        // Outside the pro edition this returns at once and loads nothing.
        if (!Initializer.isProEdition()) {
            return;
        }
        loadIdsByColumn("participantsurveyevent", "surveyid", surveyIds,
                null, surveyMap, new ParticipantEventRows(),
                progressReporter, start, end, progressNow, progressVariance, details);

    }

    public void deleteEventsFor(Connection c, List<Participant> participants) throws SQLException {
        // Only QUESTIONNAIRE_PRINTED rows of the listed participants are deleted. Their other
        // event types stay in the table.
        PreparedStatement ps = c.prepareStatement(
                "DELETE FROM participantsurveyevent WHERE surveyid=? AND participantid IN ("+DbEntity.joinIds(participants)+")"
                        +" AND eventtype="+ProcessFlag.QUESTIONNAIRE_PRINTED.getDbId());
        ps.setInt(1, entity.getId());
        ps.executeUpdate();
        reset();
    }
}
