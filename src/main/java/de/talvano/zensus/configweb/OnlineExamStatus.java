/*
 * Computes a status text for each participant of an online exam evaluation, plus the exam start
 * and submission times, all keyed by the participant's pseudonym text. The constructor loads the
 * course's comments, its raw ids (extended by extra sources) and the votes for those ids. It then
 * matches each participant to the first answer record that belongs to them and derives the message
 * from whether a record exists, whether it is open and how many questions it answers. The three
 * maps are the only state: the getters read them, and write and read round-trip them through
 * jsonbeans. If the course or its definition is missing, the maps stay empty and every getter
 * returns null.
 */
package de.talvano.zensus.configweb;

import SourceFile.Comment;
import SourceFile.Course;
import SourceFile.DataSourceType;
import SourceFile.SurveyParticipation;
import SourceFile.Evaluation;
import SourceFile.StringsCache;
import SourceFile.ExtraSources;
import SourceFile.Participant;
import SourceFile.SummaryEntry;
import SourceFile.VoteRepository;

import com.esotericsoftware.jsonbeans.Json;
import com.esotericsoftware.jsonbeans.JsonSerializable;
import com.esotericsoftware.jsonbeans.JsonValue;

import de.talvano.common.Stuff;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

public class OnlineExamStatus implements JsonSerializable {
    private static final Logger logger = Logger.getLogger(OnlineExamStatus.class.getName());

    /**
     * All three maps share the same key. participantStatus gets an entry for each participant,
     * while the time maps only get entries for participants with an answer record and a known
     * time.
     */
    private final Map<String, String> participantStatus = new HashMap<>();
    private final Map<String, String> examStartedTime = new HashMap<>();
    private final Map<String, String> examSubmittedTime = new HashMap<>();

    /**
     * Used by the JSON reader before read fills the maps.
     */
    public OnlineExamStatus() {

    }

    public OnlineExamStatus(Evaluation eval) {
        final Course veranstaltung = eval.getCourse();

        if(veranstaltung == null || veranstaltung.getDefinition() == null) {
            logger.log(Level.SEVERE, "Eval (ID="+eval.getId() +") without Veranstaltung !?!");
            return;
        }

        final List<Comment> rawComments = Comment.findAll(veranstaltung, true, DataSourceType.NORMAL);
        final List<Integer> rawIds = VoteRepository.getRawIds(veranstaltung);
        // The list returned by getRawIds is extended in place, so it must be modifiable; the
        // extra-source ids join the normal ones before the votes are loaded.
        rawIds.addAll(ExtraSources.getRawIds(veranstaltung, true));

        // The StringsCache stays open until every participant is processed and is closed by
        // try-with-resources.
        try(StringsCache ctx = new StringsCache()) {
            final List<SurveyParticipation> answerRecords = VoteRepository.loadVotes(ctx, rawIds, null, DataSourceType.NORMAL);

            for(Participant prueflin:Participant.getAll(eval)) {
                // The status tables look a participant up by its exam token (KLOPS_TOKEN).
                final String matNum = prueflin.getPseudonymText();

                // Linear scan over all records for each participant, so the cost grows with
                // participants times records; only the first matching record counts.
                final Optional<SurveyParticipation> answerRecordOpt = StreamEx.of(answerRecords).findFirst(rec -> prueflin.equals(rec.getParticipant()));

                final String message;

                // No answer record: a participant who is not logged in is "Nicht angemeldet", a
                // logged-in one is "Im Warteraum".
                if(answerRecordOpt.isEmpty()) {
                    if(!prueflin.isLoggedIn()) {
                        message = "Nicht angemeldet";
                    } else {
                        message = "Im Warteraum";
                    }
                } else {
                    final SurveyParticipation answerRecord = answerRecordOpt.get();
                    final int answerCount;
                    if(!answerRecord.isEmpty()) {
                        final Set<Integer> voteIds = StreamEx.of(answerRecord.getVotes(DataSourceType.NORMAL)).map(SummaryEntry::getQuestionId).toSet();
                        final int recordId = answerRecord.getId();
                        final Set<Integer> commentIds = StreamEx.of(rawComments).filter(c -> recordId == c.getRecordId()).map(Comment::getQuestionId).toSet();

                        // Distinct vote questions and distinct comment questions are counted
                        // separately and added. For example, votes on questions {1,2} and comments
                        // on {2,3} give 2 + 2 = 4.
                        answerCount = voteIds.size() + commentIds.size();

                    } else {
                        answerCount = 0;
                    }

                    final String prefix = "";

                    final String startMessage;

                    // An open record means the exam is still running unless the participant's end
                    // time has passed; a closed record counts as submitted.
                    if(answerRecord.isOpen()) {
                        if(isTimeExpired(prueflin)) {
                            startMessage = "Zeit abgelaufen, ";
                        } else {
                            startMessage = "In der Prüfung, ";
                        }
                    } else {
                        startMessage = "Abgegeben, ";
                    }

                    // 1 gives "1 Frage beantwortet" and 3 gives "3 Fragen beantwortet", so a full
                    // message reads "Abgegeben, 3 Fragen beantwortet".
                    final String answersMessage = answerCount +" Frage"+ (answerCount == 1 ? "" : "n") +" beantwortet";
                    message = prefix + startMessage + answersMessage;

                    if(prueflin.getOnlineTimeStart() != null) {
                        this.examStartedTime.put(matNum, Stuff.formatDateTime(prueflin.getOnlineTimeStart()));
                    }
                    // A submission time is stored only for closed records that carry one.
                    if(!answerRecord.isOpen() && answerRecord.getSubmittedTime() != null) {
                        this.examSubmittedTime.put(matNum, Stuff.formatDateTime(answerRecord.getSubmittedTime()));
                    }
                }
                this.participantStatus.put(matNum, message);
            }
        }
    }

    /**
     * Expired only when an end time exists and lies strictly before the current time; a
     * participant without an end time never expires.
     */
    private boolean isTimeExpired(Participant prueflin) {
        final Date finish = prueflin.getOnlineTimeEnd();
        final Date now = new Date();
        return finish != null && finish.before(now);
    }

    /**
     * Returns null for a key that was never stored, including every key when construction stopped
     * early.
     */
    public String getStatus(String matNr) {
        return participantStatus.get(matNr);
    }

    public String getExamStartedTime(String regNum) {
        return examStartedTime.get(regNum);
    }

    public String getExamSubmittedTime(String regNum) {
        return examSubmittedTime.get(regNum);
    }

    @Override
    public void write(Json json) {
        json.writeFields(this);
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        json.readFields(this, jsonData);
    }
}
