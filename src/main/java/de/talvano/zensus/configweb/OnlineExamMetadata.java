/*
 * Builds a JSON-serializable summary of one evaluation: the course name, the online start and end
 * option values, the counts of participants and raw ids, the evaluation id and its shortname. The
 * evaluation constructor reads all of this once, the no-argument constructor plus read let
 * jsonbeans restore the fields, and the getters expose them.
 */
package de.talvano.zensus.configweb;

import SourceFile.Course;
import SourceFile.Evaluation;
import SourceFile.EvaluationOption;
import SourceFile.Participant;
import SourceFile.ShortlinkService;
import SourceFile.ShortlinkTarget;
import SourceFile.VoteRepository;

import com.esotericsoftware.jsonbeans.Json;
import com.esotericsoftware.jsonbeans.JsonSerializable;
import com.esotericsoftware.jsonbeans.JsonValue;

public class OnlineExamMetadata implements JsonSerializable {
    private String name;
    private String startDate;
    private String endDate;
    private int numParticipants;
    private int numRawIds;
    private int evalId;
    private String shortname;

    /**
     * Needed by the JSON reader, which creates an empty instance and then fills its fields through
     * read.
     */
    public OnlineExamMetadata() {
    }

    public OnlineExamMetadata(Evaluation oe) {
        final Course s = oe.getCourse();
        // Without a course, name becomes the evaluation's name plus a marker suffix, startDate and
        // endDate stay null and numRawIds stays 0; participants, id and shortname are still
        // filled.
        if(s != null) {
            this.name = s.getName();
            this.startDate = s.getOptionValue(EvaluationOption.ONLINE_START_DATE);
            this.endDate = s.getOptionValue(EvaluationOption.ONLINE_FINISH_DATE);
            this.numRawIds = VoteRepository.countRawIds(s);
        } else {
            name = oe.getName() +" (fehlerhaft)";
        }
        numParticipants = Participant.getAll(oe).size();
        evalId = oe.getId();
        shortname = ShortlinkService.getShortname(null, ShortlinkTarget.KLAUS_LOGIN, oe.getId());
    }

    public String toString() {
        // Example: name "Mathe" with 30 participants and 12 raw ids gives "Mathe, Prüflinge:30,
        // Teilgenommen:12".
        return name +", Prüflinge:"+ numParticipants +", Teilgenommen:"+ numRawIds;
    }

    @Override
    public void write(Json json) {
        // writeFields serializes the fields by reflection, so adding a field changes the JSON that
        // read expects.
        json.writeFields(this);
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        json.readFields(this, jsonData);
    }

    public String getEndDate() {
        return endDate;
    }

    public int getNumParticipants() {
        return numParticipants;
    }

    public int getNumRawIds() {
        return numRawIds;
    }

    public String getName() {
        return name;
    }

    public String getStartDate() {
        return startDate;
    }

    public int getEvalId() {
        return evalId;
    }

    public String getShortname() {
        return shortname;
    }
}
